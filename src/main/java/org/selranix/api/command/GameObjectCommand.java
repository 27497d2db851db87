package org.selranix.api.command;

import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.World;

/**
 * A command aimed at one game object, known by its id.
 */
public abstract class GameObjectCommand extends Command {

    private int gameObjectId;

    protected GameObjectCommand(int gameObjectId) {
        this.gameObjectId = gameObjectId;
    }

    public int getGameObjectId() {
        return gameObjectId;
    }

    /**
     * @return the object with the id when it is of the given type, otherwise null
     */
    public <GO extends GameObject> GO getGameObject(World world, Class<GO> gameObjectClass, int id) {
        GameObject gameObject = world.get(id);
        return gameObjectClass.isInstance(gameObject) ? gameObjectClass.cast(gameObject) : null;
    }
}
