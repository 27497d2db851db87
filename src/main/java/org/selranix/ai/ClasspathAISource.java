package org.selranix.ai;

import java.net.URL;

import org.selranix.api.ai.AI;

public class ClasspathAISource extends JavaAISource {

	private int index;
	private String className;
	private Class<? extends AI> aiClass;

	public ClasspathAISource(int index, String className) {
		this.index = index;
		this.className = className;
	}

	public ClasspathAISource(int index, Class<? extends AI> aiClass) {
		this.index = index;
		this.aiClass = aiClass;
	}
	
	/**
	 * With the name constructor, loadClass runs on every call and throws IllegalArgumentException
	 * for a missing or non-AI class. With the class constructor, className is null and the class
	 * name is used.
	 */
	@Override
	public String getPath() {
		if(aiClass == null) {
			loadClass();
		}
		return className != null ? className : aiClass.getName();
	}

	@Override
	/**
	 * Determines whether an AI class exists with the given name and returns that class object.
	 * Throws an IllegalArgumentException if the class doesn't exist or isn't an instance of AI.
	 */
	public Class<?> loadClass() {
		if(aiClass != null) {
			return aiClass;
		}
		// Checking for the resource on the system class loader first gives a clear "does not
		// exist" error before Class.forName is tried.
		URL classFile = ClassLoader.getSystemResource(className.replace('.', '/') + ".class");
		if(classFile == null) {
			throw new IllegalArgumentException("The class " + className + " does not exist.");
		}
		try {
			// This local shadows the field, and the field stays null, so every call repeats the
			// lookup.
			Class<?> aiClass = Class.forName(className);
			if(!AI.class.isAssignableFrom(aiClass)) {
				throw new IllegalArgumentException("The class " + className + " does not implement the AI interface.");
			}
			return aiClass;
		} catch (ClassNotFoundException e) {
			// We already checked for resource existence, but alas, this shouldn't happen
			throw new IllegalArgumentException("The class " + className + " does not exist.");
		}
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return getPath();
	}
}
