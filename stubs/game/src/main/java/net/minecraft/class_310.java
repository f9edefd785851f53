package net.minecraft;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * Stand-in for Minecraft's client (intermediary class_310): the current screen, the options, the
 * player and world once a world is joined, the server and its connection in multiplayer, the
 * session, the window size, ticks and frames drawn. It draws nothing: each frame's draw calls are
 * printed to {@link #out}.
 */
public class class_310 {
    private static class_310 instance;

    public final PrintStream out;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final List<HudElement> hudLayers = new ArrayList<>();
    public class_437 field_1755;
    public ClientPlayer field_1724;
    public ClientWorld field_1687;
    public ServerInfo currentServer;
    public ClientPlayNetworkHandler networkHandler;
    public int width = 854;
    public int height = 480;
    public int ticks;
    public boolean stopping;
    private final Session session;
    private final List<Long> frames = new ArrayList<>();

    public class_310(String username, PrintStream out) {
        this.session = new Session(username);
        this.out = out;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Whether the HUD is shown; the stand-in has no key that hides it. */
    public static boolean method_1498() {
        return instance != null;
    }

    /** Shows a screen; no screen outside a world means the title screen. */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        }
        field_1755 = screen;
        out.println("screen now: " + (screen == null ? "none" : screen.getTitle().getString()));
        if (screen != null) {
            initScreen();
        }
    }

    /** Initialises the current screen at the window size, then fires the screen-init event. */
    public void initScreen() {
        class_437 screen = field_1755;
        screen.init(this, width, height);
        ScreenEvents.AFTER_INIT.listeners().forEach(listener -> listener.afterInit(this, screen, width, height));
    }

    public void tick() {
        out.println("tick " + ++ticks);
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    /** Draws one frame: the current screen, or the HUD layers when no screen is open. */
    public void render() {
        long now = System.nanoTime();
        frames.add(now);
        frames.removeIf(time -> now - time >= 1_000_000_000L);
        class_332 context = new class_332(out, width, height);
        // Either screen or HUD here; Minecraft draws the HUD beneath a screen opened in a world.
        if (field_1755 != null) {
            field_1755.method_25394(context, -1, -1, 0.0F);
        } else {
            hudLayers.forEach(layer -> layer.render(context, new class_9779()));
        }
    }

    /** Frames drawn in the last second. */
    public int method_47599() {
        return frames.size();
    }

    public Session method_1548() {
        return session;
    }

    /** The server played on; none in singleplayer. */
    public ServerInfo method_1558() {
        return currentServer;
    }

    /** The connection to a server; none in singleplayer. */
    public ClientPlayNetworkHandler method_1562() {
        return networkHandler;
    }

    public void method_1592() {
        stopping = true;
        out.println("stopping");
    }
}
