/*
 * A commandable game object with 3 health; the engine fills command and shout by field name
 * through CommandableSetter, so the class has no setters.
 */
package org.selranix.example;

import org.selranix.api.attribute.Commandable;
import org.selranix.api.attribute.Damageable;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.command.Command;
import org.selranix.api.command.ShoutCommand;

/**
 * The example's unit; the engine sets its command and shout.
 */
public class Soldier extends GameObject implements Commandable, Damageable {

    /**
     * These names must stay command and shout, because CoreProxy finds the fields from the setter
     * names.
     */
    private Command command;
    private ShoutCommand shout;
    /**
     * Starts at the total of 3; isDead turns true at 0 or below.
     */
    private int health = 3;

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public ShoutCommand getShout() {
        return shout;
    }

    @Override
    public boolean isDead() {
        return health <= 0;
    }

    @Override
    public int getRemainingHealth() {
        return health;
    }

    @Override
    public int getTotalHealth() {
        return 3;
    }
}
