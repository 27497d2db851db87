/*
 * Backs a resource with a URL and resolves names against it as relative URLs; every write is
 * refused with an IOException.
 */
package org.selranix.game.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A read-only resource known by its URL, such as a jar entry on the class path.
 */
class UrlResource extends Resource {

    private final URL url;

    UrlResource(URL url) {
        this.url = url;
    }

    @Override
    public boolean exists() {
        // Existence is tested by opening the stream and closing it at once, so any IOException,
        // such as a missing jar entry, counts as absent.
        try (InputStream in = url.openStream()) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return url.openStream();
    }

    @Override
    public OutputStream openOutputStream(boolean append) throws IOException {
        throw new IOException("Cannot write to " + url);
    }

    @Override
    public Resource getFolder() {
        // The folder is whatever "." resolves to relative to this URL, by the same rule
        // getResource applies to any other name.
        return getResource(".");
    }

    @Override
    public Resource getResource(String name) {
        try {
            return new UrlResource(new URL(url, name));
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
