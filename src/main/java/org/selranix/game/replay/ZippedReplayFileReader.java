/*
 * Reads replay records from a zip archive in one of two layouts: a single turns.json entry holding
 * consecutive JSON records, or one entry per record. The archive is opened on the first read,
 * after waiting for the file to exist. With stream set, the reader polls for entries that are
 * still being added. hasMoreTurns is always true. The end is signalled instead by read returning
 * an empty object with no gameState, when the entries run out or any error occurs, and
 * GameReplayer treats that as the end of the game.
 */
package org.selranix.game.replay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.selranix.io.TailingInputStream;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ZippedReplayFileReader implements ReplayFileReader {

    private File replayFile;
    private ZipArchiveInputStream zipFile;
    private boolean stream;
    private JSONTokener singleFileTokenizer;

    public ZippedReplayFileReader(File replayFile, boolean stream) {
        this.replayFile = replayFile;
        this.stream = stream;
    }

    @Override
    public boolean hasMoreTurns() {
        return true;
    }

    @Override
    public JSONObject read() {
        try {
            // once a single-file replay is open, keep reading from it
            if (singleFileTokenizer != null) {
                return readNextJson();
            }

            ZipArchiveInputStream zipFile = getZipFile();
            ZipArchiveEntry nextZipEntry = null;
            // Polls every millisecond until the next entry is available, so a zip still being
            // written can be followed. A finished zip has no more to wait for: its end gives the
            // empty object.
            while ((nextZipEntry = zipFile.getNextZipEntry()) == null) {
                if (!stream) {
                    return new JSONObject();
                }
                Thread.sleep(1L);
            }
            // Directory entries are skipped by reading on, recursively, to the next entry.
            if (nextZipEntry.isDirectory()) {
                return read();
            }
            // The single-file layout is recognized only by this exact entry name, the one
            // JsonReplayGameSerializer writes.
            if ("turns.json".equals(nextZipEntry.getName())) {
                return readNextJson();
            }
            // Any other entry is one whole record: it is buffered completely and parsed as a
            // single object.
            ByteArrayOutputStream turnBuffer = new ByteArrayOutputStream();
            IOUtils.copy(zipFile, turnBuffer);
            String turnJson = new String(turnBuffer.toByteArray());
            return new JSONObject(turnJson);
        } catch (Exception e) {
            // Errors are printed and turned into the empty end-of-replay object instead of being
            // thrown.
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private JSONObject readNextJson() throws FileNotFoundException {
        if (singleFileTokenizer == null) {
            // The tokenizer reads from the zip stream, which is positioned at the data of the
            // current entry.
            singleFileTokenizer = new JSONTokener(getZipFile());
        }
        return (JSONObject) singleFileTokenizer.nextValue();
    }

    private ZipArchiveInputStream getZipFile() throws FileNotFoundException {
        if (zipFile == null) {
            // Waits in 10 ms steps until the file exists; if interrupted while waiting, it returns
            // null.
            while(!replayFile.exists()) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            zipFile = new ZipArchiveInputStream(openFileStream(), "UTF-8", true, true);
        }
        return zipFile;
    }

    public FileInputStream openFileStream() throws FileNotFoundException {
        if (this.stream) {
            return new TailingInputStream(replayFile);
        }
        else {
            return new FileInputStream(replayFile);
        }
    }

    @Override
    public void close() {
        // Only an archive that was opened gets closed, and errors on close are ignored.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
        }
    }
}
