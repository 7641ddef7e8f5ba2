// Stand-in for the game's PackRepository, written to run Totem Painter outside Minecraft.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The packs there are and the ones selected: {@code vanilla}, and {@code file/<name>} for each
 * folder in {@code resourcepacks/} that holds a {@code pack.mcmeta}.
 */
public class PackRepository {
    private final Path packDir;
    private final Set<String> available = new LinkedHashSet<>();
    private final List<String> selected = new ArrayList<>();

    /** The repository of the game run in the given folder; empty until the first reload. */
    public PackRepository(Path gameDir) {
        this.packDir = gameDir.resolve("resourcepacks");
    }

    /** Scans the folder again; selected packs that are gone are deselected. */
    public void reload() {
        available.clear();
        available.add("vanilla");
        if (Files.isDirectory(packDir)) {
            try (Stream<Path> folders = Files.list(packDir)) {
                // Only folders count here; the game also lists zip packs.
                folders.filter(folder -> Files.isRegularFile(folder.resolve("pack.mcmeta")))
                        .map(folder -> "file/" + folder.getFileName())
                        .sorted()
                        .forEach(available::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        selected.retainAll(available);
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available);
    }

    public boolean isAvailable(String id) {
        return available.contains(id);
    }

    /** The selected ids, lowest priority first. */
    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    /** Selects the given packs in the given order; unknown ids are left out. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        // Vanilla can be left out here, unlike the game, which re-adds required packs.
        ids.stream().filter(available::contains).distinct().forEach(selected::add);
    }
}
