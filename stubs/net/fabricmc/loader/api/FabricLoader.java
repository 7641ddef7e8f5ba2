// Stand-in for Fabric Loader's FabricLoader, written to run Totem Painter outside Minecraft.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The running loader: where the game's folder and its config folder are. */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;

    /** The loader for a game run in the given folder; the launcher makes one at start. */
    public FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
        instance = this;
    }

    public static FabricLoader getInstance() {
        // Null until a FabricLoader has been constructed.
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** The game folder's {@code config/}. */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
