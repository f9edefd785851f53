package net.minecraft;

/**
 * Stand-in for Minecraft's equipment slot (intermediary class_1304): the four armor slots.
 */
public enum class_1304 {
    /**
     * Only armor slots; Minecraft's also has hand and body slots.
     */
    field_6169("head"),
    field_6174("chest"),
    field_6172("legs"),
    field_6166("feet");

    public final String id;

    class_1304(String id) {
        this.id = id;
    }
}
