/*
 * Looks up the renderer's images and sprites by name.
 */
package org.selranix.renderer;

import java.awt.Image;

public interface ImageRegistry {

    Image getImage(String name);

    Sprite getSprite(String name);

}
