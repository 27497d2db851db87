package org.selranix.game.attribute.setter;

import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.World;
import org.selranix.api.attribute.WorldSetter;
import org.selranix.api.position.Position;

/**
 * Sets a Positionable's fields "position" and "previousPosition" through a CoreProxy.
 */
public interface PositionableSetter {

    void setPosition(Position position);

    void setPreviousPosition(Position position);

    /**
     * Moves the object onto the tile at the position, which must be in its world, and keeps where
     * it stood as its previous position.
     */
    static void move(GameObject gameObject, Position position) {
        World world = gameObject.getWorld();
        if (world != null) {
            WorldSetter.remove(world, gameObject);
        }
        PositionableSetter setter = new CoreProxy<>(gameObject).create(PositionableSetter.class);
        setter.setPreviousPosition(gameObject.getPosition());
        setter.setPosition(position);
        if (world != null) {
            WorldSetter.add(world, gameObject);
        }
    }
}
