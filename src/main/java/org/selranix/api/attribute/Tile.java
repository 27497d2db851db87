/*
 * Holds a square's id, name and position plus the objects on it; World reads that list and
 * WorldSetter adds to it and removes from it.
 */
package org.selranix.api.attribute;

import java.util.ArrayList;
import java.util.List;

import org.selranix.api.position.Position;

/**
 * One square of a world, holding the game objects that stand on it.
 */
public class Tile implements Positionable, Identifiable, Named {

    private int id;
    private String name;
    private Position position;
    /**
     * Package-private so that World and WorldSetter can reach it without a public setter.
     */
    List<GameObject> gameObjects = new ArrayList<>();

    public Tile() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    /**
     * Tiles never move.
     */
    @Override
    public Position getPreviousPosition() {
        return position;
    }

    @Override
    public String toString() {
        return name + " #" + id + " at " + position;
    }
}
