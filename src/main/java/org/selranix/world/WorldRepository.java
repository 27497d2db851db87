/*
 * Finds world sources by listing them, by name or by file path.
 */
package org.selranix.world;

import java.util.Collection;
import java.util.Collections;

public interface WorldRepository {

    /**
     * A repository with no worlds whose lookup and load return null; it can serve as the end of a
     * parent chain.
     */
    WorldRepository EMPTY = new WorldRepository() {
        @Override
        public Collection<WorldSource> getWorlds() {
            return Collections.emptyList();
        }

        @Override
        public WorldSource lookup(String worldName) {
            return null;
        }

        @Override
        public WorldSource load(String worldFilePath) {
            return null;
        }
    };

    Collection<WorldSource> getWorlds();

    WorldSource lookup(String worldName);

    public WorldSource load(String worldFilePath);

}
