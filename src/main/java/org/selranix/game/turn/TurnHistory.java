package org.selranix.game.turn;

import java.util.ArrayList;
import java.util.List;

/**
 * The turns a game has played, in order.
 */
public class TurnHistory {

    private final List<Turn> turns = new ArrayList<>();

    public void record(Turn turn) {
        turns.add(turn);
    }
}
