package org.selranix.game.score;

import java.util.Arrays;

/**
 * A team's score values; a game keeps them as [score, held].
 */
public class Score {

    private int[] values;

    public Score(int... values) {
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
