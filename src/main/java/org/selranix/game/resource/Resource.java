package org.selranix.game.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * A file, or an entry of a jar on the class path. A name given to getResource is resolved as a
 * relative link is: beside a file, inside a folder.
 */
public abstract class Resource {

    /**
     * @param path a file path, or a file: or jar: URL
     */
    public static Resource fromPath(String path) {
        if (path.startsWith("file:")) {
            return new FileResource(new File(URI.create(path)));
        }
        if (path.startsWith("jar:")) {
            try {
                return new UrlResource(new URL(path));
            } catch (MalformedURLException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new FileResource(new File(path));
    }

    public abstract boolean exists();

    public abstract InputStream openInputStream() throws IOException;

    public abstract OutputStream openOutputStream(boolean append) throws IOException;

    /**
     * @return the folder this resource lies in
     */
    public abstract Resource getFolder();

    public abstract Resource getResource(String name);
}
