/*
 * Applies a patch archive written by Patch: it reads the JSON header, deletes the listed extra
 * paths, unpacks every other entry under the destination, and then deletes the archive. Progress
 * is reported through UpdateCallback, one step per removed path and one per unpacked entry.
 */
package net.dorretra.updater;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.skds.lib2.io.codec.SosisonUtils;
import net.skds.lib2.utils.SKDSFiles;
import net.skds.lib2.utils.logger.SKDSLogger;
import net.skds.lib2.utils.logger.SKDSLoggerFactory;

public class PatchApplier implements AutoCloseable {
    private static final SKDSLogger log = SKDSLoggerFactory.getLogger(PatchApplier.class);
    private final Path file;
    private final ZipFile zip;
    private final Patch.PatchInfo info;

    /**
     * The zip is closed on every constructor failure, since the caller never gets an object it
     * could close.
     */
    public PatchApplier(Path patchFile) throws IOException {
        this.file = patchFile;
        this.zip = new ZipFile(patchFile.toFile());
        ZipEntry patchEntry = this.zip.getEntry(Patch.ENTRY);
        if (patchEntry == null) {
            this.zip.close();
            throw new IllegalStateException("Invalid patch file " + patchFile);
        }
        try (var is = this.zip.getInputStream(patchEntry)) {
            this.info = SosisonUtils.readJson(is, Patch.PatchInfo.class);
        } catch (Exception e) {
            this.zip.close();
            throw e;
        }
    }

    public void apply(UpdateCallback callback) throws IOException {
        callback.filesQueued(this.info.actionCount());
        for (var path : this.info.extras()) {
            log.log("Removing " + path);
            try {
                this.checkInsideDestination(path);
                SKDSFiles.deleteFileOrDirectory(path);
                callback.fileProcessed();
            } catch (Exception e) {
                // A failed removal is only logged and not counted, so the apply continues.
                e.printStackTrace(SKDSLogger.ERROR_PRINTSTREAM);
            }
        }
        // Keeps every entry except the JSON header.
        this.zip.stream().filter((ze) -> ze.isDirectory() || !ze.getName().equals(Patch.ENTRY)).forEach((ze) -> {
            var path = this.info.destination().resolve(ze.getName());
            log.log("Unpacking " + path);
            try {
                this.checkInsideDestination(path);
                if (ze.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    try (var is = this.zip.getInputStream(ze)) {
                        SKDSFiles.createFileAndParentDir(path, is.readAllBytes());
                    }
                }
                callback.fileProcessed();
            } catch (Exception e) {
                // Unlike a failed removal, an unpacking failure aborts the whole apply and leaves
                // the archive on disk.
                throw new RuntimeException(e);
            }

        });
        this.zip.close();
        // This is reached only after every entry has been unpacked, so an interrupted patch stays
        // on disk.
        Files.deleteIfExists(this.file);
    }

    /**
     * Both paths are made absolute and normalised before Path.startsWith, which compares whole
     * name elements. With destination game, an entry ../x normalises to x and is rejected.
     */
    private void checkInsideDestination(Path path) throws IOException {
        Path base = this.info.destination().toAbsolutePath().normalize();
        if (!path.toAbsolutePath().normalize().startsWith(base)) {
            throw new IOException("Entry " + path + " is outside of " + base);
        }
    }


    @Override
    public void close() throws IOException {
        this.zip.close();
    }
}
