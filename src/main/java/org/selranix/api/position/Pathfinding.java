package org.selranix.api.position;

/**
 * Finds the way from a game object's position to a target.
 */
@FunctionalInterface
public interface Pathfinding {

    /**
     * @return the path from the current position to the target, or an invalid path when there is
     *         none
     */
    Path getPathTo(Position target);
}
