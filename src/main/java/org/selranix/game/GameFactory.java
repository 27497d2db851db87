/*
 * Builds a game for given competitors, with an empty world unless one is supplied.
 */
package org.selranix.game;

import org.selranix.api.attribute.World;
import org.selranix.competitor.Competitor;

public interface GameFactory {
    default public Game create(Competitor... competitors) {
        return create(World.EMPTY, competitors);
    }
    public Game create(World world, Competitor... competitors);
}
