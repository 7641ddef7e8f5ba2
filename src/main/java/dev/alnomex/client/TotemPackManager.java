package dev.alnomex.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Owns the pack this mod writes its texture into, and the enable/reset lifecycle around it.
 *
 * <p>The held totem is drawn from {@code assets/minecraft/textures/item/totem_of_undying.png}. This
 * class owns one folder pack, {@code <instance>/resourcepacks/AlnoMex/}, selected on top of
 * everything else. Applying a design rewrites that file, moves the pack to the top of the selection
 * and triggers a resource reload.
 */
public final class TotemPackManager {
    /** Folder name under resourcepacks/ - also the selected-pack id vanilla derives ("file/AlnoMex"). */
    public static final String PACK_FOLDER = "AlnoMex";

    /**
     * Must match the id the pack repository gives a folder pack of this name, or selection lookups
     * miss it.
     */
    private static final String PACK_ID = "file/" + PACK_FOLDER;
    private static final String TOTEM_TEXTURE = "assets/minecraft/textures/item/totem_of_undying.png";
    /** Pack format written as both min and max format into pack.mcmeta. */
    private static final int PACK_FORMAT = 88;

    private TotemPackManager() {
    }

    private static Path packDir() {
        return FabricLoader.getInstance().getGameDir().resolve("resourcepacks").resolve(PACK_FOLDER);
    }

    /** Tiny file recording the name of the design that is applied. */
    private static Path activeMarker() {
        return FabricLoader.getInstance().getConfigDir().resolve("alnomex").resolve("active.txt");
    }

    /** Name of the design currently applied in game, or null when none is (or unknown). */
    public static String activeName() {
        try {
            Path marker = activeMarker();
            if (!Files.isRegularFile(marker)) {
                return null;
            }
            // A blank or whitespace-only marker reads as no active design.
            String name = Files.readString(marker, StandardCharsets.UTF_8).trim();
            return name.isEmpty() ? null : name;
        } catch (IOException e) {
            AlnoMexClient.LOGGER.warn("Could not read active totem marker", e);
            return null;
        }
    }

    private static void writeActiveMarker(String name) throws IOException {
        Path marker = activeMarker();
        Files.createDirectories(marker.getParent());
        // Null deletes the marker so activeName() reports nothing.
        if (name == null) {
            Files.deleteIfExists(marker);
        } else {
            Files.writeString(marker, name, StandardCharsets.UTF_8);
        }
    }

    /** Writes the design as the in-game totem texture and makes sure our pack is the one that shows. */
    public static void apply(TotemDesign design, String name) throws IOException {
        Path dir = packDir();
        Path texture = dir.resolve(TOTEM_TEXTURE);
        // The texture and pack.mcmeta are both written before enableAndReload(), so the repository
        // rescan finds a complete pack.
        Files.createDirectories(texture.getParent());
        design.writePng(texture);

        Path mcmeta = dir.resolve("pack.mcmeta");
        Files.writeString(mcmeta, """
                {
                  "pack": {
                    "min_format": %d,
                    "max_format": %d,
                    "description": "Custom totem texture, painted with Totem Painter"
                  }
                }
                """.formatted(PACK_FORMAT, PACK_FORMAT), StandardCharsets.UTF_8);

        // The marker is written even if the pack then fails to surface in the repository.
        writeActiveMarker(name);
        enableAndReload();
    }

    private static void enableAndReload() {
        Minecraft client = Minecraft.getInstance();
        PackRepository repository = client.getResourcePackRepository();
        // Rescans folders so a newly created pack folder becomes available before its id is
        // resolved.
        repository.reload();

        String id = resolvePackId(repository);
        if (id == null) {
            // The folder was written but did not surface; logged rather than applying silently to nothing.
            AlnoMexClient.LOGGER.error("Totem Painter pack was written but did not show up in the pack repository");
            return;
        }

        // LinkedHashSet preserves insertion order: our pack must come AFTER (override) the others,
        // and removing-then-adding moves it to the top if it was already selected.
        Set<String> selected = new LinkedHashSet<>(repository.getSelectedIds());
        selected.remove(id);
        selected.add(id);
        repository.setSelected(selected);

        // Store the new selection in the options, save them, then reload to apply the pack set.
        client.options.updateResourcePacks(repository);
        client.options.save();
        client.reloadResourcePacks();
    }

    /** Removes our pack from the selection and restores vanilla totems. Safe when never applied. */
    public static void reset() throws IOException {
        // The marker is cleared first, even when the pack is missing or already deselected.
        writeActiveMarker(null);
        Minecraft client = Minecraft.getInstance();
        PackRepository repository = client.getResourcePackRepository();
        repository.reload();

        String id = resolvePackId(repository);
        if (id == null) {
            return;
        }
        Set<String> selected = new LinkedHashSet<>(repository.getSelectedIds());
        if (!selected.remove(id)) {
            return; // already off - no reload needed
        }
        repository.setSelected(selected);
        client.options.updateResourcePacks(repository);
        client.options.save();
        client.reloadResourcePacks();
    }

    /** True when our pack is currently selected (i.e. the custom totem is live). */
    public static boolean isApplied() {
        // No reload here, so this reflects the repository's last scan.
        PackRepository repository = Minecraft.getInstance().getResourcePackRepository();
        String id = resolvePackId(repository);
        return id != null && repository.getSelectedIds().contains(id);
    }

    private static String resolvePackId(PackRepository repository) {
        if (repository.isAvailable(PACK_ID)) {
            return PACK_ID;
        }
        // Fall back to any id ending in our folder name.
        for (String candidate : repository.getAvailableIds()) {
            if (candidate.endsWith(PACK_FOLDER)) {
                return candidate;
            }
        }
        return null;
    }
}
