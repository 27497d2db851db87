package org.selranix.game.stream.parser;

import java.util.HashMap;
import java.util.Map;

import org.selranix.api.command.AIExceptionCommand;
import org.selranix.api.command.Commands;
import org.selranix.api.command.CompositeCommand;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.command.ShoutCommand;

/**
 * The classes of tiles, game objects and commands, by the name their JSON carries. The api's own
 * commands are always there.
 */
public class UniverseParserContext {

    private final Map<String, Class<?>> types = new HashMap<>();

    public UniverseParserContext() {
        register("move", MoveCommand.class);
        register("shout", ShoutCommand.class);
        register("composite", CompositeCommand.class);
        register("aiexception", AIExceptionCommand.class);
        register("donothing", Commands.DoNothingCommand.class);
    }

    public void register(String name, Class<?> type) {
        types.put(name, type);
    }

    /**
     * @return the class registered under the name, or null
     */
    public Class<?> getType(String name) {
        return types.get(name);
    }
}
