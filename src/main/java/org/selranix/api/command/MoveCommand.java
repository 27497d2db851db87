package org.selranix.api.command;

import org.selranix.api.position.Position;

/**
 * Moves a game object towards a position, one step a turn.
 */
@GameCommand("move")
public class MoveCommand extends GameObjectCommand {

    public Position position;

    public MoveCommand(int gameObjectId, Position position) {
        super(gameObjectId);
        this.position = position;
    }
}
