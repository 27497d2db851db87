/*
 * Gathers commands in the order they are added; toIndividualCommands returns that list instead of
 * this command, so each inner command is handled on its own.
 */
package org.selranix.api.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Several commands sent as one.
 */
@GameCommand("composite")
public class CompositeCommand extends Command {

    private List<Command> commands = new ArrayList<>();

    public CompositeCommand() {
    }

    public void add(Command command) {
        commands.add(command);
    }

    @Override
    public Collection<Command> toIndividualCommands() {
        return commands;
    }
}
