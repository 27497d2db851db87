/*
 * Integration tests for AIs hosted in child processes. spawn loads AIs from the class path, sets
 * each team index to the source index plus one and starts its process pointed at the replay that
 * the match's JsonReplayGameSerializer writes; play runs a TestGame on a 4x2 world with that
 * serializer as listener. The tests cover moves over turns, a slow AI timing out, commands written
 * ahead, a child that fails to start and AIHost's exit codes.
 */
package org.selranix.ai;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.command.AIExceptionCommand;
import org.selranix.api.command.Command;
import org.selranix.api.command.CompositeCommand;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.position.Position;
import org.selranix.competitor.Competitor;
import org.selranix.competitor.HostedCompetitor;
import org.selranix.game.replay.JsonReplayGameSerializer;
import org.selranix.game.turn.Turn;
import org.selranix.testgame.TestGame;
import org.selranix.testgame.Unit;

/** Runs with the packaged jar on the class path, which a hosted AI's child process inherits. */
@Timeout(90)
class HostedAIIT {
    @TempDir
    File dir;

    private JsonReplayGameSerializer serializer;

    /** Spawns each named AI in its own process, following the replay that the match will write. */
    private List<Competitor> spawn(String... names) throws Exception {
        // The same absolute path goes to the serializer and to every child, so the replay the
        // match writes is the one the children follow.
        String replay = new File(dir, "match.json").getAbsolutePath();
        serializer = new JsonReplayGameSerializer(replay);
        List<Competitor> teams = new ArrayList<>();
        for (AISource source : new ClasspathAISourceRepository().loadAIs(names)) {
            // Team indices start at 1 to match the first entry of each unit row given to
            // TestGame.world.
            source.setTeamIndex(source.getIndex() + 1);
            teams.add(source.spawnTeam(replay));
        }
        return teams;
    }

    private TestGame play(int turns, List<Competitor> teams) {
        TestGame game = new TestGame(TestGame.world(teams, 4, 2, new int[] { 1, 0, 0 }, new int[] { 2, 0, 1 }), teams);
        game.setNumberOfTurns(turns);
        game.addGameListener(serializer);
        game.start();
        return game;
    }

    @Test
    void hostedAIsMoveTheirUnitsAsTheyCommandAndEndWithTheMatch() throws Exception {
        TestGame game = play(3, spawn("Walkers", "org.selranix.testgame.ai.Talker"));
        List<Unit> units = game.getWorld().get(Unit.class);
        assertEquals(new Position(3, 0), units.get(0).getPosition());
        assertEquals(new Position(3, 1), units.get(1).getPosition());
        // The shout gives the position the unit held when the AI last ran, one step behind where
        // that turn's move left it.
        assertEquals("at (2, 1)", units.get(1).getShout().message);
        String[] files = dir.list();
        Arrays.sort(files);
        // After the match the folder holds only the replay and a zip of it.
        assertArrayEquals(new String[] { "match.json", "match.json.zip" }, files);
    }

    @Test
    void anAIThatSleepsPast500MsGivesATimeoutAndTheMatchGoesOn() throws Exception {
        List<Competitor> teams = spawn("Sleeper", "Walkers");
        // Wraps the hosted AI so every answer it gives is recorded while the game plays it under
        // the same name and index.
        HostedJavaAI hosted = (HostedJavaAI) teams.get(0).getAI();
        List<Command> answers = new ArrayList<>();
        SingleCommandAI<Command, GameState> watched = state -> {
            Command command = hosted.takeTurn(state);
            answers.add(command);
            return command;
        };
        TestGame game;
        try {
            game = play(2, List.of(new Competitor(1, "Sleeper", watched), teams.get(1)));
        } finally {
            hosted.close();
        }
        assertEquals(2, answers.size());
        for (Command answer : answers) {
            assertEquals("Timeout", ((AIExceptionCommand) answer).message);
        }
        // Walkers, team 2, still takes two steps from (0, 1) while the Sleeper times out.
        assertEquals(new Position(2, 1), game.getWorld().get(Unit.class).get(1).getPosition());
    }

    @Test
    @Timeout(30)
    void commandsTheChildWroteAheadAreEachReadOnTheirOwnTurn() throws Exception {
        List<Competitor> teams = spawn("Walkers");
        HostedJavaAI hosted = (HostedJavaAI) teams.get(0).getAI();
        GameState state = new GameState(TestGame.world(teams, 4, 1, new int[] { 1, 0, 0 }), teams, null);
        // Writing the start and turn 1 into the replay lets the child play ahead and write
        // commands with no match running.
        serializer.gameStarted(state, 2);
        serializer.turnComplete(new Turn(1), state.getTeams(), state);
        File commands = hosted.getCommandFile();
        // Waits until the command file has two lines, so both answers below exist before takeTurn;
        // the 30-second timeout ends the loop if they never come.
        while (!commands.exists() || Files.readAllLines(commands.toPath()).size() < 2) {
            Thread.sleep(50);
        }
        try {
            // Each takeTurn reads its own line, so two calls give the two commands in order.
            assertEquals(new Position(3, 0), ((MoveCommand) hosted.takeTurn(state)).position);
            assertEquals(new Position(3, 0), ((MoveCommand) hosted.takeTurn(state)).position);
        } finally {
            hosted.close();
        }
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // the wait it tests ignores interrupts
    void aChildThatExitsWithoutACommandFileGivesAnEmptyCommandAndCloses() throws Exception {
        HostedCompetitor team = (HostedCompetitor) spawn("Walkers").get(0);
        // A second HostedJavaAI for the same team with a class that does not exist, so its child
        // writes no command file.
        HostedJavaAI broken = new HostedJavaAI(team, "no.such.AI");
        broken.setReplayFilePath(new File(dir, "match.json").getAbsolutePath());
        try {
            broken.spawn();
            // The turn comes back as a composite holding no commands.
            assertTrue(((CompositeCommand) broken.takeTurn(null)).toIndividualCommands().isEmpty());
            broken.close();
        } finally {
            ((HostedJavaAI) team.getAI()).close();
        }
    }

    @Test
    void aiHostExits1WithTooFewArgumentsAnd2ForAnUnknownClass() throws Exception {
        assertEquals(1, aiHost());
        // With all five arguments the unknown class gives exit code 2 rather than the 1 for too
        // few arguments.
        assertEquals(2, aiHost("no.such.AI", "replay.json", "commands", "1", "Team"));
    }

    private static int aiHost(String... args) throws Exception {
        // The child gets this JVM's class path, so AIHost and the test AIs are on it.
        List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"), AIHost.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        // waitFor with a limit returns false if the process still runs after 60 seconds, failing
        // the test instead of hanging.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }
}
