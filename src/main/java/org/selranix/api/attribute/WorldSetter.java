package org.selranix.api.attribute;

/**
 * Changes which tile holds a game object, so the api types keep no public setters.
 */
public final class WorldSetter {

    private WorldSetter() {
    }

    public static void remove(World world, GameObject gameObject) {
        world.getTiles(tile -> tile.gameObjects.remove(gameObject));
    }

    /**
     * Puts the object on the tile at its position, which must be in the world.
     */
    public static void add(World world, GameObject gameObject) {
        world.getTile(gameObject.getPosition()).gameObjects.add(gameObject);
    }
}
