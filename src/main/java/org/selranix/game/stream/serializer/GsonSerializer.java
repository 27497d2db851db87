package org.selranix.game.stream.serializer;

import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Writes an object's fields as JSON, those of its subclasses included; transient fields are left
 * out.
 */
public class GsonSerializer {

    private static final Gson GSON = new Gson();

    public JSONObject serialize(Object object) {
        return new JSONObject(GSON.toJson(object));
    }
}
