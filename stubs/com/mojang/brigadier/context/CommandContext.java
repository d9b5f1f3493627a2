// Stand-in for Brigadier's CommandContext, which no registry here serves: the source, the parsed
// arguments by name, and the command that the line reached.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source) {
        this(source, Map.of(), null);
    }

    private CommandContext(S source, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        // A missing name gives null here; Brigadier throws IllegalArgumentException.
        return clazz.cast(arguments.get(name));
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContext<S> withArgument(String name, Object value) {
        Map<String, Object> copy = new HashMap<>(arguments);
        if (name != null) copy.put(name, value);
        return new CommandContext<>(source, copy, command);
    }

    public CommandContext<S> withCommand(Command<S> command) {
        return new CommandContext<>(source, arguments, command);
    }
}
