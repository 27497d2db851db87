/*
 * Turns JSON into objects of the result class with Gson, where a value declared as a tile, game
 * object or command may be read as a more specific class named by its "name" field. When the
 * result is a world, or a game state holding one, link gives ids to tiles and objects still at 0.
 * It draws them from a counter kept across parses until reset, ties each object to that world and
 * swaps its team for an equal one from setTeams.
 */
package org.selranix.game.stream.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;

import org.json.JSONObject;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.Tile;
import org.selranix.api.attribute.World;
import org.selranix.api.command.Command;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.team.Team;
import org.selranix.converter.util.JSONObjectParser;
import org.selranix.game.attribute.setter.CoreProxy;
import org.selranix.game.resource.Resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Reads what GsonSerializer writes, and the world JSON of TiledParser, into objects. A tile, game
 * object or command becomes the class that the context gives for its "name", when that class fits
 * where it stands; otherwise it stays the declared type. In the world that is read, tiles and
 * objects with no id are numbered from 1 with one counter until reset(), each object is linked to
 * the world, and its team is swapped for the team of the same index given to setTeams.
 */
public class UniverseParser<T> {

    private final Class<T> resultClass;
    private final GsonBuilder gsonBuilder = new GsonBuilder();
    private final Gson gson;
    private Collection<Team> teams;
    /**
     * Shared by tiles and objects and kept between parses, so ids keep rising across calls until
     * reset(); 0 is never handed out, as it marks an unset id.
     */
    private int nextId = 1;

    public UniverseParser(Class<T> resultClass, UniverseParserContext context) {
        this.resultClass = resultClass;
        gsonBuilder.registerTypeAdapterFactory(byName(Tile.class, context));
        gsonBuilder.registerTypeAdapterFactory(byName(GameObject.class, context));
        // All three factories have to be on the builder before create below, as a Gson takes only
        // what its builder held at that point.
        registerCommandAdapter(context);
        this.gson = gsonBuilder.create();
    }

    /**
     * Lets commands be read by name. Called while the parser is built.
     */
    public void registerCommandAdapter(UniverseParserContext context) {
        gsonBuilder.registerTypeAdapterFactory(byName(Command.class, context));
    }

    public T parse(Resource file) {
        try (InputStream in = file.openInputStream()) {
            return parse(JSONObjectParser.fromInputStream(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public T parse(JSONObject json) {
        T result = gson.fromJson(json.toString(), resultClass);
        if (result instanceof World) {
            link((World) result);
        } else if (result instanceof GameState && ((GameState) result).world() != null) {
            link(((GameState) result).world());
        }
        return result;
    }

    public void reset() {
        nextId = 1;
    }

    public void setTeams(Collection<Team> teams) {
        this.teams = teams;
    }

    private void link(World world) {
        world.getTiles(tile -> {
            // A tile read with id 0 takes the next id: with a fresh counter and two such tiles
            // they get 1 and 2, and the first such object then gets 3.
            if (tile.getId() == 0) {
                new CoreProxy<>(tile).create(Linker.class).setId(nextId++);
            }
        });
        for (GameObject gameObject : world.get()) {
            Linker linker = new CoreProxy<>(gameObject).create(Linker.class);
            if (gameObject.getId() == 0) {
                linker.setId(nextId++);
            }
            linker.setWorld(world);
            if (teams != null) {
                // equals decides the match, and the first equal team in the collection replaces
                // the one read from JSON; with no equal team the object keeps its own.
                teams.stream().filter(team -> team.equals(gameObject.getTeam())).findFirst().ifPresent(linker::setTeam);
            }
        }
    }

    /**
     * Setters that link calls on a CoreProxy made for a tile or game object to change its id,
     * world and team.
     */
    interface Linker {
        void setId(int id);

        void setWorld(World world);

        void setTeam(Team team);
    }

    private static TypeAdapterFactory byName(Class<?> baseType, UniverseParserContext context) {
        return new TypeAdapterFactory() {
            @Override
            public <A> TypeAdapter<A> create(Gson gson, TypeToken<A> type) {
                // Returning null tells Gson this factory does not handle the type, so other types
                // keep their usual adapters.
                if (!baseType.isAssignableFrom(type.getRawType())) {
                    return null;
                }
                TypeAdapterFactory factory = this;
                // The adapter Gson would choose with this factory skipped; it reads and writes the
                // declared type without coming back here.
                TypeAdapter<A> declared = gson.getDelegateAdapter(this, type);
                return new TypeAdapter<A>() {
                    @Override
                    public void write(JsonWriter out, A value) throws IOException {
                        declared.write(out, value);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public A read(JsonReader in) throws IOException {
                        // The value is read whole into a tree, so its name can be inspected before
                        // the class to bind it to is chosen.
                        JsonElement json = JsonParser.parseReader(in);
                        JsonElement name = json.isJsonObject() ? json.getAsJsonObject().get("name") : null;
                        Class<?> named = name != null && name.isJsonPrimitive() ? context.getType(name.getAsString()) : null;
                        // The named class is used only if it fits the declared type; an
                        // unregistered name, or one registered for a class outside that type,
                        // falls back to the declared adapter.
                        if (named != null && type.getRawType().isAssignableFrom(named)) {
                            // Passing this factory as the one to skip keeps the named class's
                            // adapter from running this same lookup again on the same JSON.
                            return (A) gson.getDelegateAdapter(factory, TypeToken.get(named)).fromJsonTree(json);
                        }
                        return declared.fromJsonTree(json);
                    }
                };
            }
        };
    }
}
