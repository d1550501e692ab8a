/*
 * Describes one regular file of an update tree by size, modification time and content hash, and
 * converts it to and from a one-line text form. init fills the values from disk, optionally
 * passing the file's bytes to a consumer while hashing. verify checks the disk copy against the
 * expected hash, consulting FileAnalyzerCache to avoid rehashing and recording differences in a
 * VerificationResult.
 */
package net.dorretra.updater;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import lombok.Getter;

import net.skds.lib2.io.ByteArrayExtendedDataOutput;
import net.skds.lib2.io.ExtendedDataInput;
import net.skds.lib2.io.codec.AbstractCodec;
import net.skds.lib2.io.codec.CodecRegistry;
import net.skds.lib2.io.codec.UniversalReader;
import net.skds.lib2.io.codec.UniversalWriter;
import net.skds.lib2.io.codec.annotation.DefaultCodec;
import net.skds.lib2.utils.ArrayUtils;
import net.skds.lib2.utils.SKDSFiles;
import net.skds.lib2.utils.SKDSUtils;
import net.skds.lib2.utils.StringUtils;

@Getter
@DefaultCodec(FileInfo.Codec.class)
public final class FileInfo extends AbstractFileInfo {
    private static final char SPLITTER = ';';
    /**
     * Length of a full digest; Codec.read assumes that a payload longer than this begins with a
     * hash.
     */
    private static final int HASH_LEN = 20;
    private static final Set<PosixFilePermission> PERMISSIONS = Set.of(PosixFilePermission.values());

    /**
     * Empty array for an empty or absent file; null until init or the four-argument constructor
     * sets it.
     */
    private byte[] hash;
    private long size;
    private long lastModified;

    public FileInfo(String name, byte[] hash, long size, long lastMod) {
        super(name);
        this.hash = hash;
        this.size = size;
        this.lastModified = lastMod;
    }

    public FileInfo(String name) {
        super(name);
    }


    public void create(byte[] body) throws IOException {
        SKDSFiles.createFileAndParentDir(this.getPath(), body);
    }

    /**
     * An existing path must be a regular file; its size comes from disk and its hash from
     * collectAndHash. An absent path gets size 0, time 0 and an empty hash, which is the same hash
     * an empty file gets.
     */
    @Override
    public void init(Path root, String parent, BiConsumer<FileInfo, byte[]> dataConsumer) throws IOException {
        super.init(root, parent, dataConsumer);

        if (this.exists()) {
            if (!Files.isRegularFile(this.getPath())) {
                throw new IOException(this.getPath() + " is not a file");
            }
            this.size = Files.size(this.getPath());

            this.hash = this.collectAndHash(dataConsumer);
        } else {
            this.size = 0L;
            this.lastModified = 0L;
            this.hash = ArrayUtils.EMPTY_BYTE;
        }

    }

    public int calcFileCount() {
        return 1;
    }

    /**
     * Returns the recorded size, which init takes from disk and Codec.read takes from the stored
     * text.
     */
    public long calcTotalSize() {
        return this.size;
    }

    /**
     * When verify0 returns false, only the cached hash is dropped. A non-regular file at the path
     * goes through addInvalid, so it is both removed and fetched again.
     */
    @Override
    public void verify(Path root, String parent, VerificationResult verificationResult, FileAnalyzerCache cache) throws IOException {
        if (super.verify0(root, parent, verificationResult, cache)) {
            if (!Files.isRegularFile(this.getPath())) {
                verificationResult.addInvalid(this);
                return;
            }
            this.lastModified = Files.getLastModifiedTime(this.getPath()).toMillis();

            // null means there is no cache entry: the file is then hashed here and, if it matches,
            // cached for the next run.
            byte[] hash = cache.findHashMatch(this);
            boolean missing = hash == null;
            if (missing) {
                hash = this.analyzeHash();
            }
            // A mismatch drops the stale cache entry and queues the file for download.
            if (!Arrays.equals(this.hash, hash)) {
                cache.invalidateCache(this);
                verificationResult.missingFiles().add(this);
            } else if (missing) {
                cache.addCache(this);
            }
        } else {
            cache.invalidateCache(this);
        }
    }

    /**
     * Streams the file through the digest in buffer-sized chunks instead of loading it whole; a
     * recorded size of zero returns an empty array without opening the file.
     */
    public byte[] analyzeHash() throws IOException {
        if (this.getSize() == 0) {
            return ArrayUtils.EMPTY_BYTE;
        }

        try (InputStream is = Files.newInputStream(this.getPath())) {
            MessageDigest md = SKDSUtils.getSHA1();
            byte[] buffer = SKDSUtils.createOptimalSizedBuffer(this.getSize());
            int i;
            while ((i = is.read(buffer)) != -1) {
                md.update(buffer, 0, i);
            }

            return md.digest();
        }
    }

    /**
     * With a consumer, the file is read once into memory, handed over and hashed from the same
     * array; empty files yield empty arrays on both sides, matching analyzeHash.
     */
    public byte[] collectAndHash(BiConsumer<FileInfo, byte[]> dataConsumer) throws IOException {
        if (dataConsumer != null) {
            if (this.getSize() == 0) {
                dataConsumer.accept(this, ArrayUtils.EMPTY_BYTE);
                return ArrayUtils.EMPTY_BYTE;
            }

            var data = Files.readAllBytes(this.getPath());
            dataConsumer.accept(this, data);

            MessageDigest md = SKDSUtils.getSHA1();

            return md.digest(data);
        } else {
            return this.analyzeHash();
        }
    }

    // Format: name;base64(hash + varlong size + varlong lastModified)
    public String toString() {
        try {
            var edo = new ByteArrayExtendedDataOutput(HASH_LEN + Long.BYTES + Long.BYTES);
            // A null hash writes no bytes, so Codec.read returns an empty hash for it.
            if (hash != null) {
                edo.write(this.hash);
            }
            edo.writeVarLong(this.size);
            edo.writeVarLong(this.lastModified);
            var data = edo.toByteArray();
            return this.getName() + SPLITTER + Base64.getEncoder().encodeToString(data);
        } catch (IOException e) {
            // The output is an in-memory buffer, so its checked exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares only size and modification time; name and hash are ignored.
     */
    public boolean equalsPrimitives(FileInfo other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else {
            return this.size == other.size && this.lastModified == other.lastModified;
        }
    }

    public int hashCode() {
        return this.toString().hashCode();
    }

    static class Codec extends AbstractCodec<FileInfo> {

        public Codec(Type type, CodecRegistry registry) {
            super(type, registry);
        }

        @Override
        public FileInfo read(UniversalReader reader) throws IOException {
            var s = Objects.requireNonNull(reader.readString());
            var name = StringUtils.cutStringBefore(s, SPLITTER);
            var data = Base64.getDecoder().decode(StringUtils.cutStringAfter(s, SPLITTER));
            var edi = ExtendedDataInput.wrap(data);
            // an empty file's hash is empty: its data then holds the two varlongs alone, at most 18 bytes
            int hashLen = data.length > HASH_LEN ? HASH_LEN : 0;
            edi.skipBytes(hashLen);
            var size = edi.readVarLong();
            var lm = edi.readVarLong();
            // copyOf with a hashLen of 0 yields an empty array, matching the empty hash that
            // toString wrote.
            return new FileInfo(name, Arrays.copyOf(data, hashLen), size, lm);
        }

        @Override
        public void write(FileInfo f, UniversalWriter writer) throws IOException {
            writer.writeString(f.toString());
        }
    }
}
