/*
 * Answers each turn with a single command: a MoveCommand towards the goal while its soldier is
 * elsewhere, otherwise DO_NOTHING.
 */
package org.selranix.example.ai;

import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.command.Command;
import org.selranix.api.command.Commands;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.position.Position;
import org.selranix.example.ExampleGame;
import org.selranix.example.Soldier;

/**
 * Moves its soldier towards the goal and waits there.
 */
public class Seeker implements SingleCommandAI<Command, GameState> {

    @Override
    public Command takeTurn(GameState gameState) {
        Soldier soldier = ExampleGame.mySoldier(gameState);
        Position goal = ExampleGame.goal(gameState.world());
        // With no soldier there is nothing to order, and at the goal staying put keeps scoring.
        if (soldier == null || soldier.getPosition().equals(goal)) {
            return Commands.DO_NOTHING;
        }
        return new MoveCommand(soldier.getId(), goal);
    }
}
