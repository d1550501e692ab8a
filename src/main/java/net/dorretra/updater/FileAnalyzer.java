/*
 * Carries one package through its update steps. analyze compares the expected batch with the files
 * under root, and cleanup deletes extra entries. Then either downloadFiles writes missing files in
 * place, or createPatch collects them into a patch that applyPatches later applies from the patch
 * directory. analyze must run first, because the later steps work from the VerificationResult it
 * stores. Each step reports progress and a final done call to the callback. A failure sets hasErr,
 * after which each later step returns at once without calling done.
 */
package net.dorretra.updater;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.Getter;

import net.skds.lib2.utils.SKDSFiles;
import net.skds.lib2.utils.logger.SKDSLogger;

public class FileAnalyzer {

    @Getter
    private VerificationResult result;
    private final FileAnalyzerCache cache;
    private final FileInfoBatch batch;
    @Getter
    private final Path root;
    
    private boolean hasErr;

    public FileAnalyzer(Path root, FileInfoBatch batch, Path cacheFile) {
        this.root = root;
        this.batch = batch;
        this.cache = new FileAnalyzerCache(cacheFile);
    }

    public boolean hasErr() {
        return hasErr;
    }

    public void analyze(UpdateCallback callback) {
        if (hasErr) {
            return;
        }
        try {
            cache.load();
            callback.filesQueued(batch.fileCount());
            
            VerificationResult result = new VerificationResult(new ArrayList<>(), new ArrayList<>());
            // Entries are verified from root with an empty parent, so their locations start at
            // their own names.
            for (var fi : batch.list()) {
                fi.verify(root, "", result, cache);
                callback.fileProcessed();
            }
            
            this.result = result;
            cache.save();
        } catch (Exception e) {
            hasErr = true;
            callback.done(e, this);
            return;
        }
        callback.done(this);
    }

    public void cleanup(UpdateCallback callback) {
        if (hasErr) {
            return;
        }
        try {
            var result = this.result;
            // With a null result or no extra entries, the method goes straight to done.
            if (result != null && !result.extraFiles().isEmpty()) {
                callback.filesQueued(result.extraFiles().size());
                for (var path : result.extraFiles()) {
                    SKDSFiles.deleteFileOrDirectory(path);
                    callback.fileProcessed();
                }
            }
        } catch (Exception e) {
            hasErr = true;
            callback.done(e, this);
            return;
        }
        callback.done(this);
    }

    private static void download0(
        UpdateCallback callback,
        FileSource fs,
        VerificationResult result,
        FileSource.Callback fsCallback,
        Consumer<DirectoryInfo> folderConsumer
    ) {
        // Each missing entry is queued as one item. Directories are handled at once through
        // folderConsumer and counted. Files are collected, their sizes summed into the bytes
        // queued, and passed to the file source, whose callback counts each finished file; the
        // source is then joined before returning.
        callback.filesQueued(result.missingFiles().size());
        List<FileInfo> files = new ArrayList<>(result.missingFiles().size());
        long bytes = 0;
        for (var af : result.missingFiles()) {
            if (af instanceof FileInfo fi) {
                files.add(fi);
                bytes += fi.getSize();
            } else {
                folderConsumer.accept((DirectoryInfo) af);
                callback.fileProcessed();
            }
        }
        callback.bytesQueued(bytes);
        fs.queueFiles(files, fsCallback, callback);
        fs.join();
    }

    public void downloadFiles(UpdateCallback callback, FileSource fs) {
        if (hasErr) {
            return;
        }
        try {
            var result = this.result;
            if (result != null && !result.isEmpty()) {
                download0(callback, fs, result,
                    (file, body) -> {
                        file.create(body);
                        cache.addCache(file);
                        callback.fileProcessed();
                    },
                    DirectoryInfo::createSafe
                );
            }
        } catch (Exception e) {
            hasErr = true;
            callback.done(e, this);
            return;
        }
        cache.save();
        callback.done(this);
    }

    public void createPatch(UpdateCallback callback, FileSource fs) {
        if (hasErr) {
            return;
        }
        try {
            var result = this.result;
            if (result != null && !result.isEmpty()) {
                // The patch is closed on every way out of this block. If the download fails, the
                // patch is cleaned up first, then the error is rethrown so the outer catch sets
                // hasErr.
                try (var patch = new Patch(result, root, batch)) {
                    try {
                        download0(callback, fs, result,
                            (file, body) -> {
                                patch.putFile(file, body);
                                callback.fileProcessed();
                            },
                            patch::putDir
                        );
                    } catch (Exception e) {
                        patch.cleanup();
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            hasErr = true;
            callback.done(e, this);
            return;
        }
        callback.done(this);
    }

    public void applyPatches(UpdateCallback callback, Function<String, UpdateCallback> callbackFactory) {
        if (hasErr) {
            return;
        }
        // Without a patch directory there is nothing to apply, so done is reported straight away.
        if (!Files.exists(Patch.PATCH_DIR)) {
            callback.done(this);
            return;
        }
        try (Stream<Path> stream = Files.list(Patch.PATCH_DIR)) {
            // Patch files are applied in parallel, and any entry not ending in .patch is deleted.
            // A failed patch sets hasErr and reports to its own callback while the other patches
            // still run. Other errors inside the loop are only printed.
            stream.parallel().forEach(p -> {
                try {
                    if (!p.toString().endsWith(".patch")) {
                        Files.deleteIfExists(p);
                        return;
                    }
                    var c = callbackFactory.apply(p.toString());
                    try (PatchApplier patchApplier = new PatchApplier(p)) {
                        patchApplier.apply(c);
                        c.done(this);
                    } catch (Exception e1) {
                        hasErr = true;
                        c.done(e1, this);
                    }
                } catch (Exception e) {
                    e.printStackTrace(SKDSLogger.ERROR_PRINTSTREAM);
                }
            });
        } catch (Exception e) {
            hasErr = true;
            callback.done(e, this);
            return;
        }
        callback.done(this);
    }
}
