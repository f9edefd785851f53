package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Stand-in for Fabric API's screen events: called after a screen is initialised at the window size.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>("AFTER_INIT");

    private ScreenEvents() {
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
