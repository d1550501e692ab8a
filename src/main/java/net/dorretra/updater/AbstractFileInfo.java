/*
 * Base of a tree of expected files and directories that is read and written through the Sosison
 * codec and checked against a local root. Only the name is stored. init or verify fill in the
 * transient location, path and existence flag from a root and the parent's location, and the
 * subclasses recurse into their children, passing their own location as the parent. The codec
 * tells the two kinds apart by entry type.
 */
package net.dorretra.updater;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import net.skds.lib2.io.codec.AbstractCodec;
import net.skds.lib2.io.codec.CodecRegistry;
import net.skds.lib2.io.codec.UniversalCodec;
import net.skds.lib2.io.codec.UniversalReader;
import net.skds.lib2.io.codec.UniversalWriter;
import net.skds.lib2.io.codec.annotation.DefaultCodec;
import net.skds.lib2.io.sosison.SosisonEntryType;

@DefaultCodec(AbstractFileInfo.Codec.class)
@Getter
@NoArgsConstructor
public abstract sealed class AbstractFileInfo permits DirectoryInfo, FileInfo {
    private String name;
    private transient Path path;
    private transient String location;
    @Getter(AccessLevel.NONE)
    private transient boolean exists;

    public AbstractFileInfo(String name) {
        this.name = name;
    }

    public abstract void create(byte[] body) throws IOException;

    public void init(Path root, String parent, BiConsumer<FileInfo, byte[]> dataConsumer) throws IOException {
        // Locations are joined with slashes from the root down. Name a.jar under parent mods gives
        // mods/a.jar, and under an empty parent it gives just a.jar.
        this.location = parent.isEmpty() ? name : (parent + "/" + name);
        this.path = resolveInRoot(root, location);
        this.exists = Files.exists(path);
    }

    private static Path resolveInRoot(Path root, String location) {
        // Both sides are made absolute and normalized before comparing, so a location such as ../x
        // that climbs out of root throws instead of yielding a path.
        Path base = root.toAbsolutePath().normalize();
        Path resolved = base.resolve(location).normalize();
        if (!resolved.startsWith(base)) {
            throw new IllegalArgumentException("Path " + location + " is outside of " + root);
        }
        // The returned path keeps the form of root, relative or absolute, and is not normalized.
        return root.resolve(location);
    }

    public abstract int calcFileCount();

    public abstract long calcTotalSize();

    /**
     * Shared first step of verify: it sets location and path the same way init does, records a
     * missing entry in missingFiles, and returns whether the entry exists.
     */
    protected final boolean verify0(Path root, String parent, VerificationResult verificationResult, FileAnalyzerCache cache) {
        this.location = parent.isEmpty() ? name : (parent + "/" + name);
        this.path = resolveInRoot(root, location);
        var exists = Files.exists(path);
        this.exists = exists;
        if (!exists) {
            verificationResult.missingFiles().add(this);
        }
        return exists;
    }

    public abstract void verify(Path root, String parent, VerificationResult verificationResult, FileAnalyzerCache cache) throws IOException;

    public boolean exists() {
        return exists;
    }

    static class Codec extends AbstractCodec<AbstractFileInfo> {
        final UniversalCodec<AbstractFileInfo> dirCodec;
        final UniversalCodec<AbstractFileInfo> fileCodec;

        public Codec(Type type, CodecRegistry registry) {
            super(registry);
            dirCodec = (UniversalCodec<AbstractFileInfo>) registry.getCodecIndirect(DirectoryInfo.class);
            fileCodec = (UniversalCodec<AbstractFileInfo>) registry.getCodecIndirect(FileInfo.class);
        }

        @Override
        public AbstractFileInfo read(UniversalReader reader) throws IOException {
            // A string entry is read as a FileInfo and anything else as a DirectoryInfo, so the
            // two kinds are told apart by entry type alone.
            if (reader.nextEntryType() == SosisonEntryType.STRING) {
                return fileCodec.read(reader);
            } else {
                return dirCodec.read(reader);
            }
        }

        @Override
        public void write(AbstractFileInfo afi, UniversalWriter writer) throws IOException {
            // The switch needs no default because the class is sealed to these two subclasses.
            switch (afi) {
                case DirectoryInfo dir -> dirCodec.write(dir, writer);
                case FileInfo f -> fileCodec.write(f, writer);
            }
        }
    }
}
