/*
 * Finds built-in worlds by scanning the configured world package on the classpath for ".json"
 * resources. Each match is wrapped in a ClasspathWorldSource that shares this repository's parser.
 * Lookups first try the given name as a direct classpath path and fall back to matching world
 * names in a full scan.
 */
package org.selranix.competitor;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.selranix.api.attribute.World;
import org.selranix.game.GameConfiguration;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.world.WorldRepository;
import org.selranix.world.WorldSource;
import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;

public class ClasspathWorldRepository implements WorldRepository {

	/**
	 * Read once, when the class is initialised; later changes to the configuration are not picked
	 * up.
	 */
	private static final String BUILTIN_WORLD_PACKAGE = GameConfiguration.getInstance().getWorldPackage();
	
	private UniverseParser<World> universeParser;

	public ClasspathWorldRepository(UniverseParser<World> universeParser) {
		this.universeParser = universeParser;
	}

	@Override
	public Collection<WorldSource> getWorlds() {
		// The classpath is rescanned on every call, and each call builds new source objects.
		ResourcesScanner resourcesScanner = new ResourcesScanner();
		Reflections reflections = new Reflections(BUILTIN_WORLD_PACKAGE, resourcesScanner);
		Set<String> resources = reflections.getResources(name -> name.endsWith(".json"));

		return resources.stream()
				.filter(worldPath -> worldPath != null)
				.map(worldPath -> new ClasspathWorldSource(universeParser, toClasspathUrlPath(worldPath)))
				.collect(Collectors.toList());
	}


	@Override
	public WorldSource lookup(String worldName) {
		// A name like "worlds/arena.json" resolves directly to a URI string. A plain world name
		// like "arena" usually fails here and is found by the scan below instead.
		URL resource = getClass().getResource("/" + worldName);
		if (resource != null) {
			try {
				return new ClasspathWorldSource(universeParser, resource.toURI().toString());
			} catch (URISyntaxException e) {
				// do nothing
			}
		}
		
		// Names are compared exactly, with case mattering. When more than one world has the same
		// name, the first one the scan returns wins.
		for (WorldSource world : getWorlds()) {
			if (worldName.equals(world.getName())) {
				return world;
			}
		}

		return null;
	}

	/**
	 * Turns a path relative to the classpath root into a full URI string, which
	 * ClasspathWorldSource later decodes to get the world's name.
	 */
	public String toClasspathUrlPath(String path) {
		try {
			return getClass().getResource("/" + path).toURI().toString();
		} catch (URISyntaxException e) {
			return path;
		}
	}
	
	@Override
	public WorldSource load(String path) {
		// No check is made here; the path is only resolved when the world is loaded.
		return new ClasspathWorldSource(universeParser, path);
	}

}
