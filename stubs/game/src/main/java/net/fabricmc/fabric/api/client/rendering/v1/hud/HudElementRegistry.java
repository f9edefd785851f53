package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Stand-in for Fabric API's HUD element registry: adds a layer drawn after the game's own.
 */
public final class HudElementRegistry {
    private HudElementRegistry() {
    }

    public static void addLast(class_2960 id, HudElement element) {
        class_310 client = class_310.method_1551();
        client.hudLayers.add(element);
        client.out.println("registered HUD layer " + id);
    }
}
