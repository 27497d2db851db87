package org.selranix.api.team;

/**
 * A team is known by its index, which starts at 1: a Competitor, a Team read back from a file and
 * a map key are equal when their indexes are.
 */
public class Team {

    private int index;
    private String name;

    public Team(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Team && ((Team) other).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Override
    public String toString() {
        return name + " (" + index + ")";
    }
}
