/*
 * Describes one loadable AI: how to instantiate it, which competitor it forms, and how to spawn it
 * as a hosted team for a replay.
 */
package org.selranix.ai;

import org.selranix.api.ai.AI;
import org.selranix.api.attribute.Named;
import org.selranix.competitor.Competitor;

public interface AISource extends Named {
	AI instantiate();

	void setTeamIndex(int i);

	Competitor getTeam();

	String getPath();

	int getIndex();

	@Override
    default String getName() {
        return getTeam().getName();
    }

	Competitor spawnTeam(String replayAbsolutePath);

    /**
     * Only sources that need extra jars on the child's classpath override this.
     */
    default String[] getAdditionalClasspathEntries() {
        return new String[]{};
    }
}
