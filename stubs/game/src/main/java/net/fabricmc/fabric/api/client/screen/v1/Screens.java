package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Stand-in for Fabric API's screen access: a screen's own button list, so buttons added to it are
 * drawn and clicked with the rest.
 */
public final class Screens {
    private Screens() {
    }

    public static List<class_4185> getButtons(class_437 screen) {
        return screen.buttons;
    }
}
