/*
 * Rebuilds the list of saved designs from DesignStorage on every init and after each delete, then
 * shows them as a centered, scrollable grid of thumbnails. The selected index is passed to the
 * editor, the pack manager or storage. tileX and tileY are the one layout source for both click
 * hit-testing and drawing, so both depend on the columns and gridTop values set in init and on the
 * scroll value set in mouseScrolled. The selection is an index into entries, so it has to be
 * checked again whenever that list is rebuilt. Status messages stay visible while a counter,
 * decremented in tick, is above zero.
 */
package dev.alnomex.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Thumbnail browser for saved designs: pick one, then load it into the editor, apply it as the
 * active pack totem, or delete it. Clicking a tile selects it; double-click loads it straight into
 * the editor.
 */
public class GalleryScreen extends Screen {

    /**
     * Side length of a square thumbnail in pixels; drawTile centres the design art inside it at
     * three pixels per design cell.
     */
    private static final int TILE = 52;
    private static final int PADDING = 8;
    private static final int LABEL_HEIGHT = 10;

    private final Screen parent;
    private final List<Entry> entries = new ArrayList<>();

    /**
     * -1 means nothing is selected; each of the three actions checks for it before indexing
     * entries.
     */
    private int selected = -1;
    /**
     * Pixels the grid is shifted upward, kept between 0 and the maxScroll computed in
     * mouseScrolled.
     */
    private int scroll;
    private int columns = 1;
    private int gridTop;
    private int gridBottom;

    private Component status = Component.empty();
    private int statusTicks;

    public GalleryScreen(Screen parent) {
        super(Component.literal("Saved Totems"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on resize, so the list is re-read from storage each time.
        reload();

        gridTop = 30;
        gridBottom = this.height - 32;
        int cellWidth = TILE + PADDING;
        // For example, a width of 400 gives 380 / 60 = 6 columns; the floor of 1 keeps the
        // division and modulo in tileX and tileY away from zero.
        this.columns = Math.max(1, (this.width - 20) / cellWidth);

        int buttonWidth = 76;
        int gap = 4;
        // Four buttons plus three gaps come to 76 * 4 + 4 * 3 = 316 pixels, centred by the x
        // below.
        int total = buttonWidth * 4 + gap * 3;
        int x = (this.width - total) / 2;
        int y = this.height - 26;

        this.addRenderableWidget(Button.builder(Component.literal("Load"), b -> loadSelected())
				.bounds(x, y, buttonWidth, 20)
				.build());
        x += buttonWidth + gap;
        this.addRenderableWidget(Button.builder(Component.literal("Apply"), b -> applySelected())
				.bounds(x, y, buttonWidth, 20)
				.build());
        x += buttonWidth + gap;
        this.addRenderableWidget(Button.builder(Component.literal("Delete"), b -> deleteSelected())
				.bounds(x, y, buttonWidth, 20)
				.build());
        x += buttonWidth + gap;
        this.addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
				.bounds(x, y, buttonWidth, 20)
				.build());
    }

    private void reload() {
        entries.clear();
        for (String name : DesignStorage.list()) {
            try {
                // A design that fails to load is logged and left out, so one bad file does not
                // empty the gallery, but the indices of later entries shift down.
                entries.add(new Entry(name, DesignStorage.load(name)));
            } catch (Exception e) {
                AlnoMexClient.LOGGER.warn("Skipping unreadable design '{}'", name, e);
            }
        }
        // A shrunken list can leave the old index past its end.
        if (selected >= entries.size()) {
            selected = -1;
        }
    }

    private void loadSelected() {
        if (selected < 0) {
            setStatus("Pick a design first", 0xFF6666);
            return;
        }
        Entry entry = entries.get(selected);
        PixelEditorScreen.loadIntoCanvas(entry.design(), entry.name());
        onClose();
    }

    private void applySelected() {
        if (selected < 0) {
            setStatus("Pick a design first", 0xFF6666);
            return;
        }
        Entry entry = entries.get(selected);
        try {
            TotemPackManager.apply(entry.design(), entry.name());
            setStatus("Applied " + entry.name(), 0x66FF66);
        } catch (Exception e) {
            AlnoMexClient.LOGGER.error("Failed to apply totem design", e);
            setStatus("Apply failed - see log", 0xFF6666);
        }
    }

    private void deleteSelected() {
        if (selected < 0) {
            setStatus("Pick a design first", 0xFF6666);
            return;
        }
        Entry entry = entries.get(selected);
        try {
            DesignStorage.delete(entry.name());
            // Selection is cleared before reload so it cannot land on whichever design moves into
            // the deleted slot.
            selected = -1;
            reload();
            setStatus("Deleted " + entry.name(), 0x66FF66);
        } catch (Exception e) {
            AlnoMexClient.LOGGER.error("Failed to delete totem design", e);
            setStatus("Delete failed - see log", 0xFF6666);
        }
    }

    private void setStatus(String text, int rgb) {
        status = Component.literal(text).withColor(rgb);
        // 100 ticks is about five seconds at the client's usual 20 ticks per second.
        statusTicks = 100;
    }

    @Override
    public void tick() {
        super.tick();
        if (statusTicks > 0) statusTicks--;
    }

    private int tileX(int index) {
        // The grid is columns * 60 wide minus the trailing padding, centred on the screen. With a
        // width of 400 and 6 columns the left edge is (400 - 360 + 8) / 2 = 24, so index 7, in
        // column 1, sits at 24 + 60 = 84.
        return (this.width - columns * (TILE + PADDING) + PADDING) / 2 + (index % columns) * (TILE + PADDING);
    }

    private int tileY(int index) {
        // Each row is 70 pixels tall to leave room for the label under the tile, so index 7 with 6
        // columns is in row 1 at 30 + 70 - scroll.
        return gridTop + (index / columns) * (TILE + PADDING + LABEL_HEIGHT) - scroll;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        for (int i = 0; i < entries.size(); i++) {
            int tx = tileX(i);
            int ty = tileY(i);
            // Clicks above gridTop or below gridBottom fall on hidden tiles, the title and the
            // button row, so they must not change the selection.
            if (my < gridTop || my > gridBottom) continue;
            // Only the square tile is hit-tested, not its label.
            if (mx >= tx && mx < tx + TILE && my >= ty && my < ty + TILE) {
                selected = i;
                // A double-click selects the tile first, then loads it, which also closes this
                // screen.
                if (doubleClick) loadSelected();
                return true;
            }
        }
        // Clicks that miss every tile pass to the superclass so the buttons still receive them.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Ceiling division: 7 entries in 6 columns give 2 rows, which is 140 pixels of content.
        int rows = (entries.size() + columns - 1) / columns;
        int contentHeight = rows * (TILE + PADDING + LABEL_HEIGHT);
        int maxScroll = Math.max(0, contentHeight - (gridBottom - gridTop));
        // A positive scrollY (wheel up) lowers scroll by 16 pixels per unit, clamped to the
        // content range; the event is always consumed.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (scrollY * 16)));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);

        if (entries.isEmpty()) {
            graphics.centeredText(this.font,
                    Component.literal("No saved designs yet - draw one and hit Save"),
                    this.width / 2, this.height / 2 - 10, 0xFFAAAAAA);
        }

        // Show which design is currently applied.
        String active = TotemPackManager.activeName();
        if (active != null) {
            graphics.centeredText(this.font,
                    Component.literal("Applied: " + active),
                    this.width / 2, 20, 0xFF88CC88);
        }

        // Clips tiles that are partly scrolled past either edge of the grid area.
        graphics.enableScissor(0, gridTop, this.width, gridBottom);
        for (int i = 0; i < entries.size(); i++) {
            drawTile(graphics, i, mouseX, mouseY);
        }
        graphics.disableScissor();

        if (statusTicks > 0) {
            graphics.centeredText(this.font, status, this.width / 2, this.height - 40, 0xFFFFFFFF);
        }
    }

    private void drawTile(GuiGraphicsExtractor graphics, int index, int mouseX, int mouseY) {
        Entry entry = entries.get(index);
        int tx = tileX(index);
        int ty = tileY(index);
        // Tiles wholly outside the grid area are skipped; partly visible ones are drawn and
        // clipped by the scissor.
        if (ty + TILE < gridTop || ty > gridBottom) return;

        boolean hovered = mouseX >= tx && mouseX < tx + TILE && mouseY >= ty && mouseY < ty + TILE;
        graphics.fill(tx, ty, tx + TILE, ty + TILE, hovered ? 0xFF3A3A3A : 0xFF262626);

        int scale = 3;
        int inset = (TILE - TotemDesign.SIZE * scale) / 2;
        TotemDesign design = entry.design();
        for (int y = 0; y < TotemDesign.SIZE; y++) {
            for (int x = 0; x < TotemDesign.SIZE; x++) {
                int argb = design.get(x, y);
                // Cells with zero alpha are skipped so the tile background shows through.
                if (argb >>> 24 == 0) continue;
                int px = tx + inset + x * scale;
                int py = ty + inset + y * scale;
                graphics.fill(px, py, px + scale, py + scale, argb);
            }
        }

        graphics.outline(tx, ty, TILE, TILE, index == selected ? 0xFFFFFFFF : 0xFF000000);
        String label = entry.name();
        if (this.font.width(label) > TILE) {
            // Characters are dropped until the label plus an ellipsis fits the tile width; the
            // loop stops at one character even if that still overflows.
            while (label.length() > 1 && this.font.width(label + "\u2026") > TILE) {
                label = label.substring(0, label.length() - 1);
            }
            label = label + "\u2026";
        }
        graphics.centeredText(this.font, Component.literal(label), tx + TILE / 2, ty + TILE + 2, 0xFFCCCCCC);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // The assert is checked only when assertions are enabled.
        assert this.minecraft != null;
        this.minecraft.setScreenAndShow(parent);
    }

    private record Entry(String name, TotemDesign design) {
    }
}
