package dev.alnomex.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A player's session: the launcher started in a JVM of its own on a game folder, fed input lines,
 * its output and screenshots read back. Coordinates are the editor's at the launcher's 427x240.
 */
final class Session {
    /**
     * These are GUI points at 427x240. Screenshots are twice that size.
     */
    static final String SAVE = "130 222";
    static final String APPLY = "160 222";
    static final String GALLERY = "195 222";
    static final String VANILLA = "225 222";
    static final String IMAGE = "255 222";
    static final String DONE = "285 222";
    static final String NAME_BOX = "140 24";
    /** The editor's status line. */
    static final int STATUS_Y = 236;

    private static final int CANVAS_X = 120;
    private static final int CANVAS_Y = 62;
    private static final int CELL = 9;
    private static final int PALETTE_X = 270;

    static {
        // The desktop's file picker, first on surefire's PATH: each file dialog prints the next
        // line of $ALNOMEX_PICKS, and an empty line cancels.
        try {
            Path zenity = Path.of("target", "fake-bin", "zenity");
            Files.createDirectories(zenity.getParent());
            // Any call without --file-selection only prints a version. Otherwise the script pops
            // the first line, and an empty line exits 1, which counts as cancel.
            Files.writeString(zenity, """
                    #!/bin/sh
                    case "$*" in *--file-selection*) ;; *) echo 3.44.0; exit 0 ;; esac
                    line=$(head -n 1 "$ALNOMEX_PICKS"); sed -i 1d "$ALNOMEX_PICKS"
                    [ -n "$line" ] || exit 1
                    echo "$line"
                    """);
            zenity.toFile().setExecutable(true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    final Path dir;

    Session(Path dir) {
        this.dir = dir;
    }

    /** Plays the lines in a newly started game; what it printed. */
    String play(String... lines) throws Exception {
        // This starts the launcher's Main on surefire's class path, with stderr merged into the
        // output that is read.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path"),
                "net.minecraft.client.main.Main", "--gameDir", dir.toString()).redirectErrorStream(true);
        builder.environment().put("ALNOMEX_PICKS", dir.resolve("picks.txt").toString());
        Process process = builder.start();
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            // The trailing newline ends the last line. Closing stdin ends the session once the
            // lines run out.
            in.write(String.join("\n", lines) + "\n");
        }
        // The output is read to its end before waitFor, so a full pipe can't stall the game.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return output;
    }

    /** The screen changes the launcher printed, in order. */
    static List<String> screens(String output) {
        return output.lines().filter(line -> line.startsWith("screen: ")).toList();
    }

    /** The input line that takes a screenshot under this name. */
    String screenshot(String name) {
        return "screenshot " + dir.resolve(name + ".png");
    }

    /** A screenshot taken in the last session. */
    BufferedImage shot(String name) throws IOException {
        return ImageIO.read(dir.resolve(name + ".png").toFile());
    }

    /** The input position of a canvas cell. */
    static String cell(int x, int y) {
        // The +4 aims at the cell's middle: cell(1, 0) is 133 66.
        return (CANVAS_X + x * CELL + 4) + " " + (CANVAS_Y + y * CELL + 4);
    }

    /** The input position of a palette swatch. */
    static String swatch(int index) {
        // swatch(5) is column 1 of row 1: 283 75.
        return (PALETTE_X + index % 4 * CELL + 4) + " " + (CANVAS_Y + index / 4 * CELL + 4);
    }

    /** The input position of a tool-row button, 0..7 = P E F K &lt; &gt; M X. */
    static String tool(int index) {
        // tool(2) is 165 49.
        return (CANVAS_X + index * 20 + 5) + " 49";
    }

    /** A canvas cell's colour in a screenshot: its paint, or the checkerboard when it is blank. */
    static int color(BufferedImage shot, int x, int y) {
        int argb = shot.getRGB(2 * (CANVAS_X + x * CELL + 4), 2 * (CANVAS_Y + y * CELL + 4));
        // The two checkerboard greys count as blank.
        return argb == 0xFF3C3C3C || argb == 0xFF303030 ? 0 : argb;
    }

    /** True when the screenshot shows the text centred on the screen at that height, in that colour. */
    static boolean shows(BufferedImage shot, String text, int rgb, int guiY) {
        BufferedImage expected = new BufferedImage(shot.getWidth(), shot.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = expected.createGraphics();
        graphics.scale(2, 2);
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor(graphics);
        // A 854-wide shot gives GUI centre 213.
        int centre = shot.getWidth() / 4;
        int half = new Font().width(text) / 2 + 2;
        // The background is taken from the shot itself, so only the text has to match.
        extractor.fill(centre - half, guiY, centre + half, guiY + 10, shot.getRGB(2 * (centre - half), 2 * guiY));
        extractor.centeredText(new Font(), Component.literal(text).withColor(rgb), centre, guiY, -1);
        // The status line at 236 runs past the bottom: 2 * 236 + 20 = 492 against a height of 480.
        for (int y = 2 * guiY; y < Math.min(shot.getHeight(), 2 * guiY + 20); y++) {
            for (int x = 2 * (centre - half); x < 2 * (centre + half); x++) {
                if (expected.getRGB(x, y) != shot.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
