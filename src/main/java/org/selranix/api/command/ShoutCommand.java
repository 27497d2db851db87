package org.selranix.api.command;

/**
 * A message a game object shows this turn.
 */
@GameCommand("shout")
public class ShoutCommand extends GameObjectCommand {

    public String message;

    public ShoutCommand(int gameObjectId, String message) {
        super(gameObjectId);
        this.message = message;
    }
}
