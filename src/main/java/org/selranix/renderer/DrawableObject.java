/*
 * A drawable that follows one game object across turns through updates and removal, and reports
 * its id, type and draw order (0 by default).
 */
package org.selranix.renderer;

public interface DrawableObject<T> extends Drawable {

    void update(int turn, T gameObject);

    void remove(int turn);

    int getId();

    Class<?> getType();

    default int getZIndex(int turn) {
        return 0;
    }
}
