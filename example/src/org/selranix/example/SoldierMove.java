/*
 * Turns a MoveCommand into an engine MoveAction over Soldier objects, with a fixed priority.
 */
package org.selranix.example;

import org.selranix.api.attribute.World;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.team.Team;
import org.selranix.game.action.ActionPriority;
import org.selranix.game.action.MoveAction;

public class SoldierMove extends MoveAction<Soldier> {

    /**
     * One shared priority that gives 10 for every soldier move.
     */
    private static final ActionPriority MOVE = () -> 10;

    public SoldierMove(World world, Team team, MoveCommand command) {
        super(world, team, command, Soldier.class);
    }

    @Override
    public ActionPriority getPriority() {
        return MOVE;
    }
}
