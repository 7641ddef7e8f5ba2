/*
 * A pixel-painting screen that edits one shared, static TotemDesign, so the drawing survives
 * closing and reopening the editor within a session. Mouse presses and drags are mapped onto
 * canvas cells and applied by the current tool, and every edit first pushes a full snapshot onto
 * the undo deque. The tool row is not made of widgets: it is hit-tested in hoveredTool and drawn
 * by hand in drawToolRow from the same spacing rule. Each frame draws the tool row, canvas,
 * palette and a side panel with flat and rotating voxel previews. Save, apply and import hand the
 * working design to DesignStorage, TotemPackManager or TotemDesign and report the outcome through
 * a status line that tick() counts down.
 */
package dev.alnomex.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The totem painter. A 16x16 canvas with a four-column palette on the right and a drawing tool
 * row above. Saving/applying happens here too.
 */
public class PixelEditorScreen extends Screen {

    /**
     * importVanilla reads this texture from the first entry the resource manager returns for it.
     */
    private static final Identifier VANILLA_TOTEM =
            Identifier.withDefaultNamespace("textures/item/totem_of_undying.png");

    /** How many undo steps to keep. */
    private static final int UNDO_LIMIT = 64;
    /** Cap on the size of an imported image file. */
    private static final long MAX_IMPORT_BYTES = 64L * 1024 * 1024;

    /**
     * Tool ids double as tool-row indexes: onToolButton assigns a clicked index below TOOL_COUNT
     * straight to tool.
     */
    private static final int TOOL_PENCIL = 0;
    private static final int TOOL_ERASER = 1;
    private static final int TOOL_FILL = 2;
    private static final int TOOL_PICKER = 3;
    // Tool-row button order. Buttons 0..3 must match the TOOL_* constants above.
    private static final int TOOL_COUNT = 4;
    /**
     * Parallel to BUTTON_NAMES. Its length drives both hit-testing and drawing, and indexes 4..7
     * are actions dispatched by index minus TOOL_COUNT.
     */
    private static final String[] BUTTON_LABELS = {"P", "E", "F", "K", "<", ">", "M", "X"};
    private static final String[] BUTTON_NAMES =
            {"Pencil", "Eraser", "Fill", "Pick colour", "Undo", "Redo", "Mirror", "Clear"};

    private static final int VIEW_RES = 40;  // voxel-preview resolution
    private static final int VIEW_SCALE = 2; // on-screen pixels per preview pixel
    /**
     * 40 * 2 = 80 pixels, the size of the square voxel well; the two 38-pixel panel buttons plus
     * their 4-pixel gap fill exactly this width.
     */
    private static final int PANEL_W = VIEW_RES * VIEW_SCALE;
    private static final int VIEW_OFFSET_Y = 60; // below the flat preview
    private static final int POP_LENGTH = 34; // ticks the "pop" animation takes
    private static final float PITCH = 0.26F;

    /** Preserved between opens of the editor within a session. */
    private static final TotemDesign WORKING = new TotemDesign();
    /**
     * Static so it outlives the screen; save, loadIntoCanvas and onClose write it, and init copies
     * it into the name box.
     */
    private static String lastName = "";
    /**
     * Static so the 3D toggle keeps its state between opens.
     */
    private static boolean show3d = true;
    /** Pre-allocated voxel-preview output buffer, reused every frame. */
    private final int[] voxelBuffer = new int[VIEW_RES * VIEW_RES];

    /** Ticks since the screen opened - drives the preview's idle spin. */
    private int spinTicks;
    /** Counts down during the "pop" animation. */
    private int popTicks;
    /**
     * Left edge of the preview panel, set in init; when hasPanel is false the panel buttons are
     * never added and drawSidePanel draws nothing.
     */
    private int panelX;
    private boolean hasPanel;

    /**
     * Both hold full design snapshots with the newest at the tail (addLast/removeLast), so the cap
     * in pushUndo drops the oldest from the head.
     */
    private final Deque<int[]> undo = new ArrayDeque<>();
    private final Deque<int[]> redo = new ArrayDeque<>();

    /**
     * The tool is one of the TOOL_* indexes; color is ARGB and starts opaque.
     */
    private int tool = TOOL_PENCIL;
    private int color = 0xFFFFCC44;
    private boolean showGrid = true;
    private boolean painting; // mouse button held after a press on the canvas with a painting tool

    // layout, computed in init()
    private int cell;
    private int canvasX;
    private int canvasY;
    private int canvasSize;
    private int paletteX;
    private int toolRowX;
    private int toolRowY;
    /**
     * Tool buttons are toolSize squares spaced toolSize + 2 apart, a rule both hoveredTool and
     * drawToolRow repeat.
     */
    private int toolSize;

    private EditBox nameBox;
    /**
     * Shown while statusTicks is above zero; setStatus sets 100 and tick() counts it down, so a
     * message lasts about 100 ticks.
     */
    private Component status = Component.empty();
    private int statusTicks;

    public PixelEditorScreen() {
        super(Component.literal("Totem Painter"));
    }

    /** Loads a design into the shared working canvas (used by the gallery). */
    public static void loadIntoCanvas(TotemDesign design, String name) {
        // WORKING is final and shared, so the design is copied in rather than replaced; a null
        // name becomes "" so init can put it straight into the name box.
        WORKING.copyFrom(design);
        lastName = name == null ? "" : name;
    }

    @Override
    protected void init() {
        // Size the canvas so its cells fit the vertical space left under the title / name /
        // tool row, capped so they never grow ungainly on big windows.
        int reserved = 88; // title + name box + tool row + gaps + status + bottom row
        // The cell size is clamped to 5..22 pixels, so short windows still get 5-pixel cells and
        // tall ones stop growing at 22.
        cell = Math.max(5, Math.min(22, (this.height - reserved) / TotemDesign.SIZE));
        canvasSize = cell * TotemDesign.SIZE;

        int paletteWidth = 4 * cell; // four columns of swatches
        int totalWidth = canvasSize + 6 + paletteWidth;
        // The canvas plus 6-pixel gap plus palette block is centred, and canvasX goes negative if
        // the window is narrower than totalWidth.
        canvasX = (this.width - totalWidth) / 2;
        canvasY = 62;
        paletteX = canvasX + canvasSize + 6;

        toolSize = 18;
        toolRowX = canvasX;
        toolRowY = 40;

        int buttonY = canvasY + canvasSize + 6;
        int gap = 4;
        // Six bottom buttons share totalWidth with five 4-pixel gaps, each capped at 76; for
        // totalWidth 200 that is (200 - 20) / 6 = 30.
        int buttonWidth = Math.min(76, (totalWidth - gap * 5) / 6);
        int x = canvasX;

        nameBox = new EditBox(this.font, canvasX, 20, Math.min(150, canvasSize), 16,
                Component.literal("Design name"));
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.literal("design name"));
        nameBox.setValue(lastName);
        // Added with addWidget rather than addRenderableWidget, so it receives input but is drawn
        // explicitly in extractRenderState.
        this.addWidget(nameBox);

        this.addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(x, buttonY, buttonWidth, 20).build());
        x += buttonWidth + gap;
        this.addRenderableWidget(Button.builder(Component.literal("Apply"), b -> apply())
                .bounds(x, buttonY, buttonWidth, 20).build());
        x += buttonWidth + gap;
        this.addRenderableWidget(Button.builder(Component.literal("Gallery"), b -> {
                    assert this.minecraft != null;
                    // Passes this screen to the gallery, which can then load a design through
                    // loadIntoCanvas.
                    this.minecraft.setScreenAndShow(new GalleryScreen(this));
                })
                .bounds(x, buttonY, buttonWidth, 20).build());
        x += buttonWidth + gap;
        this.addRenderableWidget(Button.builder(Component.literal("Vanilla"), b -> importVanilla())
                .bounds(x, buttonY, buttonWidth, 20).build());
        x += buttonWidth + gap;
        this.addRenderableWidget(Button.builder(Component.literal("Image"), b -> openImage())
                .bounds(x, buttonY, buttonWidth, 20).build());
        x += buttonWidth + gap;
        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(x, buttonY, buttonWidth, 20).build());

        // Left-hand panel: flat and voxel previews, with the 3D toggle and pop buttons between
        // them. Only shown if there's room to the left of the canvas.
        panelX = canvasX - PANEL_W - 8;
        // The panel needs PANEL_W plus an 8-pixel gap to the left of the canvas and must start at
        // x 2 or more.
        hasPanel = panelX >= 2;
        if (hasPanel) {
            int panelButtonY = canvasY + 36;
            this.addRenderableWidget(Button.builder(Component.literal("3D"), b -> show3d = !show3d)
                    .bounds(panelX, panelButtonY, 38, 20).build());
            this.addRenderableWidget(Button.builder(Component.literal("Pop"), b -> {
                        show3d = true;
                        // Pop forces the 3D view on and restarts the countdown that drawVoxelView
                        // turns into the animation.
                        popTicks = POP_LENGTH;
                    })
                    .bounds(panelX + 42, panelButtonY, 38, 20).build());
        }
    }

    // ---- undo / redo ----

    private void pushUndo() {
        // Called before each edit, so one undo step restores the state before it; any new edit
        // discards the redo history.
        undo.addLast(WORKING.snapshot());
        if (undo.size() > UNDO_LIMIT) undo.removeFirst();
        redo.clear();
    }

    private void doUndo() {
        if (undo.isEmpty()) return;
        // The current state moves to redo before restoring, so a later redo returns to it; doRedo
        // mirrors this in the other direction.
        redo.addLast(WORKING.snapshot());
        WORKING.restore(undo.removeLast());
    }

    private void doRedo() {
        if (redo.isEmpty()) return;
        undo.addLast(WORKING.snapshot());
        WORKING.restore(redo.removeLast());
    }

    // ---- save / apply ----

    private void save() {
        // The sanitized name is both what gets saved and what becomes lastName; a name that
        // sanitizes to empty refuses the save.
        String name = DesignStorage.sanitize(nameBox.getValue());
        if (name.isEmpty()) {
            setStatus("Give the design a name first", 0xFFFF6666);
            return;
        }
        try {
            DesignStorage.save(name, WORKING);
            lastName = name;
            setStatus("Saved as " + name, 0xFF66FF66);
        } catch (Exception e) {
            AlnoMexClient.LOGGER.error("Failed to save totem design", e);
            setStatus("Save failed - see log", 0xFFFF6666);
        }
    }

    private void apply() {
        // A blank canvas is rejected before touching the resource pack, and an empty name is
        // passed as null.
        if (WORKING.isBlank()) {
            setStatus("Canvas is empty - draw something first", 0xFFFF6666);
            return;
        }
        String name = DesignStorage.sanitize(nameBox.getValue());
        try {
            TotemPackManager.apply(WORKING, name.isEmpty() ? null : name);
            setStatus("Applied - reloading resources", 0xFF66FF66);
        } catch (Exception e) {
            AlnoMexClient.LOGGER.error("Failed to apply totem design", e);
            setStatus("Apply failed - see log", 0xFFFF6666);
        }
    }

    /** Replaces the canvas with the game's totem texture. */
    private void importVanilla() {
        assert this.minecraft != null;
        try {
            List<Resource> stack = this.minecraft.getResourceManager().getResourceStack(VANILLA_TOTEM);
            if (stack.isEmpty()) {
                setStatus("Could not find the totem texture", 0xFFFF6666);
                return;
            }
            // The undo step is pushed only after the texture stream opened, so a missing texture
            // adds no undo entry.
            try (InputStream in = stack.get(0).open()) {
                pushUndo();
                WORKING.copyFrom(TotemDesign.readPng(in));
                setStatus("Imported vanilla totem", 0xFF66FF66);
            }
        } catch (Exception e) {
            AlnoMexClient.LOGGER.error("Failed to import the vanilla totem texture", e);
            setStatus("Import failed - see log", 0xFFFF6666);
        }
    }

    private void setStatus(Component text) {
        status = text;
        statusTicks = 100;
    }

    private void setStatus(String text, int argb) {
        // Only the RGB part of the colour goes to withColor; the alpha byte is masked off.
        setStatus(Component.literal(text).withColor(argb & 0x00FFFFFF));
    }

    /** Opens an OS file picker and imports the chosen image. PNG/JPG/JPEG/BMP supported. */
    private void openImage() {
        String picked;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The four filter patterns live on the LWJGL memory stack, and flip() sets the limit
            // so the dialog sees exactly the four written; they stay valid until the stack pops
            // after the dialog returns.
            PointerBuffer filters = stack.mallocPointer(4);
            filters.put(stack.UTF8("*.png"));
            filters.put(stack.UTF8("*.jpg"));
            filters.put(stack.UTF8("*.jpeg"));
            filters.put(stack.UTF8("*.bmp"));
            filters.flip();
            picked = TinyFileDialogs.tinyfd_openFileDialog(
                    "Choose an image for your totem", null, filters, "Image files", false);
        } catch (Throwable t) {
            // Linked at runtime; never let a missing native break the screen.
            AlnoMexClient.LOGGER.error("Could not open the file picker", t);
            setStatus("File picker unavailable - see log", 0xFFFF6666);
            return;
        }
        // A null result means the dialog was dismissed, which is not an error.
        if (picked == null) return; // cancelled

        Path file = Path.of(picked);
        try {
            // The file size is checked before decoding, so anything over 64 * 1024 * 1024 bytes is
            // never read.
            if (Files.size(file) > MAX_IMPORT_BYTES) {
                setStatus("That file is too big (limit 64 MB)", 0xFFFF6666);
                return;
            }
            try (InputStream in = Files.newInputStream(file);
                    NativeImage image = NativeImage.read(in)) {
                // The source dimensions are read before scaling so the status reports the original
                // size; the image is closed by try-with-resources.
                int w = image.getWidth();
                int h = image.getHeight();
                pushUndo();
                WORKING.copyFrom(TotemDesign.fromImageScaled(image));
                setStatus("Imported " + w + "x" + h + " image", 0xFF66FF66);
            }
        } catch (Exception e) {
            // The picked path fills the {} placeholder and the trailing exception is logged with
            // its stack trace.
            AlnoMexClient.LOGGER.error("Failed to import image {}", picked, e);
            setStatus("Could not read that image - see log", 0xFFFF6666);
        }
    }

    // ---- input ----

    @Override
    public void tick() {
        super.tick();
        // spinTicks drives the preview yaw; the two countdowns stop at zero.
        spinTicks++;
        if (statusTicks > 0) statusTicks--;
        if (popTicks > 0) popTicks--;
    }

    /**
     * Bounds are half-open, so any accepted point gives cellX and cellY from 0 to SIZE - 1.
     */
    private boolean inCanvas(double mx, double my) {
        return mx >= canvasX && my >= canvasY
                && mx < canvasX + canvasSize && my < canvasY + canvasSize;
    }

    private int cellX(double mx) {
        // Integer truncation of the offset; with canvasX 100, cell 20 and mx 145 the column is 2.
        // Callers check inCanvas first, so the offset is never negative here.
        return (int) ((mx - canvasX) / cell);
    }

    private int cellY(double my) {
        return (int) ((my - canvasY) / cell);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        int button = event.button();

        if (inCanvas(mx, my)) {
            // One undo step per stroke: it is pushed on the press, and the drag that follows
            // paints without pushing more.
            pushUndo();
            // A picker press only picks; the pencil it switches to must not paint the drag.
            painting = tool != TOOL_PICKER;
            paint(cellX(mx), cellY(my), button);
            return true;
        }

        int paletteWidth = 4 * cell;
        if (mx >= paletteX && mx < paletteX + paletteWidth
                && my >= canvasY && my < canvasY + canvasSize) {
            // A palette slot past Palette.COLORS.length is not consumed and falls through to the
            // tool-row check.
            int col = (int) ((mx - paletteX) / cell);
            int row = (int) ((my - canvasY) / cell);
            int index = row * 4 + col;
            if (index >= 0 && index < Palette.COLORS.length) {
                color = Palette.COLORS[index];
                // Picking a swatch returns eraser or picker to the pencil so the colour can be
                // used at once; fill stays selected.
                if (tool == TOOL_ERASER || tool == TOOL_PICKER) {
                    tool = TOOL_PENCIL;
                }
                return true;
            }
        }

        int hovered = hoveredTool(mx, my);
        if (hovered >= 0) {
            onToolButton(hovered);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Dragging outside the canvas paints nothing but leaves painting set, so the stroke
        // resumes on re-entry until the button is released.
        if (painting && inCanvas(event.x(), event.y())) {
            paint(cellX(event.x()), cellY(event.y()), event.button());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Cleared on any release, wherever it happens.
        painting = false;
        return super.mouseReleased(event);
    }

    private void paint(int x, int y, int button) {
        // Button 1 is the right mouse button in GLFW; it paints transparent 0 with pencil or fill.
        // The eraser clears with any button, and the picker ignores the button.
        boolean erase = button == 1;
        switch (tool) {
            case TOOL_ERASER -> WORKING.set(x, y, 0);
            case TOOL_FILL -> WORKING.floodFill(x, y, erase ? 0 : color);
            case TOOL_PICKER -> {
                int picked = WORKING.get(x, y);
                // Fully transparent pixels are not picked, but the tool still reverts to the
                // pencil.
                if ((picked >>> 24) != 0) {
                    color = picked;
                }
                tool = TOOL_PENCIL;
            }
            default -> WORKING.set(x, y, erase ? 0 : color);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean ctrl = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;

        // While the name box has focus every key goes to it, so letters like E or B type instead
        // of switching tools.
        if (nameBox != null && nameBox.isFocused()) {
            return super.keyPressed(event);
        }

        if (ctrl) {
            switch (event.key()) {
                // Ctrl+Shift+Z and Ctrl+Y both redo; keys with no case here fall through to
                // super.keyPressed.
                case GLFW.GLFW_KEY_Z -> { if (shift) doRedo(); else doUndo(); return true; }
                case GLFW.GLFW_KEY_Y -> { doRedo(); return true; }
                case GLFW.GLFW_KEY_S -> { save(); return true; }
            }
        } else {
            switch (event.key()) {
                case GLFW.GLFW_KEY_B -> { tool = TOOL_PENCIL; return true; }
                case GLFW.GLFW_KEY_E -> { tool = TOOL_ERASER; return true; }
                case GLFW.GLFW_KEY_F -> { tool = TOOL_FILL; return true; }
                case GLFW.GLFW_KEY_K -> { tool = TOOL_PICKER; return true; }
                case GLFW.GLFW_KEY_G -> { showGrid = !showGrid; return true; }
            }
        }
        return super.keyPressed(event);
    }

    /** Index of the tool-row button under the cursor, or -1. */
    private int hoveredTool(double mx, double my) {
        // The buttons live on a single row of height toolSize.
        if (my < toolRowY || my >= toolRowY + toolSize) return -1;
        // Button i starts at toolRowX + i * (toolSize + 2), so with toolSize 18 the fourth button
        // (i = 3) starts 60 pixels in.
        for (int i = 0; i < BUTTON_LABELS.length; i++) {
            int bx = toolRowX + i * (toolSize + 2);
            if (mx >= bx && mx < bx + toolSize) {
                return i;
            }
        }
        return -1;
    }

    private void onToolButton(int index) {
        // Indexes 0..3 select a tool; 4..7 become actions 0..3.
        if (index < TOOL_COUNT) {
            tool = index;
            return;
        }
        switch (index - TOOL_COUNT) {
            case 0 -> doUndo();
            case 1 -> doRedo();
            // Mirror and clear push an undo step first, while undo and redo manage the deques
            // themselves.
            case 2 -> { pushUndo(); WORKING.mirrorLeftToRight(); }
            case 3 -> { pushUndo(); WORKING.clear(); }
        }
    }

    // ---- rendering ----

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);

        // Drawn by hand because the box was registered only as an input widget.
        nameBox.extractRenderState(graphics, mouseX, mouseY, partialTick);

        drawToolRow(graphics, mouseX, mouseY);
        drawCanvas(graphics, mouseX, mouseY);
        drawPalette(graphics);
        drawSidePanel(graphics, partialTick);

        // Placed 30 below the canvas, just under the bottom button row, which spans canvasY +
        // canvasSize + 6 to + 26.
        if (statusTicks > 0) {
            graphics.centeredText(this.font, status, this.width / 2, canvasY + canvasSize + 30, 0xFFFFFFFF);
        }
    }

    private void drawToolRow(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        for (int i = 0; i < BUTTON_LABELS.length; i++) {
            int bx = toolRowX + i * (toolSize + 2);
            // Only the first four buttons can show as selected; the action buttons only highlight
            // on hover.
            boolean selected = i < TOOL_COUNT && tool == i;
            boolean hovered = mouseX >= bx && mouseX < bx + toolSize
                    && mouseY >= toolRowY && mouseY < toolRowY + toolSize;
            int background = selected ? 0xFF4C7BD1 : hovered ? 0xFF5A5A5A : 0xFF3A3A3A;
            graphics.fill(bx, toolRowY, bx + toolSize, toolRowY + toolSize, background);
            graphics.outline(bx, toolRowY, toolSize, toolSize, 0xFF000000);
            graphics.centeredText(this.font, Component.literal(BUTTON_LABELS[i]),
                    bx + toolSize / 2, toolRowY + 5, 0xFFFFFFFF);
            if (hovered) {
                // The hovered button's full name is written to the right of the last button.
                graphics.text(this.font, Component.literal(BUTTON_NAMES[i]),
                        toolRowX + BUTTON_LABELS.length * (toolSize + 2) + 6, toolRowY + 5, 0xFFBBBBBB);
            }
        }
        // Active-colour chip: a strip as wide as the four-column palette.
        graphics.fill(paletteX, toolRowY, paletteX + 4 * cell, toolRowY + toolSize, 0xFF202020);
        // The active colour is drawn inset by 2 pixels inside the dark frame.
        graphics.fill(paletteX + 2, toolRowY + 2, paletteX + 4 * cell - 2, toolRowY + toolSize - 2, color);
        graphics.outline(paletteX, toolRowY, 4 * cell, toolSize, 0xFF000000);
    }

    private void drawCanvas(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        for (int y = 0; y < TotemDesign.SIZE; y++) {
            for (int x = 0; x < TotemDesign.SIZE; x++) {
                int px = canvasX + x * cell;
                int py = canvasY + y * cell;
                // The checkerboard shows through transparent cells; only alpha-zero pixels are
                // skipped, so partly transparent ones blend over it.
                int checker = ((x + y) & 1) == 0 ? 0xFF3C3C3C : 0xFF303030;
                graphics.fill(px, py, px + cell, py + cell, checker);

                int argb = WORKING.get(x, y);
                if ((argb >>> 24) != 0) {
                    graphics.fill(px, py, px + cell, py + cell, argb);
                }
            }
        }

        // Grid lines are drawn only for cells of 8 pixels or more and only on interior boundaries
        // 1..SIZE-1, in faint black (alpha 0x33).
        if (showGrid && cell >= 8) {
            int line = 0x33000000;
            for (int i = 1; i < TotemDesign.SIZE; i++) {
                graphics.fill(canvasX + i * cell, canvasY, canvasX + i * cell + 1,
                        canvasY + canvasSize, line);
                graphics.fill(canvasX, canvasY + i * cell, canvasX + canvasSize,
                        canvasY + i * cell + 1, line);
            }
        }

        graphics.outline(canvasX, canvasY, canvasSize, canvasSize, 0xFF000000);

        if (inCanvas(mouseX, mouseY)) {
            // The hovered cell is outlined in white, using the same cell mapping as painting.
            int hx = canvasX + cellX(mouseX) * cell;
            int hy = canvasY + cellY(mouseY) * cell;
            graphics.outline(hx, hy, cell, cell, 0xFFFFFFFF);
        }
    }

    private void drawPalette(GuiGraphicsExtractor graphics) {
        // The palette is a four-column grid: index = row*4 + col, so each colour has a stable slot.
        for (int i = 0; i < Palette.COLORS.length; i++) {
            // Swatch 6 lands at column 2, row 1, matching the index = row * 4 + col lookup in
            // mouseClicked.
            int col = i % 4;
            int row = i / 4;
            int px = paletteX + col * cell;
            int py = canvasY + row * cell;
            graphics.fill(px, py, px + cell, py + cell, Palette.COLORS[i]);
            // Every swatch equal to the current colour gets the white outline.
            if (Palette.COLORS[i] == color) {
                graphics.outline(px, py, cell, cell, 0xFFFFFFFF);
            }
        }
        graphics.outline(paletteX, canvasY, 4 * cell, canvasSize, 0xFF000000);
    }

    private void drawSidePanel(GuiGraphicsExtractor graphics, float partialTick) {
        if (!hasPanel) return;

        // A small flat 2D view of the design, level with the top of the canvas.
        int size = TotemDesign.SIZE * VIEW_SCALE;
        graphics.fill(panelX, canvasY, panelX + size, canvasY + size, 0xFF202020);
        for (int y = 0; y < TotemDesign.SIZE; y++) {
            for (int x = 0; x < TotemDesign.SIZE; x++) {
                int argb = WORKING.get(x, y);
                if ((argb >>> 24) != 0) {
                    graphics.fill(panelX + x * VIEW_SCALE, canvasY + y * VIEW_SCALE,
                            panelX + (x + 1) * VIEW_SCALE, canvasY + (y + 1) * VIEW_SCALE, argb);
                }
            }
        }
        graphics.outline(panelX, canvasY, size, size, 0xFF000000);

        // With 3D off, the voxel well and its contents are not drawn at all.
        if (!show3d) return;
        drawVoxelView(graphics, canvasY + VIEW_OFFSET_Y, partialTick);
    }

    /** Renders the current design as a live 3D voxel totem in the preview panel. */
    private void drawVoxelView(GuiGraphicsExtractor graphics, int viewY, float partialTick) {
        // Slow idle spin; during a pop the totem sails further around and grows, then fades.
        float spin = (spinTicks + partialTick) * 0.045F;
        float yaw = spin;
        float zoom = 1.0F;
        float alpha = 1.0F;
        if (popTicks > 0) {
            // p: 0 right after the click -> 1 once the animation has finished.
            float p = Math.max(0.0F, Math.min(1.0F,
                    1.0F - (popTicks - partialTick) / POP_LENGTH));
            yaw = spin + p * p * 18.0F;
            zoom = 1.0F + 0.3F * (float) Math.sin(p * Math.PI); // swell, then settle
            // Alpha stays 1 until p reaches 0.65, then falls linearly to 0 at p 1; p 0.825 gives
            // 0.5.
            alpha = p < 0.65F ? 1.0F : 1.0F - ((p - 0.65F) / 0.35F); // fade out at the end
        }
        // Fills voxelBuffer with VIEW_RES * VIEW_RES ARGB pixels in row-major order, reusing the
        // same array every frame.
        TotemVoxelPreview.render(WORKING, voxelBuffer, VIEW_RES, yaw, PITCH, zoom, alpha);

        // Dark well for the panel, then blit one cell per buffer pixel, run-length merged.
        graphics.fill(panelX, viewY, panelX + PANEL_W, viewY + PANEL_W, 0xFF181818);
        for (int row = 0; row < VIEW_RES; row++) {
            int col = 0;
            while (col < VIEW_RES) {
                int argb = voxelBuffer[row * VIEW_RES + col];
                // Alpha-zero pixels are skipped, leaving the dark well visible.
                if ((argb >>> 24) == 0) {
                    col++;
                    continue;
                }
                int run = 1;
                // Consecutive identical ARGB values in a row are merged, so a run of 5 becomes one
                // 10x2 fill instead of five 2x2 fills.
                while (col + run < VIEW_RES && voxelBuffer[row * VIEW_RES + col + run] == argb) {
                    run++;
                }
                int x0 = panelX + col * VIEW_SCALE;
                int y0 = viewY + row * VIEW_SCALE;
                graphics.fill(x0, y0, x0 + run * VIEW_SCALE, y0 + VIEW_SCALE, argb);
                col += run;
            }
        }
        graphics.outline(panelX, viewY, PANEL_W, PANEL_W, 0xFF000000);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the editor is open.
        return false;
    }

    @Override
    public void onClose() {
        // Stores the raw box text, unsanitized, so the next open shows exactly what was typed; the
        // null check keeps lastName if init never ran.
        lastName = nameBox == null ? lastName : nameBox.getValue();
        assert this.minecraft != null;
        // Passing null closes to the game rather than returning to a parent screen.
        this.minecraft.setScreenAndShow(null);
    }
}
