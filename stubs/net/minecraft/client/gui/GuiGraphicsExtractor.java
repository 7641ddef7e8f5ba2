// Stand-in for the game's GuiGraphicsExtractor, written to run Totem Painter outside Minecraft.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import net.minecraft.network.chat.Component;

/** Draws a screen in GUI pixels with Java2D, onto whatever the graphics paint. */
public class GuiGraphicsExtractor {
    private final Graphics2D graphics;

    /** Draws through the given graphics, already scaled from GUI pixels to the image. */
    public GuiGraphicsExtractor(Graphics2D graphics) {
        this.graphics = graphics;
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setFont(Font.FACE);
    }

    /** Fills the rectangle between the two corners, blending by the colour's alpha. */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** A one-pixel frame just inside the rectangle. */
    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /** Text with its top left at x, y; the component's own colour wins over argb. */
    public void text(Font font, Component text, int x, int y, int argb) {
        Integer own = text.getColor();
        graphics.setColor(new Color(own == null ? argb : 0xFF000000 | own, true));
        // The face's ascent is about 7 of its 8 pixels.
        graphics.drawString(text.getString(), (float) x, y + 7f);
    }

    /** Text centred on x. */
    public void centeredText(Font font, Component text, int x, int y, int argb) {
        text(font, text, x - font.width(text.getString()) / 2, y, argb);
    }

    /** Clips all drawing to the rectangle until {@link #disableScissor()}. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        // Replaces any earlier clip; the game stacks scissors, each cut to the one below.
        graphics.setClip(x0, y0, x1 - x0, y1 - y0);
    }

    /** Drawing goes everywhere again. */
    public void disableScissor() {
        // Clears every clip; the game pops only the latest scissor.
        graphics.setClip(null);
    }
}
