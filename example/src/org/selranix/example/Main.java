/*
 * Turns the AI class names given into competitors, loads the arena from the worlds folder using
 * the parser context from GameConfiguration, and runs an ExampleGame with the replay serializer
 * listening. The serializer is created before any team is spawned, and the world is given its
 * teams before it is loaded.
 */
package org.selranix.example;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.selranix.ai.AISource;
import org.selranix.ai.ClasspathAISourceRepository;
import org.selranix.api.attribute.World;
import org.selranix.api.team.Team;
import org.selranix.competitor.Competitor;
import org.selranix.game.Game;
import org.selranix.game.GameConfiguration;
import org.selranix.game.GameResult;
import org.selranix.game.replay.JsonReplayGameSerializer;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.world.WorldFolderSourceRepository;
import org.selranix.world.WorldRepository;
import org.selranix.world.WorldSource;

/**
 * Plays a match on worlds/arena.json between the AIs named on the command line and prints the
 * scores; the replay goes to target/replay.json. With --hosted each AI runs in its own process.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        List<String> names = new ArrayList<>(Arrays.asList(args));
        // List.remove(Object) takes out the first --hosted and reports whether it was there, so
        // the flag may stand anywhere among the names.
        boolean hosted = names.remove("--hosted");
        File replay = new File("target/replay.json");
        // created before the teams are spawned, since a hosted AI follows this file
        JsonReplayGameSerializer serializer = new JsonReplayGameSerializer(replay.getAbsolutePath());

        List<Competitor> competitors = new ArrayList<>();
        try {
            for (AISource source : new ClasspathAISourceRepository().loadAIs(names.toArray(new String[0]))) {
                // Team indexes start at 1, so a source with index 0 plays as team 1.
                source.setTeamIndex(source.getIndex() + 1);
                competitors.add(hosted ? source.spawnTeam(replay.getAbsolutePath()) : source.getTeam());
            }
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }

        WorldRepository worlds = new WorldFolderSourceRepository(WorldRepository.EMPTY, new File("worlds"),
                new UniverseParser<>(World.class, GameConfiguration.getInstance().getUniverseContext()));
        WorldSource arena = worlds.lookup("arena");
        // A List<Competitor> is not a List<Team> in Java, so the competitors are copied into one.
        arena.setTeams(new ArrayList<Team>(competitors));

        Game game = new ExampleGameFactory().create(arena.load(), competitors.toArray(new Competitor[0]));
        // Attached before start so the serializer sees the whole game.
        game.addGameListener(serializer);
        game.start();

        GameResult result = new GameResult(game.getState());
        for (Team team : game.getTeams()) {
            System.out.println(team.getName() + " (team " + team.getIndex() + "): score " + result.getScore(team));
        }
    }
}
