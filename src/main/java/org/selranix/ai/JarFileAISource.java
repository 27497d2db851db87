package org.selranix.ai;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class JarFileAISource extends JavaAISource {
	public JarFileAISource(int index, File jarFile) {
		this.index = index;
		this.jarFile = jarFile;
	}
	private File jarFile;
	private int index;

	@Override
	public String getPath() {
		return jarFile.getAbsolutePath();
	}

	@Override
    /**
     * TODO: Make this not a total hack.  How do we load a file out of a jar consistently?
     * Tries CompetitorAI in the default package first, then competitor.CompetitorAI, and throws
     * IllegalArgumentException when the jar holds neither.
     */
	public Class<?> loadClass() {
		URLClassLoader loader = null;
		try {
			loader = URLClassLoader.newInstance(
		              new URL[] { jarFile.toURI().toURL() },
		              this.getClass().getClassLoader()
            );

			return loader.loadClass("CompetitorAI");
        } catch (Exception e) {
        	try {
				return loader.loadClass("competitor.CompetitorAI");
			} catch (ClassNotFoundException e1) {
				throw new IllegalArgumentException("The jar " + jarFile + " holds neither CompetitorAI nor competitor.CompetitorAI.");
			}
        }
	}

	/**
	 * The jar joins the hosted child's classpath so AIHost can load the class by name.
	 */
	@Override
    public String[] getAdditionalClasspathEntries() {
        return new String[]{jarFile.getAbsolutePath()};
    }

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return jarFile.getAbsolutePath();
	}
}
