/*
 * Lets the engine build an ExampleGame for a world and its competitors through the GameFactory
 * interface.
 */
package org.selranix.example;

import org.selranix.api.attribute.World;
import org.selranix.competitor.Competitor;
import org.selranix.game.Game;
import org.selranix.game.GameFactory;

public class ExampleGameFactory implements GameFactory {

    @Override
    public Game create(World world, Competitor... competitors) {
        return new ExampleGame(world, competitors);
    }
}
