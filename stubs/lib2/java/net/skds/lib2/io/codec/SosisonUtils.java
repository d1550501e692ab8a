// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.io.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;

public class SosisonUtils {

    private static final Gson COMPACT = CodecRegistry.createGson(false);
    private static final Gson READABLE = CodecRegistry.createGson(true);

    public static <T> T parseJson(String json, Class<T> type) {
        return COMPACT.fromJson(json, type);
    }

    public static <T> T readJson(String path, Class<T> type) {
        return readJson(Path.of(path), type);
    }

    // null for a missing file
    public static <T> T readJson(Path path, Class<T> type) {
        if (!Files.exists(path)) {
            return null;
        }
        try (var reader = Files.newBufferedReader(path)) {
            return COMPACT.fromJson(reader, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T readJson(InputStream is, Class<T> type) {
        return COMPACT.fromJson(new InputStreamReader(is, StandardCharsets.UTF_8), type);
    }

    public static void saveJson(File file, Object value) {
        write(file.toPath(), READABLE.toJson(value));
    }

    public static void saveJsonCompact(Path path, Object value) {
        write(path, toJsonCompact(value));
    }

    public static String toJsonCompact(Object value) {
        return COMPACT.toJson(value);
    }

    private static void write(Path path, String json) {
        try {
            Files.writeString(path, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
