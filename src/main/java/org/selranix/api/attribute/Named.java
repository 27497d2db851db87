/*
 * Gives the name, which the example game matches tiles against.
 */
package org.selranix.api.attribute;

public interface Named {

    String getName();
}
