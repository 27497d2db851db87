/*
 * Represents a team in a match that is controlled by an AI instance. Its name comes from the AI's
 * TeamInfo annotation when there is one, or otherwise from the AI class's simple name.
 */
package org.selranix.competitor;

import org.selranix.api.ai.AI;
import org.selranix.api.team.Team;
import org.selranix.api.team.TeamInfo;

public class Competitor extends Team {

	/**
	 * Marked transient so that the AI is skipped when the team is serialized; only the team data
	 * is kept.
	 */
	protected transient AI ai;
	
	public static Competitor create(int index, AI ai) {
		String name = ai.getClass().getSimpleName();
		TeamInfo teamInfo = ai.getClass().getAnnotation(TeamInfo.class);
		if (teamInfo != null) {
			name = teamInfo.name();
		}
		return new Competitor(index, name, ai);
	}
	
	public Competitor(int index, String name, AI ai) {
		super(index, name);
		this.ai = ai;
	}

	public AI getAI() {
		return ai;
	}

}
