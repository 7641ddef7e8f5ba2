// Stand-in for Fabric API's FabricClientCommandSource, written to run Totem Painter outside Minecraft.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

/** Who runs a client command: the player, who reads the answers in chat. */
public interface FabricClientCommandSource {
    /** Shows a message in chat. */
    void sendFeedback(Component message);

    /** Shows an error in chat. */
    void sendError(Component message);
}
