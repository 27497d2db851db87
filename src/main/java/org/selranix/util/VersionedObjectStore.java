/*
 * Keeps copies of an object keyed by version and records a new one only when it differs from the
 * copy in effect at that version.
 */
package org.selranix.util;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.selranix.reflect.GameObjectReflector;

public class VersionedObjectStore<T> {

    private NavigableMap<Integer, T> objectVersions = new TreeMap<Integer, T>();

    public void store(int version, T object) {
        T currentVersion = getObjectVersion(version);
        if (GameObjectReflector.isChanged(currentVersion, object)) {
            objectVersions.put(version, GameObjectReflector.copy(object));
        }
    }

    public T getObjectVersion(int version) {
        // floorEntry gives the latest stored version at or below the request, so a request for 7
        // with entries at 1 and 5 returns 5; nothing at or below returns null.
        Map.Entry<Integer, T> objectVersion = objectVersions.floorEntry(version);
        if (objectVersion == null)
            return null;
        return objectVersion.getValue();
    }

    public T getFirstVersion() {
        if (objectVersions.isEmpty())
            return null;
        return objectVersions.firstEntry().getValue();
    }
}
