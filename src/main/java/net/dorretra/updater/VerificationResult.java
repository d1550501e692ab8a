/*
 * Collects what verification found: paths to remove and entries to fetch.
 */
package net.dorretra.updater;

import java.nio.file.Path;
import java.util.List;

public record VerificationResult(List<Path> extraFiles, List<AbstractFileInfo> missingFiles) {

    /**
     * Schedules an entry of the wrong kind both for removal and for fetching.
     */
    public void addInvalid(AbstractFileInfo file) {
        this.extraFiles.add(file.getPath());
        this.missingFiles.add(file);
    }

    public boolean isEmpty() {
        return this.extraFiles.isEmpty() && this.missingFiles.isEmpty();
    }
}
