/*
 * Shared base for AI sources backed by a Java class. Subclasses say how to find the class; this
 * base builds the AI, the in-process competitor and the hosted competitor.
 */
package org.selranix.ai;

import org.selranix.api.ai.AI;
import org.selranix.competitor.Competitor;
import org.selranix.competitor.HostedCompetitor;

public abstract class JavaAISource implements AISource {
	/**
	 * Stays -1 until setTeamIndex is called, and that value would go to any competitor made before
	 * then.
	 */
	private int teamIndex = -1;

	@Override
	public AI instantiate() {
		Class<?> aiClass = loadClass();
		return createAI(aiClass);
	}

	public abstract Class<?> loadClass();

	public AI createAI(Class<?> aiClass) {
		try {
			Object instance = aiClass.newInstance();
			// A loaded class that is not an AI fails here with ClassCastException.
			return (AI)instance;
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("The class " + aiClass.getName() + " could not be created (make sure a no-arg constructor exists).");			
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("The class " + aiClass.getName() + " could not be instantiated (perhaps a private constructor).");			
		}
	}

	@Override
	public void setTeamIndex(int teamIndex) {
		this.teamIndex = teamIndex;
	}

	@Override
	public Competitor getTeam() {
		// Each call loads the class and makes a new AI instance.
		return Competitor.create(teamIndex, instantiate());
	}

	@Override
	public Competitor spawnTeam(String replayAbsolutePath) {
		return new HostedCompetitor(teamIndex, getName(), this, replayAbsolutePath);
	}
}
