// Stand-in for the game's NativeImage, written to run Totem Painter outside Minecraft.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** An ARGB image in memory, backed by a {@link BufferedImage}; ImageIO reads and writes it. */
public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    /** A new image, all pixels transparent (a fresh ARGB buffer is always cleared). */
    public NativeImage(int width, int height, boolean clear) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** Decodes a PNG, JPEG or BMP; throws IOException when the stream is no readable image. */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage source = ImageIO.read(in);
        if (source == null) {
            throw new IOException("Not a readable image");
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // getRGB converts every source format to plain (non-premultiplied) ARGB.
        NativeImage result = new NativeImage(w, h, true);
        result.image.setRGB(0, 0, w, h, source.getRGB(0, 0, w, h, null, 0, w), 0, w);
        return result;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** The pixel as ARGB. */
    public int getPixel(int x, int y) {
        // Outside the image, BufferedImage throws ArrayIndexOutOfBoundsException, while the game's
        // NativeImage throws IllegalArgumentException.
        return image.getRGB(x, y);
    }

    /** Sets the pixel from ARGB. */
    public void setPixel(int x, int y, int argb) {
        image.setRGB(x, y, argb);
    }

    /** Writes the image as a PNG file. */
    public void writeToFile(Path path) throws IOException {
        if (!ImageIO.write(image, "png", path.toFile())) {
            throw new IOException("No PNG writer");
        }
    }

    @Override
    public void close() {
        // Nothing native to free: the buffer is garbage collected.
    }
}
