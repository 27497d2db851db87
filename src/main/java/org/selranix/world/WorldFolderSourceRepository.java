/*
 * Lists worlds from the .json files in one folder and falls back to a parent repository for the
 * rest. getWorlds rescans the folder on every call and appends only those parent worlds whose
 * names no local file uses, so local files shadow the parent's. load goes to the parent when the
 * given path does not exist.
 */
package org.selranix.world;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.selranix.api.attribute.World;
import org.selranix.game.stream.parser.UniverseParser;

public class WorldFolderSourceRepository implements WorldRepository {
    private File worldFolder;
    private UniverseParser<World> universeParser;
    private WorldRepository parent;

    public WorldFolderSourceRepository(WorldRepository parent, File worldFolder, UniverseParser<World> universeParser) {
        this.parent = parent;
        this.worldFolder = worldFolder;
        this.universeParser = universeParser;
    }

    @Override
    public Collection<WorldSource> getWorlds() {
        File[] worldFiles = worldFolder.listFiles(file -> file.getName().endsWith(".json"));
        // listFiles returns null when the folder is not a readable directory; the empty list that
        // results skips the parent too.
        if (worldFiles == null)
            return Collections.emptyList();
        List<WorldSource> worldSources = Arrays.stream(worldFiles)
                .map(worldFile -> new WorldFileSource(universeParser, worldFile)).collect(Collectors.toList());
        // The name match here is case-sensitive, unlike the match in lookup.
        if (parent != null)
            parent.getWorlds().stream().filter(
                    world -> worldSources.stream().noneMatch(existingWorld -> existingWorld.getName().equals(world.getName())))
                    .forEach(worldSources::add);
        return worldSources;
    }

    @Override
    public WorldSource load(String path) {
        File worldFile = new File(path);
        if (!worldFile.exists())
            return parent.load(path);
        return new WorldFileSource(universeParser, worldFile);
    }

    @Override
    public WorldSource lookup(String worldName) {
        Collection<WorldSource> worlds = getWorlds();
        // The first case-insensitive match wins, and local worlds come first in the list.
        for (WorldSource world : worlds) {
            if (world.getName().equalsIgnoreCase(worldName)) {
                return world;
            }
        }
        return null;
    }
}
