// Stand-in for the game's Button, written to run Totem Painter outside Minecraft.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A labelled button that runs its action when clicked. */
public class Button extends AbstractWidget {
    private final Component message;
    private final OnPress onPress;

    private Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
    }

    /** Starts a button with a label and an action. */
    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick() {
        // No click sound plays here, unlike the game.
        onPress.onPress(this);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, isMouseOver(mouseX, mouseY) ? 0xFF6A6A6A : 0xFF4A4A4A);
        graphics.outline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFF000000);
        graphics.centeredText(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /** What a button does. */
    @FunctionalInterface
    public interface OnPress {
        /** Runs the button's action. */
        void onPress(Button button);
    }

    /** Sets a button's place and size. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Places the button. */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** The finished button. */
        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
