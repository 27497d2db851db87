package org.selranix.game.turn;

import java.util.LinkedHashMap;
import java.util.Map;

import org.selranix.api.command.Command;
import org.selranix.api.team.Team;

/**
 * One turn of a game and the command each team gave in it.
 */
public class Turn {

    private final int turnNumber;
    private final Map<Team, Command> commands = new LinkedHashMap<>();

    public Turn(int turnNumber) {
        this.turnNumber = turnNumber;
    }

    public int getTurnNumber() {
        return turnNumber;
    }

    /**
     * Synchronized, since the teams of a turn may run at once.
     */
    public synchronized void add(Team team, Command command) {
        commands.put(team, command);
    }
}
