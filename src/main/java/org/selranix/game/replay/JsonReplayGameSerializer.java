/*
 * Records a game as a replay file while it runs, as a GameListener. Each event writes one JSON
 * record per line. gameStarted writes the initial state with the turn count, a UTC timestamp and a
 * random id. Each turnComplete writes the state and the scores, and gameFinished writes a final
 * record with scores only. After that record the output is closed and copied into a zip next to it
 * as a single turns.json entry.
 */
package org.selranix.game.replay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.selranix.api.gamestate.GameState;
import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;
import org.selranix.game.stream.serializer.GsonSerializer;
import org.selranix.game.turn.Turn;
import org.selranix.listener.DefaultGameListener;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonReplayGameSerializer extends DefaultGameListener {

    private static Logger   LOGGER           = Logger.getLogger(JsonReplayGameSerializer.class);
    private final GsonSerializer gsonSerializer = new GsonSerializer();
    private final String    path;
    private final OutputStream out;

    public JsonReplayGameSerializer(String path) throws IOException {
        this.path = path;
        // The output file is opened, replacing any existing content, as soon as the serializer is
        // built.
        this.out = new FileOutputStream(path);
    }

    protected void write(JSONObject json) {

        // Null records are skipped, and write errors are logged rather than thrown; each record is
        // flushed right after it is written.
        if (json == null) {
            return;
        }
        try {
            byte[] jsonBytes = json.toString().getBytes();
            out.write(jsonBytes);
            out.write(System.lineSeparator().getBytes());
            out.flush();
        } catch (IOException e) {
            LOGGER.error("Could not write to save file.", e);
        }
    }

    @Override
    public void turnComplete(Turn currentTurn, List<Team> teams, GameState gameState) {
        JSONObject record = new JSONObject();
        record.put("gameState", gsonSerializer.serialize(gameState));
        record.put("scores", getScores(gameState));
        write(record);
    }

    @Override
    public void gameStarted(GameState gameState, int numberOfTurns) {
        JSONObject record = new JSONObject();
        record.put("gameState", gsonSerializer.serialize(gameState));
        record.put("numberOfTurns", numberOfTurns);
        record.put("timestamp", DateTimeFormatter.ISO_INSTANT.format(ZonedDateTime.now(ZoneOffset.UTC)));
        record.put("id", UUID.randomUUID().toString());
        write(record);
    }

    private JSONArray getScores(GameState gameState) {
        // Builds one object with team and score for each team, in the order getTeams returns them.
        JSONArray scores = new JSONArray();
        for (Team team : gameState.getTeams()) {
            JSONObject teamData = new JSONObject();
            teamData.put("team", gsonSerializer.serialize(team));
            teamData.put("score", gsonSerializer.serialize(gameState.getScore(team)));
            scores.put(teamData);
        }
        return scores;
    }

    /**
     * Finish any writing before exiting.
     *
     * @param gameState
     */
    @Override
    public void gameFinished(GameState gameState) {
        try {
            JSONObject end = new JSONObject();
            // This record has no gameState, which is what GameReplayer treats as the end of a
            // replay.
            end.put("scores", getScores(gameState));
            write(end);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        gameState.getTeams().forEach(team ->
            LOGGER.info(team + " : " + gameState.getScore(team)));
        // The zip holds the whole text file under the fixed entry name turns.json, which
        // ZippedReplayFileReader reads as a single-file replay.
        File fileToZip = new File(path);
        try (FileOutputStream fos = new FileOutputStream(path + ".zip"); ZipOutputStream zipOut = new ZipOutputStream(fos); FileInputStream fis = new FileInputStream(fileToZip)) {
            ZipEntry zipEntry = new ZipEntry("turns.json");
            zipOut.putNextEntry(zipEntry);
            byte[] bytes = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the file; a failure
            // while zipping is only logged.
            while ((length = fis.read(bytes)) >= 0) {
                zipOut.write(bytes, 0, length);
            }
        } catch (Exception e) {
            LOGGER.error("Could not zip the replay " + path, e);
        }
    }
}
