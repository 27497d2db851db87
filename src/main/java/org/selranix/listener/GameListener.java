/*
 * Callback contract for game events: the game starting with its number of turns, each turn
 * starting and completing, an invalid command from a team, and the game finishing.
 */
package org.selranix.listener;

import java.util.List;

import org.selranix.api.gamestate.GameState;
import org.selranix.api.team.Team;
import org.selranix.game.action.Action;
import org.selranix.game.turn.Turn;

public interface GameListener {

    public void turnStarted(GameState gameState);

    public void turnComplete(Turn currentTurn, List<Team> teams, GameState gameState);

    public void gameStarted(GameState gameState, int numberOfTurns);

    public void gameFinished(GameState gameState);

    public void invalidCommand(Turn currentTurn, Team team, Action invalidCommand);

    /**
     * Every method does nothing and the instance holds no state, so this one constant can be
     * shared wherever a listener is required but no reaction is wanted.
     */
    public static final GameListener NONE = new GameListener() {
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
    };
}
