package dev.alnomex.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * A 16x16 pixel buffer in art space: x grows right and y grows DOWN, the same row order as the
 * saved PNG. Pixels are packed ARGB ints; 0 means fully transparent.
 */
public final class TotemDesign {
    public static final int SIZE = 16;
    public static final int AREA = SIZE * SIZE;

    private final int[] pixels = new int[AREA];

    public TotemDesign() {
    }

    public TotemDesign(TotemDesign other) {
        System.arraycopy(other.pixels, 0, this.pixels, 0, AREA);
    }

    /**
     * Out-of-range coordinates read as 0 (transparent), so callers can probe neighbours without
     * bounds checks.
     */
    public int get(int x, int y) {
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
            return 0;
        }
        return pixels[y * SIZE + x];
    }

    /**
     * Out-of-range writes are silently ignored.
     */
    public void set(int x, int y, int argb) {
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
            return;
        }
        pixels[y * SIZE + x] = argb;
    }

    public void clear() {
        Arrays.fill(pixels, 0);
    }

    public void copyFrom(TotemDesign other) {
        System.arraycopy(other.pixels, 0, this.pixels, 0, AREA);
    }

    public int[] snapshot() {
        return pixels.clone();
    }

    /**
     * The snapshot must hold at least AREA entries, or arraycopy throws; extra entries are
     * ignored.
     */
    public void restore(int[] snapshot) {
        System.arraycopy(snapshot, 0, this.pixels, 0, AREA);
    }

    /**
     * Only the alpha byte counts: a pixel with colour bits but zero alpha still counts as blank.
     */
    public boolean isBlank() {
        for (int pixel : pixels) {
            if ((pixel >>> 24) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Scanline-free bucket fill: recolours the contiguous region sharing the colour at (x, y). */
    public void floodFill(int x, int y, int argb) {
        // Returning when the colour already matches is what ends the loop: recoloured cells would
        // otherwise still equal target and be queued forever.
        int target = get(x, y);
        if (target == argb || x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
            return;
        }
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] {x, y});
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            int px = at[0];
            int py = at[1];
            // Cells may be queued more than once; later copies fail the colour check because the
            // first visit already recoloured them.
            if (px < 0 || py < 0 || px >= SIZE || py >= SIZE || get(px, py) != target) {
                continue;
            }
            set(px, py, argb);
            queue.add(new int[] {px + 1, py});
            queue.add(new int[] {px - 1, py});
            queue.add(new int[] {px, py + 1});
            queue.add(new int[] {px, py - 1});
        }
    }

    /** Copies the left half of the art onto the right half, so a half design becomes a full totem. */
    public void mirrorLeftToRight() {
        // Column x lands on SIZE - 1 - x, so 0..7 mirror onto 15..8 and the left half is only
        // read.
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE / 2; x++) {
                set(SIZE - 1 - x, y, get(x, y));
            }
        }
    }

    // -- image conversion ---------------------------------------------------------------------

    /** Renders the design to a real 16x16 image, ready to be written out as the totem PNG. */
    public NativeImage toImage() {
        NativeImage image = new NativeImage(SIZE, SIZE, true);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setPixel(x, y, get(x, y));
            }
        }
        return image;
    }

    public void writePng(Path path) throws IOException {
        try (NativeImage image = toImage()) {
            image.writeToFile(path);
        }
    }

    /** Copies the top-left 16x16 of an image verbatim, for importing a correctly-sized totem PNG. */
    public static TotemDesign fromImage(NativeImage image) {
        TotemDesign design = new TotemDesign();
        // Smaller images fill only the top-left corner; the rest stays transparent. Larger ones
        // are cropped.
        int w = Math.min(SIZE, image.getWidth());
        int h = Math.min(SIZE, image.getHeight());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                design.set(x, y, readArgb(image, x, y));
            }
        }
        return design;
    }

    /**
     * Fits any image into the 16x16 canvas with area-averaged scaling.
     * Aspect ratio is preserved and the result is centred.
     */
    public static TotemDesign fromImageScaled(NativeImage image) {
        TotemDesign design = new TotemDesign();
        int sw = image.getWidth();
        int sh = image.getHeight();
        if (sw <= 0 || sh <= 0) {
            return design;
        }

        // The smaller scale wins so the whole image fits: 32x16 gives fit 0.5, tw 16, th 8, offY
        // 4.
        float fit = Math.min((float) SIZE / sw, (float) SIZE / sh);
        int tw = Math.max(1, Math.min(SIZE, Math.round(sw * fit)));
        int th = Math.max(1, Math.min(SIZE, Math.round(sh * fit)));
        int offX = (SIZE - tw) / 2;
        int offY = (SIZE - th) / 2;

        for (int ty = 0; ty < th; ty++) {
            // Integer source box for this target row. When upscaling, the max keeps at least one
            // source row: 8 rows into 16 gives ty 3 -> rows 1..2.
            int y0 = ty * sh / th;
            int y1 = Math.max(y0 + 1, (ty + 1) * sh / th);
            for (int tx = 0; tx < tw; tx++) {
                int x0 = tx * sw / tw;
                int x1 = Math.max(x0 + 1, (tx + 1) * sw / tw);

                // Average in premultiplied space: a texture's transparent pixels commonly carry
                // black colour, and averaging them straight would paint dark fringes around art.
                long sumA = 0;
                long sumR = 0;
                long sumG = 0;
                long sumB = 0;
                int count = 0;
                for (int sy = y0; sy < y1; sy++) {
                    for (int sx = x0; sx < x1; sx++) {
                        int argb = readArgb(image, sx, sy);
                        int a = argb >>> 24;
                        sumA += a;
                        sumR += ((argb >> 16) & 0xff) * a;
                        sumG += ((argb >> 8) & 0xff) * a;
                        sumB += (argb & 0xff) * a;
                        count++;
                    }
                }
                if (count == 0 || sumA == 0) {
                    continue; // leave this pixel transparent
                }
                // Alpha is the plain mean over the box; colours divide by total alpha to undo the
                // premultiplying.
                int outA = (int) (sumA / count);
                int outR = (int) (sumR / sumA);
                int outG = (int) (sumG / sumA);
                int outB = (int) (sumB / sumA);
                design.set(offX + tx, offY + ty, (outA << 24) | (outR << 16) | (outG << 8) | outB);
            }
        }
        return design;
    }

    /** Reads any PNG: native 16x16 imports verbatim, anything else is scaled to fit. */
    public static TotemDesign readPng(InputStream in) throws IOException {
        try (NativeImage image = NativeImage.read(in)) {
            // Only an exact 16x16 skips resampling, so native art keeps its pixels unchanged.
            if (image.getWidth() == SIZE && image.getHeight() == SIZE) {
                return fromImage(image);
            }
            return fromImageScaled(image);
        }
    }

    /** Reads one pixel as ARGB. */
    private static int readArgb(NativeImage image, int x, int y) {
        return image.getPixel(x, y);
    }
}
