// Stand-in for the game's Identifier, written to run Totem Painter outside Minecraft.
package net.minecraft.resources;

/** A resource's name: a namespace and a path within it. */
public record Identifier(String namespace, String path) {
    /** A path in the game's own {@code minecraft} namespace. */
    public static Identifier withDefaultNamespace(String path) {
        // Paths are unchecked here; the game rejects invalid characters.
        return new Identifier("minecraft", path);
    }
}
