/*
 * Plays the unit in the test game: it holds the command and shout it last got and its health out
 * of 10, with getters only, and tests write these private fields through CoreProxy setter
 * interfaces.
 */
package org.selranix.testgame;

import org.selranix.api.attribute.Commandable;
import org.selranix.api.attribute.Damageable;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.command.Command;
import org.selranix.api.command.ShoutCommand;

public class Unit extends GameObject implements Commandable, Damageable {
    private Command command;
    private ShoutCommand shout;
    private int health = 10;

    public Command getCommand() { return command; }
    public ShoutCommand getShout() { return shout; }
    public boolean isDead() { return health <= 0; }
    public int getRemainingHealth() { return health; }
    public int getTotalHealth() { return 10; }
}
