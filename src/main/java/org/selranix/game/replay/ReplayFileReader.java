/*
 * Source of replay records: peek with hasMoreTurns, take records with read, then close.
 */
package org.selranix.game.replay;

import org.json.JSONObject;

public interface ReplayFileReader {

    boolean hasMoreTurns();

    JSONObject read();

    void close();
}
