/*
 * Plays a three-turn TestGame with serializers attached, then reads the recording back through
 * GameReplayer, ZippedReplayFileReader and ReplayFileGameResult and checks each reading against
 * the live game. recordMatch is the shared setup: it runs the game to its end and leaves
 * match.json and its zips in the temporary folder. The streaming test instead drives
 * JsonReplayGameSerializer by hand and appends a turn while a replayer thread is already reading.
 * The last test builds a zip by hand to cover a replay without turns and a file that does not
 * exist.
 */
package org.selranix.game.replay;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.api.command.Commands;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.position.Position;
import org.selranix.api.team.Team;
import org.selranix.competitor.Competitor;
import org.selranix.game.GameResult;
import org.selranix.game.ReplayFileGameResult;
import org.selranix.game.turn.Turn;
import org.selranix.listener.DefaultGameListener;
import org.selranix.testgame.TestGame;
import org.selranix.testgame.Unit;

class ReplayTest {
    /**
     * JUnit creates a fresh temporary directory for each test, so the recordings of one test never
     * meet another's.
     */
    @TempDir
    File dir;

    /** Logs what a replay hands on: its turns, the teams and scores, and the units where they stand. */
    static class Recorder extends DefaultGameListener {
        /**
         * Events in the order the listener methods were called; the tests compare this list whole
         * or in slices.
         */
        final List<String> events = new ArrayList<>();

        public void gameStarted(GameState state, int numberOfTurns) {
            events.add("started " + numberOfTurns);
        }

        public void turnComplete(Turn turn, List<Team> teams, GameState state) {
            events.add("turn " + turn.getTurnNumber());
        }

        public void gameFinished(GameState state) {
            for (Team team : state.getTeams()) {
                events.add(team.getName() + " " + state.getScore(team));
            }
            // Units are logged after all team scores, by team index and then position, for example
            // "2 at (0, 1)".
            state.world().get(Unit.class).forEach(unit -> events.add(unit.getTeam().getIndex() + " at " + unit.getPosition()));
        }
    }

    /**
     * Team 1's unit stands on x 0 and steps off in turn 2; team 2's steps onto x 0 in turn 1. The
     * scores are [1, 1], [1, 2], [1, 3] and the end [1, 3].
     */
    private TestGame recordMatch(String path) throws Exception {
        // Counts calls to team 1's AI; the second call answers with a move to (1, 0) and every
        // other call with DO_NOTHING.
        AtomicInteger turn = new AtomicInteger();
        List<Competitor> teams = TestGame.teams(
                TestGame.ai((state, unit) -> turn.incrementAndGet() == 2 ? new MoveCommand(unit.getId(), new Position(1, 0)) : Commands.DO_NOTHING),
                TestGame.ai((state, unit) -> new MoveCommand(unit.getId(), new Position(0, 1))));
        // A 2 by 2 world with team 1's unit at (0, 0) and team 2's at (1, 1); scored by
        // TestGame.afterTurn, team 2 reaches (0, 1) and goes [1, 1], [2, 2], [3, 3], while team 1
        // gets [1, 1] and then, having left x 0, [1, 0] twice.
        TestGame game = new TestGame(TestGame.world(teams, 2, 2, new int[] { 1, 0, 0 }, new int[] { 2, 1, 1 }), teams);
        game.setNumberOfTurns(3);
        // Besides the serializer the game creates for the path, a ZippedReplayGameSerializer
        // writes the same match to path.turns.zip.
        game.addGameListener(game.createGameSerializer(path));
        game.addGameListener(new ZippedReplayGameSerializer(path + ".turns.zip"));
        game.start();
        return game;
    }

    @Test
    void aRecordedMatchReplaysIntoAListenerAsItWasPlayed() throws Exception {
        File replay = new File(dir, "match.json");
        TestGame game = recordMatch(replay.getPath());
        Recorder live = new Recorder();
        // Feeding the finished live state straight to a Recorder gives the expected end events
        // without the live game ever calling it.
        live.gameFinished(game.getState());

        Recorder replayed = new Recorder();
        // run() on this thread replays the whole file before it returns.
        new GameReplayer(replayed, replay).run();

        // The replay first reports the start with the turn count, then each of the three turns in
        // order.
        assertEquals(List.of("started 3", "turn 1", "turn 2", "turn 3"), replayed.events.subList(0, 4));
        // Everything after the turns must match the live end state exactly: scores, then units
        // where they stand.
        assertEquals(live.events, replayed.events.subList(4, replayed.events.size()));
        assertEquals(List.of("One [1, 0]", "Two [3, 3]", "2 at (0, 1)", "1 at (1, 0)"), live.events);
        GameResult result = new GameResult(game.getState());
        // A new Team with index 2 and name Two finds the score stored for the competitor, so the
        // lookup does not need the same instance.
        assertEquals(3, result.getScore(new Team(2, "Two")).getValues()[0]);
    }

    @Test
    @Timeout(30)
    void eachSerializersZipReadsBackRecordByRecordAndEndsWithAnEmptyObject() throws Exception {
        File replay = new File(dir, "match.json");
        recordMatch(replay.getPath());
        List<String> lines = Files.readAllLines(replay.toPath());
        // Five records for a three-turn match, one line per record in the plain JSON file.
        assertEquals(5, lines.size());
        // Every zip must hold the records of match.json in the same order; bin/save.turns is
        // resolved against the working directory, not the temporary folder.
        for (File zip : new File[] { new File(replay + ".zip"), new File(replay + ".turns.zip"), new File("bin/save.turns") }) {
            ZippedReplayFileReader reader = new ZippedReplayFileReader(zip, false);
            for (int i = 0; i < lines.size(); i++) {
                JSONObject expected = new JSONObject(lines.get(i));
                if (!zip.getName().equals("match.json.zip")) { // only the JSON serializer stamps its start
                    expected.remove("timestamp");
                    expected.remove("id");
                }
                assertTrue(expected.similar(reader.read()), zip + " record " + i);
            }
            // Once the records run out, read returns an empty object rather than failing.
            assertTrue(reader.read().isEmpty(), zip + " end");
            reader.close();
        }
    }

    @Test
    void aReplayFilesResultGivesTeamsTimestampIdAndTournamentPoints() throws Exception {
        File replay = new File(dir, "match.json");
        recordMatch(replay.getPath());
        JSONObject start = new JSONObject(Files.readAllLines(replay.toPath()).get(0));

        JSONObject response = new ReplayFileGameResult(new File(replay + ".zip")).getResponse();

        assertEquals(start.getString("id"), response.getString("id"));
        // The start record's timestamp parses as an Instant and the response's as a zoned
        // date-time; comparing the two instants lets the text differ as long as the moment is the
        // same.
        assertEquals(Instant.parse(start.getString("timestamp")), ZonedDateTime.parse(response.getString("timestamp")).toInstant());
        // The name is the zip's file name with .zip dropped, just as "other.zip" gives "other" in
        // the last test.
        assertEquals("match.json", response.getString("name"));
        assertEquals(2, response.getJSONArray("teams").length());
        // [1,1] stored; [1,2] rises 1 and leaves the tie, 1 + 2; [1,3] rises 1; the end adds nothing
        assertEquals(4, response.getJSONObject("tournament").getInt("points"));
        assertEquals("[1,3]", response.getJSONObject("tournament").getJSONArray("scores").toString());
    }

    @Test
    void aStreamingReplaySeesATurnAppendedAfterItStarted() throws Exception {
        File replay = new File(dir, "live.json");
        List<Competitor> teams = TestGame.teams(null, null);
        // A 1 by 1 world with one team 1 unit at (0, 0); no game runs, so both scores stay [0, 0].
        GameState state = new GameState(TestGame.world(teams, 1, 1, new int[] { 1, 0, 0 }), teams, null);
        JsonReplayGameSerializer serializer = new JsonReplayGameSerializer(replay.getPath());
        serializer.gameStarted(state, 2);
        // The start and turn 1 are written before the replayer exists.
        serializer.turnComplete(new Turn(1), state.getTeams(), state);

        Recorder recorder = new Recorder();
        GameReplayer replayer = new GameReplayer(recorder, replay);
        // In stream mode the replayer keeps waiting at the end of the file instead of stopping
        // there, which is how it picks up turn 2.
        replayer.setStream(true);
        Thread thread = new Thread(replayer);
        thread.start();
        // The pause lets the replayer read to the end of what is written so far before turn 2 is
        // appended.
        Thread.sleep(300);
        serializer.turnComplete(new Turn(2), state.getTeams(), state);
        serializer.gameFinished(state);
        // The thread ends only after reading the finish record; join gives up after ten seconds,
        // and the next assertion catches a thread still waiting.
        thread.join(10000);

        assertFalse(thread.isAlive());
        assertEquals(List.of("started 2", "turn 1", "turn 2", "One [0, 0]", "Two [0, 0]", "1 at (0, 0)"), recorder.events);
    }

    @Test
    void aZipWithoutTurnsJsonGivesAResultWithNoTeamsAndAMissingFileThrowsWhy() throws Exception {
        File zip = new File(dir, "other.zip");
        // A zip whose only entry is other.json, so the result finds no turns.json to read teams
        // from.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("other.json"));
            out.write("{}".getBytes());
        }
        ReplayFileGameResult result = new ReplayFileGameResult(zip);
        assertTrue(result.getTeams().isEmpty());
        assertEquals("other", result.getResponse().getString("name"));
        // A zip that does not exist fails in the constructor with a RuntimeException wrapping the
        // FileNotFoundException.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new ReplayFileGameResult(new File(dir, "missing.zip")));
        assertTrue(e.getCause() instanceof FileNotFoundException);
    }
}
