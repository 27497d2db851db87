package org.selranix.api.position;

/**
 * A tile's coordinates. It is never changed in place: a move sets a new Position.
 */
public class Position {

    private int x;
    private int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * One step along one axis.
     */
    public boolean isAdjacentTo(Position other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y) == 1;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Position && ((Position) other).x == x && ((Position) other).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
