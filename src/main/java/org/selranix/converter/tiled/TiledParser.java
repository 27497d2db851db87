/*
 * Converts a Tiled map JSON into the world JSON layout and then hands it to the base
 * UniverseParser. Visible tile layers become a grid of columns of tiles named through the id
 * registry. Visible object layers add game objects to the tile they sit on, with a team taken from
 * the layer name. The registry is rebuilt on each parse, and for external tilesets it needs the
 * map file that parse(Resource) stores.
 */
package org.selranix.converter.tiled;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selranix.api.attribute.World;
import org.selranix.game.resource.Resource;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.game.stream.parser.UniverseParserContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class TiledParser extends UniverseParser<World> {

	/**
	 * Only valid for the map currently being parsed; parse(JSONObject) replaces it each time.
	 */
	private TiledIdToTypeRegistry registry;
	/**
	 * If parse(JSONObject) is called directly, this keeps the value from an earlier parse, or
	 * stays null. When it is null, tilesets that have only a "source" add no entries.
	 */
	private Resource mapFile;

	public TiledParser(UniverseParserContext context) {
		super(World.class, context);
	}

	private JSONObject createWorld(JSONObject json) {
		JSONObject world = new JSONObject();
		world.put("width", json.get("width"));
		world.put("height", json.get("height"));
		return world;
	}

	private JSONObject createPosition(int x, int y) {
		JSONObject positionJSON = new JSONObject();
		positionJSON.put("x", x);
		positionJSON.put("y", y);
		return positionJSON;
	}

	/**
	 * Turns a flat, row-major gid array into columns. For width 5, index 7 gives x=2 and y=1. Row
	 * 0 creates the columns in order, so tiles[x] is column x and column[y] is the tile at row y.
	 */
	private void addTiles(JSONArray tiles, JSONArray data, int width) {
		JSONArray[] columns = new JSONArray[width];

		for (int index = 0; index < data.length(); index++) {
			int gid = data.getInt(index);
			int x = index % width;
			int y = index / width;
			String type = registry.find(gid);

			JSONObject tile = new JSONObject();
			tile.put("position", createPosition(x, y));
			tile.put("name", type);

			// Columns are local to this call, so each visible tile layer adds its own set of
			// columns after those of earlier layers.
			if (columns[x] == null) {
				columns[x] = new JSONArray();
				tiles.put(columns[x]);
			}

			columns[x].put(tile);
		}
	}

	private JSONArray createTiles(JSONObject json) {
		JSONArray tiles = new JSONArray();
		
		json.getJSONArray("layers").forEach(o -> {
			JSONObject layer = (JSONObject) o;
			String type = layer.getString("type");
			boolean visible = layer.getBoolean("visible");

			if (visible && "tilelayer".equals(type)) {
				JSONArray data = layer.getJSONArray("data");
				int width = layer.getInt("width");

				addTiles(tiles, data, width);
			}
		});

		return tiles;
	}

	private void addGameObjects(JSONArray tiles, JSONArray layerObjects, String teamName, int tileHeight) {
		layerObjects.forEach(o -> {
			JSONObject layerObject = (JSONObject) o;

			int gid = layerObject.getInt("gid");
			// Tiled places objects by their bottom edge, so one row is taken off. For example,
			// with tileHeight 32 and y=64, the object lands in row 1.
			int x = layerObject.getInt("x") / tileHeight;
			int y = (layerObject.getInt("y") / tileHeight) - 1;
			String type = registry.find(gid);

			// Finds the tile in the grid built by createTiles. A position outside that grid throws
			// a JSONException.
			JSONArray column = tiles.getJSONArray(x);
			JSONObject tile = column.getJSONObject(y);
			if (!tile.has("gameObjects")) {
				tile.put("gameObjects", new JSONArray());
			}

			JSONArray gameObjects = tile.getJSONArray("gameObjects");
			JSONObject gameObject = new JSONObject();
			gameObject.put("name", type);
			gameObject.put("position", createPosition(x, y));

			JSONObject teamJSON = new JSONObject();
			teamJSON.put("name", teamName);

			// The team index is the first run of digits in the layer name, so "Team 2" gives index
			// 2. A name without digits gets no index.
			Pattern p = Pattern.compile("\\d+");
			Matcher m = p.matcher(teamName);
			boolean found = m.find();
			if (found) {
				teamJSON.put("index", Integer.parseInt(m.group()));
			}

			gameObject.put("team", teamJSON);

			gameObjects.put(gameObject);
		});
	}

	private void createAndAddGameObjects(JSONArray tiles, JSONObject json) {
		// Read once for all layers. Objects on every visible object group are matched to tiles
		// using this height.
		int tileHeight = json.getInt("tileheight");

		json.getJSONArray("layers").forEach(o -> {
			JSONObject layer = (JSONObject) o;
			String type = layer.getString("type");
			boolean visible = layer.getBoolean("visible");

			if (visible && "objectgroup".equals(type)) {
				JSONArray layerObjects = layer.getJSONArray("objects");
				String teamName = layer.getString("name");

				addGameObjects(tiles, layerObjects, teamName, tileHeight);
			}
		});
	}

	@Override
	public World parse(Resource file) {
		// Stored before delegating, so that the registry can resolve external tileset paths
		// against the map file.
		this.mapFile = file;
		return super.parse(file);
	}

	@Override
	public World parse(JSONObject json) {
		
		// Built first, because both tile and object conversion look up names through it.
		registry = new TiledIdToTypeRegistry(mapFile, json);

		JSONObject world = createWorld(json);
		JSONArray tiles = createTiles(json);
		// Must come after createTiles, since objects are added to tiles that already exist.
		createAndAddGameObjects(tiles, json);

		world.put("tiles", tiles);

		return super.parse(world);
	}

}
