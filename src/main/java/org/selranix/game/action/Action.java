/*
 * Contract for one unit of game work: an action reports a priority, says through isValid whether
 * it may run, and run applies it. getAlternateAction returns null unless an implementation
 * overrides it.
 */
package org.selranix.game.action;

public interface Action
{

    /**
     * Shared no-op: its priority value is 0, isValid is false, there is no alternate and run does
     * nothing.
     */
    Action DO_NOTHING = new Action()
    {
        @Override
        public ActionPriority getPriority()
        {
            return () -> 0;
        }

        @Override
        public Action getAlternateAction()
        {
            return null;
        }

        @Override
        public boolean isValid()
        {
            return false;
        }

        @Override
        public void run()
        {
        }
    };

    public ActionPriority getPriority();

    public boolean isValid();

    public void run();

    public default Action getAlternateAction()
    {
        return null;
    }
}
