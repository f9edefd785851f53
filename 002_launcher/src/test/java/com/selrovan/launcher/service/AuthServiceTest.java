/*
 * Drives AuthService through an invalid ID, an account without ownership, a successful device-code
 * sign-in, a restore by a new instance and a sign-out. ServicesStandIn is started once for the
 * class and stopped after it. Separate AuthService instances share nothing but the cache file, so
 * it alone carries the sign-in from one instance to the next and its removal ends it.
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.model.AccountSession;
import com.selrovan.stubs.services.ServicesStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Microsoft sign-in through the sign-in stand-in, whose account owns the game only once this test
 * grants it, so the whole sequence runs in one method.
 */
class AuthServiceTest {
    /**
     * This ID passes the application ID check that "not-a-client-id" fails below.
     */
    private static final String CLIENT_ID = "00000000-0000-0000-0000-000000000001";
    private static ServicesStandIn services;

    @BeforeAll
    static void start() {
        services = ServicesStandIn.start("Player");
    }

    @AfterAll
    static void stop() {
        services.stop();
    }

    @Test
    void signInNeedsOwnershipIsRestoredAndEndsWithSignOut(@TempDir Path dir) {
        Path cache = dir.resolve("microsoft-account.bin");
        AuthService auth = new AuthService(new SecureTokenCacheStore(cache));
        List<String> codes = new ArrayList<>();
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> auth.signIn("not-a-client-id", (uri, code, message) -> codes.add(code)));
        assertEquals("A valid Microsoft public-client application ID is required.", refused.getMessage());
        assertTrue(codes.isEmpty() && !auth.hasSavedAccount());

        // With a valid ID but no ownership, sign-in fails after the Microsoft steps and leaves the
        // service without a signed-in session.
        IllegalStateException notOwned = assertThrows(IllegalStateException.class,
                () -> auth.signIn(CLIENT_ID, (uri, code, message) -> codes.add(code)));
        assertTrue(notOwned.getMessage().contains("does not own Minecraft Java Edition"), notOwned.getMessage());
        assertFalse(auth.currentSession().signedIn());

        services.grantOwnership();
        codes.clear();
        // Once ownership is granted the same call succeeds with exactly one non-blank device code,
        // and the session carries the ServicesStandIn account's name and UUID.
        AccountSession session = auth.signIn(CLIENT_ID, (uri, code, message) -> codes.add(code));
        assertEquals(List.of(true, "Player", services.accountUuid()), List.of(session.signedIn(), session.username(), session.uuid()));
        assertEquals(1, codes.size());
        assertFalse(codes.get(0).isBlank());

        // restoreSession takes no code listener, so the new instance's session can only come from
        // the tokens cached by the first instance.
        AuthService restarted = new AuthService(new SecureTokenCacheStore(cache));
        assertTrue(restarted.hasSavedAccount());
        AccountSession restored = restarted.restoreSession(CLIENT_ID);
        assertEquals(List.of(true, "Player", services.accountUuid()), List.of(restored.signedIn(), restored.username(), restored.uuid()));

        // signOut deletes the cache file, so a third instance finds no saved account and
        // restoreSession returns a signed-out session instead of throwing.
        restarted.signOut();
        assertFalse(Files.exists(cache));
        AuthService signedOut = new AuthService(new SecureTokenCacheStore(cache));
        assertFalse(signedOut.hasSavedAccount());
        assertFalse(signedOut.restoreSession(CLIENT_ID).signedIn());
    }
}
