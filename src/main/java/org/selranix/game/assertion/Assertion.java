package org.selranix.game.assertion;

public final class Assertion {

    private Assertion() {
    }

    /**
     * @return the value, so that a field can be set in the same line
     * @throws IllegalArgumentException when the value is null
     */
    public static <T> T assertNotNull(String name, T value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return value;
    }
}
