package net.minecraft;

/**
 * Stand-in for Minecraft's game menu (intermediary class_433), the pause menu: one button back to the game.
 */
public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43470("Game Menu"));
    }

    @Override
    protected void method_25426() {
        // Minecraft's pause menu has more buttons.
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> method_25419())
                .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 8, 204, 20)
                .method_46431());
    }
}
