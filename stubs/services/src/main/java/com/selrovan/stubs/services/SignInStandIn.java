/*
 * Routes each request by host and path to one step of the sign-in chain. Each step hands out a
 * random token, recorded by kind in issued, and the next step accepts only a token of the kind
 * before it: a device code, then a Microsoft access token, then an Xbox token, then an XSTS token,
 * then a Minecraft access token.
 */
package com.selrovan.stubs.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.selrovan.stubs.services.ServicesStandIn.object;

/**
 * Stand-in for Microsoft sign-in (login.microsoftonline.com: instance discovery, device code and
 * token endpoints as MSAL4J calls them for the consumers authority), Xbox Live
 * (user.auth.xboxlive.com), XSTS (xsts.auth.xboxlive.com) and Minecraft services
 * (api.minecraftservices.com), for one account. Each step accepts only a token this stand-in
 * issued (else HTTP 401). The account owns the game only after {@link #grantOwnership()}.
 */
final class SignInStandIn implements HttpHandler {
    static final List<String> HOSTS = List.of("login.microsoftonline.com", "user.auth.xboxlive.com",
            "xsts.auth.xboxlive.com", "api.minecraftservices.com");
    /**
     * Microsoft's tenant id for personal accounts, which the consumers authority signs into.
     */
    private static final String CONSUMERS_TENANT = "9188040d-6c67-4c5b-b112-36a304b66dad";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String name;
    private final String uuid;
    private final String objectId;
    private final String userHash;
    /**
     * Every token and code issued, each kind in its own set.
     */
    private final Map<String, Set<String>> issued = new ConcurrentHashMap<>();
    private volatile boolean owned;

    SignInStandIn(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("minecraft:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        this.objectId = UUID.nameUUIDFromBytes(("microsoft:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        this.userHash = uuid.substring(0, 20);
    }

    String uuid() {
        return uuid;
    }

    void grantOwnership() {
        owned = true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String route = ServicesStandIn.host(exchange) + exchange.getRequestURI().getPath();
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String bearer = authorization.startsWith("Bearer ") ? authorization.substring("Bearer ".length()) : "";
        switch (route) {
            case "login.microsoftonline.com/common/discovery/instance" -> ServicesStandIn.json(exchange, 200, object(
                    "tenant_discovery_endpoint", "https://login.microsoftonline.com/consumers/v2.0/.well-known/openid-configuration",
                    "api-version", "1.1",
                    "metadata", List.of(object("preferred_network", "login.microsoftonline.com",
                            "preferred_cache", "login.microsoftonline.com", "aliases", List.of("login.microsoftonline.com")))));
            case "login.microsoftonline.com/consumers/oauth2/v2.0/devicecode" -> deviceCode(exchange);
            case "login.microsoftonline.com/consumers/oauth2/v2.0/token" -> token(exchange);
            case "user.auth.xboxlive.com/user/authenticate" -> {
                String ticket = property(exchange, "RpsTicket");
                if (!ticket.startsWith("d=") || !isIssued("microsoft", ticket.substring(2))) unauthorized(exchange);
                else xboxToken(exchange, "xbox");
            }
            case "xsts.auth.xboxlive.com/xsts/authorize" -> {
                if (!isIssued("xbox", property(exchange, "UserTokens"))) unauthorized(exchange);
                else xboxToken(exchange, "xsts");
            }
            case "api.minecraftservices.com/authentication/login_with_xbox" -> {
                String identity = JsonParser.parseString(ServicesStandIn.body(exchange)).getAsJsonObject().get("identityToken").getAsString();
                String prefix = "XBL3.0 x=" + userHash + ";";
                if (!identity.startsWith(prefix) || !isIssued("xsts", identity.substring(prefix.length()))) unauthorized(exchange);
                else ServicesStandIn.json(exchange, 200, object("username", objectId, "roles", List.of(),
                        "access_token", issue("minecraft"), "token_type", "Bearer", "expires_in", 86400));
            }
            case "api.minecraftservices.com/minecraft/profile" -> {
                if (!isIssued("minecraft", bearer)) unauthorized(exchange);
                else ServicesStandIn.json(exchange, 200, object("id", uuid, "name", name, "skins", List.of(), "capes", List.of()));
            }
            // The mcstore items carry a fixed signature text, where the real service returns
            // signed entitlement data.
            case "api.minecraftservices.com/entitlements/mcstore" -> {
                if (!isIssued("minecraft", bearer)) unauthorized(exchange);
                else ServicesStandIn.json(exchange, 200, object("items", !owned ? List.of() : List.of(
                        object("name", "product_minecraft", "signature", "stand-in"),
                        object("name", "game_minecraft", "signature", "stand-in")), "signature", "stand-in", "keyId", "1"));
            }
            default -> ServicesStandIn.json(exchange, 404, object("error", "not_found"));
        }
    }

    /**
     * A new device code and user code on each call; the code counts as approved at once.
     */
    private void deviceCode(HttpExchange exchange) throws IOException {
        String userCode = Long.toString(Math.abs(RANDOM.nextLong()) % 100_000_000L + 100_000_000L, 36).toUpperCase();
        ServicesStandIn.json(exchange, 200, object("user_code", userCode, "device_code", issue("device"),
                "verification_uri", "https://www.microsoft.com/link", "expires_in", 900, "interval", 1,
                "message", "To sign in, use a web browser to open the page https://www.microsoft.com/link and enter the code " + userCode + " to authenticate."));
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = ServicesStandIn.parameters(ServicesStandIn.body(exchange));
        String grant = form.getOrDefault("grant_type", "");
        boolean granted = grant.equals("device_code") && revoke("device", form.get("device_code"))
                || grant.equals("refresh_token") && revoke("refresh", form.get("refresh_token"));
        if (!granted) {
            ServicesStandIn.json(exchange, 400, object("error", "invalid_grant",
                    "error_description", "The stand-in did not issue this " + grant + " grant."));
            return;
        }
        long now = Instant.now().getEpochSecond();
        String clientId = form.getOrDefault("client_id", "");
        // Unlike Microsoft's signed id tokens, this one declares alg none and ends with an empty
        // signature part.
        String idToken = base64(object("alg", "none", "typ", "JWT")) + "." + base64(object(
                "ver", "2.0", "iss", "https://login.microsoftonline.com/" + CONSUMERS_TENANT + "/v2.0",
                "sub", objectId, "aud", clientId, "exp", now + 3600, "iat", now, "nbf", now,
                "name", name, "preferred_username", name.toLowerCase() + "@outlook.com",
                "oid", objectId, "tid", CONSUMERS_TENANT)) + ".";
        ServicesStandIn.json(exchange, 200, object("token_type", "Bearer",
                "scope", form.getOrDefault("scope", "XboxLive.signin offline_access"),
                "expires_in", 3600, "ext_expires_in", 3600,
                "access_token", issue("microsoft"), "refresh_token", issue("refresh"), "id_token", idToken,
                "client_info", base64(object("uid", objectId, "utid", CONSUMERS_TENANT))));
    }

    private void xboxToken(HttpExchange exchange, String kind) throws IOException {
        Instant now = Instant.now();
        ServicesStandIn.json(exchange, 200, object("IssueInstant", now.toString(), "NotAfter", now.plusSeconds(86400).toString(),
                "Token", issue(kind), "DisplayClaims", object("xui", List.of(object("uhs", userHash)))));
    }

    /**
     * A property of an Xbox request body; an array property gives its first element.
     */
    private static String property(HttpExchange exchange, String property) throws IOException {
        JsonObject properties = JsonParser.parseString(ServicesStandIn.body(exchange)).getAsJsonObject().getAsJsonObject("Properties");
        if (properties == null || !properties.has(property)) return "";
        return properties.get(property).isJsonArray()
                ? properties.getAsJsonArray(property).get(0).getAsString()
                : properties.get(property).getAsString();
    }

    private String issue(String kind) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = kind + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        issued.computeIfAbsent(kind, ignored -> ConcurrentHashMap.newKeySet()).add(token);
        return token;
    }

    /**
     * Tokens issued here never expire, whatever expires_in or NotAfter says, whereas the real
     * services reject expired tokens.
     */
    private boolean isIssued(String kind, String token) {
        return issued.getOrDefault(kind, Set.of()).contains(token);
    }

    /**
     * Device codes and refresh tokens are used once: true when the value was issued and is now
     * spent.
     */
    private boolean revoke(String kind, String token) {
        Set<String> tokens = issued.get(kind);
        return tokens != null && token != null && tokens.remove(token);
    }

    private static void unauthorized(HttpExchange exchange) throws IOException {
        ServicesStandIn.send(exchange, 401, "application/json", new byte[0]);
    }

    private static String base64(Object json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(ServicesStandIn.toJson(json));
    }
}
