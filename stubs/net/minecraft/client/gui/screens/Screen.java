// Stand-in for the game's Screen, written to run Totem Painter outside Minecraft.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A full-window menu with widgets: it takes the player's clicks, keys and typing while open. */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen and builds its widgets anew; the game calls it each time it is shown. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        focused = null;
        init();
    }

    /** Builds the widgets. */
    protected void init() {
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    /** Adds a widget that takes input; the screen draws it itself. */
    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** Called once a client tick while open. */
    public void tick() {
    }

    /** The widget under the pointer takes the click and the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A copy, since a click may show another screen and rebuild widget lists.
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.isMouseOver(event.x(), event.y())) {
                if (focused != null) {
                    focused.setFocused(false);
                }
                focused = widget;
                widget.setFocused(true);
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    /** A mouse button let go. */
    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    /** The pointer moved with a button held. */
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    /** The wheel turned; positive scrollY is up. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here; the game first asks shouldCloseOnEsc, and there Tab also
        // moves focus between widgets.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    /** A typed character, for the focused widget. */
    public boolean charTyped(char character) {
        return focused != null && focused.charTyped(character);
    }

    /** A plain background, then the widgets. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF202028);
        for (AbstractWidget widget : renderables) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Whether the game pauses while the screen is open. */
    public boolean isPauseScreen() {
        return true;
    }

    /** Shows no screen. */
    public void onClose() {
        minecraft.setScreenAndShow(null);
    }
}
