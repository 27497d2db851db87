/*
 * Reads replay records as a sequence of JSON objects from one file or input stream. The tokenizer,
 * and the file if one was given, are opened on first use. hasMoreTurns and read share that
 * tokenizer and consume the input in order. hasMoreTurns only peeks, so the next read still sees a
 * whole record.
 */
package org.selranix.game.replay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.selranix.io.TailingInputStream;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonReplayFileReader implements ReplayFileReader, AutoCloseable {

    private File replayFile;
    private boolean stream;
    private JSONTokener tokener;
    private InputStream fileIn;

    public JsonReplayFileReader(File replayFile, boolean stream) {
        this.replayFile = replayFile;
        this.stream = stream;
    }

    /**
     * Reads from a stream the caller already opened; tailing is off, and close closes that stream.
     */
    public JsonReplayFileReader(InputStream in) {
        this.fileIn = in;
        this.stream = false;
    }

    @Override
    public boolean hasMoreTurns() {
        try {
            JSONTokener jsonTokenizer = getTokener();
            // nextClean skips whitespace, such as the line breaks between records, and returns
            // '\0' at the end of input.
            boolean more = '\0' != jsonTokenizer.nextClean();
            if (!more) {
                return false;
            }
            // Pushes the peeked character back so that read gets the whole next object.
            jsonTokenizer.back();
            return true;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public JSONObject read() {
        try {
            JSONTokener jsonTokenizer = getTokener();
            // Each top-level value must be a JSON object, or the cast fails.
            return (JSONObject) jsonTokenizer.nextValue();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private JSONTokener getTokener() throws FileNotFoundException {
        if (this.tokener == null) {
            if (this.fileIn == null) {
                this.fileIn = stream ? new TailingInputStream(replayFile) : new FileInputStream(replayFile);
            }
            this.tokener = new JSONTokener(new InputStreamReader(this.fileIn, Charset.forName("UTF-8")));
        }
        return this.tokener;
    }

    @Override
    public void close() {
        try {
            // A file-based reader that never read anything has no stream to close; errors on close
            // are ignored.
            if (fileIn != null) {
                fileIn.close();
            }
        } catch (IOException e) {}
    }
}
