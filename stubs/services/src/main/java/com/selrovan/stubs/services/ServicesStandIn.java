package com.selrovan.stubs.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the web services the launcher calls: Mojang's version manifest, version files,
 * libraries and assets, Fabric's meta and maven, Modrinth's API and files, and Microsoft sign-in,
 * Xbox Live, XSTS and Minecraft services. One HTTPS server on 127.0.0.1:443 answers by the
 * request's Host; its hosts file and keystore point a JVM here.
 */
public final class ServicesStandIn {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    private static final String KEYSTORE_PASSWORD = "stand-in";

    /**
     * Fixed files by "host/path"; the dispatcher looks here before asking a host's handler.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> handlers = new HashMap<>();
    private final SignInStandIn signIn;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpsServer server;

    private ServicesStandIn(String accountName) {
        signIn = new SignInStandIn(accountName);
        MojangStandIn.publish(this);
        handlers.put("meta.fabricmc.net", new FabricStandIn(this));
        handlers.put("api.modrinth.com", new ModrinthStandIn(this));
        for (String host : SignInStandIn.HOSTS) handlers.put(host, signIn);
    }

    /**
     * Usage: java -jar services-stand-in-0.2.0.jar [--account NAME]; port 443 needs root.
     */
    public static void main(String[] args) {
        String account = "Player";
        for (int index = 0; index < args.length; index++) {
            if (args[index].equals("--account") && index + 1 < args.length) account = args[++index];
            else throw new IllegalStateException("Unknown option " + args[index] + "; the only option is --account NAME.");
        }
        start(account);
        System.out.println("Services stand-in on https://127.0.0.1:443 for account " + account
                + " (it does not own the game). Stop it with Ctrl+C.");
    }

    /**
     * Starts the server on 127.0.0.1:443 for one account whose name is given; the account does
     * not own the game until {@link #grantOwnership()} is called.
     */
    public static ServicesStandIn start(String accountName) {
        ServicesStandIn services = new ServicesStandIn(accountName);
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream input = ServicesStandIn.class.getResourceAsStream("/stand-in.p12")) {
                if (input == null) throw new IllegalStateException("The stand-in keystore is missing from the classpath; build stubs/services first.");
                keyStore.load(input, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            services.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            services.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (IOException | java.security.GeneralSecurityException exception) {
            throw new IllegalStateException("The services stand-in could not listen on 127.0.0.1:443: " + exception.getMessage(), exception);
        }
        services.server.createContext("/", services::dispatch);
        services.server.setExecutor(services.executor);
        services.server.start();
        return services;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The only way the stand-in's account comes to own the game: a test calls this in-process.
     */
    public void grantOwnership() {
        signIn.grantOwnership();
    }

    /**
     * The account's Minecraft profile id: 32 hex digits without dashes, derived from its name.
     */
    public String accountUuid() {
        return signIn.uuid();
    }

    private void dispatch(HttpExchange exchange) {
        String host = host(exchange);
        String path = exchange.getRequestURI().getPath();
        System.out.println("[services stand-in] " + exchange.getRequestMethod() + " https://" + host + exchange.getRequestURI());
        try {
            byte[] file = files.get(host + path);
            HttpHandler handler = handlers.get(host);
            if (file != null) send(exchange, 200, contentType(path), file);
            else if (handler != null) handler.handle(exchange);
            else json(exchange, 404, Map.of("error", "not_found", "description", "Nothing is served at " + host + path));
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                json(exchange, 500, Map.of("error", "stand_in_failure", "description", String.valueOf(exception.getMessage())));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The request's Host header without its port.
     */
    static String host(HttpExchange exchange) {
        return String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
    }

    /**
     * Serves bytes at "host/path" and returns their https URL.
     */
    String publish(String hostAndPath, byte[] bytes) {
        files.put(hostAndPath, bytes);
        return "https://" + hostAndPath;
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jar")) return "application/java-archive";
        return "application/octet-stream";
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
    }

    static void json(HttpExchange exchange, int status, Object value) throws IOException {
        send(exchange, status, "application/json", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] toJson(Object value) {
        return GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A JSON object as an ordered map from alternating keys and values.
     */
    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int index = 0; index < keysAndValues.length; index += 2) map.put((String) keysAndValues[index], keysAndValues[index + 1]);
        return map;
    }

    /**
     * Decoded query or form parameters; a repeated name keeps its last value.
     */
    static Map<String, String> parameters(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String sha1(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("This Java has no SHA-1.", exception);
        }
    }

    /**
     * A jar with a manifest and the given entries, built in memory; fixed entry times keep its
     * bytes, and so its sha1, the same on every start.
     */
    static byte[] jar(Map<String, byte[]> entries) {
        Map<String, byte[]> all = new LinkedHashMap<>();
        all.put("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        all.putAll(new TreeMap<>(entries));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : all.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTimeLocal(LocalDateTime.of(2025, 1, 1, 0, 0));
                zip.putNextEntry(zipEntry);
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        } catch (IOException exception) {
            throw new IllegalStateException("A stand-in jar could not be built.", exception);
        }
        return bytes.toByteArray();
    }

    /**
     * The jar a class was loaded from, as bytes; a class directory (a reactor build) is zipped.
     */
    static byte[] jarOf(String className) {
        Path location = location(className);
        try {
            if (Files.isRegularFile(location)) return Files.readAllBytes(location);
            Map<String, byte[]> entries = new LinkedHashMap<>();
            try (Stream<Path> walk = Files.walk(location)) {
                for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                    String name = location.relativize(file).toString().replace('\\', '/');
                    if (!name.equals("META-INF/MANIFEST.MF")) entries.put(name, Files.readAllBytes(file));
                }
            }
            return jar(entries);
        } catch (IOException exception) {
            throw new IllegalStateException("The stand-in could not read " + location + ".", exception);
        }
    }

    /**
     * The jar file, or class directory, a class on this classpath was loaded from.
     */
    static Path location(String className) {
        try {
            return Path.of(Class.forName(className).getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (ReflectiveOperationException | java.net.URISyntaxException exception) {
            throw new IllegalStateException("The stand-in could not find " + className + " on its classpath.", exception);
        }
    }
}
