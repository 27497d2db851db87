package org.selranix.api.gamestate;

import java.util.Collection;

import org.selranix.api.attribute.World;
import org.selranix.api.command.CompositeCommand;
import org.selranix.api.team.Team;

/**
 * A game state that collects the orders of a GameStateDrivenAI in its command.
 */
public class CommandGameState extends GameState {

    private CompositeCommand command = new CompositeCommand();

    public CommandGameState() {
    }

    public CommandGameState(World world, Collection<? extends Team> teams, Team myTeam) {
        super(world, teams, myTeam);
    }

    public CompositeCommand getCommand() {
        return command;
    }
}
