/*
 * Gives the integer id by which commands find a game object.
 */
package org.selranix.api.attribute;

public interface Identifiable {

    int getId();
}
