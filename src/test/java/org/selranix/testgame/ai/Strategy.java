package org.selranix.testgame.ai;

import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.command.Command;
import org.selranix.api.gamestate.GameState;

/** An interface, which no repository lists. */
public interface Strategy extends SingleCommandAI<Command, GameState> {
}
