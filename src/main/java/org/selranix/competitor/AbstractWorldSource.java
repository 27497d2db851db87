/*
 * Provides the shared base for world sources: it loads and caches a world's PNG thumbnail, writes
 * a new thumbnail back to disk, and parses the world through a shared UniverseParser. Subclasses
 * supply the world resource and name. The thumbnail file is the world's name plus ".png" in the
 * same folder. Call setTeams before load, because load hands the stored teams to the parser.
 */
package org.selranix.competitor;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.imageio.ImageIO;

import org.selranix.api.attribute.World;
import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;
import org.selranix.game.resource.Resource;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.world.WorldSource;

public abstract class AbstractWorldSource implements WorldSource {

	private static final Logger LOGGER = Logger.getLogger(AbstractWorldSource.class);
	
	private UniverseParser<World> universeParser;
	private Collection<Team> teams;
	/**
	 * Cached image. It stays null until a read succeeds or saveThumbnail sets it.
	 */
	private java.awt.Image thumbnail;

	public AbstractWorldSource(UniverseParser<World> universeParser) {
		this.universeParser = universeParser;
	}

	@Override
	public Image getThumbnail() {
		// A missing or unreadable file leaves the cache null, so every later call tries to read
		// the file again.
		if (thumbnail != null) {
			return thumbnail;
		}
		
		readThumbnailFile(getThumbnailFile());
		
		return thumbnail;
	}

	public void readThumbnailFile(Resource thumbnailFile) {
		if (thumbnailFile.exists()) {
			// An IOException is swallowed, so the thumbnail stays as it was and callers see null
			// rather than an error.
			try (InputStream fileIn = thumbnailFile.openInputStream();) {
				thumbnail = ImageIO.read(fileIn);
			} catch (IOException e) {
				// fall through
			}
		}
	}

	public Resource getThumbnailFile() {
		return getResource().getFolder().getResource(getName() + ".png");
	}

	@Override
	public void saveThumbnail(BufferedImage thumbnailImage) {
		// The cache is updated before the write, so the new image is returned even if saving fails
		// or there is no file to save to.
		thumbnail = thumbnailImage;

		Resource file = getThumbnailFileToSave();

		if (file != null) {
			try (OutputStream out = file.openOutputStream(false);) {
				ImageIO.write(thumbnailImage, "png", out);
			} catch (IOException e) {
				LOGGER.error("Could not save thumbnail image to file " + file, e);
			}
		}
	}

	/**
	 * Subclasses may return null here to skip writing to disk.
	 */
	protected Resource getThumbnailFileToSave() {
		return getThumbnailFile();
	}

	@Override
	public World load() {
		// The parser is shared, so it is reset before each load to clear state from an earlier
		// parse. The teams are then set; they are null if setTeams was never called.
		universeParser.reset();
		universeParser.setTeams(teams);
		return universeParser.parse(getResource());
	}

	protected abstract Resource getResource();

	@Override
	public void setTeams(Collection<Team> teams) {
		this.teams = teams;
	}

}
