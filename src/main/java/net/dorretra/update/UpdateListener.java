/*
 * Collects progress and status for an update run: stage changes, queued and processed counts,
 * errors and a user stop flag, which the UI reads back through the getters. Each change runs the
 * notifier, which is posted to the Swing event thread. The counters restart at each stage change.
 * After stop(), each later progress call throws, which aborts the worker. Once ERR is set, it
 * blocks any further stage change.
 */
package net.dorretra.update;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import lombok.Getter;

import net.dorretra.updater.FileAnalyzer;
import net.dorretra.updater.UpdateCallback;
import net.skds.lib2.utils.logger.SKDSLogger;

public class UpdateListener implements UpdateCallback, Consumer<Updater.UpdateStage> {
    @Getter
    private Updater.UpdateStage updateStage = Updater.UpdateStage.NONE;
    @Getter
    private long queued;
    @Getter
    private long processed;
    @Getter
    private Exception err;

    @Getter
    private boolean stopped;

    private boolean changed;

    private final Runnable notifier;

    public UpdateListener(Runnable notifier) {
        // Wrapping the notifier in invokeLater means callers on worker threads never run the UI
        // callback themselves.
        this.notifier = () -> SwingUtilities.invokeLater(notifier);
    }

    public synchronized void accept(Updater.UpdateStage updateStage) {
        // An error stage is final: later stages, DONE included, are ignored, so the failure stays
        // visible.
        if (this.updateStage == Updater.UpdateStage.ERR) {
            return;
        }
        queued = 0;
        processed = 0;
        if (stopped) {
            this.updateStage = Updater.UpdateStage.CANCEL;
            return;
        }
        stopCheck();
        this.updateStage = updateStage;
        notifier.run();
    }

    public synchronized void bytesQueued(long count) {
        stopCheck();
        queued += count;
        notifier.run();
    }

    public synchronized void bytesProcessed(long count) {
        checkChanged();
        stopCheck();
        processed += count;
        notifier.run();
    }

    public synchronized void filesQueued(int count) {
        stopCheck();
        queued += count;
        notifier.run();
    }

    public synchronized void fileProcessed() {
        checkChanged();
        stopCheck();
        processed++;
        notifier.run();
    }

    public void done(Exception e, FileAnalyzer analyzer) {
        if (e != null) {
            e.printStackTrace(SKDSLogger.ERROR_PRINTSTREAM);
            err = e;
        }
        if (err != null) {
            updateStage = Updater.UpdateStage.ERR;
        }
        notifier.run();
    }

    private void stopCheck() {
        if (stopped) {
            throw new RuntimeException("Interrupted by user");
        }
    }

    /**
     * Work counted outside ANALYSING means files were deleted, downloaded or patched. updated()
     * needs this flag as well as a DONE stage.
     */
    private void checkChanged() {
        if (updateStage != Updater.UpdateStage.ANALYSING) {
            changed = true;
        }
    }

    public float progress() {
        // This is float division, so 30 of 120 gives 0.25. With nothing queued, 0/0 yields NaN.
        return ((float) processed) / queued;
    }

    public boolean updated() {
        return changed && updateStage == Updater.UpdateStage.DONE;
    }

    public synchronized void stop() {
        updateStage = Updater.UpdateStage.CANCEL;
        stopped = true;
    }

    public void setErr(Exception e) {
        this.err = e;
        this.updateStage = Updater.UpdateStage.ERR;
        notifier.run();
    }
}
