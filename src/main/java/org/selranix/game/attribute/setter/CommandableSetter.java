package org.selranix.game.attribute.setter;

import org.selranix.api.command.Command;
import org.selranix.api.command.ShoutCommand;

/**
 * Sets a Commandable's fields "command" and "shout" through a CoreProxy.
 */
public interface CommandableSetter {

    void setCommand(Command command);

    void setShout(ShoutCommand shout);
}
