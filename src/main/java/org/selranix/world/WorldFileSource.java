/*
 * Supplies a world read from a single file and takes its name from the file name.
 */
package org.selranix.world;

import java.io.File;

import org.selranix.api.attribute.World;
import org.selranix.competitor.AbstractWorldSource;
import org.selranix.game.resource.FileResource;
import org.selranix.game.resource.Resource;
import org.selranix.game.stream.parser.UniverseParser;

public class WorldFileSource extends AbstractWorldSource implements WorldSource {
    private File worldFile;

    public WorldFileSource(UniverseParser<World> universeParser, File worldFile) {
        super(universeParser);
        this.worldFile = worldFile;
    }

    @Override
    protected Resource getResource() {
        return new FileResource(worldFile);
    }

    @Override
    public String getName() {
        // Drops the last five characters, the length of ".json", so arena.json becomes arena; a
        // file name shorter than five characters throws.
        return worldFile.getName().substring(0, worldFile.getName().length() - 5);
    }

    @Override
    public String toString() {
        // Shows the absolute path rather than the short name that getName returns.
        return worldFile.getAbsolutePath();
    }
}
