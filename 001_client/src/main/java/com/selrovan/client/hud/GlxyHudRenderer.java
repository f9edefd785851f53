/*
 * Draws a column of status lines, key boxes and armor slots at a configured position, rereading
 * toggles, colors and alpha from GlxyClientConfig.get() on every call to render. Each enabled
 * section takes the current y, draws, and returns the y for the next section, so the order of the
 * checks in render is the vertical order on screen. Text lines share drawLine, which sizes a
 * translucent background to the text; keystrokes and armor draw fixed-size boxes. The clock
 * formatter is the only state kept between calls.
 */
package com.selrovan.client.hud;

import com.selrovan.client.config.GlxyClientConfig;
import com.selrovan.client.config.GlxySettings;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_9779;

public final class GlxyHudRenderer {
    /**
     * Gives a 24-hour clock; DateTimeFormatter is immutable, so one shared instance serves every
     * call.
     */
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    private GlxyHudRenderer() {
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Bailing out here lets every helper below dereference field_1724 and field_1687 without
        // its own null check.
        if (client.field_1724 == null || client.field_1687 == null || !class_310.method_1498()) {
            return;
        }

        GlxySettings settings = GlxyClientConfig.get();
        GlxySettings.Hud hud = settings.hud;
        int x = hud.x;
        int y = hud.y;
        // With drawLine's 2 px gap each text line takes 15 px, so from y = 10 the lines start at
        // 10, 25, 40 and so on.
        int lineHeight = 13;

        if (hud.watermark) {
            y = drawLine(context, client, x, y, "GLXY Client 0.2.0", settings.theme.secondary, hud.backgroundAlpha, lineHeight);
        }
        if (hud.fps) {
            y = drawLine(context, client, x, y, "FPS " + client.method_47599(), 0xFFFFFFFF, hud.backgroundAlpha, lineHeight);
        }
        if (hud.ping) {
            y = drawLine(context, client, x, y, "Ping " + ping(client) + " ms", 0xFFFFFFFF, hud.backgroundAlpha, lineHeight);
        }
        if (hud.coordinates) {
            class_2338 pos = client.field_1724.method_24515();
            y = drawLine(context, client, x, y, "XYZ " + pos.method_10263() + " / " + pos.method_10264() + " / " + pos.method_10260(), 0xFFFFFFFF, hud.backgroundAlpha, lineHeight);
        }
        if (hud.direction) {
            y = drawLine(context, client, x, y, "Facing " + client.field_1724.method_5735().method_10151().toUpperCase(), 0xFFFFFFFF, hud.backgroundAlpha, lineHeight);
        }
        // The memory line needs both the HUD toggle and the performance setting.
        if (hud.memory && settings.performance.showMemory) {
            y = drawLine(context, client, x, y, memoryText(), 0xFFFFFFFF, hud.backgroundAlpha, lineHeight);
        }
        if (hud.clock) {
            y = drawLine(context, client, x, y, "Time " + LocalTime.now().format(CLOCK), 0xFFFFFFFF, hud.backgroundAlpha, lineHeight);
        }
        if (hud.server) {
            // A null method_1558() is shown as "Singleplayer".
            String server = client.method_1558() == null ? "Singleplayer" : client.method_1558().field_3761;
            y = drawLine(context, client, x, y, "Server " + server, 0xFFFFFFFF, hud.backgroundAlpha, lineHeight);
        }
        if (hud.health) {
            y = drawLine(
                context,
                client,
                x,
                y,
                String.format(Locale.ROOT, "Health %.1f / %.1f", client.field_1724.method_6032(), client.field_1724.method_6063()),
                0xFFFF6B88,
                hud.backgroundAlpha,
                lineHeight
            );
        }
        if (hud.biome) {
            y = drawLine(context, client, x, y, "Biome " + biome(client), 0xFFFFFFFF, hud.backgroundAlpha, lineHeight);
        }
        if (hud.speed) {
            y = drawLine(
                context,
                client,
                x,
                y,
                String.format(Locale.ROOT, "Speed %.2f b/s", horizontalSpeed(client)),
                0xFFFFFFFF,
                hud.backgroundAlpha,
                lineHeight
            );
        }
        if (hud.potionEffects) {
            y = drawPotionEffects(context, client, x, y, hud.backgroundAlpha, lineHeight);
        }
        if (hud.keystrokes) {
            y = drawKeystrokes(context, client, x, y, settings.theme.secondary, hud.backgroundAlpha);
        }
        if (hud.armor) {
            // Armor does not advance y because nothing below is positioned from it; the crosshair
            // is centered on the screen instead.
            drawArmor(context, client, x, y + 2, hud.backgroundAlpha, settings.theme.secondary);
        }
        if (settings.visuals.customCrosshair) {
            drawCrosshair(context, settings.visuals.crosshairColor);
        }
    }

    private static int drawLine(class_332 context, class_310 client, int x, int y, String text, int color, int alpha, int lineHeight) {
        // The extra 10 px gives 5 px of padding on each side, matching the text drawn at x + 5.
        int width = client.field_1772.method_1727(text) + 10;
        // Alpha is clamped to 0..255 so it fits the top byte over the fixed dark color; 300
        // becomes 255 (0xFF050712), and -5 becomes 0, an invisible background.
        int background = (Math.max(0, Math.min(255, alpha)) << 24) | 0x050712;
        context.method_25294(x, y, x + width, y + lineHeight, background);
        context.method_25303(client.field_1772, text, x + 5, y + 2, color);
        return y + lineHeight + 2;
    }

    private static int ping(class_310 client) {
        if (client.method_1562() == null || client.field_1724 == null) {
            return 0;
        }
        // No handler or no entry for this player's key both report 0 rather than failing.
        final class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
        return entry == null ? 0 : entry.method_2959();
    }

    private static String memoryText() {
        final Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, divided down to whole MiB with truncation; 1,610,612,736
        // bytes shows as 1536.
        long used = (runtime.totalMemory() - runtime.freeMemory()) / 1024L / 1024L;
        long max = runtime.maxMemory() / 1024L / 1024L;
        return "Memory " + used + " / " + max + " MB";
    }

    private static String biome(class_310 client) {
        // An empty Optional shows "Unknown"; otherwise the key path goes through titleCase, so
        // snowy_plains shows as "Snowy plains".
        return client.field_1687.method_23753(client.field_1724.method_24515())
            .method_40230()
            .map(key -> titleCase(key.method_29177().method_12832()))
            .orElse("Unknown");
    }

    private static double horizontalSpeed(class_310 client) {
        double x = client.field_1724.method_18798().field_1352;
        double z = client.field_1724.method_18798().field_1350;
        // Only x and z count, so falling does not raise the value; the factor 20 turns 0.3 and 0.4
        // (length 0.5) into 10.00 b/s.
        return Math.sqrt(x * x + z * z) * 20.0D;
    }

    /**
     * Shows at most four effects, in the collection's iteration order; with no effects y comes
     * back unchanged.
     */
    private static int drawPotionEffects(class_332 context, class_310 client, int x, int y, int alpha, int lineHeight) {
        int shown = 0;
        for (class_1293 effect : client.field_1724.method_6026()) {
            if (shown >= 4) {
                break;
            }
            // The duration is divided by 20 and floored at zero; 1250 becomes 62 seconds and
            // prints as 1:02.
            int seconds = Math.max(0, effect.method_5584() / 20);
            // Amplifier 0 adds no number, amplifier 1 adds " 2".
            String level = effect.method_5578() > 0 ? " " + (effect.method_5578() + 1) : "";
            // Keys without the "effect.minecraft." prefix are title-cased whole.
            String text = titleCase(effect.method_5586().replace("effect.minecraft.", "")) + level + " " + seconds / 60 + ":" + String.format(Locale.ROOT, "%02d", seconds % 60);
            y = drawLine(context, client, x, y, text, 0xFFBFA8FF, alpha, lineHeight);
            shown++;
        }
        return y;
    }

    /**
     * Keys are 18 px squares 2 px apart, with W above S; from y = 100 the rows start at 120 and
     * 140, and 162 is returned.
     */
    private static int drawKeystrokes(class_332 context, class_310 client, int x, int y, int accent, int alpha) {
        int size = 18;
        int gap = 2;
        drawKey(context, client, "W", x + size + gap, y, size, client.field_1690.field_1894.method_1434(), accent, alpha);
        int secondRow = y + size + gap;
        drawKey(context, client, "A", x, secondRow, size, client.field_1690.field_1913.method_1434(), accent, alpha);
        drawKey(context, client, "S", x + size + gap, secondRow, size, client.field_1690.field_1881.method_1434(), accent, alpha);
        drawKey(context, client, "D", x + (size + gap) * 2, secondRow, size, client.field_1690.field_1849.method_1434(), accent, alpha);
        int mouseRow = secondRow + size + gap;
        drawKey(context, client, "LMB", x, mouseRow, 28, client.field_1690.field_1886.method_1434(), accent, alpha);
        drawKey(context, client, "RMB", x + 30, mouseRow, 28, client.field_1690.field_1904.method_1434(), accent, alpha);
        return mouseRow + size + 4;
    }

    private static void drawKey(class_332 context, class_310 client, String label, int x, int y, int width, boolean pressed, int accent, int alpha) {
        // A pressed key uses the accent color with its own alpha; an idle key's alpha is floored
        // at 40 so the boxes stay visible when backgroundAlpha is 0.
        int background = pressed ? accent : ((Math.max(40, Math.min(255, alpha)) << 24) | 0x050712);
        // Height is always 18 px whatever width is passed, which is why the label sits at y + 5.
        context.method_25294(x, y, x + width, y + 18, background);
        // The label is centered horizontally by halving the leftover width.
        int textX = x + (width - client.field_1772.method_1727(label)) / 2;
        context.method_25303(client.field_1772, label, textX, y + 5, 0xFFFFFFFF);
    }

    private static void drawArmor(class_332 context, class_310 client, int x, int y, int alpha, int accent) {
        int offset = 0;
        // Slots are drawn left to right in this array's order, each box 24 px wide with a 26 px
        // step.
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = client.field_1724.method_6118(slot);
            int slotX = x + offset;
            context.method_25294(slotX, y, slotX + 24, y + 29, (Math.max(40, Math.min(255, alpha)) << 24) | 0x050712);
            if (!stack.method_7960()) {
                context.method_51427(stack, slotX + 4, y + 1);
                context.method_51431(client.field_1772, stack, slotX + 4, y + 1);
                // A max of zero or less counts as 100 percent, which avoids dividing by zero; max
                // 240 with damage 180 gives 25, still in the accent color because red starts below
                // 25.
                int durability = stack.method_7936() <= 0 ? 100 : Math.max(0, (int) Math.round(((stack.method_7936() - stack.method_7919()) * 100.0D) / stack.method_7936()));
                String value = durability + "%";
                context.method_25303(client.field_1772, value, slotX + (24 - client.field_1772.method_1727(value)) / 2, y + 19, durability < 25 ? 0xFFFF5D73 : accent);
            } else {
                // An empty slot shows a letter for its position instead of an item.
                String empty = switch (slot) {
                    case field_6169 -> "H";
                    case field_6174 -> "C";
                    case field_6172 -> "L";
                    case field_6166 -> "B";
                    default -> "-";
                };
                context.method_25303(client.field_1772, empty, slotX + 9, y + 9, 0xFF65708F);
            }
            offset += 26;
        }
    }

    private static String titleCase(String value) {
        // Only the first character is upper-cased, and the empty check keeps charAt(0) from
        // throwing.
        String clean = value.replace('_', ' ');
        if (clean.isEmpty()) {
            return clean;
        }
        return Character.toUpperCase(clean.charAt(0)) + clean.substring(1);
    }

    /**
     * Draws four 4 px arms, 1 px thick, set apart from the center so the middle stays open; the
     * color is used exactly as configured, alpha included.
     */
    private static void drawCrosshair(class_332 context, int color) {
        int centerX = context.method_51421() / 2;
        int centerY = context.method_51443() / 2;
        context.method_25294(centerX - 6, centerY, centerX - 2, centerY + 1, color);
        context.method_25294(centerX + 3, centerY, centerX + 7, centerY + 1, color);
        context.method_25294(centerX, centerY - 6, centerX + 1, centerY - 2, color);
        context.method_25294(centerX, centerY + 3, centerX + 1, centerY + 7, color);
    }
}
