package org.selranix.api.ai;

/**
 * Marker for every kind of AI a team can be played by.
 */
public interface AI {
}
