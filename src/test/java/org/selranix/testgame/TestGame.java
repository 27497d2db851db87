/*
 * Defines a small Game for the tests: worlds are built from JSON through UniverseParser,
 * MoveCommands become UnitMove actions, and after each turn every team's score is updated from
 * where its units stand. The static helpers make the worlds, the two standard competitors, and AIs
 * written as a function of the state and the team's own unit; the other test classes build on
 * them. A test makes a TestGame from a world and its competitors, sets the turn count and
 * listeners, then calls start.
 */
package org.selranix.testgame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selranix.api.ai.AI;
import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.attribute.World;
import org.selranix.api.command.Command;
import org.selranix.api.command.GameCommand;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.team.Team;
import org.selranix.competitor.Competitor;
import org.selranix.game.Game;
import org.selranix.game.GameConfiguration;
import org.selranix.game.action.Action;
import org.selranix.game.action.ActionPriority;
import org.selranix.game.action.MoveAction;
import org.selranix.game.converter.command.ActionRegistry;
import org.selranix.game.score.Score;
import org.selranix.game.stream.parser.UniverseParser;

/** A small game as a caller writes one: units move; a team scores each turn one of its units stands at x 0. */
public class TestGame extends Game {
    /**
     * Read through alternateTurns, so set it before start.
     */
    public boolean alternate;

    public TestGame(World world, List<Competitor> teams) {
        super(teams);
        setWorld(world);
    }

    public static class UnitMove extends MoveAction<Unit> {
        public UnitMove(World world, Team team, MoveCommand command) { super(world, team, command, Unit.class); }
        /**
         * Every move gets the same priority, 1.
         */
        public ActionPriority getPriority() { return () -> 1; }
    }

    /** A command that carries the action it becomes; with none, it has no action. */
    @GameCommand("probe")
    public static class Probe extends Command {
        /**
         * Transient, so serializers that honour the modifier leave the action out of the command's
         * JSON.
         */
        transient Action action;
        public Probe(Action action) { this.action = action; }
    }

    protected ActionRegistry createActionRegistry() {
        ActionRegistry registry = new ActionRegistry();
        registry.register(MoveCommand.class, (world, team, command) -> new UnitMove(world, team, (MoveCommand) command));
        // The probe's action is returned as it is, so a probe without one yields a null action.
        registry.register(Probe.class, (world, team, command) -> ((Probe) command).action);
        return registry;
    }

    protected boolean alternateTurns() { return alternate; }

    /**
     * The internal state has no own team; each team gets its own view from createTeamGameState.
     */
    protected GameState createInternalGameState() { return new CommandGameState(getWorld(), getTeams(), null); }

    protected GameState createTeamGameState(GameState gameState, Team team) {
        return new CommandGameState(gameState.world(), gameState.getTeams(), team);
    }

    protected void afterTurn() {
        for (Team team : getTeams()) {
            // Score values are [turns at x 0, current run at x 0]: a team at x 0 gains one on
            // both, and a team away from it keeps the first and resets the run to 0, so [1, 1]
            // becomes [1, 0].
            int[] old = gameState.getScore(team).getValues();
            // Any one of the team's units at x 0 is enough, and more units do not score more.
            boolean scores = getWorld().get(Unit.class).stream().anyMatch(u -> team.equals(u.getTeam()) && u.getPosition().getX() == 0);
            gameState.setScore(team, new Score(old[0] + (scores ? 1 : 0), scores ? old[1] + 1 : 0));
        }
    }

    /** A world of grass tiles; each unit is {team, x, y}. */
    public static JSONObject worldJson(int width, int height, int[]... units) {
        // Tiles are laid out as columns by x, each a list by y, so a tile is found as tiles[x][y].
        JSONArray columns = new JSONArray();
        for (int x = 0; x < width; x++) {
            JSONArray column = new JSONArray();
            for (int y = 0; y < height; y++) {
                column.put(new JSONObject().put("name", "grass").put("position", new JSONObject().put("x", x).put("y", y)).put("gameObjects", new JSONArray()));
            }
            columns.put(column);
        }
        for (int[] unit : units) {
            // Each unit {team, x, y} goes into the gameObjects of the tile at (x, y), with its
            // team given by index and named "Team " plus the index; an x or y outside the grid
            // makes getJSONArray or getJSONObject throw JSONException.
            columns.getJSONArray(unit[1]).getJSONObject(unit[2]).getJSONArray("gameObjects").put(new JSONObject().put("name", "unit")
                    .put("position", new JSONObject().put("x", unit[1]).put("y", unit[2])).put("team", new JSONObject().put("index", unit[0]).put("name", "Team " + unit[0])));
        }
        return new JSONObject().put("width", width).put("height", height).put("tiles", columns);
    }

    public static World world(List<? extends Team> teams, int width, int height, int[]... units) {
        // A fresh parser for each world, so ids start over every time: tiles first, then units.
        UniverseParser<World> parser = new UniverseParser<>(World.class, GameConfiguration.getInstance().getUniverseContext());
        // Parsed units take these competitors by index instead of a team built from the JSON.
        parser.setTeams(new ArrayList<Team>(teams));
        return parser.parse(worldJson(width, height, units));
    }

    /** Two competitors, indexes 1 and 2, played by the given AIs. */
    public static List<Competitor> teams(AI one, AI two) {
        // Arrays.asList gives a fixed-size list.
        return Arrays.asList(new Competitor(1, "One", one), new Competitor(2, "Two", two));
    }

    /** An AI that answers each turn through the given function of its state. */
    public static SingleCommandAI<Command, GameState> ai(BiFunction<GameState, Unit, Command> f) {
        // The unit passed to f is the first of the calling team's units, or null if the team has
        // none.
        return state -> f.apply(state, state.world().get(Unit.class).stream().filter(u -> state.getMyTeam().equals(u.getTeam())).findFirst().orElse(null));
    }
}
