package org.selranix.api.ai;

import org.selranix.api.gamestate.CommandGameState;

/**
 * An AI that adds its orders to the command of the state it is given.
 */
public interface GameStateDrivenAI<G extends CommandGameState> extends AI {

    void takeTurn(G gameState);
}
