// Stand-in for the game's Font, written to run Totem Painter outside Minecraft.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

/** The text face: a plain sans-serif 8 GUI pixels tall, measured as it is drawn. */
public class Font {
    /** The face text is drawn in. */
    public static final java.awt.Font FACE = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    /** Antialiased with fractional metrics, so widths are the same at every scale. */
    public static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    /** The width of the text in GUI pixels, rounded up. */
    public int width(String text) {
        return (int) Math.ceil(FACE.getStringBounds(text, CONTEXT).getWidth());
    }
}
