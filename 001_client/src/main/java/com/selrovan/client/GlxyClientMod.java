/*
 * Sets up the client at startup. It loads or creates the settings file, registers a rebindable key
 * that opens the settings screen, and adds the HUD renderer as a HUD element. An end-of-tick
 * listener handles that key and swaps any class_442 screen for the custom main menu. An after-init
 * listener adds a shortcut button to class_433 screens. Config loading runs before anything else
 * is registered, so settings exist before any HUD or screen callback reads them.
 */
package com.selrovan.client;

import com.selrovan.client.config.GlxyClientConfig;
import com.selrovan.client.gui.GlxyMainMenuScreen;
import com.selrovan.client.gui.GlxySettingsScreen;
import com.selrovan.client.hud.GlxyHudRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_442;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlxyClientMod implements ClientModInitializer {

    public static final String MOD_ID = "glxy-client";
    public static final Logger LOGGER = LoggerFactory.getLogger("GLXY Client");

    /**
     * Category built from MOD_ID, under which the open-menu key is grouped.
     */
    private static final class_304.class_11900 KEY_CATEGORY = class_304.class_11900.method_74698(
            class_2960.method_60655(MOD_ID, "controls"));

    /**
     * Set once in onInitializeClient and polled by the tick listener.
     */
    private static class_304 openMenuKey;

    @Override
    public void onInitializeClient() {
        GlxyClientConfig.ensureCreated();

        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.glxy-client.open_menu",
                class_3675.class_307.field_1668,
                344, // Right Shift
                KEY_CATEGORY));

        // addLast registers this element after those already registered, so it is rendered after
        // them.
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "utility_hud"), GlxyHudRenderer::render);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop repeats while the binding reports a press, so several presses in one tick
            // are each consumed. The screen that was open becomes the settings screen's parent.
            while (openMenuKey.method_1436()) {
                client.method_1507(new GlxySettingsScreen(client.field_1755));
            }

            // Replace the vanilla title screen with the custom menu.
            if (client.field_1755 instanceof class_442) {
                // This check runs every tick, so the title screen is replaced whenever it
                // reappears, not only at launch. GlxyMainMenuScreen is not a class_442, so the
                // swap does not repeat on it.
                client.method_1507(new GlxyMainMenuScreen());
            }
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_433)) {
                return;
            }

            // The button is 104 wide and sits 8 pixels from the top and the right edge; at scaled
            // width 480 it spans x 368 to 472. Its screen becomes the settings parent, so closing
            // settings returns there.
            Screens.getButtons(screen).add(class_4185.method_46430(
                            class_2561.method_43470("GLXY Client"),
                            button -> client.method_1507(new GlxySettingsScreen(screen)))
                    .method_46434(scaledWidth - 112, 8, 104, 20)
                    .method_46431());
        });

        LOGGER.info("GLXY Client initialized with menu, settings, HUD, and Right Shift shortcut.");
    }
}
