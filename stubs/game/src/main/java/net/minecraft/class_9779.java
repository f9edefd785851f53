package net.minecraft;

/**
 * Stand-in for Minecraft's render tick counter (intermediary class_9779), handed to HUD layers;
 * the stand-in draws whole frames and keeps no partial ticks.
 */
public class class_9779 {
}
