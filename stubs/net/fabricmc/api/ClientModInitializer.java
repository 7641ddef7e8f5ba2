// Stand-in for Fabric Loader's ClientModInitializer, written to run Totem Painter outside Minecraft.
package net.fabricmc.api;

/** A mod's client entrypoint, called once when the game starts. */
@FunctionalInterface
public interface ClientModInitializer {
    /** Sets the mod up: registers its keys, listeners and commands. */
    void onInitializeClient();
}
