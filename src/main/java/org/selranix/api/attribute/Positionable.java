package org.selranix.api.attribute;

import org.selranix.api.position.Position;

public interface Positionable {

    Position getPosition();

    /**
     * Where the object stood before its last move.
     */
    Position getPreviousPosition();
}
