/*
 * Builds a two-way map between Tiled global tile ids and tile "type" names by reading every
 * tileset in a Tiled map JSON. Tilesets can be inline or external files found relative to the map.
 * The parser and serializer both use it to turn grid ids into names and back. When a lookup
 * misses, it falls back to numbers so that ids without a name still survive a round trip.
 */
package org.selranix.converter.tiled;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.selranix.api.logger.Logger;
import org.selranix.converter.util.JSONObjectParser;
import org.selranix.game.resource.Resource;
import org.json.JSONArray;
import org.json.JSONObject;

public class TiledIdToTypeRegistry {

	private static final Logger LOGGER = Logger.getLogger(TiledIdToTypeRegistry.class);
	
	private final Map<Integer, String> mapIdToType = new HashMap<Integer, String>();
	private final Map<String, Integer> mapTypeToId = new HashMap<String, Integer>();

	public TiledIdToTypeRegistry(Resource mapFile, JSONObject json) {
		JSONArray tilesets = json.getJSONArray("tilesets");
		tilesets.forEach(o -> {
			JSONObject tileset = (JSONObject) o;
			// The tile keys in a tileset are local ids. Adding firstgid gives the map-wide id; for
			// example, with firstgid 1, key "3" becomes 4.
			int firstgid = tileset.getInt("firstgid");

			JSONObject tiles = null;
			// External tilesets are resolved against mapFile. A read or parse error throws.
			if (tileset.has("source") && mapFile != null) {
				Resource sourceFile = mapFile.getResource(tileset.getString("source"));
				try (InputStream resourceIn = sourceFile.openInputStream()) {
					JSONObject newJSON = JSONObjectParser.fromInputStream(resourceIn);
					tiles = newJSON.getJSONObject("tiles");
				} catch (Exception e) {
					throw new IllegalArgumentException("Could not read the tileset " + sourceFile, e);
				}
			} else if (tileset.has("tiles")) {
				tiles = tileset.getJSONObject("tiles");
			} else {
				LOGGER.error("Could not parse tiled tileset.");
			}

			// When a tileset cannot be parsed, an error is logged and that tileset simply adds no
			// entries.
			if (tiles != null) {
				Iterator<String> keys = tiles.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					int id = Integer.parseInt(key) + firstgid;
					String type = tiles.getJSONObject(key).getString("type");

					// Later entries overwrite earlier ones. If two ids share a type, the reverse
					// map keeps the last id it saw.
					mapIdToType.put(id, type);
					mapTypeToId.put(type, id);
				}
			}
		});
	}

	public String find(int id) {
		if (mapIdToType.containsKey(id)) {
			return mapIdToType.get(id);
		}

		// An unknown id comes back as its decimal text, such as 17 giving "17". find(String) can
		// turn that back into 17.
		return Integer.toString(id);
	}


	public int find(String type) {
		if (mapTypeToId.containsKey(type)) {
			return mapTypeToId.get(type).intValue();
		}

		try {
			// Handles names produced by the numeric fallback above.
			return Integer.parseInt(type);
		} catch (Exception e) {
			// fall through
		}

		// Anything else that is not known gives -1.
		return -1;
	}


}
