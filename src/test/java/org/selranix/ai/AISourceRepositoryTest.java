/*
 * Tests how AI sources are found on the class path and in a folder of jars. Before each test one
 * small AI class is compiled against the engine's own classes and packed alone into ai.jar, beside
 * a text file that is not an AI. The tests check the names, indices and paths that loading gives,
 * and that a jar's team runs its AI.
 */
package org.selranix.ai;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.command.ShoutCommand;
import org.selranix.competitor.Competitor;

class AISourceRepositoryTest {
    @TempDir
    File folder;
    File jar;

    /** Compiles competitor.CompetitorAI against the engine and packs it into ai.jar in the folder. */
    @BeforeEach
    void buildJar() throws Exception {
        File source = new File(folder, "src/competitor/CompetitorAI.java");
        source.getParentFile().mkdirs();
        Files.writeString(source.toPath(), "package competitor;\n"
                + "import org.selranix.api.command.*; import org.selranix.api.gamestate.GameState;\n"
                + "@org.selranix.api.team.TeamInfo(name = \"Jarred\")\n"
                + "public class CompetitorAI implements org.selranix.api.ai.SingleCommandAI<Command, GameState> {\n"
                + "    public Command takeTurn(GameState state) { return new ShoutCommand(1, \"from jar\"); }\n}\n");
        // The engine's location is taken from where the api classes were loaded, so the compiler
        // can resolve the api types the source uses.
        String engine = new File(SingleCommandAI.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // A return of 0 means the compile succeeded; classes go to folder/classes, and only the
        // one class file is copied into the jar.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", engine, "-d", folder + "/classes", source.getPath()));
        jar = new File(folder, "ai.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("competitor/CompetitorAI.class"));
            out.write(Files.readAllBytes(new File(folder, "classes/competitor/CompetitorAI.class").toPath()));
        }
        // getAIs for the folder must still give only Jarred with this non-jar file beside the jar.
        Files.writeString(new File(folder, "notes.txt").toPath(), "not an AI");
    }

    private static Set<String> names(java.util.Collection<AISource> sources) {
        return sources.stream().map(AISource::getName).collect(Collectors.toSet());
    }

    @Test
    void loadAIsResolvesAClassNameATeamInfoNameAndAJarPathInOrder() {
        AISourceRepository repository = new MultiLocationAISourceRepository(new ClasspathAISourceRepository(), new JarFolderAISourceRepository(folder));
        List<AISource> sources = List.copyOf(repository.loadAIs("Walkers", "org.selranix.testgame.ai.Talker", jar.getPath()));

        // Names come back in the order asked, one per argument: a TeamInfo name, a class name and
        // a jar path.
        assertEquals(List.of("Walkers", "Talker", "Jarred"), sources.stream().map(AISource::getName).collect(Collectors.toList()));
        assertEquals(List.of(0, 1, 2), sources.stream().map(AISource::getIndex).collect(Collectors.toList()));
        assertEquals("org.selranix.testgame.ai.Walker", sources.get(0).getPath());
        // The jar's path is reported absolute, whatever form the folder path was given in.
        assertEquals(jar.getAbsolutePath(), sources.get(2).getPath());

        // One unknown name fails the whole load, even with a known name before it.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> repository.loadAIs("Walkers", "Nobody"));
        assertTrue(e.getMessage().startsWith("No AI found"));
    }

    @Test
    void eachRepositoryListsItsAIsAndLeavesInterfacesOut() {
        assertEquals(Set.of("Walkers", "Talker", "Sleeper"), names(new ClasspathAISourceRepository().getAIs()));
        assertEquals(Set.of("Jarred"), names(new JarFolderAISourceRepository(folder).getAIs()));
        // A folder that does not exist gives an empty list rather than an error.
        assertTrue(new JarFolderAISourceRepository(new File(folder, "missing")).getAIs().isEmpty());
    }

    @Test
    void aJarIsFoundByFileNameInItsFolderOrByNameAndItsTeamPlays() {
        JarFolderAISourceRepository repository = new JarFolderAISourceRepository(folder);
        // A bare file name is resolved inside the repository's folder.
        assertEquals(jar.getAbsolutePath(), repository.loadAI(3, "ai.jar").getPath());
        AISource byName = repository.loadAI(4, "Jarred");
        assertEquals(4, byName.getIndex());
        // Unlike loadAIs, loadAI returns null for an unknown name instead of throwing.
        assertNull(repository.loadAI(0, "Nobody"));

        // The team reports this index, 2, not the source index 4.
        byName.setTeamIndex(2);
        Competitor team = byName.getTeam();
        assertEquals("Jarred", team.getName());
        assertEquals(2, team.getIndex());
        // The AI from the jar runs in this process; its turn ignores the state, so null is enough.
        ShoutCommand answer = (ShoutCommand) ((SingleCommandAI) team.getAI()).takeTurn(null);
        assertEquals("from jar", answer.message);
    }
}
