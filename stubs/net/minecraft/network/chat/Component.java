// Stand-in for the game's Component, written to run Totem Painter outside Minecraft.
package net.minecraft.network.chat;

/** A piece of text shown to the player, with an optional colour of its own. */
public final class Component {
    private final String text;
    private final Integer color;

    private Component(String text, Integer color) {
        this.text = text;
        this.color = color;
    }

    /** Plain text. */
    public static Component literal(String text) {
        return new Component(text, null);
    }

    /** No text. */
    public static Component empty() {
        return literal("");
    }

    /** The same text in the given RGB colour. */
    public Component withColor(int rgb) {
        // Returns a copy, unlike the game's, which restyles this component.
        return new Component(text, rgb);
    }

    public String getString() {
        return text;
    }

    /** The text's own RGB colour, or null when it has none. */
    public Integer getColor() {
        return color;
    }
}
