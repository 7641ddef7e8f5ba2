// Stand-in for the game's MouseButtonEvent, written to run Totem Painter outside Minecraft.
package net.minecraft.client.input;

/** A mouse button at GUI coordinates; button 0 is the left one, 1 the right one. */
public record MouseButtonEvent(double x, double y, int button) {
}
