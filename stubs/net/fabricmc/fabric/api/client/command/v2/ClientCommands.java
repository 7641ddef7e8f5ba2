// Stand-in for Fabric API's ClientCommands, written to run Totem Painter outside Minecraft.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** Builders for client-side commands. */
public final class ClientCommands {
    private ClientCommands() {
    }

    /** A literal command word run by the player. */
    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }
}
