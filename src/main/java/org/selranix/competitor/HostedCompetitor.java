/*
 * Represents a competitor whose AI runs in a separate host process. It is built from a
 * JavaAISource: the AI class name is passed to HostedJavaAI, extra classpath entries and a replay
 * path are set up, and the host is started, all inside the constructor.
 */
package org.selranix.competitor;

import org.selranix.ai.AISource;
import org.selranix.ai.HostedJavaAI;
import org.selranix.ai.JavaAISource;
import org.selranix.api.ai.AI;

public class HostedCompetitor extends Competitor {

	public HostedCompetitor(int index, String name, AISource aiSource, String replayFilePath) {
		// The superclass is given null because the host needs this object before it can be
		// created; the field is filled in just below.
		super(index, name, null);
		
		ai = spawnAIHost(aiSource, replayFilePath);
	}

	private AI spawnAIHost(AISource aiSource, String replayFilePath) {
		// The source must be a JavaAISource, otherwise the cast throws ClassCastException. The AI
		// class is loaded here only to get its name.
		HostedJavaAI hostedAI = new HostedJavaAI(this, ((JavaAISource) aiSource).loadClass().getName());
		String[] additionalClasspathEntries = aiSource.getAdditionalClasspathEntries();
		if (additionalClasspathEntries != null) {
			hostedAI.addToClasspath(additionalClasspathEntries);
		}
		hostedAI.setReplayFilePath(replayFilePath);
		// Spawned last, so that the classpath and replay path are in place when the host starts.
		hostedAI.spawn();

		return hostedAI;
	}

}
