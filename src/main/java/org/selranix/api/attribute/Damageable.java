/*
 * Health of an object: remaining and total points, and whether it is dead.
 */
package org.selranix.api.attribute;

public interface Damageable {

    boolean isDead();

    int getRemainingHealth();

    int getTotalHealth();
}
