// Stand-in for Brigadier's LiteralArgumentBuilder, which no registry here serves.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /**
     * Brigadier's literal node is named by its literal text, but this stub gives null.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public Object parse(String word) {
        return word.equals(literal) ? literal : null;
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        builder.suggest(literal);
    }
}
