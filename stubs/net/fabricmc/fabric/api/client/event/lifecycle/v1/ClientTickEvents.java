// Stand-in for Fabric API's ClientTickEvents, written to run Totem Painter outside Minecraft.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Events fired on each client tick. */
public final class ClientTickEvents {
    /** Fired at the end of every client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client ->
            listeners.forEach(listener -> listener.onEndTick(client)));

    private ClientTickEvents() {
    }

    /** A listener for the end of a tick. */
    @FunctionalInterface
    public interface EndTick {
        /** Called with the game once its tick is done. */
        void onEndTick(Minecraft client);
    }
}
