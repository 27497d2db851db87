/*
 * Gives access to the TurnHistory recorded by an implementation.
 */
package org.selranix.turn;

import org.selranix.game.turn.TurnHistory;

public interface TurnRecorder {

    TurnHistory getTurnHistory();

}
