// Stand-in for Brigadier's LiteralArgumentBuilder, written to run Totem Painter outside Minecraft.
package com.mojang.brigadier.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

/** One literal word of a command tree, with the command it runs and the words that may follow. */
public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    /** A node for the given word. */
    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /** Sets what runs when the input ends at this word. */
    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /** Adds a word that may follow this one. */
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // A later child with the same word replaces the earlier one; Brigadier merges the two.
        children.put(child.literal, child);
        return this;
    }

    public String getLiteral() {
        return literal;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The node for the word that follows, or null. */
    public LiteralArgumentBuilder<S> getChild(String word) {
        return children.get(word);
    }
}
