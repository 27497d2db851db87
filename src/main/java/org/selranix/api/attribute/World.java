package org.selranix.api.attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.selranix.api.position.Position;

/**
 * A grid of tiles, held as tiles[x][y]; the game objects stand on the tiles.
 */
public class World {

    public static final World EMPTY = new World();

    private int width;
    private int height;
    private Tile[][] tiles = new Tile[0][];

    public World() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isOutOfBounds(Position position) {
        return position.getX() < 0 || position.getY() < 0 || position.getX() >= width || position.getY() >= height;
    }

    /**
     * @return the tile at the position, or null outside the world
     */
    public Tile getTile(Position position) {
        if (isOutOfBounds(position) || position.getX() >= tiles.length || position.getY() >= tiles[position.getX()].length) {
            return null;
        }
        return tiles[position.getX()][position.getY()];
    }

    public void getTiles(Consumer<Tile> consumer) {
        for (Tile[] column : tiles) {
            for (Tile tile : column) {
                if (tile != null) {
                    consumer.accept(tile);
                }
            }
        }
    }

    /**
     * @return every game object, a new list on each call
     */
    public List<GameObject> get() {
        List<GameObject> gameObjects = new ArrayList<>();
        getTiles(tile -> gameObjects.addAll(tile.gameObjects));
        return gameObjects;
    }

    /**
     * @return the game object with the id, or null
     */
    public GameObject get(int id) {
        return get().stream().filter(gameObject -> gameObject.getId() == id).findFirst().orElse(null);
    }

    public <T> List<T> get(Class<T> type) {
        return get().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
