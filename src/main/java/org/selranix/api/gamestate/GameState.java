package org.selranix.api.gamestate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selranix.api.attribute.World;
import org.selranix.api.team.Team;
import org.selranix.game.score.Score;

/**
 * What a game holds and what an AI sees: the world, the teams and their scores. A state made for
 * one team, or parsed for it, names that team as myTeam.
 */
public class GameState {

    private World world;
    private List<Team> teams = new ArrayList<>();
    /**
     * Keyed by team index.
     */
    private Map<Integer, Score> scores = new HashMap<>();
    private Team myTeam;

    public GameState() {
    }

    public GameState(World world, Collection<? extends Team> teams, Team myTeam) {
        this.world = world;
        this.teams.addAll(teams);
        this.myTeam = myTeam;
    }

    public World world() {
        return world;
    }

    public List<Team> getTeams() {
        return teams;
    }

    /**
     * A team with no score yet has [0, 0].
     */
    public Score getScore(Team team) {
        return scores.getOrDefault(team.getIndex(), new Score(0, 0));
    }

    public void setScore(Team team, Score score) {
        scores.put(team.getIndex(), score);
    }

    public Team getMyTeam() {
        return myTeam;
    }
}
