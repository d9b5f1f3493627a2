// Stand-in for Brigadier's CommandDispatcher, which no registry here serves: a tree of registered
// commands that parses a typed line word by word, checks each node's requirement and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a line typed without its leading slash, e.g. "home base". */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(root, input.split(" ", -1), 0, new CommandContext<>(source));
        return context.getCommand().run(context);
    }

    /** Tries each child that the source may use; the first whose branch parses the whole line wins. */
    private CommandContext<S> parse(ArgumentBuilder<S, ?> node, String[] words, int index, CommandContext<S> context) throws CommandSyntaxException {
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        if (index == words.length) {
            if (node.getCommand() == null) throw error;
            return context.withCommand(node.getCommand());
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(context.getSource())) continue;
            try {
                Object value = child.parse(words[index]);
                if (value != null) return parse(child, words, index + 1, context.withArgument(child.getName(), value));
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }

    /** Completions for the last, partial word of a line typed without its leading slash. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        suggest(root, words, 0, new CommandContext<>(source), builder);
        return builder.buildFuture();
    }

    private void suggest(ArgumentBuilder<S, ?> node, String[] words, int index, CommandContext<S> context, SuggestionsBuilder builder) {
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(context.getSource())) continue;
            try {
                if (index == words.length - 1) {
                    child.listSuggestions(context, builder);
                } else {
                    Object value = child.parse(words[index]);
                    if (value != null) suggest(child, words, index + 1, context.withArgument(child.getName(), value), builder);
                }
            } catch (CommandSyntaxException e) {
                // this branch offers nothing
            }
        }
    }
}
