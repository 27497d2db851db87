package org.selranix.game.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects by name.
 */
public class DefaultObjectRegistry<T> {

    private final Map<String, T> objects = new HashMap<>();

    public void register(String name, T object) {
        objects.put(name, object);
    }

    /**
     * @return the object registered under the name, or null
     */
    public T get(String name) {
        return objects.get(name);
    }
}
