/*
 * Receives the progress of an update: totals through the queued methods, increments through the
 * processed methods, and a final done call carrying the failure, if any.
 */
package net.dorretra.updater;

import lombok.Getter;

public interface UpdateCallback {
    void bytesQueued(long i);

    void bytesProcessed(long i);

    void filesQueued(int i);

    void fileProcessed();

    void done(Exception e, FileAnalyzer attachment);

    default void done(FileAnalyzer analyzer) {
        this.done(null, analyzer);
    }

    /**
     * Ignores progress and turns a reported failure into an unchecked exception.
     */
    UpdateCallback EMPTY = new UpdateCallback() {

        @Override
        public void bytesQueued(long i) {
        }

        @Override
        public void bytesProcessed(long i) {
        }

        @Override
        public void filesQueued(int i) {
        }

        @Override
        public void fileProcessed() {
        }

        @Override
        public void done(Exception e, FileAnalyzer attachment) {
            if (e != null) {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Keeps running totals. The processed counters are synchronized because workers may call them
     * concurrently, while the queued methods replace the totals instead of adding to them.
     */
    public static class Counting implements UpdateCallback {

        @Getter
        private long filesTotal;
        @Getter
        private long filesProcessed;
        @Getter
        private long bytesTotal;
        @Getter
        private long bytesProcessed;

        @Override
        public void bytesQueued(long i) {
            this.bytesTotal = i;
        }

        @Override
        public synchronized void bytesProcessed(long i) {
            this.bytesProcessed += i;
        }

        @Override
        public void filesQueued(int i) {
            this.filesTotal = i;
        }

        @Override
        public synchronized void fileProcessed() {
            this.filesProcessed += 1;
        }

        /**
         * Marks all files as processed whether or not an exception was passed.
         */
        @Override
        public void done(Exception e, FileAnalyzer attachment) {
            this.filesProcessed = this.filesTotal;
        }
    }
}
