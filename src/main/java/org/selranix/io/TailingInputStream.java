/*
 * Each read override keeps calling the FileInputStream read and sleeps 5 ms whenever it reports
 * end of file. A reader therefore receives bytes that another writer appends later, instead of
 * seeing the end of the stream.
 */
package org.selranix.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * File stream that waits for more data at end of file instead of reporting EOF,
 * until the reading thread is interrupted.
 */
public class TailingInputStream extends FileInputStream {

    public TailingInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public int read() throws IOException {

        int bytesRead = 0;
        // A negative result means end of file for now, so the loop waits and tries again.
        while ((bytesRead = super.read()) < 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // On interrupt, -1 is returned as the end-of-file result. Catching
                // InterruptedException leaves the thread's interrupt status cleared.
                return bytesRead;
            }
        }
        return bytesRead;
    }

    @Override
    public int read(byte[] b) throws IOException {

        int bytesRead = 0;
        // A zero-length array reads 0, which is not negative, so the call returns at once.
        while ((bytesRead = super.read(b)) < 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        return bytesRead;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        int bytesRead = 0;
        while ((bytesRead = super.read(b, off, len)) < 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        return bytesRead;
    }

}
