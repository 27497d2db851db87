/*
 * Supplies the integer ordering value for an action, with DEFAULT fixed at 0.
 */
package org.selranix.game.action;

import org.selranix.api.attribute.World;

@FunctionalInterface
public interface ActionPriority
{

    ActionPriority DEFAULT = new ActionPriority()
    {
        @Override
        public int getValue()
        {
            return 0;
        }
    };

    /**
     * @return The integer value of the order
     */
    int getValue();

    /**
     * Hook that receives the world; the default does nothing.
     */
    public default void resolveConflicts(World world)
    {
    }
}
