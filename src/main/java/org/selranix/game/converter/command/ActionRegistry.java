package org.selranix.game.converter.command;

import org.selranix.api.attribute.World;
import org.selranix.api.command.Command;
import org.selranix.api.command.GameCommand;
import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;
import org.selranix.game.action.Action;
import org.selranix.game.registry.DefaultObjectRegistry;

public class ActionRegistry extends DefaultObjectRegistry<ActionBuilder> {

    private static Logger LOGGER = Logger.getLogger(ActionRegistry.class);

    /**
     * The key is the GameCommand value on the class or its nearest annotated superclass, or else
     * the class's simple name, lowercased.
     */
    public void register(Class<? extends Command> commandClass, ActionBuilder actionBuilder) {
        // loop through parents
        Class<?> clazz = commandClass;
        GameCommand commandInfo;
        do {
            commandInfo = clazz.getAnnotation(GameCommand.class);
        } while (commandInfo == null && (clazz = clazz.getSuperclass()) != null);

        String name;
        if (commandInfo == null) {
            // With no annotation anywhere in the hierarchy, the command class's own name is used.
            name = commandClass.getSimpleName();
        }
        else { // get the command name from the annotation
            name = commandInfo.value();
        }
        super.register(name.toLowerCase(), actionBuilder);
    }



    public Action create(World world, Team team, Command command) {
        // Null and "donothing" commands map to DO_NOTHING without a lookup.
        if (command == null || "donothing".equals(command.getName())) {
            return Action.DO_NOTHING;
        }
        ActionBuilder actionBuilder = get(command.getName());

        // Unknown commands are logged and become DO_NOTHING, so the turn still proceeds.
        if (actionBuilder == null) {
            LOGGER.error("Could not find action builder for " + command.getName());
            return Action.DO_NOTHING;
        }

        return actionBuilder.apply(world, team, command);
    }

}
