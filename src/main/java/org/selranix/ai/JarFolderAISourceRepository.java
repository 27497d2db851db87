/*
 * Treats each .jar file in one folder as an AI source and resolves names as file paths, as paths
 * inside the folder, or as the path or name of a listed jar.
 */
package org.selranix.ai;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JarFolderAISourceRepository implements AISourceRepository {
    private File folder;

    public JarFolderAISourceRepository(File folder) {
        this.folder = folder;
    }

    @Override
    public Collection<AISource> getAIs() {
        // listFiles gives null for a missing or unreadable folder; the loop guard turns that into
        // an empty list.
        File[] jarFiles = folder.listFiles(file -> file.getName().endsWith(".jar"));

        List<AISource> ais = new ArrayList<>();
        // Index is the jar's position in the folder listing, so it depends on listing order.
        for (int index = 0; jarFiles != null && index < jarFiles.length; index++) {
            File jarFile = jarFiles[index];
            ais.add(new JarFileAISource(index, jarFile));
        }

        return ais;
    }

    @Override
    public AISource loadAI(int index, String aiNameOrPath) {
        // Resolution order: a path as given, then the same name under the folder, then a match
        // among the listed jars.
        File file = new File(aiNameOrPath);
        if(file.exists()) {
            return new JarFileAISource(index, file);
        }

        File fileInFolder = new File(folder, aiNameOrPath);
        if(fileInFolder.exists()) {
            return new JarFileAISource(index, fileInFolder);
        }

        for(AISource source : getAIs()) {
            // Matching by name instantiates each jar's AI, since getName goes through getTeam.
            if(source.getPath().equals(aiNameOrPath) || source.getName().equals(aiNameOrPath)) {
                return new JarFileAISource(index, new File(source.getPath()));
            }
        }

        return null;
    }
}
