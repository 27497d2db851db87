/*
 * Implements every GameListener callback as a no-op. Subclasses extend it and override only the
 * events they need, as the replay and Tiled serializers here do.
 */
package org.selranix.listener;

import java.util.List;

import org.selranix.api.gamestate.GameState;
import org.selranix.api.team.Team;
import org.selranix.game.action.Action;
import org.selranix.game.turn.Turn;

public class DefaultGameListener implements GameListener {

    @Override
    public void turnStarted(GameState gameState) {

    }

    @Override
    public void turnComplete(Turn currentTurn, List<Team> teams, GameState gameState) {

    }

    @Override
    public void gameStarted(GameState gameState, int numberOfTurns) {

    }

    @Override
    public void gameFinished(GameState gameState) {

    }

    @Override
    public void invalidCommand(Turn currentTurn, Team team, Action invalidCommand) {

    }

}
