/*
 * Keeps one drawable for each tile and each game object of a world, all keyed by id in a single
 * map, and draws those live at the frame's turn. update is called once per turn with that turn's
 * world. It creates drawables for new ids, adds a version to known ones, and marks game objects
 * missing from the world as removed at that turn.
 */
package org.selranix.renderer;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.Positionable;
import org.selranix.api.attribute.World;
import org.selranix.api.logger.Logger;

public class DrawableWorld implements Drawable {

    private static Logger LOGGER = Logger.getLogger(DrawableWorld.class);
    private Map<Integer, DrawableObject<?>> drawables;
    private World world;

    public DrawableWorld(World world) {
        // A ConcurrentHashMap can be iterated while entries are added, without a
        // ConcurrentModificationException.
        this.drawables = new ConcurrentHashMap<>();
        this.world = world;
    }

    @Override
    public void draw(DrawingContext drawingContext, DrawingFrame frame) {
        for (Drawable drawable : getLiveDrawables(frame.getTurn())) {
            drawable.draw(drawingContext, frame);
        }
    }

    public Dimension getSize() {
        // The size comes from the world given to the constructor, not from later updates.
        return new Dimension(world.getWidth(), world.getHeight());
    }

    private Collection<Drawable> getLiveDrawables(int turn) {

        // Ascending z-index puts tiles first, so objects paint over them.
        return drawables.values().stream()
                .filter(drawable -> drawable.isLive(turn))
                .sorted((one, two) -> one.getZIndex(turn) - two.getZIndex(turn))
                .collect(Collectors.toList());
    }

    public void update(int turn, World world) {
        world.getTiles(tile -> {
            DrawableObject<?> existing = drawables.get(tile.getId());
            if (existing == null) {
                existing = new DrawablePositionable(turn, tile);
                drawables.put(tile.getId(), existing);
            } else {
                ((DrawablePositionable) existing).update(turn, tile);
            }
        });

        for (GameObject go : world.get()) {
            // The id is looked up before the positionable check, so the check does not use this
            // lookup.
            DrawableObject<?> drawableObject = drawables.get(go.getId());
            if (!(go instanceof Positionable)) {
                LOGGER.error("Can't draw non-positionable GO " + go);
                continue;
            }

            if (drawableObject == null) {
                drawableObject = createDrawableGameObject(turn, go);
                drawables.put(go.getId(), drawableObject);
            } else {
                ((DrawablePositionable) drawableObject).update(turn, go);
            }
        }

        // game objects no longer in the world are marked removed as of this turn
        for (DrawableObject<?> drawable : drawables.values()) {
            // Drawables that are already removed or not yet created are skipped, so their removal
            // turn stays the same.
            if (!drawable.isLive(turn)) {
                continue;
            }
            // Only drawables whose first version is a GameObject can be removed, so tiles stay.
            // Example: object 5 is present at turn 8 and missing at turn 9, so it is removed at 9
            // and no longer drawn from turn 9 on.
            if (world.get(drawable.getId()) == null && GameObject.class.isAssignableFrom(drawable.getType())) {
                drawable.remove(turn);
            }
        }
    }

    /**
     * A public hook: a subclass can override it to supply its own DrawablePositionable for new
     * game objects.
     */
    public DrawablePositionable createDrawableGameObject(int turn, GameObject go) {
        return new DrawablePositionable(turn, go);
    }

    @Override
    public boolean isLive(int turn) {
        // The world as a whole counts as live at every turn.
        return true;
    }
}
