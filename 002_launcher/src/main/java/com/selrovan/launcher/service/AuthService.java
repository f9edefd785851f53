/*
 * Signs a user in through MSAL's device-code flow, then trades the Microsoft token through Xbox
 * Live, XSTS and Minecraft services for a Minecraft access token, checks game ownership, and
 * stores the resulting AccountSession. restoreSession repeats the same exchange from a silently
 * acquired token, using the MSAL cache that createApplication connects to tokenCacheStore. Every
 * network call blocks the calling thread. Failures inside the sign-in and restore attempts surface
 * as IllegalStateException. The current session is kept in a volatile field that all public
 * methods read or replace.
 */
package com.selrovan.launcher.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrovan.launcher.config.LauncherPaths;
import com.selrovan.launcher.model.AccountSession;
import com.microsoft.aad.msal4j.DeviceCodeFlowParameters;
import com.microsoft.aad.msal4j.IAccount;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.ITokenCacheAccessAspect;
import com.microsoft.aad.msal4j.ITokenCacheAccessContext;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.SilentParameters;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionException;

public class AuthService {
    private static final String AUTHORITY = "https://login.microsoftonline.com/consumers";
    /**
     * The device-code sign-in and the silent restore request this same scope set. The silent
     * request therefore asks for exactly what the interactive sign-in obtained.
     */
    private static final Set<String> MICROSOFT_SCOPES = Set.of("XboxLive.signin", "offline_access");

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(20))
            .build();
    private final SecureTokenCacheStore tokenCacheStore;
    /**
     * Volatile so that a session replaced on a worker thread is visible to other threads without
     * locking. It starts signed out on every new instance.
     */
    private volatile AccountSession session = AccountSession.signedOut();

    public AuthService() {
        this(new SecureTokenCacheStore(LauncherPaths.microsoftTokenCacheFile()));
    }

    /**
     * Package-private, so code in the same package can supply a different token cache store.
     */
    AuthService(SecureTokenCacheStore tokenCacheStore) {
        this.tokenCacheStore = tokenCacheStore;
    }

    public AccountSession currentSession() { return session; }

    public boolean isConfigured(String clientId) {
        // Accepts only 30 to 40 characters of hex digits and hyphens. A standard 36-character GUID
        // passes. Null, blank or longer values fail.
        return clientId != null && clientId.matches("[0-9a-fA-F-]{30,40}");
    }

    /**
     * A signed-in session takes priority, so the configuration message appears only while signed
     * out.
     */
    public String statusMessage(String clientId) {
        if (session.signedIn()) return "Signed in as " + session.username();
        if (!isConfigured(clientId)) return "Add your GLXY Azure application client ID to enable Microsoft device-code login.";
        return "Ready for secure Microsoft device-code login.";
    }

    /**
     * Checks only whether the cache store reports existing data. It does not check whether that
     * data still holds a usable account.
     */
    public boolean hasSavedAccount() {
        return tokenCacheStore.exists();
    }

    /**
     * Blocks until the user finishes the device-code step elsewhere or MSAL gives up. The listener
     * receives the verification URI, the user code and MSAL's message so the UI can show them.
     */
    public AccountSession signIn(String clientId, DeviceCodeListener listener) {
        if (!isConfigured(clientId)) throw new IllegalStateException("A valid Microsoft public-client application ID is required.");
        try {
            PublicClientApplication application = createApplication(clientId);
            DeviceCodeFlowParameters parameters = DeviceCodeFlowParameters.builder(
                    MICROSOFT_SCOPES,
                    code -> listener.onCode(code.verificationUri(), code.userCode(), code.message())
            ).build();
            // join rethrows MSAL failures wrapped in CompletionException. The first catch unwraps
            // that exception so the message names the real cause.
            IAuthenticationResult microsoft = application.acquireToken(parameters).join();
            // The field changes only after the whole Xbox and Minecraft exchange succeeds. On any
            // failure the previous session stays in place.
            session = exchangeForMinecraft(microsoft.accessToken());
            return session;
        } catch (CompletionException exception) {
            Throwable cause = exception.getCause() == null ? exception : exception.getCause();
            throw new IllegalStateException("Microsoft sign-in failed: " + cause.getMessage(), cause);
        } catch (Exception exception) {
            throw new IllegalStateException("Microsoft sign-in failed: " + exception.getMessage(), exception);
        }
    }

    /**
     * Returns early with the current session when already signed in. The signed-out results below
     * are returned without changing the stored session.
     */
    public AccountSession restoreSession(String clientId) {
        if (session.signedIn()) return session;
        if (!isConfigured(clientId) || !tokenCacheStore.exists()) return AccountSession.signedOut();
        try {
            PublicClientApplication application = createApplication(clientId);
            Set<IAccount> accounts = application.getAccounts().join();
            if (accounts.isEmpty()) return AccountSession.signedOut();
            // Takes whichever account the set yields first. With several cached accounts, the set
            // decides which one is used.
            IAccount account = accounts.iterator().next();
            IAuthenticationResult microsoft = application.acquireTokenSilently(
                    SilentParameters.builder(MICROSOFT_SCOPES, account).build()
            ).join();
            session = exchangeForMinecraft(microsoft.accessToken());
            return session;
        } catch (CompletionException exception) {
            Throwable cause = exception.getCause() == null ? exception : exception.getCause();
            throw new IllegalStateException("Saved Microsoft sign-in needs attention: " + cause.getMessage(), cause);
        } catch (Exception exception) {
            throw new IllegalStateException("Saved Microsoft sign-in needs attention: " + exception.getMessage(), exception);
        }
    }

    /**
     * Clears the in-memory session first and then the persisted cache, so the next restoreSession
     * cannot reuse an earlier account from memory.
     */
    public void signOut() {
        session = AccountSession.signedOut();
        tokenCacheStore.clear();
    }

    /**
     * Builds a new MSAL client on every call. The cache hook loads stored cache bytes before each
     * MSAL cache access and writes them back only when MSAL reports a change. This lets tokens
     * survive across client instances and launcher runs.
     */
    private PublicClientApplication createApplication(String clientId) throws Exception {
        return PublicClientApplication.builder(clientId)
                .authority(AUTHORITY)
                .setTokenCacheAccessAspect(new ITokenCacheAccessAspect() {
                    @Override
                    public void beforeCacheAccess(ITokenCacheAccessContext context) {
                        tokenCacheStore.load().ifPresent(context.tokenCache()::deserialize);
                    }

                    @Override
                    public void afterCacheAccess(ITokenCacheAccessContext context) {
                        if (context.hasCacheChanged()) {
                            tokenCacheStore.save(context.tokenCache().serialize());
                        }
                    }
                })
                .build();
    }

    /**
     * Runs a chain in which each token feeds the next step. The Microsoft token yields an Xbox
     * Live token and user hash, those yield an XSTS token for Minecraft services, and that yields
     * a Minecraft token. The Minecraft token is then used for the entitlement and profile calls.
     */
    private AccountSession exchangeForMinecraft(String microsoftToken) throws IOException, InterruptedException {
        Map<String, Object> xblProperties = new LinkedHashMap<>();
        xblProperties.put("AuthMethod", "RPS");
        xblProperties.put("SiteName", "user.auth.xboxlive.com");
        // The Microsoft access token is sent as an RPS ticket with a "d=" prefix.
        xblProperties.put("RpsTicket", "d=" + microsoftToken);
        Map<String, Object> xblPayload = new LinkedHashMap<>();
        xblPayload.put("Properties", xblProperties);
        xblPayload.put("RelyingParty", "http://auth.xboxlive.com");
        xblPayload.put("TokenType", "JWT");
        JsonNode xbl = post("https://user.auth.xboxlive.com/user/authenticate", xblPayload, null);
        // path(...).asText() returns an empty string for a missing field instead of throwing.
        // Empty Xbox values are not checked here and pass into the next request. Only the
        // Minecraft token, name and id are checked for blanks.
        String xblToken = xbl.path("Token").asText();
        String userHash = xbl.path("DisplayClaims").path("xui").path(0).path("uhs").asText();

        Map<String, Object> xstsProperties = new LinkedHashMap<>();
        xstsProperties.put("SandboxId", "RETAIL");
        xstsProperties.put("UserTokens", List.of(xblToken));
        Map<String, Object> xstsPayload = new LinkedHashMap<>();
        xstsPayload.put("Properties", xstsProperties);
        xstsPayload.put("RelyingParty", "rp://api.minecraftservices.com/");
        xstsPayload.put("TokenType", "JWT");
        JsonNode xsts = post("https://xsts.auth.xboxlive.com/xsts/authorize", xstsPayload, null);
        String xstsToken = xsts.path("Token").asText();

        JsonNode minecraftLogin = post(
                "https://api.minecraftservices.com/authentication/login_with_xbox",
                Map.of("identityToken", "XBL3.0 x=" + userHash + ";" + xstsToken),
                null
        );
        String minecraftToken = minecraftLogin.path("access_token").asText();
        if (minecraftToken.isBlank()) throw new IllegalStateException("Minecraft services did not return an access token.");

        JsonNode entitlements = get("https://api.minecraftservices.com/entitlements/mcstore", minecraftToken);
        // Ownership means only that items is a non-empty array. The individual items are not
        // inspected.
        if (!entitlements.path("items").isArray() || entitlements.path("items").isEmpty()) {
            throw new IllegalStateException("This Microsoft account does not own Minecraft Java Edition.");
        }
        JsonNode profile = get("https://api.minecraftservices.com/minecraft/profile", minecraftToken);
        String username = profile.path("name").asText();
        String uuid = profile.path("id").asText();
        if (username.isBlank() || uuid.isBlank()) throw new IllegalStateException("Minecraft profile was not found.");
        return new AccountSession(true, username, uuid, minecraftToken, "Microsoft");
    }

    /**
     * A null bearerToken means no Authorization header is sent. Every post call in this class
     * passes null.
     */
    private JsonNode post(String url, Object payload, String bearerToken) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(payload)));
        if (bearerToken != null) request.header("Authorization", "Bearer " + bearerToken);
        return send(request.build());
    }

    /**
     * Always sends the given token as a Bearer header, even when it is null.
     */
    private JsonNode get(String url, String bearerToken) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Authorization", "Bearer " + bearerToken)
                .header("Accept", "application/json")
                .GET()
                .build();
        return send(request);
    }

    /**
     * Any status outside 200 to 299 throws with only the code. The response body is discarded, so
     * the service's error detail never reaches the caller.
     */
    private JsonNode send(HttpRequest request) throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IllegalStateException("Authentication service returned HTTP " + response.statusCode());
        }
        return mapper.readTree(response.body());
    }

    /**
     * Implemented by the caller to show the user where to enter the code during signIn.
     */
    @FunctionalInterface
    public interface DeviceCodeListener {
        void onCode(String verificationUri, String userCode, String message);
    }
}
