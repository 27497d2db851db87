/*
 * Builds a game result from a zipped replay file. The constructor finds the turns.json entry,
 * takes the team list, timestamp and id from the first turn record, and folds every turn record,
 * the first included, into a running tournament summary. getResponse returns that summary together
 * with the id, time, name and team scores as one JSON object. Teams read from the replay all get a
 * score of 0.
 */
package org.selranix.game;

import java.io.File;
import java.io.FileInputStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.selranix.api.team.Team;
import org.selranix.game.replay.JsonReplayFileReader;
import org.selranix.game.score.Score;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayFileGameResult extends GameResult {
    private static final String INDEX = "index";
    private static final String TEAMS = "teams";
    private static final String TIMESTAMP = "timestamp";
    private static final String ID = "id";
    private static final String GAME_STATE = "gameState";
    private File file;
    /**
     * Running tournament summary with the last scores, held counts and accumulated points; it
     * stays empty if no turn record has scores.
     */
    private JSONObject jsonResults = new JSONObject();

    /**
     * Moves the stream to the turns.json entry; if the entry is missing only a message is printed
     * and reading goes ahead anyway. A file that can't be opened or read throws.
     */
    public ReplayFileGameResult(File file) {
        this.file = file;
        // Kept outside the try so the stream, positioned at turns.json, can be handed to the
        // replay reader below.
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(file));
            ZipEntry entry = zis.getNextEntry();
            boolean foundEntry = false;
            // Steps through zip entries in order until turns.json is reached, leaving the stream
            // at the start of that entry.
            while(entry != null){
                if("turns.json".equals(entry.getName())){
                    foundEntry = true;
                    break;
                }
                entry = zis.getNextEntry();
            }
            if(!foundEntry) {
                System.err.println("Could not find turns.json");
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not read the replay " + file, e);
        }
        // Closing the reader with try-with-resources also ends use of the zip stream once every
        // turn is read.
        try(JsonReplayFileReader reader = new JsonReplayFileReader(zis)) {
            // Only the first turn record carries the game header read here; later records only
            // feed the summary.
            if (reader.hasMoreTurns()) {
                JSONObject json = reader.read();
                if (json.has(GAME_STATE)) {
                    JSONObject gameStateJson = json.getJSONObject(GAME_STATE);
                    if (gameStateJson.has(TEAMS)) {
                        JSONArray teamsJson = gameStateJson.getJSONArray(TEAMS);
                        for (int i = 0; i < teamsJson.length(); i++) {
                            JSONObject teamJson = teamsJson.getJSONObject(i);
                            // Each team is rebuilt from its index and name in the first record.
                            int index = teamJson.getInt(INDEX);
                            String teamName = teamJson.getString("name");
                            Team team = new Team(index, teamName);
                            teams.put(team, new Score(0));
                        }
                    }
                }
                if (json.has(TIMESTAMP)) {
                    // The timestamp must be in ISO instant form; it is read in UTC and replaces
                    // the creation time set by GameResult.
                    time = ZonedDateTime.parse(json.getString(TIMESTAMP), DateTimeFormatter.ISO_INSTANT.withZone(ZoneOffset.UTC));
                }
                if (json.has(ID)) {
                    id = UUID.fromString(json.getString(ID));
                }

                // The first record also counts toward the summary, setting the baseline scores.
                updateJSONMatchResults(jsonResults, json);
            }
            // Each remaining record is read in file order, since points depend on the scores of
            // the record before.
            while (reader.hasMoreTurns()) {
                updateJSONMatchResults(jsonResults, reader.read());
            }
        }
    }
    /**
     * match is the running summary and turnRecord is one turn record. Team indexes 1 and 2 map to
     * slots 0 and 1, and any other index throws. values[0] is the score and values[1] the held count.
     * Points add every rise in a team's score since the last record, plus 2 whenever the teams go
     * from tied to untied or back. Example: [3,3] then [5,3] adds 2 + 2 = 4.
     */
    private void updateJSONMatchResults(JSONObject match, JSONObject turnRecord) {
        // Points carry over from the summary; they start at 0 before the first record with scores.
        int points = match.has("points") ? match.getInt("points") : 0;

        if(!turnRecord.has("scores")) {
            return;
        }

        // A team missing from the record keeps 0 for both values this turn.
        int[] turnScores = {0,0};
        int[] turnHeld = {0,0};
        JSONArray scores = turnRecord.getJSONArray("scores");
        for (int index = 0; index < scores.length(); ++index) {
            JSONObject item = scores.getJSONObject(index);
            JSONObject score = item.getJSONObject("score");
            int team = item.getJSONObject("team").getInt("index") - 1;
            turnScores[team] = score.getJSONArray("values").getInt(0);
            turnHeld[team] = score.getJSONArray("values").getInt(1);
        }

        // The first record with scores adds no points because there is nothing to compare against;
        // for example a first record of [3,3] only stores [3,3] as the baseline.
        if(match.has("scores")) {
            JSONArray matchScores = match.getJSONArray("scores");
            for (int i = 0; i < 2; ++i) {
                if (turnScores[i] > matchScores.getInt(i)) {
                    points += turnScores[i] - matchScores.getInt(i);
                }
            }
            if (matchScores.getInt(0) != matchScores.getInt(1) && turnScores[0] == turnScores[1]) {
                points += 2;  // draw
            } else if (matchScores.getInt(0) == matchScores.getInt(1) && turnScores[0] != turnScores[1]) {
                points += 2;
            }
        }

        // This record's scores become the baseline for the next record, and held counts are
        // overwritten rather than added.
        match.put("scores", new JSONArray(turnScores));
        match.put("held", new JSONArray(turnHeld));
        match.put("points", points);
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        // Drops the text from the last dot on, so "match.zip" gives "match"; a file name with no
        // dot makes substring throw.
        return file.getName().substring(0, file.getName().lastIndexOf('.'));
    }

    public JSONObject getResponse() {
        JSONObject resultJson = new JSONObject();
        resultJson.put("id", getId().toString());
        // The time is written with its zone, for example ending in Z for UTC.
        resultJson.put(TIMESTAMP, DateTimeFormatter.ISO_ZONED_DATE_TIME.format(getTime()));
        resultJson.put("name", getName());
        JSONArray teams = new JSONArray();
        for(Team team : getTeams()) {
            JSONObject teamJson = new JSONObject();
            teamJson.put("name", team.getName());
            // The Score object is handed to the JSON library as is, so how it appears in the
            // output depends on how that library serialises it.
            teamJson.put("score", this.getScore(team));
            teams.put(teamJson);
        }
        resultJson.put("teams", teams);
        // The summary built while reading the replay is returned under "tournament".
        resultJson.put("tournament", this.jsonResults);
        return resultJson;
    }

    @Override
    public String toString() {
        // Prints the replay name and each team name in single quotes, inside brackets.
        StringBuilder builder = new StringBuilder().append(getName()).append(" [ ");
        getTeams().forEach(team -> builder.append('\'').append(team.getName()).append("' "));
        return builder.append("]").toString();
    }
}
