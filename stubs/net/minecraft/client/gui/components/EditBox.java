// Stand-in for the game's EditBox, written to run Totem Painter outside Minecraft.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A one-line text field: typing appends up to the length limit, Backspace deletes. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint = Component.empty();

    /** A field at the given place; the message names it for narration. */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    /** Limits the length; a longer value is cut. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    /** Grey text shown while the field is empty. */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Replaces the text, cut to the length limit. */
    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(char character) {
        // Any character is taken and appended at the end; the game drops characters not allowed in
        // chat and inserts at the cursor.
        if (value.length() < maxLength) {
            value += character;
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && !isFocused()) {
            graphics.text(font, hint, x + 4, textY, 0xFF707070);
        } else {
            graphics.text(font, Component.literal(value + (isFocused() ? "_" : "")), x + 4, textY, 0xFFE0E0E0);
        }
    }
}
