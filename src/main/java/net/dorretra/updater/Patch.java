/*
 * Builds a patch archive in a temporary zip. The constructor writes a JSON header naming the paths
 * to delete, the target directory and the action count, and putFile and putDir add entries. close
 * then finishes the zip and moves it to its final name under .patches.
 */
package net.dorretra.updater;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.skds.lib2.io.codec.SosisonUtils;

public class Patch implements AutoCloseable {
    public static final String FILE = ".patch";
    public static final Path PATCH_DIR = Path.of(".patches");
    public static final String ENTRY = ".patch.json";

    /**
     * Serialises putFile and putDir so that entries from concurrent callers cannot interleave in
     * the single zip stream.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Path tmpFile;
    private final Path file;
    private final ZipOutputStream outputStream;


    public Patch(VerificationResult mismatches, Path directory, FileInfoBatch batch) throws IOException {
        Files.createDirectories(directory);
        Files.createDirectories(PATCH_DIR);
        // The file is named by the target directory's hash in hex; for example, a hash of -1 gives
        // ffffffff.patch, so a newer patch for the same directory replaces the old one.
        this.file = PATCH_DIR.resolve(Integer.toUnsignedString(directory.hashCode(), 16) + FILE);
        this.tmpFile = Files.createTempFile(PATCH_DIR, null, null);
        this.outputStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmpFile, StandardOpenOption.WRITE)));
        this.outputStream.putNextEntry(new ZipEntry(ENTRY));
        var extras = mismatches.extraFiles();
        this.outputStream.write(SosisonUtils.toJsonCompact(new PatchInfo(extras, directory, extras.size() + mismatches.missingFiles().size())).getBytes(StandardCharsets.UTF_8));
        // Only data written after this point, which means the later file entries, uses the fastest
        // level.
        this.outputStream.setLevel(Deflater.BEST_SPEED);
    }

    public record PatchInfo(List<Path> extras, Path destination, int actionCount) {}


    public void putFile(FileInfo fileInfo, byte[] body) throws IOException {
        this.lock.lock();
        try {
            this.outputStream.putNextEntry(new ZipEntry(fileInfo.getLocation()));
            this.outputStream.write(body);
        } finally {
            this.lock.unlock();
        }
    }

    public void putDir(DirectoryInfo fileInfo) {
        this.lock.lock();

        try {
            var e = new ZipEntry(fileInfo.getLocation() + "/");
            // A STORED entry needs its size and CRC set before putNextEntry; the trailing slash
            // makes the reader treat it as a directory.
            e.setMethod(ZipOutputStream.STORED);
            e.setSize(0);
            e.setCrc(0);
            this.outputStream.putNextEntry(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            this.lock.unlock();
        }
    }

    public void cleanup() throws IOException {
        Files.deleteIfExists(this.tmpFile);
        Files.deleteIfExists(this.file);
    }

    /**
     * The final file appears only after the zip is fully closed; on failure, both the temporary
     * file and any existing final file are deleted.
     */
    public void close() throws IOException {
        try {
            this.outputStream.close();
            Files.move(this.tmpFile, this.file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            this.cleanup();
            throw e;
        }
    }
}
