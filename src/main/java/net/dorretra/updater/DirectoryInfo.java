/*
 * A directory node in the expected file tree, holding child directories and files. init builds
 * such a tree from what is on disk under a root. verify walks an expected tree and records missing
 * and invalid entries. When strict is set, verify also records entries on disk that the tree does
 * not list. The child lists and the strict flag are skipped by serialization.
 */
package net.dorretra.updater;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import lombok.Getter;

import net.skds.lib2.io.codec.annotation.SkipSerialization;

@Getter
public final class DirectoryInfo extends AbstractFileInfo {

    @SkipSerialization
    private List<DirectoryInfo> directories;
    @SkipSerialization
    private List<FileInfo> files;
    @SkipSerialization
    private boolean strict;

    /**
     * The no-argument constructor leaves immutable empty child lists, while the named constructor
     * starts with mutable lists.
     */
    private DirectoryInfo() {
        super();
        this.directories = List.of();
        this.files = List.of();
    }

    public DirectoryInfo(String name, boolean strict) {
        super(name);
        this.strict = strict;
        this.directories = new ArrayList<>();
        this.files = new ArrayList<>();
    }

    @Override
    public void create(byte[] body) throws IOException {
        Files.createDirectories(getPath());
    }

    /**
     * Rethrows the IOException unchecked so the method can serve as a Consumer, as in the method
     * reference in FileAnalyzer.
     */
    public void createSafe() {
        try {
            create(null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void init(Path root, String parent, BiConsumer<FileInfo, byte[]> dataConsumer) throws IOException {
        super.init(root, parent, dataConsumer);
        // A non-directory at this path is rejected. A missing path is not checked here, and
        // Files.list then throws an IOException.
        if (exists()) {
            if (!Files.isDirectory(getPath())) {
                throw new IOException(getPath() + " is not a directory");
            }
        }
        ArrayList<DirectoryInfo> dirs = new ArrayList<>();
        ArrayList<FileInfo> fls = new ArrayList<>();
        // Regular files and directories become children, and child directories inherit strict;
        // other entry types are dropped. Checked exceptions are rethrown unchecked because the
        // lambda cannot throw IOException.
        try (Stream<Path> stream = Files.list(getPath())) {
            stream.forEach(p -> {
                try {
                    var name = p.getFileName().toString();
                    if (Files.isRegularFile(p)) {
                        var f = new FileInfo(name);
                        f.init(root, getLocation(), dataConsumer);
                        fls.add(f);
                    } else if (Files.isDirectory(p)) {
                        var d = new DirectoryInfo(name, strict);
                        d.init(root, getLocation(), dataConsumer);
                        dirs.add(d);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new UncheckedIOException(e);
                }
            });
        }
        this.directories = dirs;
        this.files = fls;
    }

    /**
     * Counts files only, recursively, and directories add nothing. Two files plus a subdirectory
     * holding three files gives 5.
     */
    public int calcFileCount() {
        var c = files.size();
        for (var dir : directories) {
            c += dir.calcFileCount();
        }
        return c;
    }


    public long calcTotalSize() {
        var s = 0L;
        for (var dir : directories) {
            s += dir.calcTotalSize();
        }
        for (var file : files) {
            s += file.calcTotalSize();
        }
        return s;
    }

    public void verify(Path root, String parent, VerificationResult verificationResult, FileAnalyzerCache cache) throws IOException {
        var exists = super.verify0(root, parent, verificationResult, cache);
        // A non-directory at this path is reported as invalid and then treated as absent, which
        // skips the strict scan below.
        if (exists && !Files.isDirectory(getPath())) {
            verificationResult.addInvalid(this);
            exists = false;
        }
        // Children are verified even when this directory is missing or invalid.
        if (!this.files.isEmpty()) {
            for (var file : this.files) {
                file.verify(root, getLocation(), verificationResult, cache);
            }
        }
        if (!this.directories.isEmpty()) {
            for (var dir : directories) {
                dir.verify(root, getLocation(), verificationResult, cache);
            }
        }
        // In strict mode, every entry on disk whose path is not one of the children's paths goes
        // to extraFiles. The child paths are built from the same root, so matching entries compare
        // equal as Paths.
        if (exists && strict) {
            var allowed = new HashSet<Path>();
            if (!this.directories.isEmpty()) {
                for (var dir : directories) {
                    allowed.add(dir.getPath());
                }
            }
            if (!this.files.isEmpty()) {
                for (var file : this.files) {
                    allowed.add(file.getPath());
                }
            }
            try (Stream<Path> files = Files.list(this.getPath())) {
                files.forEach(p -> {
                    if (!allowed.contains(p)) {
                        verificationResult.extraFiles().add(p);
                    }
                });
            }
        }
    }

    @Override
    public String toString() {
        return getName() + "[" + directories.size() + ":" + files.size() + "]";
    }

    @Override
    public int hashCode() {
        // Combines the name with both child lists, so the hash recurses through the tree. strict
        // and the transient path data take no part.
        return Objects.hash(getName(), files, directories);
    }
}
