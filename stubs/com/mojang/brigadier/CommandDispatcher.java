// Stand-in for Brigadier's CommandDispatcher, written to run Totem Painter outside Minecraft.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

/** The registered command trees, and the parsing of a typed command into one of them. */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    /** Adds a command tree under its first word. */
    public void register(LiteralArgumentBuilder<S> command) {
        // A second tree with the same first word replaces the first here; Brigadier merges them.
        roots.put(command.getLiteral(), command);
    }

    /**
     * Walks the words of the input down the literals and runs the command of the last one;
     * throws IllegalArgumentException for an unknown word or a node with no command.
     */
    public int execute(String input, S source) {
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        for (int i = 1; node != null && i < words.length; i++) {
            node = node.getChild(words[i]);
        }
        if (node == null || node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
