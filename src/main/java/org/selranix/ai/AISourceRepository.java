/*
 * Resolves AI names or paths to AISource objects and lists the AIs a location offers; loadAI
 * returns null when it finds nothing.
 */
package org.selranix.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public interface AISourceRepository {
    /**
     * A repository with no AIs that resolves nothing, for when no location is configured.
     */
    AISourceRepository EMPTY = new AISourceRepository() {
        @Override
        public Collection<AISource> getAIs() {
            return Collections.emptyList();
        }

        @Override
        public AISource loadAI(int index, String aiNameOrPath) {
            return null;
        }
    };

    Collection<AISource> getAIs();

    AISource loadAI(int index, String aiNameOrPath);

    /**
     * Each source gets its position in the argument list as its index, so "a", "b" give indexes 0
     * and 1. A null or empty array gives an empty list, and any name that does not resolve throws
     * IllegalArgumentException.
     */
    default Collection<AISource> loadAIs(String... aiNameOrPaths) {
        if(aiNameOrPaths == null || aiNameOrPaths.length == 0) {
            return Collections.emptyList();
        }
        
        Collection<AISource> aiSources = new ArrayList<>();

        for(int index = 0; index < aiNameOrPaths.length; index ++) {
            String ai = aiNameOrPaths[index];
            AISource aiSource = loadAI(index, ai);
            if(aiSource == null) {
                throw new IllegalArgumentException("No AI found wih name or path " + ai);
            }
            aiSources.add(aiSource);
        }
        
        return aiSources;
    }
}
