/*
 * Answers each turn with a single move of the team's first unit to x 3 of its current row; the
 * TeamInfo annotation names the team Walkers.
 */
package org.selranix.testgame.ai;

import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.command.Command;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.position.Position;
import org.selranix.api.team.TeamInfo;
import org.selranix.testgame.Unit;

/** Walks its unit to x 3 of its row. */
@TeamInfo(name = "Walkers")
public class Walker implements SingleCommandAI<Command, GameState> {
    public Command takeTurn(GameState state) {
        // Fails with NoSuchElementException when the team has no unit.
        Unit unit = state.world().get(Unit.class).stream().filter(u -> state.getMyTeam().equals(u.getTeam())).findFirst().get();
        return new MoveCommand(unit.getId(), new Position(3, unit.getPosition().getY()));
    }
}
