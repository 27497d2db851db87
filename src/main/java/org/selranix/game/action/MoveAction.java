/*
 * Moves a game object one step per run toward the command's target position. isValid must be
 * called first: it computes the path with the object's pathfinding and stores it in the path
 * field, and run then reads that field. The path must start on the object, not be finished and
 * have an in-bounds next step.
 */
package org.selranix.game.action;

import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.World;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.logger.Logger;
import org.selranix.api.position.Path;
import org.selranix.api.team.Team;
import org.selranix.game.attribute.setter.PositionableSetter;

public abstract class MoveAction<GO extends GameObject> extends GameObjectAction<GO, MoveCommand>
{

    private static final Logger LOGGER = Logger.getLogger(MoveAction.class);

    protected Path path;

    public MoveAction(World world, Team team, MoveCommand command, Class<GO> gameObjectClass)
    {
        super(world, team, command, gameObjectClass);
    }

    public boolean isValid()
    {
        if (!super.isValid())
        {
            return false;
        }
        path = gameObject.pathfinding().getPathTo(command.position);
        if (!isPathValid(path))
        {
            return false;
        }
        // After isPathValid, index 0 is the current position, so a one-element path means the
        // object is already at the target.
        if (path.size() == 1)
        {
            LOGGER.info(command.getName() + "command: " + gameObject + " is already on the last position in the path");
            return false;
        }
        if (world.isOutOfBounds(path.get(1)))
        {
            LOGGER.info(command.getName() + "command: The The next position in the path is out of bounds. (" + path.get(1) + ")");
            return false;
        }
        return true;
    }

    public void run()
    {
        // Only one step, index 1, is taken per run; the command is then stored on the object.
        PositionableSetter.move(gameObject, path.get(1));
        setGameObjectCommand();
    }
}
