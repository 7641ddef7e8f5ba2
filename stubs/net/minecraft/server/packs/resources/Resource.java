// Stand-in for the game's Resource, written to run Totem Painter outside Minecraft.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** One pack's copy of a resource. */
public class Resource {
    private final URL location;

    /** The resource at the given location, in a jar or on disk. */
    public Resource(URL location) {
        this.location = location;
    }

    /** Opens the resource's bytes. */
    public InputStream open() throws IOException {
        return location.openStream();
    }
}
