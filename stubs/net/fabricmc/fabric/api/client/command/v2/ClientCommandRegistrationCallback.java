// Stand-in for Fabric API's ClientCommandRegistrationCallback, written to run Totem Painter outside Minecraft.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;

/** Fired once the game has a command dispatcher, for mods to add their client commands. */
@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    /** The event the game fires with its dispatcher. */
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess) ->
            listeners.forEach(listener -> listener.register(dispatcher, registryAccess)));

    /** Registers commands with the dispatcher. */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext registryAccess);
}
