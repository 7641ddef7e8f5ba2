// Stand-in for the game's KeyMapping, written to run Totem Painter outside Minecraft.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

/** A named key binding that counts the presses of its key until they are consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int key;
    private int clickCount;

    /** A mapping of the given key; like the game, every mapping made is listened to. */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        // Name, type and category are ignored here; the game keeps its mappings by name.
        this.key = key;
        ALL.add(this);
    }

    /** Delivers one press of a key, pressed while no screen was open, to the mappings bound to it. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    /** Takes one counted press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Groups of the controls list. */
    public enum Category {
        MISC
    }
}
