/*
 * Drives the update of one or more named packages, each tied to a local directory. checkAndUpdate
 * runs the updaters through SYNCING, ANALYSING, CLEANUP, DOWNLOAD and PATCHING in that order,
 * reporting each stage to the shared UpdateListener, whose stop flag is checked between updaters.
 * getInfo must run before analyze, and analyze before isDirty, because each step reads what the
 * one before it stored. Only updaters whose FileAnalyzer recorded an error go through another
 * pass.
 */
package net.dorretra.update;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.dorretra.Launcher;
import net.dorretra.updater.FileAnalyzer;
import net.dorretra.updater.FileInfoBatch;
import net.dorretra.updater.SDWebFileSource;
import net.dorretra.updater.VerificationResult;
import net.skds.lib2.io.codec.SosisonUtils;
import net.skds.lib2.utils.HttpUtils;
import net.skds.lib2.utils.SKDSUtils;
import net.skds.lib2.utils.StringUtils;
import net.skds.lib2.utils.ThreadUtils;
import net.skds.lib2.utils.logger.SKDSLogger;
import net.skds.lib2.utils.logger.SKDSLoggerFactory;

public class Updater {

    private static final SKDSLogger log = SKDSLoggerFactory.getLogger(Updater.class);
    
    private static final int TRIES = 4;
    private static final Path CACHE_DIR = Path.of(".caches");
    
    private final boolean atomic;
    private final String name;
    private final Path directory;
    private final Path cacheFile;
    private FileInfoBatch batch;
    private int batchHash;
    private FileAnalyzer analyzer;

    private VerificationResult result;

    public Updater(String name, Path directory, boolean isAtomic) {
        this.atomic = isAtomic;
        this.name = name;
        this.directory = directory;

        // The cache file name is the lowercase hex digest of the name followed by the directory
        // text. Each name and directory pair therefore keeps its own file under .caches, and the
        // same pair finds that file again.
        var md = SKDSUtils.getSHA1();
        md.update(name.getBytes(StandardCharsets.UTF_8));
        md.update(directory.toString().getBytes(StandardCharsets.UTF_8));
        var dirH = StringUtils.HEX_FORMAT_LC.formatHex(md.digest());
        this.cacheFile = CACHE_DIR.resolve(dirH);
    }

    public static void checkAndUpdate(UpdateListener listener, List<Updater> updaters) {
        Launcher.setCurrentUpdate(listener);
        try {
            // repeat the whole cycle, up to TRIES times, for updaters whose steps failed
            for (int tries = 0; tries < TRIES; tries++) {

                listener.accept(UpdateStage.SYNCING);
                for (var updater : updaters) {
                    updater.getInfo(listener);
                }

                var dirty = new ArrayList<Updater>();
                var repeat = new ArrayList<Updater>();
                
                listener.accept(UpdateStage.ANALYSING);
                for (var updater : updaters) {
                    if (listener.isStopped()) return;
                    updater.analyze(listener);
                    if (updater.isDirty()) {
                        dirty.add(updater);
                    }
                }
        
                listener.accept(UpdateStage.CLEANUP);
                for (var updater : dirty) {
                    if (listener.isStopped()) return;
                    // Only non-atomic updaters delete extra entries here. Atomic ones skip this
                    // step, and their missing files go into a patch instead.
                    if (!updater.atomic) {
                        updater.analyzer.cleanup(listener);
                    }
                }
        
                listener.accept(UpdateStage.DOWNLOAD);
                for (var updater : dirty) {
                    if (listener.isStopped()) return;
                    // batchHash comes from the batch fetched in this pass, so the file source gets
                    // a value tied to the listing just synced.
                    var fileSource = new SDWebFileSource(Launcher.DOMAIN, updater.name, updater.batchHash, 8);
                    if (updater.atomic) {
                        updater.analyzer.createPatch(listener, fileSource);
                    } else {
                        updater.analyzer.downloadFiles(listener, fileSource);
                    }
                }
        
                listener.accept(UpdateStage.PATCHING);
                for (var updater : dirty) {
                    if (listener.isStopped()) return;
                    if (updater.atomic) {
                        // Every patch file reports to this same listener, whatever its path.
                        updater.analyzer.applyPatches(listener, s -> listener);
                    }
                    if (updater.analyzer.hasErr()) {
                        repeat.add(updater);
                    }
                }

                // A pass with no failures ends the loop. Otherwise the next pass syncs and
                // analyzes only the failed updaters again, each with a new FileAnalyzer. If
                // failures remain after the fourth pass, the loop still ends and DONE is sent.
                if (repeat.isEmpty()) {
                    break;
                }
                updaters = repeat;
            }
            listener.accept(UpdateStage.DONE);
            // accept keeps the stage at ERR, or has turned it to CANCEL after a stop, so the
            // listener is cleared from Launcher only when the stage really reached DONE.
            if (listener.getUpdateStage() == UpdateStage.DONE) {
                Launcher.setCurrentUpdate(null);
            }
        } catch (Exception e) {
            log.error("Update failed: " + e);
            // If ERR is already set, as getInfo does before it throws, this call changes nothing.
            // After a stop it yields CANCEL, because the stop-check exception also lands here.
            listener.accept(UpdateStage.ERR);
        }
    }

    public void getInfo(UpdateListener listener) {
        
        // Clearing the result makes isDirty fail until analyze runs again on the new batch.
        result = null;

        var query = Launcher.DOMAIN + "/downloads/packet?" + name;

        // Tries the package listing up to four times, one second apart. A stop request ends the
        // loop without an error.
        for (int i = 0; i < TRIES; i++) {
            if (listener.isStopped()) return;
            try {
                String json = HttpUtils.downloadString(query);
                
                this.batch = SosisonUtils.parseJson(json, FileInfoBatch.class);
                this.batchHash = this.batch.hashCode();

                break;
            } catch (Exception e) {
                log.error("Unable to get updates for " + name + ": " + e);
                ThreadUtils.await(1000L);
            }
        }

        if (batch == null) {
            var e = new RuntimeException("Unable to get updates for " + name);
            listener.setErr(e);
            throw e;
        }
    }

    public void analyze(UpdateListener listener) {
        this.analyzer = new FileAnalyzer(directory, batch, cacheFile);
        this.analyzer.analyze(listener);
        result = this.analyzer.getResult();
    }

    public boolean isDirty() {
        Objects.requireNonNull(result, "Files was not properly analyzed");
        return !result.isEmpty();
    }

    public enum UpdateStage {
        NONE(false),
        SYNCING(false),
        ANALYSING(false),
        CLEANUP(false),
        DOWNLOAD(true),
        PATCHING(false),
        DONE(false),
        ERR(false),
        CANCEL(false),
        ;

        public final boolean byteMode;

        UpdateStage(boolean byteMode) {
            this.byteMode = byteMode;
        }
    }
}
