/*
 * Groups file entries with their precomputed file count and total size.
 */
package net.dorretra.updater;

import java.util.List;

public record FileInfoBatch(List<AbstractFileInfo> list, int fileCount, long totalSize) {}
