/*
 * Tests the ways a World is found and loaded: a Tiled map through TiledParser, JSON files in
 * folder repositories layered over a parent, classpath resources and a jar on the class path, and
 * thumbnails saved beside a world. It also serializes a world back to Tiled and runs a short
 * TestGame with GameToTiledSerializer to count the files it writes. writeWorld supplies the plain
 * worlds, while the Tiled map and the field world come from the test class path.
 */
package org.selranix.world;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.api.attribute.World;
import org.selranix.api.position.Position;
import org.selranix.api.team.Team;
import org.selranix.competitor.ClasspathWorldRepository;
import org.selranix.competitor.ClasspathWorldSource;
import org.selranix.competitor.Competitor;
import org.selranix.converter.tiled.TiledParser;
import org.selranix.converter.tiled.TiledSerializer;
import org.selranix.game.GameConfiguration;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.listener.GameToTiledSerializer;
import org.selranix.testgame.TestGame;
import org.selranix.testgame.Unit;

class WorldTest {
    @TempDir
    File folder;
    private final List<Competitor> teams = TestGame.teams(null, null);
    private final UniverseParser<World> parser = new UniverseParser<>(World.class, GameConfiguration.getInstance().getUniverseContext());

    private File tiledFolder() throws Exception {
        // The folder holding the test resource tiled/map.json, used as a world folder.
        return new File(getClass().getResource("/tiled/map.json").toURI()).getParentFile();
    }

    private void writeWorld(File dir, String name) throws Exception {
        dir.mkdirs();
        // A 2 by 2 grass world with one team 1 unit at (1, 1).
        Files.writeString(new File(dir, name + ".json").toPath(), TestGame.worldJson(2, 2, new int[] { 1, 1, 1 }).toString());
    }

    @Test
    void aTiledMapWithAnExternalTilesetLoadsAndSerializesBackToTheSameGidsAndPixels() throws Exception {
        WorldRepository repository = new WorldFolderSourceRepository(WorldRepository.EMPTY, tiledFolder(),
                new TiledParser(GameConfiguration.getInstance().getUniverseContext()));
        // Looked up as MAP, yet the source found is the one for map.json.
        WorldSource source = repository.lookup("MAP");
        // Set before load so that the units take these competitors.
        source.setTeams(new ArrayList<Team>(teams));
        World world = source.load();

        assertEquals(3, world.getWidth());
        assertEquals("grass", world.getTile(new Position(0, 0)).getName());
        assertEquals("water", world.getTile(new Position(2, 0)).getName());
        assertEquals("water", world.getTile(new Position(1, 1)).getName());
        List<Unit> units = world.get(Unit.class);
        assertEquals(2, units.size());
        assertEquals(new Position(0, 0), units.get(0).getPosition());
        assertSame(teams.get(0), units.get(0).getTeam());
        assertEquals(new Position(2, 1), units.get(1).getPosition());
        assertSame(teams.get(1), units.get(1).getTeam());

        JSONObject tiled = new TiledSerializer("tiled/map.json").serialize(world);
        JSONArray layers = tiled.getJSONArray("layers");
        // Tile gids row by row, with grass as 1 and water as 2: row 0 is grass, grass, water and
        // row 1 is grass, water, grass, matching the tiles checked above.
        assertEquals("[1,1,2,1,2,1]", layers.getJSONObject(0).getJSONArray("data").toString());
        List<String> objects = new ArrayList<>();
        layers.getJSONObject(1).getJSONArray("objects").forEach(o -> objects.add(((JSONObject) o).getInt("gid") + " " + ((JSONObject) o).getInt("x") + "," + ((JSONObject) o).getInt("y")));
        // Units are gid 3 and placed by the bottom-left corner of 32-pixel tiles: (0, 0) gives
        // 0,32 and (2, 1) gives 64,64.
        assertEquals(List.of("3 0,32", "3 64,64"), objects);
    }

    @Test
    void aFolderListsItsWorldsOverItsParentsAndFallsBackToTheParent() throws Exception {
        writeWorld(new File(folder, "parent"), "hill");
        writeWorld(new File(folder, "parent"), "lake");
        writeWorld(new File(folder, "local"), "hill");
        WorldRepository parent = new WorldFolderSourceRepository(WorldRepository.EMPTY, new File(folder, "parent"), parser);
        // local falls back on parent for any world it does not hold itself.
        WorldRepository local = new WorldFolderSourceRepository(parent, new File(folder, "local"), parser);

        List<String> worlds = local.getWorlds().stream().map(Object::toString).sorted().collect(Collectors.toList());
        // hill is listed once, from local, which hides parent's hill; lake comes from parent.
        assertEquals(List.of(new File(folder, "local/hill.json").getAbsolutePath(), new File(folder, "parent/lake.json").getAbsolutePath()), worlds);
        // A path into the parent folder loads through local.
        assertEquals(1, local.load(new File(folder, "parent/lake.json").getPath()).load().get(Unit.class).size());
        // An unknown name gives null, not an exception.
        assertNull(local.load("missing.json"));
        // A folder that does not exist lists no worlds, and its parent's worlds are not listed in
        // their place.
        assertTrue(new WorldFolderSourceRepository(parent, new File(folder, "missing"), parser).getWorlds().isEmpty());
    }

    @Test
    void aSavedThumbnailReadsBackAtTheSameSize() throws Exception {
        writeWorld(folder, "hill");
        new WorldFolderSourceRepository(WorldRepository.EMPTY, folder, parser).lookup("hill").saveThumbnail(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB));
        // Read through a new repository, so the thumbnail comes from what was saved to disk, not
        // from the first source.
        Image thumbnail = new WorldFolderSourceRepository(WorldRepository.EMPTY, folder, parser).lookup("hill").getThumbnail();
        assertEquals(7, thumbnail.getWidth(null));
        assertEquals(5, thumbnail.getHeight(null));
    }

    @Test
    void aWorldInTheWorldPackageIsFoundByNameOrPathAndLoads() {
        ClasspathWorldRepository repository = new ClasspathWorldRepository(parser);
        // The worlds package on the test class path holds only field.
        assertEquals(List.of("field"), repository.getWorlds().stream().map(WorldSource::getName).collect(Collectors.toList()));
        WorldSource byName = repository.lookup("field");
        byName.setTeams(new ArrayList<Team>(teams));
        assertSame(teams.get(0), byName.load().get(Unit.class).get(0).getTeam());
        // A resource path works in place of a name.
        assertEquals(5, repository.lookup("worlds/field.json").load().get().get(0).getId());
        // A folder repository without the file falls back to its classpath parent and hands back
        // that parent's source.
        assertInstanceOf(ClasspathWorldSource.class, new WorldFolderSourceRepository(repository, folder, parser).load("worlds/field.json"));
    }

    @Test
    void aWorldInAJarOnTheClassPathLoadsWithItsThumbnail() throws Exception {
        File jar = new File(folder, "worlds.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("worlds/cave.json"));
            // A 3 by 1 world with a team 2 unit at (2, 0), stored in the jar with a PNG beside it.
            out.write(TestGame.worldJson(3, 1, new int[] { 2, 2, 0 }).toString().getBytes());
            out.putNextEntry(new ZipEntry("worlds/cave.png"));
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // A jar: URL points at the entry inside the jar; the name is the entry's file name without
        // .json.
        WorldSource cave = new ClasspathWorldSource(parser, "jar:" + jar.toURI() + "!/worlds/cave.json");
        assertEquals("cave", cave.getName());
        assertEquals(new Position(2, 0), cave.load().get(Unit.class).get(0).getPosition());
        // The thumbnail is the PNG of the same name stored next to the JSON.
        assertEquals(4, cave.getThumbnail().getWidth(null));
    }

    @Test
    void gameToTiledSerializerWritesAFileATurn() throws Exception {
        // Relative to the working directory, and cleared first so that only this run's files are
        // counted.
        File out = new File("bin/tiledworld");
        if (out.exists()) {
            for (File file : out.listFiles()) {
                file.delete();
            }
            out.delete();
        }
        TestGame game = new TestGame(TestGame.world(teams, 2, 2, new int[] { 1, 0, 0 }), teams);
        game.setNumberOfTurns(2);
        game.addGameListener(new GameToTiledSerializer("tiled/map.json"));
        game.start();
        // Two turns give three files.
        assertEquals(3, out.listFiles().length);
    }
}
