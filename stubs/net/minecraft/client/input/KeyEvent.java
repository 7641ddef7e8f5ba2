// Stand-in for the game's KeyEvent, written to run Totem Painter outside Minecraft.
package net.minecraft.client.input;

/** A key press: GLFW's key code and modifier bits. */
public record KeyEvent(int key, int modifiers) {
}
