// Stand-in for Brigadier's CommandContext, written to run Totem Painter outside Minecraft.
package com.mojang.brigadier.context;

/** The command being run and who runs it. */
public class CommandContext<S> {
    private final S source;

    /** A context for the given source. */
    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
