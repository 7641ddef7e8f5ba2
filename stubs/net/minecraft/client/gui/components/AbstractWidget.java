// Stand-in for the game's AbstractWidget, written to run Totem Painter outside Minecraft.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;

/** A rectangle of a screen that takes clicks, and keys and typing while it has the focus. */
public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** True when the point lies on the widget. */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Called when the widget is clicked. */
    public void onClick() {
    }

    /** A key pressed while focused; true when taken. */
    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    /** A character typed while focused; true when taken. */
    public boolean charTyped(char character) {
        return false;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Draws the widget. */
    public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
}
