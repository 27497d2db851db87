/*
 * Replays a recorded game to a GameListener by reading turn records one at a time and parsing each
 * record's gameState. The first record fires gameStarted with its numberOfTurns, each later record
 * fires turnComplete, and every parsed record is followed by turnStarted. A record without
 * gameState ends the replay with gameFinished. This matches the final scores-only record that
 * JsonReplayGameSerializer writes.
 */
package org.selranix.game.replay;

import java.io.File;

import org.selranix.api.gamestate.GameState;
import org.selranix.game.GameConfiguration;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.game.stream.parser.UniverseParserContext;
import org.selranix.game.turn.Turn;
import org.selranix.listener.GameListener;
import org.json.JSONObject;

public class GameReplayer implements Runnable {

    private GameListener gameListener;
    private File replayFile;
    /**
     * Passed to the reader, which then opens the file as a TailingInputStream instead of a plain
     * file stream.
     */
    private boolean stream;
    private UniverseParser<GameState> gameStateParser;

    public GameReplayer(GameListener gameListener, File replayFile) {
        this.gameListener = gameListener;
        this.replayFile = replayFile;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public void setGameStateParser(UniverseParser<GameState> gameStateParser) {
        this.gameStateParser = gameStateParser;
    }

    /**
     * Builds the parser from the GameConfiguration singleton on first use, unless one was set.
     */
    public UniverseParser<GameState> getGameStateParser() {
        if (gameStateParser == null) {
            Class<GameState> gameStateClass = GameConfiguration.getInstance().getGameStateClass();
            UniverseParserContext universeContext = GameConfiguration.getInstance().getUniverseContext();
            gameStateParser = new UniverseParser<>(gameStateClass, universeContext);
        }
        return gameStateParser;
    }

    @Override
    public void run() {
        GameState gameState = null;
        int turn = 0;
        ReplayFileReader reader = new JsonReplayFileReader(replayFile, stream);
        UniverseParser<GameState> parser = getGameStateParser();
        try {
            while (reader.hasMoreTurns()) {
                JSONObject jsonTurn = reader.read();
                parser.reset();
                if (!jsonTurn.has("gameState")) {
                    // gameState here is the last parsed state, or null if the very first record
                    // has no gameState.
                    gameListener.gameFinished(gameState);
                    return;
                }

                gameState = parser.parse(jsonTurn.getJSONObject("gameState"));
                // For example, record 0 starts the game, record 1 reports Turn(1) as complete,
                // record 2 reports Turn(2), and so on.
                if (turn == 0) {
                    gameListener.gameStarted(gameState, jsonTurn.getInt("numberOfTurns"));
                }
                else if (turn >= 1) {
                    gameListener.turnComplete(new Turn(turn), gameState.getTeams(), gameState);
                }
                gameListener.turnStarted(gameState);
                ++turn;
            }
        } catch (Exception e) {
            // Any failure, including a parse error, is rethrown unchecked with the file name; the
            // finally block still closes the reader.
            throw new RuntimeException("Could not replay " + replayFile, e);
        } finally {
            reader.close();
        }
    }
}
