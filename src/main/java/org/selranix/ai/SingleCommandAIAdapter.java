/*
 * Lets an AI that records its command on the game state be called like an AI that returns one.
 */
package org.selranix.ai;

import org.selranix.api.ai.GameStateDrivenAI;
import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.command.Command;
import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.gamestate.GameState;

public class SingleCommandAIAdapter implements SingleCommandAI<Command, GameState> {

	private GameStateDrivenAI<CommandGameState> gameStateDrivenAI;

	public SingleCommandAIAdapter(GameStateDrivenAI<CommandGameState> aiInstance) {
		this.gameStateDrivenAI = aiInstance;
	}

	@Override
	public Command takeTurn(GameState gameState) {
		// The state passed in must really be a CommandGameState, or this cast throws
		// ClassCastException.
		CommandGameState commandGameState = (CommandGameState)gameState; 
		gameStateDrivenAI.takeTurn(commandGameState);
		// The command is read back from the state after the AI's turn.
		return commandGameState.getCommand();
	}

}
