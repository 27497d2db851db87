/*
 * Factory that turns a world, a team and an incoming command into the Action to perform.
 */
package org.selranix.game.converter.command;

import org.selranix.api.attribute.World;
import org.selranix.api.command.Command;
import org.selranix.api.team.Team;
import org.selranix.game.action.Action;

@FunctionalInterface
public interface ActionBuilder
{
    public Action apply(World world, Team team, Command command);
}
