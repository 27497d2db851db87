/*
 * Serves a world stored as a ".json" classpath resource, whose location is kept as a URI string.
 * Thumbnails are read first beside the resource. If none is found there, they are read from the
 * "worlds" folder under the APP_HOME environment variable, and new thumbnails are always saved to
 * that folder. Classpath locations inside a jar cannot be written to.
 */
package org.selranix.competitor;

import java.awt.Image;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.selranix.api.attribute.World;
import org.selranix.game.resource.FileResource;
import org.selranix.game.resource.Resource;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.world.WorldSource;

public class ClasspathWorldSource extends AbstractWorldSource implements WorldSource {

	private String worldPath;

	public ClasspathWorldSource(UniverseParser<World> universeParser, String worldPath) {
		super(universeParser);
		this.worldPath = worldPath;
	}

	@Override
	public Image getThumbnail() {
		// Falls back to the APP_HOME copy only when the copy beside the resource is missing. After
		// a successful read the cached image means the fallback is not needed again.
		Image thumbnail = super.getThumbnail();
		if (thumbnail == null) {
			Resource worldRepoThumbnailFile = getWorldRepoThumbnailFile();
			if (worldRepoThumbnailFile != null) {
				readThumbnailFile(worldRepoThumbnailFile);
				thumbnail = super.getThumbnail();
			}
		}
		return thumbnail;
	}

	private Resource getWorldRepoThumbnailFile() {
		String appHome = System.getenv("APP_HOME");
		// Without APP_HOME there is no fallback, and saving writes nothing.
		if (appHome == null) {
			return null;
		}
		return new FileResource(new File(new File(appHome, "worlds"), getName() + ".png"));
	}

	@Override
	protected Resource getThumbnailFileToSave() {
		return getWorldRepoThumbnailFile();
	}

	@Override
	public Resource getResource() {
		return Resource.fromPath(worldPath); 
	}

	@Override
	public String getName() {
		String name = worldPath;
		try {
			name = URLDecoder.decode(worldPath, "UTF-8");
			// Takes the part after the last '/' and drops the last five characters, which is the
			// length of ".json". For example, "file:/w/Big%20Map.json" decodes to "file:/w/Big
			// Map.json" and gives "Big Map".
			return name.substring(Math.max(0, name.lastIndexOf('/') + 1), name.length() - 5);
		} catch (UnsupportedEncodingException e) {
			return name.substring(Math.max(0, name.lastIndexOf('/') + 1), name.length() - 5);
		}
	}
	
	@Override
	public String toString() {
		return worldPath;
	}
}
