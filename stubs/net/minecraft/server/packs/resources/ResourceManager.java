// Stand-in for the game's ResourceManager, written to run Totem Painter outside Minecraft.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Serves resources from the selected packs: {@code vanilla} from the classpath, folder packs from disk. */
public class ResourceManager {
    private final Path packDir;
    private final List<String> packs;

    /** A manager over the given packs, lowest priority first. */
    public ResourceManager(Path gameDir, List<String> packs) {
        this.packDir = gameDir.resolve("resourcepacks");
        this.packs = packs;
    }

    /** Every selected pack's copy of {@code assets/<namespace>/<path>}, lowest priority first. */
    public List<Resource> getResourceStack(Identifier id) {
        String path = "assets/" + id.namespace() + "/" + id.path();
        List<Resource> stack = new ArrayList<>();
        for (String pack : packs) {
            URL location = null;
            if (pack.equals("vanilla")) {
                location = ResourceManager.class.getClassLoader().getResource(path);
            } else if (pack.startsWith("file/")) {
                Path file = packDir.resolve(pack.substring("file/".length())).resolve(path);
                try {
                    location = Files.isRegularFile(file) ? file.toUri().toURL() : null;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            if (location != null) {
                stack.add(new Resource(location));
            }
        }
        return stack;
    }
}
