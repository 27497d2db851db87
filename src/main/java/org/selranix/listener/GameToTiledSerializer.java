/*
 * Writes the world as Tiled map JSON, one file per turn under "bin/tiledworld/". The file for turn
 * 0 is written when the game starts, and then one file for each completed turn. TiledSerializer,
 * built from the template path, does the conversion. Write failures are logged and the game
 * continues.
 */
package org.selranix.listener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.selranix.api.gamestate.GameState;
import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;
import org.selranix.converter.tiled.TiledSerializer;
import org.selranix.game.turn.Turn;
import org.json.JSONObject;

public class GameToTiledSerializer extends DefaultGameListener {

    private static Logger LOGGER = Logger.getLogger(GameToTiledSerializer.class);
    private static final String SAVE_DIRECTORY = "bin/tiledworld/";
    private final TiledSerializer serializer;

    public GameToTiledSerializer(String tiledTemplatePath) throws IOException {
        this.serializer = new TiledSerializer(tiledTemplatePath);
    }

    /**
     * A turn number written again overwrites its earlier file.
     */
    private void write(int turnNumber, GameState gameState) {
        try {
            JSONObject tiledMap = serializer.serialize(gameState.world());
            // "%20d" pads with spaces to width 20. For example, turn 7 gives "temp", 19 spaces,
            // "7.json". The directory is created when it is missing.
            File file = new File(String.format(SAVE_DIRECTORY + "temp%20d.json", turnNumber));
            // The path always includes "bin/tiledworld", so getParentFile is not null here.
            file.getParentFile().mkdirs();
            // try-with-resources closes the file even when a write throws.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                out.write(tiledMap.toString().getBytes());
                out.write(System.lineSeparator().getBytes());
                out.flush();
            }

        } catch (IOException e) {
            LOGGER.error("Could not write to save file.", e);
        }
    }

    @Override
    public void turnComplete(Turn currentTurn, List<Team> teams, GameState gameState) {
        write(currentTurn.getTurnNumber(), gameState);
    }

    @Override
    public void gameStarted(GameState gameState, int numberOfTurns) {
        write(0, gameState);
    }
}
