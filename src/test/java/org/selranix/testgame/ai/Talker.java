/*
 * Adds its commands to the state it is given rather than returning one: a move to x 3 in the
 * unit's row and a shout naming the unit's position.
 */
package org.selranix.testgame.ai;

import org.selranix.api.ai.GameStateDrivenAI;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.command.ShoutCommand;
import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.position.Position;
import org.selranix.testgame.Unit;

/** Walks its unit to x 3 of its row and says where it stands. */
public class Talker implements GameStateDrivenAI<CommandGameState> {
    public void takeTurn(CommandGameState state) {
        // get throws NoSuchElementException if the team has no unit.
        Unit unit = state.world().get(Unit.class).stream().filter(u -> state.getMyTeam().equals(u.getTeam())).findFirst().get();
        state.getCommand().add(new MoveCommand(unit.getId(), new Position(3, unit.getPosition().getY())));
        // The shout gives the position at the start of the turn, read before the move is carried
        // out.
        state.getCommand().add(new ShoutCommand(unit.getId(), "at " + unit.getPosition()));
    }
}
