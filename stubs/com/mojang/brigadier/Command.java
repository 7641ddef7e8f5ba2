// Stand-in for Brigadier's Command, written to run Totem Painter outside Minecraft.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** What a command does when it runs; the result is 1 for success. */
@FunctionalInterface
public interface Command<S> {
    /** Runs the command for the context's source. */
    int run(CommandContext<S> context);
}
