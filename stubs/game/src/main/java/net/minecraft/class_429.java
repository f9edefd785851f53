package net.minecraft;

/**
 * Stand-in for Minecraft's options screen (intermediary class_429): a plain screen.
 */
public class class_429 extends ChildScreen {
    public class_429(class_437 parent, class_315 options) {
        // Options are ignored here; Minecraft's screen builds its widgets from them.
        super("Options", parent);
    }
}
