/*
 * Backs a resource with a file on disk, stored as an absolute path, and opens plain file streams
 * on it for reading and for writing or appending.
 */
package org.selranix.game.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileResource extends Resource {

    private final File file;

    public FileResource(File file) {
        this.file = file.getAbsoluteFile();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public OutputStream openOutputStream(boolean append) throws IOException {
        return new FileOutputStream(file, append);
    }

    @Override
    public Resource getFolder() {
        return new FileResource(file.getParentFile());
    }

    @Override
    public Resource getResource(String name) {
        // isDirectory is false for a path that does not exist, so a name given to a missing folder
        // lands beside it, in its parent.
        return new FileResource(new File(file.isDirectory() ? file : file.getParentFile(), name));
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
