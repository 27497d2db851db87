/*
 * Records a game as JSON replay data in zip archives, driven by listener callbacks. The
 * constructor opens the main archive at the given path and starts a single "turns.json" entry,
 * which stays open for the whole game. gameStarted, each turnComplete and gameFinished each append
 * one JSON line to that entry, labelled "0", the turn number and "gameover". When the
 * configuration enables per-turn saving, a second archive at "bin/save.turns" also gets each
 * record as its own entry. gameFinished closes both archives, so records written after it cannot
 * reach them.
 */
package org.selranix.game.replay;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.selranix.api.gamestate.GameState;
import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;
import org.selranix.game.GameConfiguration;
import org.selranix.game.stream.serializer.GsonSerializer;
import org.selranix.game.turn.Turn;
import org.selranix.listener.DefaultGameListener;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZippedReplayGameSerializer extends DefaultGameListener {

    private static Logger LOGGER = Logger.getLogger(ZippedReplayGameSerializer.class);
    private final GsonSerializer gsonSerializer;
    /**
     * Null unless per-turn saving is enabled, and every use checks for that.
     */
    private final ZipOutputStream outPerTurn;
    private final ZipOutputStream out;

    public ZippedReplayGameSerializer(String path) throws IOException {
        this.gsonSerializer = new GsonSerializer();
        this.out = createZipOutputStream(path);
        if (GameConfiguration.getInstance().getSavePerTurn()) {
            this.outPerTurn = createZipOutputStream("bin/save.turns");
        } else {
            this.outPerTurn = null;
        }

        // This entry is opened once here and closed only in gameFinished, so every record goes
        // into the same entry.
        out.putNextEntry(new ZipEntry("turns.json"));
    }

    private ZipOutputStream createZipOutputStream(String path) throws IOException {

        File file = new File(path);
        LOGGER.info("Saving output to " + file.getAbsolutePath());
        // A bare file name has no parent directory, so mkdirs is skipped for it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // FileOutputStream truncates an existing file, so a new game replaces the previous archive
        // at the same path.
        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        return new ZipOutputStream(bos);
    }

    /**
     * Writes one record to both archives. The per-turn archive gets a separate entry named
     * entryName plus ".json", for example "12.json" for turn 12. The main entry gets the same
     * bytes followed by a line separator. A null record is ignored, and IO errors are logged
     * rather than thrown.
     */
    protected void write(String entryName, JSONObject json) {

        if (json == null) {
            return;
        }
        try {
            // Encoded with the platform default charset; this one array feeds the checksum, the
            // size and both writes.
            byte[] jsonBytes = json.toString().getBytes();
            if (outPerTurn != null) {
                ZipEntry zipEntry = new ZipEntry(entryName + ".json");
                zipEntry.setMethod(ZipEntry.DEFLATED);
                // Checksum and size are computed from exactly the bytes written into this entry.
                CRC32 crc = new CRC32();
                crc.update(jsonBytes);
                zipEntry.setCrc(crc.getValue());
                zipEntry.setSize(jsonBytes.length);

                outPerTurn.putNextEntry(zipEntry);
                outPerTurn.write(jsonBytes);
                outPerTurn.flush();
            }

            out.write(jsonBytes);
            out.write(System.lineSeparator().getBytes());
            out.flush();
            // The per-turn entry is closed only after the main archive has received the same
            // record.
            if (outPerTurn != null) {
                outPerTurn.closeEntry();
            }

        } catch (IOException e) {
            LOGGER.error("Could not write to save file.", e);
        }
    }

    @Override
    public void turnComplete(Turn currentTurn, List<Team> teams, GameState gameState) {

        // A turn record pairs the serialized state with the per-team scores.
        JSONObject record = new JSONObject();
        record.put("gameState", gsonSerializer.serialize(gameState));
        record.put("scores", getScores(gameState));
        write(String.valueOf(currentTurn.getTurnNumber()), record);
    }

    @Override
    public void gameStarted(GameState gameState, int numberOfTurns) {

        JSONObject record = new JSONObject();
        record.put("gameState", gsonSerializer.serialize(gameState));
        // The start record carries the planned number of turns instead of scores.
        record.put("numberOfTurns", numberOfTurns);
        write("0", record);
    }

    /**
     * Builds one object holding the serialized team and its serialized score for each team, in the
     * order gameState.getTeams() returns them.
     */
    private JSONArray getScores(GameState gameState) {
        JSONArray scores = new JSONArray();
        for (Team team : gameState.getTeams()) {
            JSONObject teamData = new JSONObject();
            teamData.put("team", gsonSerializer.serialize(team));
            teamData.put("score", gsonSerializer.serialize(gameState.getScore(team)));
            scores.put(teamData);
        }
        return scores;
    }

    @Override
    public void gameFinished(GameState gameState) {

        try {
            JSONObject end = new JSONObject();
            end.put("scores", getScores(gameState));
            // The final record holds only the scores.
            write("gameover", end);

            if (outPerTurn != null) {
                outPerTurn.flush();
                outPerTurn.close();
            }
            // Closing the entry ends turns.json, and close then finishes the archive itself.
            out.closeEntry();
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Final scores are logged after the archives close, and also when closing failed.
        gameState.getTeams().forEach(team -> LOGGER.info(team + " : " + gameState.getScore(team)));
    }

}
