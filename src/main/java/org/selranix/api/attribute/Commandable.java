package org.selranix.api.attribute;

import org.selranix.api.command.Command;
import org.selranix.api.command.ShoutCommand;

/**
 * An object that takes orders. The implementing class holds the fields "command" and "shout",
 * which the engine sets through CommandableSetter.
 */
public interface Commandable {

    Command getCommand();

    ShoutCommand getShout();
}
