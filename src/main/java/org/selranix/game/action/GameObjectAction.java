/*
 * Base for actions that act on one game object named by a command. The constructor looks the
 * object up in the world by the command's id. isValid then checks that the object exists and
 * belongs to the acting team, and subclasses add their own checks before run. isPathValid lets
 * movement subclasses accept a path that starts on or next to the object, and setGameObjectCommand
 * records the command on commandable objects after a run.
 */
package org.selranix.game.action;

import org.selranix.api.attribute.Commandable;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.World;
import org.selranix.api.command.GameObjectCommand;
import org.selranix.api.logger.Logger;
import org.selranix.api.position.Path;
import org.selranix.api.team.Team;
import org.selranix.game.assertion.Assertion;
import org.selranix.game.attribute.setter.CommandableSetter;
import org.selranix.game.attribute.setter.CoreProxy;

public abstract class GameObjectAction<GO extends GameObject, T extends GameObjectCommand> implements Action
{

    protected static final Logger LOGGER = Logger.getLogger(GameObjectAction.class);

    protected World world;
    protected Team team;
    protected T command;
    protected GO gameObject;
    protected Action alternateAction;

    public GameObjectAction(World world, Team team, T command, Class<GO> gameObjectClass)
    {
        this.world = Assertion.assertNotNull("world", world);
        this.team = Assertion.assertNotNull("team", team);
        this.command = Assertion.assertNotNull("command", command);
        // This lookup can give null when no object of that class has the id; the constructor
        // accepts that, and isValid reports it.
        gameObject = command.getGameObject(world, gameObjectClass, command.getGameObjectId());
        alternateAction = null;
    }

    public T getCommand()
    {
        return command;
    }

    public boolean isValid()
    {
        if (gameObject == null)
        {
            LOGGER.info(command.getName() + "command: Could not find GameObject with id " + command.getGameObjectId());
            return false;
        }
        if (!team.equals(gameObject.getTeam()))
        {
            LOGGER.info(command.getName() + "command: " + gameObject + " is not on correct team. Expected (" + team + "). Actual (" + gameObject.getTeam() + ").");
            return false;
        }
        return true;
    }

    public Action getAlternateAction()
    {
        return alternateAction;
    }

    public void setGameObjectCommand()
    {
        // Only commandable objects store the command; other objects are left unchanged.
        if (gameObject instanceof Commandable)
        {
            new CoreProxy<>(gameObject).create(CommandableSetter.class).setCommand(command);
        }
    }

    protected boolean isPathValid(Path path)
    {
        if (!Path.isValid(path))
        {
            LOGGER.info(command.getName() + "command: The given path is not valid");
            return false;
        }
        // A path may start on the object's own position or on an adjacent one; any other start
        // fails.
        if (!path.get(0).equals(gameObject.getPosition()))
        {
            if (!path.get(0).isAdjacentTo(gameObject.getPosition()) )
            {
                LOGGER.info(command.getName() + "command: The given path does not start with " + gameObject + "'s position. Expected (" + gameObject.getPosition() + "). Actual (" + path.get(0) + ").");
                return false;
            }
            else // add the current position
            {
                // This changes the caller's path so that index 0 is the current position and index
                // 1 is the first step. For example, the path [B, C] for an object on A becomes [A,
                // B, C].
                path.add(0, gameObject.getPosition());
            }
        }
        return true;
    }

}
