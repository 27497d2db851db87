/*
 * Parses a game state from JSON as one team sees it. Before the base parser runs, it stores that
 * team, serialized with Gson, under "myTeam".
 */
package org.selranix.parser;

import org.selranix.api.gamestate.GameState;
import org.selranix.api.team.Team;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.game.stream.parser.UniverseParserContext;
import org.selranix.game.stream.serializer.GsonSerializer;
import org.json.JSONObject;

public class TeamGameStateParser extends UniverseParser<GameState> {

    private Team team;

    public TeamGameStateParser(Team team, Class<? extends GameState> resultClass, UniverseParserContext context) {
        // The raw cast lets a class for a GameState subtype pass to the base constructor, which is
        // typed for GameState.
        super((Class) resultClass, context);
        this.team = team;
    }

    @Override
    public GameState parse(JSONObject json) {

        // The caller's JSON object is modified in place, and any existing "myTeam" value is
        // replaced.
        json.put("myTeam", new GsonSerializer().serialize(team));
        return super.parse(json);
    }

    public void registerCommandAdapter(UniverseParserContext context) {
    }

}
