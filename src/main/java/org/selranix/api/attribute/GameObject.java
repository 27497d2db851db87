package org.selranix.api.attribute;

import org.selranix.api.position.Path;
import org.selranix.api.position.Pathfinding;
import org.selranix.api.position.Position;
import org.selranix.api.team.Team;

/**
 * Anything that stands on a tile of a world. The parser picks the class by the "name" its JSON
 * carries and links the object to its world.
 */
public class GameObject implements Positionable, Identifiable, Named {

    private int id;
    private String name;
    private Position position;
    private Position previousPosition;
    private Team team;
    /**
     * Transient, so serializing an object leaves out its world.
     */
    private transient World world;

    public GameObject() {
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

    @Override
    public Position getPreviousPosition() {
        return previousPosition;
    }

    public Team getTeam() {
        return team;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Walks along x, then along y, one adjacent position a step. A target outside the world, or an
     * object with no world, gives an empty path, which is invalid.
     */
    public Pathfinding pathfinding() {
        return target -> {
            Path path = new Path();
            if (world == null || position == null || world.isOutOfBounds(target)) {
                return path;
            }
            int x = position.getX();
            int y = position.getY();
            path.add(position);
            while (x != target.getX()) {
                x += Integer.signum(target.getX() - x);
                path.add(new Position(x, y));
            }
            while (y != target.getY()) {
                y += Integer.signum(target.getY() - y);
                path.add(new Position(x, y));
            }
            return path;
        };
    }

    @Override
    public String toString() {
        return name + " #" + id + " at " + position;
    }
}
