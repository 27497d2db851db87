/*
 * Puts a command's shout message on a game object, using the default priority and the inherited
 * checks for existence and team.
 */
package org.selranix.game.action;

import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.World;
import org.selranix.api.command.ShoutCommand;
import org.selranix.api.team.Team;
import org.selranix.game.attribute.setter.CommandableSetter;
import org.selranix.game.attribute.setter.CoreProxy;

public class ShoutAction extends GameObjectAction<GameObject, ShoutCommand>
{

    public ShoutAction(World world, Team team, ShoutCommand command)
    {
        super(world, team, command, GameObject.class);
    }

    @Override
    public ActionPriority getPriority()
    {
        return ActionPriority.DEFAULT;
    }

    @Override
    public void run()
    {
        // Messages longer than 20 characters are cut to 17 characters plus "...", so a
        // 25-character message becomes exactly 20. A null message is passed on unchanged.
        if (command.message != null && command.message.length() > 20)
        {
            command.message = command.message.substring(0, 17) + "...";
        }
        new CoreProxy<>(gameObject).create(CommandableSetter.class).setShout(command);
    }
}
