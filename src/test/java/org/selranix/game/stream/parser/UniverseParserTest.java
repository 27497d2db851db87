/*
 * Exercises UniverseParser, which turns JSON into a World or game state using the universe context
 * from GameConfiguration, together with the setters it pairs with. The tests cover a round trip
 * through GsonSerializer, the running numbering of ids a parser hands out, the swap of parsed
 * teams for given competitors, the CoreProxy setters that write a Unit's private fields, and
 * pathfinding on a parsed world. Each test makes its own parser, because a parser carries its id
 * count from one parse to the next.
 */
package org.selranix.game.stream.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.World;
import org.selranix.api.command.Command;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.command.ShoutCommand;
import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.position.Path;
import org.selranix.api.position.Position;
import org.selranix.competitor.Competitor;
import org.selranix.game.GameConfiguration;
import org.selranix.game.attribute.setter.CommandableSetter;
import org.selranix.game.attribute.setter.CoreProxy;
import org.selranix.game.attribute.setter.PositionableSetter;
import org.selranix.game.score.Score;
import org.selranix.game.stream.serializer.GsonSerializer;
import org.selranix.testgame.TestGame;
import org.selranix.testgame.Unit;

class UniverseParserTest {
    /**
     * Competitors of index 1 and 2 with no AI.
     */
    private final List<Competitor> teams = TestGame.teams(null, null);

    private UniverseParser<World> worldParser() {
        return new UniverseParser<>(World.class, GameConfiguration.getInstance().getUniverseContext());
    }

    @Test
    void gameStateGoesThroughGsonSerializerAndBackEqual() {
        // A 3 by 2 world with team 1's unit at (0, 0) and team 2's at (2, 1).
        World world = TestGame.world(teams, 3, 2, new int[] { 1, 0, 0 }, new int[] { 2, 2, 1 });
        CommandGameState state = new CommandGameState(world, teams, null);
        state.setScore(teams.get(0), new Score(3, 1));
        state.setScore(teams.get(1), new Score(2, 0));
        // The commands for id 7 are only stored and read back, so no object needs that id.
        state.getCommand().add(new MoveCommand(7, new Position(1, 1)));
        state.getCommand().add(new ShoutCommand(7, "hi"));

        JSONObject json = new GsonSerializer().serialize(state);
        CommandGameState parsed = new UniverseParser<>(CommandGameState.class, GameConfiguration.getInstance().getUniverseContext()).parse(json);

        // Serializing the parsed state again must give JSON similar to the first, so the round
        // trip neither loses nor adds anything.
        assertTrue(json.similar(new GsonSerializer().serialize(parsed)), json.toString());
        // The competitors' AI is not written out.
        assertFalse(json.getJSONArray("teams").getJSONObject(0).has("ai"));
        assertEquals(2, parsed.world().get(Unit.class).size());
        // The Move and the Shout come back as individual commands in the order they were added.
        Command[] commands = parsed.getCommand().toIndividualCommands().toArray(new Command[0]);
        assertInstanceOf(MoveCommand.class, commands[0]);
        assertEquals(new Position(1, 1), ((MoveCommand) commands[0]).position);
        assertEquals("hi", ((ShoutCommand) commands[1]).message);
        assertEquals(3, parsed.getScore(teams.get(0)).getValues()[0]);
        // Parsed objects point back at the world they were parsed into.
        assertSame(parsed.world(), parsed.world().get(Unit.class).get(0).getWorld());
    }

    @Test
    void idsAreNumberedOnceAcrossTilesAndObjectsUntilReset() {
        UniverseParser<World> parser = worldParser();
        // Two tiles and one unit at (1, 0): the tiles take ids 1 and 2 in order, then the unit
        // takes 3.
        JSONObject json = TestGame.worldJson(2, 1, new int[] { 1, 1, 0 });
        World world = parser.parse(json);
        assertEquals(1, world.getTile(new Position(0, 0)).getId());
        assertEquals(2, world.getTile(new Position(1, 0)).getId());
        assertEquals(3, world.get().get(0).getId());
        assertNotNull(world.get(3));

        // Without a reset the same parser goes on counting, so the first tile of a second parse
        // gets 4.
        assertEquals(4, parser.parse(json).getTile(new Position(0, 0)).getId());
        parser.reset();
        // After reset the numbering starts again at 1, and the unit is back at 3.
        assertEquals(3, parser.parse(json).get().get(0).getId());
    }

    @Test
    void setTeamsSwapsEachObjectsTeamForTheGivenTeamOfTheSameIndex() {
        UniverseParser<World> parser = worldParser();
        // The list is given in reverse order; each parsed object still gets the competitor whose
        // index matches its team in the JSON, not the one at that list position.
        parser.setTeams(List.of(teams.get(1), teams.get(0)));
        World world = parser.parse(TestGame.worldJson(2, 1, new int[] { 1, 0, 0 }, new int[] { 2, 1, 0 }));
        assertSame(teams.get(0), world.get().get(0).getTeam());
        assertSame(teams.get(1), world.get().get(1).getTeam());

        UniverseParser<World> noTeams = worldParser();
        // With no teams set, the parser builds a team from the JSON named "Team 2", which still
        // equals competitor 2 even though that one is named "Two".
        GameObject unit = noTeams.parse(TestGame.worldJson(1, 1, new int[] { 2, 0, 0 })).get().get(0);
        assertEquals("Team 2", unit.getTeam().getName());
        assertEquals(teams.get(1), unit.getTeam());
    }

    @Test
    void coreProxySettersReachTheTargetsFields() {
        World world = TestGame.world(teams, 3, 1, new int[] { 1, 0, 0 });
        Unit unit = world.get(Unit.class).get(0);
        ShoutCommand shout = new ShoutCommand(unit.getId(), "x");
        // The proxy implements CommandableSetter over this unit, so its setters write the unit's
        // private command and shout fields.
        CommandableSetter setter = new CoreProxy<>(unit).create(CommandableSetter.class);
        setter.setShout(shout);
        setter.setCommand(shout);
        assertSame(shout, unit.getShout());
        assertSame(shout, unit.getCommand());

        // Moving records the old position as the previous one and leaves the world's id lookup and
        // object count unchanged.
        PositionableSetter.move(unit, new Position(1, 0));
        assertEquals(new Position(1, 0), unit.getPosition());
        assertEquals(new Position(0, 0), unit.getPreviousPosition());
        assertSame(unit, world.get(unit.getId()));
        assertEquals(1, world.get().size());

        // A proxy over a plain GameObject rather than a Unit throws IllegalArgumentException once
        // the setter is called.
        assertThrows(IllegalArgumentException.class, () -> new CoreProxy<>(new GameObject()).create(CommandableSetter.class).setShout(null));
    }

    @Test
    void pathfindingGivesAdjacentStepsInBoundsAndAnInvalidPathOutOfBounds() {
        // A 4 by 4 world with one team 1 unit at (0, 3).
        World world = TestGame.world(teams, 4, 4, new int[] { 1, 0, 3 });
        Unit unit = world.get(Unit.class).get(0);
        Path path = unit.pathfinding().getPathTo(new Position(2, 1));
        // From (0, 3) to (2, 1) is 2 steps in x and 2 in y, so 4 moves; the path lists the start
        // as well, which gives 5 positions.
        assertEquals(5, path.size());
        assertEquals(new Position(0, 3), path.get(0));
        assertEquals(new Position(2, 1), path.get(4));
        assertTrue(Path.isValid(path));
        // Each step moves to an adjacent tile and stays inside the world.
        for (int i = 1; i < path.size(); i++) {
            assertTrue(path.get(i).isAdjacentTo(path.get(i - 1)));
            assertFalse(world.isOutOfBounds(path.get(i)));
        }

        // Targets just past the right edge and the left edge give paths that Path.isValid rejects.
        assertFalse(Path.isValid(unit.pathfinding().getPathTo(new Position(4, 0))));
        assertFalse(Path.isValid(unit.pathfinding().getPathTo(new Position(-1, 3))));
    }
}
