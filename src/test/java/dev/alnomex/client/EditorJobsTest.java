/*
 * Drives the painter end to end through Session. Each test feeds a newly started launcher a script
 * of key, click, drag, tick and screenshot lines, then reads back the printed output and the
 * screenshots, which are twice the GUI size. Screenshots are named in the script but read only
 * after play returns, because the whole script runs in one process. Canvas checks go through
 * Session.color, which reads a cell's centre pixel and turns both checkerboard greys into 0, so 0
 * means a blank cell. A click right after opening paints GOLD, which is Palette swatch 16.
 */
package dev.alnomex.client;

import static dev.alnomex.client.Session.DONE;
import static dev.alnomex.client.Session.GALLERY;
import static dev.alnomex.client.Session.NAME_BOX;
import static dev.alnomex.client.Session.SAVE;
import static dev.alnomex.client.Session.STATUS_Y;
import static dev.alnomex.client.Session.cell;
import static dev.alnomex.client.Session.color;
import static dev.alnomex.client.Session.screens;
import static dev.alnomex.client.Session.shows;
import static dev.alnomex.client.Session.swatch;
import static dev.alnomex.client.Session.tool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The painter's jobs, played through the launcher: start, open, paint, palette, tools, save, close. */
class EditorJobsTest {
    /**
     * The colour a cell gets when clicked with no swatch chosen yet. It equals Palette.COLORS[16],
     * so clicking swatch 16 brings it back.
     */
    private static final int GOLD = 0xFFFFCC44;
    private static final int RED = 0xFFFF0000;

    @TempDir
    Path dir;

    @Test
    void startOpensThePainterByKeyOrCommandButNeverOverAnOpenScreen() throws Exception {
        // While the gallery is open, key G and /alnomex add no screen line. The first escape goes
        // back from the gallery to the painter and the second closes it. Only then does the
        // command open the painter again, giving five screen lines.
        String output = new Session(dir).play("key G", "click " + GALLERY, "key G", "/alnomex",
                "key escape", "key escape", "/alnomex");
        assertTrue(output.contains("Totem Painter ready"), output);
        assertEquals(List.of("screen: Totem Painter", "screen: Saved Totems", "screen: Totem Painter",
                "screen: none", "screen: Totem Painter"), screens(output));
        // The key binding needs its name under key.alnomex.open in the bundled English lang file.
        try (InputStream lang = getClass().getResourceAsStream("/assets/alnomex/lang/en_us.json")) {
            String names = new String(lang.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(JsonParser.parseString(names).getAsJsonObject().has("key.alnomex.open"));
        }
    }

    @Test
    void paintsWithPencilEraserFillAndPickerAndUndoesAStrokeAtOnce() throws Exception {
        Session session = new Session(dir);
        // A right-click with the pencil erases (1,0), and E erases (2,0). Swatch 5 paints (15,15)
        // red, swatch 16 brings gold back, and F from (5,5) fills every blank cell. The picker
        // then takes red from (15,15), and the click at (3,3) paints a single red cell. That is
        // why the right-click fill from (5,5) erases only the gold region around it. The last drag
        // paints (0,8) to (5,8) red as one stroke.
        session.play("key G",
                "click " + cell(0, 0), "click " + cell(1, 0), "click " + cell(1, 0) + " right",
                "click " + cell(2, 0), "key E", "click " + cell(2, 0), session.screenshot("pencil"),
                "key B", "click " + swatch(5), "click " + cell(15, 15), "click " + swatch(16),
                "key F", "click " + cell(5, 5), session.screenshot("filled"),
                "key K", "drag " + cell(15, 15) + " " + cell(14, 15), "click " + cell(3, 3),
                "key F", "click " + cell(5, 5) + " right",
                "key B", "drag " + cell(0, 8) + " " + cell(5, 8), session.screenshot("stroke"),
                "key ctrl+z", session.screenshot("undone"));
        BufferedImage pencil = session.shot("pencil");
        assertEquals(GOLD, color(pencil, 0, 0));
        assertEquals(0, color(pencil, 1, 0));
        assertEquals(0, color(pencil, 2, 0));
        BufferedImage filled = session.shot("filled");
        // (9,12) was never clicked, so gold there shows the fill spread from (5,5) while leaving
        // the red (15,15) alone.
        assertEquals(GOLD, color(filled, 9, 12));
        assertEquals(RED, color(filled, 15, 15));
        BufferedImage stroke = session.shot("stroke");
        assertEquals(RED, color(stroke, 3, 3));
        // (14,15) and (9,12) were gold before the right-click fill, so 0 here shows that fill
        // erased the whole gold region but not the red (3,3).
        assertEquals(0, color(stroke, 14, 15));
        assertEquals(0, color(stroke, 9, 12));
        assertEquals(RED, color(stroke, 0, 8));
        assertEquals(RED, color(stroke, 5, 8));
        BufferedImage undone = session.shot("undone");
        // One ctrl+z takes back every cell of the drag, while the earlier click at (3,3) survives.
        assertEquals(0, color(undone, 0, 8));
        assertEquals(0, color(undone, 5, 8));
        assertEquals(RED, color(undone, 3, 3));
    }

    @Test
    void aSwatchSetsTheColourAndLeavesEraserAndPickerButNotFill() throws Exception {
        Session session = new Session(dir);
        // Each swatch is clicked with a different tool active. After the eraser and the picker,
        // the next click paints the swatch colour. After F, the click at (9,9) still fills, which
        // (10,10), never clicked, shows.
        session.play("key G", "click " + swatch(5), "click " + cell(0, 0),
                "key E", "click " + swatch(6), "click " + cell(1, 0),
                "key K", "click " + swatch(7), "click " + cell(2, 0),
                "key F", "click " + swatch(8), "click " + cell(9, 9), session.screenshot("swatches"));
        BufferedImage shot = session.shot("swatches");
        assertEquals(Palette.COLORS[5], color(shot, 0, 0));
        assertEquals(Palette.COLORS[6], color(shot, 1, 0));
        assertEquals(Palette.COLORS[7], color(shot, 2, 0));
        assertEquals(Palette.COLORS[8], color(shot, 10, 10));
    }

    @Test
    void toolRowAndShortcutsWorkExceptWhileTheNameBoxHasTheFocus() throws Exception {
        Session session = new Session(dir);
        // Tool buttons 0..7 are P E F K < > M X. The script erases with E and mirrors (0,3) with
        // M. It fills (8,8) and undoes that with <, redoes with >, and clears with X, then checks
        // ctrl+z, ctrl+shift+z and ctrl+y. In the editor, key G toggles the grid. While the name
        // box has focus, typing, E and ctrl+s must not act. So the click at (0,0) still paints
        // red, and the save happens only on the ctrl+s pressed after the click at 50 108.
        session.play("key G", "click " + cell(0, 0), "click " + tool(1), "click " + cell(0, 0),
                "click " + tool(0), "click " + cell(0, 3), "click " + tool(6), session.screenshot("mirrored"),
                "click " + tool(2), "click " + cell(8, 8), "click " + tool(4), session.screenshot("undone"),
                "click " + tool(5), "click " + tool(7), session.screenshot("cleared"),
                "key ctrl+z", session.screenshot("restored"), "key ctrl+shift+z", session.screenshot("redone"),
                "key ctrl+z", "key ctrl+y", session.screenshot("redone again"),
                "key B", "click " + cell(1, 1), "key E", "click " + cell(1, 1), session.screenshot("erased"),
                "key F", "click " + cell(4, 4), "key K", "click " + cell(4, 4) + " right", session.screenshot("grid"),
                "key G", session.screenshot("no grid"),
                "click " + swatch(5), "click " + NAME_BOX, "type keys", "key E", "key ctrl+s",
                "click " + cell(0, 0), session.screenshot("typing"),
                "click 50 108", "key ctrl+s", session.screenshot("saved"));
        BufferedImage mirrored = session.shot("mirrored");
        assertEquals(0, color(mirrored, 0, 0));
        // M copied (0,3) to column 15 - 0 = 15.
        assertEquals(GOLD, color(mirrored, 15, 3));
        assertEquals(0, color(session.shot("undone"), 8, 8));
        assertEquals(0, color(session.shot("cleared"), 0, 3));
        // ctrl+z after X brings the canvas back as it was, including the fill at (8,8) that >
        // redid.
        assertEquals(GOLD, color(session.shot("restored"), 8, 8));
        assertEquals(0, color(session.shot("redone"), 8, 8));
        assertEquals(0, color(session.shot("redone again"), 8, 8));
        assertEquals(0, color(session.shot("erased"), 1, 1));
        BufferedImage grid = session.shot("grid");
        assertEquals(GOLD, color(grid, 4, 4));
        // The grid line at the left edge of column 1 darkens the cell colour, until G hides it.
        assertFalse(grid.getRGB(2 * 129, 2 * 100) == GOLD);
        // Screen pixel (258, 200) is GUI (129, 100). x 129 = 120 + 1 * 9 is the left edge of
        // column 1, and y 100 falls in row 4 (GUI 98..106). That cell was made gold by the fill
        // from (4,4).
        assertEquals(GOLD, session.shot("no grid").getRGB(2 * 129, 2 * 100));
        BufferedImage typing = session.shot("typing");
        assertEquals(RED, color(typing, 0, 0));
        // The ctrl+s pressed while the name box had focus must not save, so the green status is
        // absent in this shot.
        assertFalse(shows(typing, "Saved as keys", 0x66FF66, STATUS_Y));
        assertTrue(shows(session.shot("saved"), "Saved as keys", 0x66FF66, STATUS_Y));
    }

    @Test
    void saveWritesTheSanitisedNameAndAsksForOne() throws Exception {
        Session session = new Session(dir);
        session.play("key G", "click " + SAVE, session.screenshot("unnamed"), "click " + cell(0, 0),
                "click " + NAME_BOX, "type My totem!/..", "click " + SAVE);
        assertTrue(shows(session.shot("unnamed"), "Give the design a name first", 0xFF6666, STATUS_Y));
        // 'My totem!/..' loses '!', '/' and both dots, leaving 'My totem' as the file name.
        BufferedImage saved = ImageIO.read(dir.resolve("config/alnomex/designs/My totem.png").toFile());
        assertEquals(GOLD, saved.getRGB(0, 0));
        // The top byte is alpha: a blank cell is saved fully transparent.
        assertEquals(0, saved.getRGB(1, 0) >>> 24);
    }

    @Test
    void closingKeepsTheCanvasAndTheNameForTheNextOpen() throws Exception {
        Session session = new Session(dir);
        // Closing with DONE and with escape both keep the canvas. The name typed before DONE still
        // holds on reopening, so ctrl+s writes kept.png.
        String output = session.play("key G", "click " + cell(0, 0), "click " + NAME_BOX, "type kept",
                "click " + DONE, "key G", "key ctrl+s", "key escape", "key G", session.screenshot("reopened"));
        assertEquals(List.of("screen: Totem Painter", "screen: none", "screen: Totem Painter", "screen: none",
                "screen: Totem Painter"), screens(output));
        assertEquals(GOLD, color(session.shot("reopened"), 0, 0));
        assertEquals(GOLD, ImageIO.read(dir.resolve("config/alnomex/designs/kept.png").toFile()).getRGB(0, 0));
    }

    @Test
    void undoKeepsTheLast64Steps() throws Exception {
        Session session = new Session(dir);
        List<String> lines = new ArrayList<>(List.of("key G"));
        for (int i = 0; i < 70; i++) {
            // Click i paints cell (i % 16, i / 16), so clicks 0..69 cover rows 0..3 and cells 0..5
            // of row 4.
            lines.add("click " + cell(i % 16, i / 16));
        }
        for (int i = 0; i < 70; i++) {
            lines.add("key ctrl+z");
        }
        lines.add(session.screenshot("undone"));
        session.play(lines.toArray(String[]::new));
        BufferedImage undone = session.shot("undone");
        // Only the last 64 of the 70 steps can be undone. Clicks 0..5, at (0,0) to (5,0), survive,
        // while click 6 at (6,0) is gone.
        assertEquals(GOLD, color(undone, 5, 0));
        assertEquals(0, color(undone, 6, 0));
    }

    @Test
    void previewsShowTheDesignAndPopPlaysToItsEnd() throws Exception {
        Session session = new Session(dir);
        // Swatch 5 and F from (0,0) paint the whole canvas red. The click at GUI (50,108) turns
        // the voxel panel off, and the click at (90,108) starts the pop. After 30 ticks no red
        // face shows, and after 10 more the voxel design is back.
        session.play("key G", "click " + swatch(5), "key F", "click " + cell(0, 0), session.screenshot("spinning"),
                "click 50 108", session.screenshot("flat"),
                "click 90 108", "tick 30", session.screenshot("fading"), "tick 10", session.screenshot("popped"));
        BufferedImage spinning = session.shot("spinning");
        // Screen pixel (80, 140) is GUI (40, 70), where the red design is expected to show while
        // the panel spins.
        assertEquals(RED, spinning.getRGB(2 * 40, 2 * 70));
        assertTrue(voxelFaces(spinning) > 1000);
        assertEquals(0, voxelFaces(session.shot("flat")));
        assertEquals(0, voxelFaces(session.shot("fading")));
        assertTrue(voxelFaces(session.shot("popped")) > 1000);
    }

    /** Pixels of the voxel panel showing the red design's front face or its shaded back face. */
    private static int voxelFaces(BufferedImage shot) {
        int count = 0;
        // The scan covers GUI x 32..112 and y 122..202, an 80 by 80 area, at screen scale. That is
        // 25600 screen pixels, so over 1000 means a clear share of the panel is red.
        for (int y = 2 * 122; y < 2 * 202; y++) {
            for (int x = 2 * 32; x < 2 * 112; x++) {
                int argb = shot.getRGB(x, y);
                // 0xFF8C0000 is red with each channel at the same 55% shading that RulesTest
                // expects for the back face: 255 * 0.55 = 140 = 0x8C.
                count += argb == RED || argb == 0xFF8C0000 ? 1 : 0;
            }
        }
        return count;
    }
}
