/*
 * Resolves a named sprite's animation frame, falling back to its base image when no frame image
 * exists.
 */
package org.selranix.renderer;

import java.awt.Image;

public class Sprite {
    private String name;
    private ImageRegistry imageRegistry;

    public Sprite(String name, ImageRegistry imageRegistry) {
        this.name = name;
        this.imageRegistry = imageRegistry;
    }

    public Image getImage(String action, int step) {
        // The key is name/action_step with the step padded to three digits, so step 7 gives
        // action_007; steps of 100 or more get four digits.
        Image actionImage = imageRegistry.getImage(name + "/" + action + "_" + zeropad(step));
        if (actionImage != null)
            return actionImage;
        return imageRegistry.getImage(name);
    }

    private String zeropad(int step) {
        if (step < 10)
            return "00" + step;
        return "0" + step;
    }
}
