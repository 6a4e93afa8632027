/*
 * Writes lines through an appending FileWriter that opens lazily: writeLine opens it when needed,
 * starts the file anew by deleting it when a line would pass the size limit, and flushes after
 * each line unless buffered. reopen only closes the writer, so the next line opens the file
 * afresh.
 */
package com.gallavio.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends log lines to a file. When the file grows past the maximum size it is started anew.
 * A buffered appender flushes only when it is reopened or full; an unbuffered one after each line.
 */
public class FileAppender implements Appender {

    private final File file;
    private boolean buffered;
    private long maxFileSize = Long.MAX_VALUE;
    private Writer writer;

    public FileAppender(String directory, String fileName) {
        this.file = new File(directory, fileName);
    }

    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Closes the file and opens it again, e.g. after it was moved or deleted.
     */
    public synchronized void reopen() {
        close();
    }

    @Override
    public synchronized void writeLine(String line) {
        try {
            // Counts chars as bytes plus one for the newline; with a limit of 100 and a 95-byte
            // file, a 4-char line (100) is kept, while a 5-char line (101) deletes the file first.
            if (file.length() + line.length() + 1 > maxFileSize) {
                close();
                file.delete();
            }
            if (writer == null) {
                writer = new FileWriter(file, true);
            }
            writer.write(line);
            writer.write('\n');
            if (!buffered) {
                writer.flush();
            }
        } catch (IOException e) {
            // A failed write drops the writer, so the next line tries to open the file again.
            close();
        }
    }

    private void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignore) {
            }
            writer = null;
        }
    }
}
