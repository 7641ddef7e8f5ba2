/*
 * Gives the player two ways to open the pixel editor, a key mapping and the /alnomex client
 * command, and both go through open(). Presses of the key are read at the end of each client tick.
 * The command's open step is queued with schedule rather than run at once. The reset subcommand
 * calls TotemPackManager.reset and reports the outcome to the player in chat.
 */
package dev.alnomex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlnoMexClient implements ClientModInitializer {
    public static final String MOD_ID = "alnomex";
    public static final Logger LOGGER = LoggerFactory.getLogger("AlnoMex");

    /**
     * Assigned once in onInitializeClient, just before the tick listener that reads it is
     * registered, so the listener never sees null.
     */
    private static KeyMapping openEditor;

    @Override
    public void onInitializeClient() {
        // Editor key, G by default, listed under the miscellaneous category.
        openEditor = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.alnomex.open",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_G,
                KeyMapping.Category.MISC));

        // consumeClick returns true once per queued press, so several presses within one tick each
        // reach open().
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drain queued presses; open() does nothing while a screen is already shown.
            while (openEditor.consumeClick()) {
                open(client);
            }
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> dispatcher.register(
                ClientCommands.literal("alnomex")
                        .executes(context -> {
                            Minecraft client = Minecraft.getInstance();
                            // Queued for the next tick, once the chat screen has closed; execute would run
                            // at once on the client thread, while chat is still shown.
                            client.schedule(() -> open(client));
                            // Brigadier reads the returned int as the command result; 1 reports
                            // one success.
                            return 1;
                        })
                        .then(ClientCommands.literal("reset").executes(context -> {
                            // Any exception from reset is caught here, logged with its stack
                            // trace, and shown to the player as a short error line in chat.
                            try {
                                TotemPackManager.reset();
                                context.getSource().sendFeedback(Component.literal("Totem texture reset to vanilla."));
                            } catch (Exception e) {
                                LOGGER.error("Failed to reset totem texture", e);
                                context.getSource().sendError(Component.literal("Reset failed - see log."));
                            }
                            // Returns 1 whether or not reset threw; a failure is reported only
                            // through sendError.
                            return 1;
                        }))));

        LOGGER.info("Totem Painter ready - press G or run /alnomex");
    }

    /**
     * Runs on the client thread in both cases: from the tick listener, and from the task queued by
     * schedule.
     */
    private static void open(Minecraft client) {
        if (client.gui.screen() == null) {
            client.setScreenAndShow(new PixelEditorScreen());
        }
    }
}
