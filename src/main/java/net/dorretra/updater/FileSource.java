/*
 * Fetches file bodies asynchronously: queueFiles starts the transfers, each body reaches a
 * Callback, and join waits for completion.
 */
package net.dorretra.updater;

import java.io.IOException;
import java.util.List;

public interface FileSource {
    void queueFiles(List<FileInfo> files, Callback consumer, UpdateCallback updateCallback);

    void join();

    @FunctionalInterface
    public interface Callback {
        void acceptFile(FileInfo fileInfo, byte[] body) throws IOException;
    }
}
