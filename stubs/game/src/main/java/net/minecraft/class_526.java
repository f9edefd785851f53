package net.minecraft;

/**
 * Stand-in for Minecraft's select world screen (intermediary class_526): a plain screen.
 */
public class class_526 extends ChildScreen {
    public class_526(class_437 parent) {
        super("Select World", parent);
    }
}
