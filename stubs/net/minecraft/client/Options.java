// Stand-in for the game's Options, written to run Totem Painter outside Minecraft.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import net.minecraft.server.packs.repository.PackRepository;

/** The game's {@code options.txt}; of its settings only the selected resource packs are used. */
public class Options {
    private static final String PACKS_KEY = "resourcePacks:";
    private static final Gson GSON = new Gson();

    /** Selected pack ids, lowest priority first. */
    public List<String> resourcePacks = new ArrayList<>(List.of("vanilla"));

    private final Path file;
    private final List<String> lines = new ArrayList<>();

    /** Reads {@code options.txt} in the game folder, when there is one. */
    public Options(Path gameDir) {
        this.file = gameDir.resolve("options.txt");
        try {
            if (Files.isRegularFile(file)) {
                lines.addAll(Files.readAllLines(file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            if (line.startsWith(PACKS_KEY)) {
                resourcePacks = new ArrayList<>(Arrays.asList(GSON.fromJson(line.substring(PACKS_KEY.length()), String[].class)));
            }
        }
    }

    /** Takes the repository's selection as the packs to remember. */
    public void updateResourcePacks(PackRepository repository) {
        resourcePacks = new ArrayList<>(repository.getSelectedIds());
    }

    /** Writes the options back, the other lines kept as they were read. */
    public void save() {
        // The game rewrites every option. Here only the packs line changes, and it moves to the
        // end of the file.
        lines.removeIf(line -> line.startsWith(PACKS_KEY));
        lines.add(PACKS_KEY + GSON.toJson(resourcePacks));
        try {
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
