// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.function.BiConsumer;

public class SKDSFiles {

    public static void createFileAndParentDir(Path path, byte[] data) throws IOException {
        Files.createDirectories(path.toAbsolutePath().getParent());
        Files.write(path, data);
    }

    public static void deleteFileOrDirectory(Path path) throws IOException {
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            try (var children = Files.list(path)) {
                for (Path child : children.toList()) {
                    deleteFileOrDirectory(child);
                }
            }
        }
        Files.deleteIfExists(path);
    }

    public static <T> void saveAsync(Path path, T value, BiConsumer<Path, T> saver) {
        ThreadUtils.runAsync(() -> {
            Files.createDirectories(path.toAbsolutePath().getParent());
            saver.accept(path, value);
        });
    }
}
