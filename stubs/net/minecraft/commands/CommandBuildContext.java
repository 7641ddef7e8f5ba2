// Stand-in for the game's CommandBuildContext, written to run Totem Painter outside Minecraft.
package net.minecraft.commands;

/** What commands may look up while they are built; the mod's commands need nothing from it. */
public class CommandBuildContext {
}
