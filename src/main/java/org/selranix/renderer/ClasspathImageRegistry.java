/*
 * Loads PNG images from the classpath by name and caches them in memory, lowercasing names first.
 * Missing names are logged once each and give null.
 */
package org.selranix.renderer;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.selranix.api.logger.Logger;

public class ClasspathImageRegistry implements ImageRegistry {

    private static Logger LOGGER = Logger.getLogger(ClasspathImageRegistry.class);
    private Map<String, Image> images;
    private Set<String> missingImages;
    private String directory;

    public ClasspathImageRegistry(String directory) {

        this.images = new HashMap<>();
        this.missingImages = new HashSet<>();
        this.directory = directory;
    }

    @Override
    public Image getImage(String name) {

        // Lowercasing makes "Tank" and "tank" share one cache entry and one resource, "tank.png".
        name = name.toLowerCase();
        if (images.containsKey(name)) {
            return images.get(name);
        }

        // Resolved by Class.getResourceAsStream: a directory starting with "/" is read from the
        // classpath root, otherwise relative to this class's package. For example, "/img" with
        // "Tank" opens "/img/tank.png".
        try (InputStream imageStream = this.getClass().getResourceAsStream(directory + "/" + name + ".png")) {
            // Missing images are not cached, so each call repeats the lookup.
            if (imageStream == null) {
                // log each missing image only once
                if (!missingImages.contains(name)) {
                    LOGGER.debug("No image for " + name);
                    missingImages.add(name);
                }
                return null;
            }
            Image image = ImageIO.read(imageStream);
            images.put(name, image);
            return image;
        } catch (IOException e) {
            // A read failure gives null and caches nothing.
            return null;
        }
    }

    @Override
    public Sprite getSprite(String name) {
        // Each call creates a new Sprite backed by this registry.
        return new Sprite(name, this);
    }

}
