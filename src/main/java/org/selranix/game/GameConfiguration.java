/*
 * Loads game.properties once into a lazily created singleton, then reads each setting from it on
 * every call, falling back to a built-in default. Class names found there are loaded with
 * Class.forName, and the type. entries fill a single UniverseParserContext that is built on first
 * request and reused after that. getInstance and getUniverseContext are synchronized, so
 * concurrent first calls create only one object.
 */
package org.selranix.game;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.logger.Logger;
import org.selranix.game.stream.parser.UniverseParserContext;

/**
 * The settings of the game that uses the engine, read from an optional game.properties on the
 * class path. A missing key or file takes the default given here.
 */
public class GameConfiguration {

    private static final Logger LOGGER = Logger.getLogger(GameConfiguration.class);
    private static final String TYPE_PREFIX = "type.";
    private static GameConfiguration instance;

    private final Properties properties = new Properties();
    private UniverseParserContext universeContext;

    private GameConfiguration() {
        // getResourceAsStream gives null when the file is absent, which leaves the properties
        // empty so every default applies.
        try (InputStream in = GameConfiguration.class.getClassLoader().getResourceAsStream("game.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            // A read error is logged, not thrown, so construction still succeeds.
            LOGGER.error("Could not read game.properties", e);
        }
    }

    public static synchronized GameConfiguration getInstance() {
        if (instance == null) {
            instance = new GameConfiguration();
        }
        return instance;
    }

    public int getNumberOfTurns() {
        // Trimmed because Properties keeps trailing spaces on values; a non-number throws
        // NumberFormatException.
        return Integer.parseInt(properties.getProperty("numberOfTurns", "100").trim());
    }

    @SuppressWarnings("unchecked")
    public Class<GameState> getGameStateClass() {
        return (Class<GameState>) loadClass(properties.getProperty("gameStateClass", CommandGameState.class.getName()));
    }

    public boolean getSavePerTurn() {
        // parseBoolean gives false for anything but "true" in any case, so a misspelled value
        // turns saving off.
        return Boolean.parseBoolean(properties.getProperty("savePerTurn", "false").trim());
    }

    public String getWorldPackage() {
        return properties.getProperty("worldPackage", "worlds").trim();
    }

    public String getAiPackage() {
        return properties.getProperty("aiPackage", "ai").trim();
    }

    /**
     * @param slot the 0-based team slot; the comma-separated teamColors repeat past their end
     */
    public Color getTeamColor(int slot) {
        String[] colors = properties.getProperty("teamColors", "#D03030,#3050D0,#30A030,#D0B030").split(",");
        // Example: with the four default colors, slot 5 takes index 5 % 4 = 1, the second color.
        return Color.decode(colors[slot % colors.length].trim());
    }

    /**
     * The game's own tile, game object and command classes, each set as type.<name>=<class>.
     */
    public synchronized UniverseParserContext getUniverseContext() {
        if (universeContext == null) {
            universeContext = new UniverseParserContext();
            for (String key : properties.stringPropertyNames()) {
                if (key.startsWith(TYPE_PREFIX)) {
                    // A key type.soldier registers its class under the name soldier, with the
                    // prefix stripped.
                    universeContext.register(key.substring(TYPE_PREFIX.length()), loadClass(properties.getProperty(key)));
                }
            }
        }
        return universeContext;
    }

    private static Class<?> loadClass(String className) {
        try {
            return Class.forName(className.trim());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, so the failure surfaces at the getter that first reads the key.
            throw new IllegalStateException("game.properties names the class " + className + ", which is not on the class path", e);
        }
    }
}
