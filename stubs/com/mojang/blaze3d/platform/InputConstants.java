// Stand-in for the game's InputConstants, written to run Totem Painter outside Minecraft.
package com.mojang.blaze3d.platform;

/** Input codes the mod binds; key codes are GLFW's. */
public final class InputConstants {
    /** GLFW's code for the G key. */
    public static final int KEY_G = 71;

    private InputConstants() {
    }

    /** Kinds of input a key mapping can be bound to. */
    public enum Type {
        KEYSYM
    }
}
