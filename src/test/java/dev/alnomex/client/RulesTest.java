/*
 * Unit-tests the rules of TotemDesign, TotemVoxelPreview and DesignStorage directly in the test
 * JVM, without a launcher. Colours are ARGB ints, and 0 is a blank cell as TotemDesign.get returns
 * it.
 */
package dev.alnomex.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: fill, mirror, image import, the voxel preview and design names. */
class RulesTest {
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    @Test
    void floodFillStaysInsideItsRegionAndLeavesSameColourAndOutsideAlone() {
        TotemDesign design = new TotemDesign();
        for (int y = 0; y < TotemDesign.SIZE; y++) {
            // A blue column at x = 8 splits the canvas into a left and a right region.
            design.set(8, y, BLUE);
        }
        // The fill from (0,0) reaches columns 0..7 only. (7,15) turns red, the blue wall stays,
        // and (9,0) beyond it stays blank.
        design.floodFill(0, 0, RED);
        assertEquals(RED, design.get(7, 15));
        assertEquals(BLUE, design.get(8, 7));
        assertEquals(0, design.get(9, 0));
        int[] filled = design.snapshot();
        // Refilling a red region with red must change nothing, and so must starting off the canvas
        // at x = -1 or x = 16.
        design.floodFill(3, 3, RED);
        design.floodFill(-1, 0, BLUE);
        design.floodFill(16, 0, BLUE);
        assertArrayEquals(filled, design.snapshot());
    }

    @Test
    void mirrorCopiesTheLeftHalfOverTheRight() {
        TotemDesign design = new TotemDesign();
        design.set(0, 2, RED);
        design.set(7, 5, BLUE);
        design.set(15, 9, RED);
        // (0,2) goes to column 15 - 0 = 15 and (7,5) to 15 - 7 = 8, while (15,9) is overwritten by
        // the blank (0,9).
        design.mirrorLeftToRight();
        assertEquals(RED, design.get(15, 2));
        assertEquals(BLUE, design.get(8, 5));
        assertEquals(0, design.get(15, 9));
        assertEquals(RED, design.get(0, 2));
    }

    @Test
    void scaledImportAveragesPremultipliedAndCentres() {
        // A 64x32 image scales by 4 to 16x8 and is centred on rows 4..11, each cell averaging a
        // 4x4 box.
        NativeImage image = new NativeImage(64, 32, true);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                // One opaque red pixel in the first 4x4 box; the rest of that box is transparent black.
                image.setPixel(x, y, x < 4 && y < 4 ? (x == 0 && y == 0 ? RED : 0) : BLUE);
            }
        }
        TotemDesign design = TotemDesign.fromImageScaled(image);
        assertEquals(0, design.get(0, 3));
        // The box holds one red pixel among 16, so alpha averages to 255 / 16 = 15. Because colour
        // is averaged premultiplied and divided back by alpha, it stays pure red. A plain average
        // would give 0x0F0F0000.
        assertEquals((255 / 16) << 24 | 0xFF0000, design.get(0, 4));
        assertEquals(BLUE, design.get(15, 11));
        assertEquals(0, design.get(0, 12));
    }

    @Test
    void anExact16x16PngIsKeptAsItIs(@TempDir Path dir) throws IOException {
        try (NativeImage image = new NativeImage(16, 16, true)) {
            // Fully transparent and half-transparent pixels must come back bit for bit, colour
            // channels included, so an exact-size PNG is not rescaled.
            image.setPixel(0, 0, 0x00FF0000);
            image.setPixel(1, 0, 0x80123456);
            image.writeToFile(dir.resolve("exact.png"));
        }
        try (InputStream in = Files.newInputStream(dir.resolve("exact.png"))) {
            TotemDesign design = TotemDesign.readPng(in);
            assertEquals(0x00FF0000, design.get(0, 0));
            assertEquals(0x80123456, design.get(1, 0));
        }
    }

    @Test
    void voxelRayMarchHitsShadesMissesAndFades() {
        TotemDesign design = new TotemDesign();
        design.floodFill(0, 0, 0xFFC86432);
        int[] out = new int[40 * 40];
        int centre = 20 * 40 + 20;
        // With no rotation, full scale and full alpha, the centre ray hits the front face at its
        // own colour and the corner ray misses.
        TotemVoxelPreview.render(design, out, 40, 0f, 0f, 1f, 1f);
        assertEquals(0xFFC86432, out[centre]);
        assertEquals(0, out[0]);
        TotemVoxelPreview.render(design, out, 40, (float) Math.PI, 0f, 1f, 1f);
        // Turned by pi, the centre shows the back face with each channel at about 55%: 200, 100
        // and 50 become 110, 55 and 28.
        assertEquals(0xFF6E371C, out[centre]);
        TotemVoxelPreview.render(design, out, 40, 0f, 0f, 1f, 0.5f);
        // The last argument scales alpha, so 0.5 gives 0x80.
        assertEquals(0x80C86432, out[centre]);
        TotemVoxelPreview.render(design, out, 40, 0f, 0f, 1f, 0f);
        // At 0 every pixel of the reused buffer becomes 0, so nothing from the previous render is
        // left.
        assertArrayEquals(new int[40 * 40], out);
    }

    @Test
    void namesKeepLettersDigitsSpacesDashesAndUnderscores() {
        assertEquals("My totem_2-b", DesignStorage.sanitize("  My totem_2-b!?/ "));
        // '../..' keeps nothing and gives the empty name, which callers treat as no name.
        assertEquals("", DesignStorage.sanitize("../.."));
    }
}
