/*
 * Supplies the example rules to the Game engine: MoveCommands become SoldierMove actions, both
 * kinds of state are CommandGameStates, and afterTurn rescores every team. In a score, values[0]
 * counts all turns spent on a goal and values[1] the current streak. The static helpers are shared
 * with the example AIs.
 */
package org.selranix.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.selranix.api.attribute.Tile;
import org.selranix.api.attribute.World;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.position.Position;
import org.selranix.api.team.Team;
import org.selranix.competitor.Competitor;
import org.selranix.game.Game;
import org.selranix.game.converter.command.ActionRegistry;
import org.selranix.game.score.Score;

/**
 * A team scores a point each turn one of its soldiers stands on the goal tile, and holds the goal
 * for as many turns in a row as it has stood there.
 */
public class ExampleGame extends Game {

    public ExampleGame(World world, Competitor... competitors) {
        super(Arrays.asList(competitors));
        setWorld(world);
    }

    @Override
    protected ActionRegistry createActionRegistry() {
        ActionRegistry registry = new ActionRegistry();
        registry.register(MoveCommand.class, (world, team, command) -> new SoldierMove(world, team, (MoveCommand) command));
        return registry;
    }

    @Override
    protected GameState createInternalGameState() {
        // No team is given, so the internal state's myTeam is null.
        return new CommandGameState(getWorld(), getTeams(), null);
    }

    @Override
    protected GameState createTeamGameState(GameState gameState, Team team) {
        // Each team's view uses the same world as the given state but names that team as myTeam.
        return new CommandGameState(gameState.world(), gameState.getTeams(), team);
    }

    @Override
    protected void afterTurn() {
        for (Team team : getTeams()) {
            // One soldier on a goal is enough, and several on it still add only one point.
            boolean onGoal = getWorld().get(Soldier.class).stream()
                    .anyMatch(soldier -> team.equals(soldier.getTeam()) && isGoal(getWorld().getTile(soldier.getPosition())));
            int[] values = gameState.getScore(team).getValues();
            // Example: a team at [4, 2] that stays on the goal gets [5, 3]; if it has left, it
            // gets [4, 0].
            gameState.setScore(team, onGoal ? new Score(values[0] + 1, values[1] + 1) : new Score(values[0], 0));
        }
    }

    public static boolean isGoal(Tile tile) {
        // The null check covers positions outside the world, where getTile returns null.
        return tile != null && "goal".equals(tile.getName());
    }

    public static Position goal(World world) {
        List<Position> goals = new ArrayList<>();
        world.getTiles(tile -> {
            if (isGoal(tile)) {
                goals.add(tile.getPosition());
            }
        });
        // Throws when the world has no goal tile; with several goals, the first in x-then-y order
        // wins.
        return goals.get(0);
    }

    public static Soldier mySoldier(GameState gameState) {
        // Null when the team has no soldier, which both AIs check; with several soldiers, the
        // first found is used.
        return gameState.world().get(Soldier.class).stream()
                .filter(soldier -> gameState.getMyTeam().equals(soldier.getTeam())).findFirst().orElse(null);
    }
}
