/*
 * An AI whose every turn sleeps two seconds and then does nothing.
 */
package org.selranix.testgame.ai;

import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.command.Command;
import org.selranix.api.command.Commands;
import org.selranix.api.gamestate.GameState;

/** Takes longer than a hosted AI may. */
public class Sleeper implements SingleCommandAI<Command, GameState> {
    public Command takeTurn(GameState state) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still answers DO_NOTHING, so an interrupted turn
            // ends early rather than failing.
            Thread.currentThread().interrupt();
        }
        return Commands.DO_NOTHING;
    }
}
