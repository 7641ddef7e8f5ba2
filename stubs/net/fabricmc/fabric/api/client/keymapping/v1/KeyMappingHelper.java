// Stand-in for Fabric API's KeyMappingHelper, written to run Totem Painter outside Minecraft.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

/** Adds a mod's key mappings to the game's controls. */
public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Registers the mapping and hands it back; the game delivers presses to every mapping it made. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Nothing is registered here; the KeyMapping constructor already did it.
        return keyMapping;
    }
}
