/*
 * Something the renderer can paint for a frame, which also reports whether it exists at a given
 * turn.
 */
package org.selranix.renderer;

public interface Drawable {

    void draw(DrawingContext drawingContext, DrawingFrame frame);

    boolean isLive(int turn);
}
