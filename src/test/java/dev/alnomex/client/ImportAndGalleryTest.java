/*
 * Checks bringing designs in, both from an image chosen in the desktop file picker and from the
 * gallery of saved PNGs. Each test first prepares files in the temp game folder, then one Session
 * plays the whole script. The picker answers from picks.txt, one line per dialog, through
 * Session's zenity script. So the order of lines there must match the order of IMAGE clicks, and
 * an empty line is a cancel.
 */
package dev.alnomex.client;

import static dev.alnomex.client.Session.GALLERY;
import static dev.alnomex.client.Session.IMAGE;
import static dev.alnomex.client.Session.STATUS_Y;
import static dev.alnomex.client.Session.color;
import static dev.alnomex.client.Session.screens;
import static dev.alnomex.client.Session.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bringing designs in: an image from the desktop's file picker, and the gallery of saved ones. */
class ImportAndGalleryTest {
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    /**
     * The gallery tile background: a screen pixel of this colour lies on a tile.
     */
    private static final int TILE = 0xFF262626;

    @TempDir
    Path dir;

    @Test
    void imageImportScalesAndCentresAndRefusesWhatItCannotRead() throws Exception {
        // A 32x16 image halves to 16x8 and is centred with (16 - 8) / 2 = 4 blank rows above. Rows
        // 4..11 then hold it, red in columns 0..7 and blue in 8..15.
        BufferedImage wide = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) {
                wide.setRGB(x, y, x < 16 ? RED : BLUE);
            }
        }
        ImageIO.write(wide, "png", dir.resolve("wide.png").toFile());
        Files.writeString(dir.resolve("bad.png"), "not an image");
        try (RandomAccessFile big = new RandomAccessFile(dir.resolve("big.png").toFile(), "rw")) {
            // One byte over the 64 MB limit named in the status.
            big.setLength(64L * 1024 * 1024 + 1);
        }
        // Four answers: the three files, then an empty line that cancels the fourth dialog.
        Files.writeString(dir.resolve("picks.txt"),
                String.join("\n", dir.resolve("wide.png").toString(), dir.resolve("bad.png").toString(),
                        dir.resolve("big.png").toString(), "") + "\n");
        Session session = new Session(dir);
        session.play("key G", "click " + IMAGE, session.screenshot("wide"), "click " + IMAGE, session.screenshot("bad"),
                "click " + IMAGE, session.screenshot("big"), "click " + IMAGE, session.screenshot("cancelled"));
        BufferedImage imported = session.shot("wide");
        assertEquals(0, color(imported, 0, 3));
        assertEquals(RED, color(imported, 7, 4));
        assertEquals(BLUE, color(imported, 8, 11));
        assertEquals(0, color(imported, 15, 12));
        BufferedImage bad = session.shot("bad");
        assertTrue(shows(bad, "Could not read that image - see log", 0xFF6666, STATUS_Y));
        // A failed import leaves the canvas as the wide image left it.
        assertEquals(RED, color(bad, 7, 4));
        assertTrue(shows(session.shot("big"), "That file is too big (limit 64 MB)", 0xFF6666, STATUS_Y));
        BufferedImage cancelled = session.shot("cancelled");
        assertTrue(shows(cancelled, "That file is too big (limit 64 MB)", 0xFF6666, STATUS_Y));
        assertEquals(RED, color(cancelled, 7, 4));
        // Each dialog took one line, so all four lines are used up.
        assertEquals("", Files.readString(dir.resolve("picks.txt")));
    }

    @Test
    void galleryListsScrollsAppliesDeletesAndLoads() throws Exception {
        Path designs = Files.createDirectories(dir.resolve("config/alnomex/designs"));
        // Design dNN has a single red pixel at (NN, 0), so the loaded canvas shows which file it
        // came from.
        for (int i = 0; i < 13; i++) {
            BufferedImage design = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            design.setRGB(i, 0, RED);
            ImageIO.write(design, "png", designs.resolve("d%02d.png".formatted(i)).toFile());
        }
        Files.writeString(designs.resolve("broken.png"), "not an image");
        // In the script, 93 224 with nothing selected gives the red warning. Then 123 56 selects
        // d01 and 173 224 applies it. Next, 63 56 selects d00 and 253 224 deletes it. The
        // double-click then loads the design now in the first slot.
        Session session = new Session(dir);
        // Scrolled down, the first row's tiles reach above the grid, hidden: a click there selects none.
        String output = session.play("key G", "click " + GALLERY, "scroll 200 100 -3", session.screenshot("scrolled"),
                "click 63 20", "scroll 200 100 3", "click 93 224", session.screenshot("listed"), "click 123 56", "click 173 224", session.screenshot("applied"),
                "click 63 56", "click 253 224", "dclick 63 56", session.screenshot("loaded"));
        BufferedImage listed = session.shot("listed");
        // The gallery shows its status at GUI y 200, not at the editor's STATUS_Y.
        assertTrue(shows(listed, "Pick a design first", 0xFF6666, 200));
        // Thirteen tiles, three rows; the unreadable file is left out, so a fourteenth is missing.
        assertEquals(TILE, listed.getRGB(2 * 38, 2 * 171));
        // (98, 171) is where a second tile would sit in the third row.
        assertFalse(listed.getRGB(2 * 98, 2 * 171) == TILE);
        assertFalse(listed.getRGB(2 * 38, 2 * 165) == TILE);
        // (38, 165) is off every tile at rest but on one after scrolling down, which shows the
        // grid moved.
        assertEquals(TILE, session.shot("scrolled").getRGB(2 * 38, 2 * 165));
        assertTrue(shows(session.shot("applied"), "Applied: d01", 0x88CC88, 20));
        // Apply records the applied name in active.txt.
        assertEquals("d01", Files.readString(dir.resolve("config/alnomex/active.txt")));
        // Delete removes the PNG file itself.
        assertFalse(Files.exists(designs.resolve("d00.png")));
        assertEquals(List.of("screen: Totem Painter", "screen: Saved Totems", "screen: Totem Painter"),
                screens(output));
        BufferedImage loaded = session.shot("loaded");
        // After d00 was deleted the first slot holds d01, whose red pixel is at (1, 0).
        assertEquals(RED, color(loaded, 1, 0));
        assertEquals(0, color(loaded, 0, 0));
    }
}
