package org.selranix.api.command;

import java.util.Collection;
import java.util.Collections;

/**
 * An order of a team. Its name is the lowercased GameCommand value of its class or nearest
 * annotated superclass, or else its class's lowercased simple name, as ActionRegistry registers
 * it; it is kept in a field so that the JSON of a command carries it.
 */
public class Command {

    private String name = nameOf(getClass());

    public String getName() {
        return name;
    }

    /**
     * A single command gives itself.
     */
    public Collection<Command> toIndividualCommands() {
        return Collections.singletonList(this);
    }

    private static String nameOf(Class<?> commandClass) {
        for (Class<?> clazz = commandClass; clazz != null; clazz = clazz.getSuperclass()) {
            GameCommand gameCommand = clazz.getAnnotation(GameCommand.class);
            if (gameCommand != null) {
                return gameCommand.value().toLowerCase();
            }
        }
        return commandClass.getSimpleName().toLowerCase();
    }

    @Override
    public String toString() {
        return name;
    }
}
