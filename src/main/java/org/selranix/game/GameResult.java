/*
 * Holds a match result: each team's score, the UTC time the result was made and a random id. The
 * GameState constructor copies each team's score from the state; the no-argument one leaves the
 * score map empty for subclasses to fill.
 */
package org.selranix.game;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.selranix.api.gamestate.GameState;
import org.selranix.api.team.Team;
import org.selranix.game.score.Score;

public class GameResult {
    protected Map<Team,Score> teams = new HashMap<>();
    protected ZonedDateTime time;
    /**
     * A new random id is made per instance; subclasses may replace it.
     */
    protected UUID id = UUID.randomUUID();

    public GameResult(GameState gameState) {
        this();
        // Scores are read once here, so later changes to the game state do not show in this
        // result.
        gameState.getTeams().forEach(team -> teams.put(team, gameState.getScore(team)));
    }

    public GameResult() {
        this.time = ZonedDateTime.now(ZoneOffset.UTC);
    }

    public Collection<Team> getTeams() {
        return teams.keySet();
    }

    public UUID getId() {
        return id;
    }

    public ZonedDateTime getTime() {
        return time;
    }

    public Score getScore(Team team) {
        // Returns null for a team that has no entry in the map.
        return teams.get(team);
    }
}
