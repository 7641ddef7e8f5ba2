package dev.alnomex.client;

/**
 * The editor's swatches, drawn as a four-column grid beside the canvas: index = row * 4 + column.
 * All opaque ARGB.
 */
public final class Palette {
    /** Eight rows of four: greys, primary and secondary hues, then the totem's golds, greens and browns. */
    public static final int[] COLORS = {
            0xFF000000, 0xFF404040, 0xFF808080, 0xFFC0C0C0,
            0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
            0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFFFF8000,
            0xFF8000FF, 0xFFFF80C0, 0xFF800000, 0xFF000080,
            0xFFFFCC44, 0xFFFFE680, 0xFFE0A020, 0xFFB07818,
            0xFF0F4D24, 0xFF1E7A3C, 0xFF3FAE5A, 0xFF7BD88F,
            0xFF3B2412, 0xFF5C3A1E, 0xFF8B5A2B, 0xFFB98050,
            0xFFFFF2B0, 0xFF7A5C12, 0xFF2E8B57, 0xFFD0B090,
    };

    /**
     * This class only holds COLORS. Index 16 is 0xFFFFCC44, the gold a freshly opened editor
     * paints with.
     */
    private Palette() {
    }
}
