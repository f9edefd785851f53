package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Stand-in for Fabric API's key binding helper: adds a mod's key binding to the game's options.
 */
public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 key) {
        class_310 client = class_310.method_1551();
        client.field_1690.keys.add(key);
        client.out.println("registered key binding " + key.translationKey + " ("
                + key.category.id.toTranslationKey("key.category") + ") on "
                + (key.type == class_3675.class_307.field_1668 ? "key " : "mouse button ") + key.code);
        return key;
    }
}
