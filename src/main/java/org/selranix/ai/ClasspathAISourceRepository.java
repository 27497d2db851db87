/*
 * Finds AIs on the classpath by scanning the configured AI package for AI subtypes, and resolves a
 * name either as a loadable class name or as the display name of a scanned AI.
 */
package org.selranix.ai;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.selranix.api.ai.AI;
import org.selranix.game.GameConfiguration;
import org.reflections.Reflections;

public class ClasspathAISourceRepository implements AISourceRepository {

	    /**
	     * Read from the configuration once, when this class is initialized.
	     */
	    private static final String BUILTIN_AI_PACKAGE = GameConfiguration.getInstance().getAiPackage();

	    @Override
	    public Collection<AISource> getAIs() {
	        Reflections reflections = new Reflections(BUILTIN_AI_PACKAGE);
	        Set<Class<? extends AI>> aiClasses = reflections.getSubTypesOf(AI.class);
	        // Interfaces are dropped, and every listed source gets index 1; loadAI builds fresh
	        // sources with the caller's index.
	        return aiClasses
	                .stream()
	                .filter(ai -> ! ai.isInterface())
	                .map(ai -> new ClasspathAISource(1, ai))
	                .collect(Collectors.toList());
	    }

	    @Override
	    public AISource loadAI(int index, String aiNameOrPath) {
	        try {
	            // A name that loads as a class is used as given; ClassNotFoundException just moves
	            // on to matching display names.
	            if(Class.forName(aiNameOrPath) != null) {
	                return new ClasspathAISource(index, aiNameOrPath);
	            }
	        }
	        catch(ClassNotFoundException e) {
	            //ignore
	        }

	        for(AISource ai : getAIs()) {
	            // getName is the team name, which on Java sources creates an AI instance for each
	            // scanned class checked.
	            if(ai.getName().equals(aiNameOrPath)) {
	                return new ClasspathAISource(index, ai.getPath());
	            }
	        }

	        return null;
	    }
	}
