/*
 * Writes a World back out in the Tiled map JSON format, using a template map loaded from a
 * classpath resource. The template provides orientation, tile sizes and tilesets, and the registry
 * built from it turns tile and object names back into gids. serialize replaces the template's
 * layers with one tile layer and one object layer.
 */
package org.selranix.converter.tiled;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.selranix.api.attribute.Commandable;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.Positionable;
import org.selranix.api.attribute.Tile;
import org.selranix.api.attribute.World;
import org.selranix.api.command.Command;
import org.selranix.api.position.Position;
import org.selranix.converter.util.JSONObjectParser;
import org.selranix.game.resource.FileResource;
import org.selranix.game.stream.serializer.GsonSerializer;
import org.json.JSONArray;
import org.json.JSONObject;

public class TiledSerializer {
	
	private final GsonSerializer serializer;
	/**
	 * Template map. serialize changes this object and returns it, so each call replaces the layers
	 * of the object returned by earlier calls.
	 */
	private final JSONObject json;
	private final TiledIdToTypeRegistry registry;

	public TiledSerializer(String resourcePath) throws IOException {
		this.serializer = new GsonSerializer();
		this.json = JSONObjectParser.fromResource(resourcePath);
		// The tileset paths are resolved against the resource's location as a file, so the
		// resource must be on the system classpath as a real file.
		this.registry = new TiledIdToTypeRegistry(new FileResource(new File(ClassLoader.getSystemResource(resourcePath).getFile())), json);
	}
	
	private JSONObject createGameObjectLayer(World world) {
		String orientation = json.getString("orientation");
		int tileHeight = json.getInt("tileheight");
		int tileWidth = json.getInt("tilewidth");
		
		JSONArray objects = new JSONArray();
		
		List<GameObject> gameObjects = world.get(GameObject.class);
		gameObjects.forEach(gameObject -> {
			// Objects without a position are placed at 0,0.
			int x = 0;
			int y = 0;
			if (gameObject instanceof Positionable) {
				// Grid positions are turned into pixels with the bottom edge as the anchor,
				// matching TiledParser's y/tileHeight - 1 the other way round. For example, with
				// tileHeight 32, the tile at (3,2) gives x=96 and y=96.
				x = ((Positionable) gameObject).getPosition().getX() * tileHeight;
				y = (((Positionable) gameObject).getPosition().getY() + 1) * tileHeight;
			}
			
			JSONObject propertyTypes = new JSONObject();
			JSONObject properties = new JSONObject();
			
			if (gameObject instanceof Commandable) {
				Command command = ((Commandable) gameObject).getCommand();
				if (command != null) {
					// The command is stored as a Gson JSON string in a custom Tiled property typed
					// "string".
					properties.put("command", serializer.serialize(command).toString());
					propertyTypes.put("command", "string");
				}
			}
			
			String name = gameObject.getName();
			
			JSONObject gameObjectAsJSON = new JSONObject();
			// A name that is not known and is not numeric gives gid -1.
			gameObjectAsJSON.put("gid", registry.find(name));
			gameObjectAsJSON.put("height", tileHeight);
			gameObjectAsJSON.put("id", gameObject.getId());
			gameObjectAsJSON.put("name", "");
			gameObjectAsJSON.put("properties", properties);
			gameObjectAsJSON.put("propertytypes", propertyTypes);
			gameObjectAsJSON.put("rotation", 0);
			gameObjectAsJSON.put("type", name);
			gameObjectAsJSON.put("visible", true);
			// In isometric maps objects are half a tile wide, so with tilewidth 64 this writes 32.
			gameObjectAsJSON.put("width", "isometric".equals(orientation) ? tileWidth / 2 : tileWidth);
			gameObjectAsJSON.put("x", x);
			gameObjectAsJSON.put("y", y);
			
			objects.put(gameObjectAsJSON);
		});

		JSONObject layer = new JSONObject();
		layer.put("draworder", "topdown");
		layer.put("name", "");
		layer.put("objects", objects);
		layer.put("opacity", 1);
		layer.put("type", "objectgroup");
		layer.put("visible", true);
		layer.put("x", 0);
		layer.put("y", 0);
		layer.put("offsetx", 0);
		layer.put("offsety", 0);
		
		return layer;
	}

	private JSONObject createTileLayer(World world) {
		int width = world.getWidth();
		int height = world.getHeight();
		
		JSONArray data = new JSONArray();
		// Every cell starts at 0, which in Tiled means an empty cell. Positions with no tile keep
		// that 0.
		for (int i = 0; i < width * height; i++) {
			data.put(0);
		}

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				Tile t = world.getTile(new Position(x, y));
				if (t != null) {
					String name = t.getName();
					int gid = registry.find(name);
					// Row-major index: with width 4, the tile at (1,2) goes to index 9.
					data.put(y * width + x, gid);
				}
			}
		}

		JSONObject layer = new JSONObject();
		layer.put("data", data);
		layer.put("height", height);
		layer.put("name", "");
		layer.put("opacity", 1);
		layer.put("type", "tilelayer");
		layer.put("visible", true);
		layer.put("width", width);
		layer.put("x", 0);
		layer.put("y", 0);
		
		return layer;
	}

	public JSONObject serialize(World world) {
		JSONArray layers = new JSONArray();

		// The tile layer is put first, so it is drawn under the object layer.
		layers.put(createTileLayer(world));
		layers.put(createGameObjectLayer(world));

		json.put("layers", layers);

		return json;
	}

}
