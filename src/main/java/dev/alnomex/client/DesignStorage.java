package dev.alnomex.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The saved designs: each one is the PNG {@code <config>/alnomex/designs/<name>.png}, beside the
 * pack manager's {@code active.txt}.
 */
public final class DesignStorage {
    /**
     * Only names that end in this suffix are listed, and the suffix is cut off to give the name.
     */
    private static final String EXTENSION = ".png";

    private DesignStorage() {
    }

    private static Path designDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("alnomex").resolve("designs");
    }

    private static Path file(String name) {
        // The name is used as given. A name that went through sanitize has no '/' or '.', so it
        // stays one file inside the folder.
        return designDir().resolve(name + EXTENSION);
    }

    /**
     * Keeps letters, digits, spaces, '-' and '_', trimmed, so the name is a safe file name; ""
     * when nothing is left, which callers read as no name.
     */
    public static String sanitize(String name) {
        StringBuilder kept = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_') {
                kept.append(c);
            }
        }
        // Trim runs after the filtering, so "  My totem_2-b!?/ " gives "My totem_2-b" and "../.."
        // gives "".
        return kept.toString().trim();
    }

    /** The saved names in sorted order; empty while nothing was saved or the folder can't be read. */
    public static List<String> list() {
        Path dir = designDir();
        // Before the first save the folder doesn't exist, and Files.list would throw on it.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            // A folder named "x.png" is skipped. The sort is plain String order, so capitals come
            // before small letters.
            return files.filter(Files::isRegularFile)
                    .map(file -> file.getFileName().toString())
                    .filter(fileName -> fileName.endsWith(EXTENSION))
                    .map(fileName -> fileName.substring(0, fileName.length() - EXTENSION.length()))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            // The gallery calls this outside its try, so a failure shows as an empty list.
            AlnoMexClient.LOGGER.warn("Could not list saved designs", e);
            return List.of();
        }
    }

    /** Writes the design under the name, replacing an older one of that name. */
    public static void save(String name, TotemDesign design) throws IOException {
        // This also creates the config/alnomex parents, and it does nothing when they already
        // exist.
        Files.createDirectories(designDir());
        design.writePng(file(name));
    }

    /** Reads the design saved under the name. */
    public static TotemDesign load(String name) throws IOException {
        // A name with no file behind it throws here rather than returning an empty design.
        try (InputStream in = Files.newInputStream(file(name))) {
            return TotemDesign.readPng(in);
        }
    }

    /** Deletes the design saved under the name. */
    public static void delete(String name) throws IOException {
        // This throws when the file is already gone.
        Files.delete(file(name));
    }
}
