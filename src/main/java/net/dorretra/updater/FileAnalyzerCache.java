/*
 * Keeps the FileInfo last seen at each location, so its hash can be reused while the stored entry
 * still matches. load replaces the map with the file's contents. The add, invalidate and lookup
 * methods mark the cache dirty when they change it, and save writes it out only when it is dirty.
 */
package net.dorretra.updater;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.skds.lib2.io.codec.SosisonUtils;
import net.skds.lib2.utils.DirtyAble;
import net.skds.lib2.utils.SKDSFiles;

public class FileAnalyzerCache implements DirtyAble {
    
    private Map<String, FileInfo> fileCache = new HashMap<>();

    private transient boolean dirty = false;
    private final transient Path path;

    private FileAnalyzerCache() {
        this.path = null;
    }

    public FileAnalyzerCache(Path path) {
        this.path = path;
    }

    public void save() {
        if (isDirty()) {
            // The cache is written asynchronously as compact Sosison JSON.
            SKDSFiles.saveAsync(path, this, SosisonUtils::saveJsonCompact);
        }
    }

    public void addCache(FileInfo fi) {
        fileCache.put(fi.getLocation(), fi);
        markDirty();
    }

    public void invalidateCache(FileInfo fi) {
        if (fileCache.remove(fi.getLocation()) != null) {
            markDirty();
        }
    }

    public byte[] findHashMatch(FileInfo fi) {
        var cached = fileCache.get(fi.getLocation());
        if (cached == null) {
            return null;
        }
        // A stored entry whose primitive fields differ is stale. It is dropped, and the caller
        // gets null, as when there is no entry.
        if (cached.equalsPrimitives(fi)) {
            return cached.getHash();
        }
        fileCache.remove(fi.getLocation());
        markDirty();
        return null;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public void unmarkDirty() {
        this.dirty = false;
    }

    public void load() {
        if (Files.exists(path)) {
            var cache = SosisonUtils.readJson(path, FileAnalyzerCache.class);
            if (cache != null) {
                this.fileCache = cache.fileCache;
            }
        }
        // Covers a file that held no map, so the methods above always have a map to work with.
        if (fileCache == null) {
            fileCache = new HashMap<>();
        }
    }
}
