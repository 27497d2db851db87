/*
 * Combines several repositories in constructor order.
 */
package org.selranix.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MultiLocationAISourceRepository implements AISourceRepository {
    private List<AISourceRepository> repos;

    public MultiLocationAISourceRepository(AISourceRepository... repos) {
        this.repos = Arrays.asList(repos);
    }

    @Override
    public Collection<AISource> getAIs() {
        List<AISource> all = new ArrayList<>();
        // Lists are concatenated in order, and duplicates across repositories are kept.
        repos.forEach(repo -> all.addAll(repo.getAIs()));
        return all;
    }

    @Override
    public AISource loadAI(int index, String aiNameOrPath) {
        // The first repository that resolves the name wins, so earlier repositories take priority.
        for(AISourceRepository repo : repos) {
            AISource ai = repo.loadAI(index, aiNameOrPath);
            if(ai != null) {
                return ai;
            }
        }

        return null;
    }
}
