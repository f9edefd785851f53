package net.minecraft;

/**
 * Stand-in for Minecraft's multiplayer screen (intermediary class_500): a plain screen.
 */
public class class_500 extends ChildScreen {
    public class_500(class_437 parent) {
        super("Play Multiplayer", parent);
    }
}
