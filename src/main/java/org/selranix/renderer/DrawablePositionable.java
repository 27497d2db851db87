/*
 * Keeps the per-turn versions of one positioned object in a VersionedObjectStore. For each frame
 * it draws the version for that frame's turn as an image named after it, plus a health bar when
 * the object is damaged. The object is live from its creation turn up to, but not including, its
 * removal turn. Its id and type come from the first stored version.
 */
package org.selranix.renderer;

import java.awt.Color;

import org.selranix.api.attribute.Damageable;
import org.selranix.api.attribute.Identifiable;
import org.selranix.api.attribute.Named;
import org.selranix.api.attribute.Positionable;
import org.selranix.api.attribute.Tile;
import org.selranix.util.VersionedObjectStore;

public class DrawablePositionable implements DrawableObject<Positionable> {

    protected VersionedObjectStore<Positionable> objectVersions;
    private final int createdTurn;
    /**
     * -1 means the object has not been removed.
     */
    private int removedTurn;

    public DrawablePositionable(int turn, Positionable positionable) {

        this.objectVersions = new VersionedObjectStore<>();
        this.removedTurn = -1;
        this.createdTurn = turn;
        this.objectVersions.store(turn, positionable);
    }

    @Override
    public int getZIndex(int turn) {
        // tiles are drawn beneath everything else
        if (objectVersions.getObjectVersion(turn) instanceof Tile) {
            return 0;
        }
        return 1;
    }

    @Override
    public void draw(DrawingContext drawingContext, DrawingFrame frame) {

        if (!isLive(frame.getTurn())) {
            return;
        }
        Positionable currentVersion = objectVersions.getObjectVersion(frame.getTurn());

        // The store may have no version for this turn, and then no image is drawn.
        if (currentVersion != null) {
            String name = getName(currentVersion);
            drawingContext.drawImage(drawingContext.getImage(name), currentVersion.getPosition());
        }

        if (currentVersion instanceof Damageable) {
            Damageable damageableVersion = (Damageable) currentVersion;
            // The bar is shown only when health is not full; both of its ends use the same
            // position.
            if (damageableVersion.getRemainingHealth() != damageableVersion.getTotalHealth()) {
                drawingContext.drawHeathBarBetween(
                        currentVersion.getPosition(),
                        currentVersion.getPosition(),
                        damageableVersion.getRemainingHealth(),
                        damageableVersion.getTotalHealth(),
                        Color.GREEN,
                        frame.getTweenPercent());
            }
        }
    }

    /**
     * The result is the image key: the Named name if there is one, otherwise the class's simple
     * name.
     */
    protected String getName(Positionable currentVersion) {
        if (currentVersion instanceof Named) {
            return ((Named) currentVersion).getName();
        }
        return currentVersion.getClass().getSimpleName();
    }

    @Override
    public boolean isLive(int turn) {

        // Example: created at turn 3 and removed at turn 7, the object is live for turns 3 to 6.
        // If it is never removed, it is live at every turn from 3 on.
        return turn >= createdTurn && (removedTurn < 0 || turn < removedTurn);
    }

    @Override
    public void update(int turn, Positionable gameObject) {
        this.objectVersions.store(turn, gameObject);
    }

    @Override
    public void remove(int turn) {
        // Only the first removal is recorded, so later calls cannot move the removal turn.
        if (removedTurn < 0) {
            removedTurn = turn;
        }
    }

    @Override
    public int getId() {
        // Returns -1 when the first version is not Identifiable.
        Positionable first = first();
        if (first instanceof Identifiable) {
            return ((Identifiable) first).getId();
        }
        return -1;
    }

    public Positionable first() {
        return objectVersions.getFirstVersion();
    }

    @Override
    public Class<?> getType() {
        return first().getClass();
    }

    @Override
    public String toString() {
        return first().toString();
    }
}
