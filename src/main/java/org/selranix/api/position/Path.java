package org.selranix.api.position;

import java.util.ArrayList;

/**
 * The positions to walk, in order.
 */
public class Path extends ArrayList<Position> {

    /**
     * A path is valid when it holds at least one position and each step is adjacent to the one
     * before it.
     */
    public static boolean isValid(Path path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        for (int i = 1; i < path.size(); i++) {
            if (!path.get(i).isAdjacentTo(path.get(i - 1))) {
                return false;
            }
        }
        return true;
    }
}
