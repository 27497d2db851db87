/*
 * Each turn it finds its team's soldier and the goal, adds a move to the goal unless the soldier
 * is already there, and always adds a shout, both into the state's composite command.
 */
package org.selranix.example.ai;

import org.selranix.api.ai.GameStateDrivenAI;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.command.ShoutCommand;
import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.position.Position;
import org.selranix.api.team.TeamInfo;
import org.selranix.example.ExampleGame;
import org.selranix.example.Soldier;

/**
 * Moves its soldier towards the goal and shouts on the way.
 */
@TeamInfo(name = "Herald")
public class Herald implements GameStateDrivenAI<CommandGameState> {

    @Override
    public void takeTurn(CommandGameState gameState) {
        Soldier soldier = ExampleGame.mySoldier(gameState);
        Position goal = ExampleGame.goal(gameState.world());
        if (soldier != null) {
            // At the goal no move is added, so the soldier stays and the team's streak keeps
            // growing.
            if (!soldier.getPosition().equals(goal)) {
                gameState.getCommand().add(new MoveCommand(soldier.getId(), goal));
            }
            gameState.getCommand().add(new ShoutCommand(soldier.getId(), "Make way, I am coming through!"));
        }
    }
}
