package org.selranix.api.ai;

import org.selranix.api.command.Command;
import org.selranix.api.gamestate.GameState;

/**
 * An AI that answers each turn with one command, which may be a CompositeCommand.
 */
public interface SingleCommandAI<C extends Command, G extends GameState> extends AI {

    C takeTurn(G gameState);
}
