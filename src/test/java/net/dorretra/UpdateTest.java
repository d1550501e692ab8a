/*
 * Runs Updater.checkAndUpdate against packets in Site's copied data folder, changing served or
 * local files between runs and checking the working folder and the UpdateListener's stage, flags
 * and byte counts afterwards. One test applies a hand-built patch zip with PatchApplier instead.
 * Tests that end in ERR clear Launcher's current update, which the failing update leaves set to
 * its listener.
 */
package net.dorretra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lombok.SneakyThrows;

import net.dorretra.update.UpdateListener;
import net.dorretra.update.Updater;
import net.dorretra.updater.Patch;
import net.dorretra.updater.PatchApplier;
import net.dorretra.updater.UpdateCallback;
import net.skds.lib2.io.codec.SosisonUtils;

class UpdateTest {

    @BeforeAll
    static void site() {
        // Site.start returns early once the server is up, so the data copy and working folder are
        // set up once per JVM.
        Site.start();
    }

    // A changed launcher packet becomes a patch, is applied to the launcher's folder and asks for a restart
    @Test
    void changedLauncherPacketIsPatchedIn() throws Exception {
        // The served launcher packet now differs from the copy Site installed in the working
        // folder.
        Files.writeString(Site.data.resolve("packets/launcher/news.txt"), "Новости");
        var listener = new UpdateListener(() -> {});
        Updater.checkAndUpdate(listener, Launcher.launcherUpdater());
        assertTrue(listener.updated());
        assertEquals("Новости", Files.readString(Path.of("news.txt")));

        var again = new UpdateListener(() -> {});
        // A second check against the same packet finds the patch already applied: DONE with
        // nothing updated.
        Updater.checkAndUpdate(again, Launcher.launcherUpdater());
        assertEquals(Updater.UpdateStage.DONE, again.getUpdateStage());
        assertFalse(again.updated());
    }

    // A patch removes extras only inside its destination, and one whose entry can't be written stays for the next try
    @Test
    void patchKeepsToItsDestination() throws Exception {
        Path destination = Files.createDirectories(Path.of("patched"));
        Path outside = Files.writeString(Path.of("outside.txt"), "kept");
        // A directory where the entry taken.txt must be written makes the apply fail partway.
        Files.createDirectories(destination.resolve("taken.txt"));
        Path patch = Path.of("test.patch");
        try (var zip = new ZipOutputStream(Files.newOutputStream(patch))) {
            zip.putNextEntry(new ZipEntry(Patch.ENTRY));
            // The file to remove lies outside the destination, so it must survive.
            var info = new Patch.PatchInfo(List.of(outside), destination, 2);
            zip.write(SosisonUtils.toJsonCompact(info).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("taken.txt"));
            zip.write("new".getBytes(StandardCharsets.UTF_8));
        }
        try (var applier = new PatchApplier(patch)) {
            assertThrows(RuntimeException.class, () -> applier.apply(UpdateCallback.EMPTY));
        }
        assertTrue(Files.exists(outside));
        assertTrue(Files.exists(patch));
    }

    // Missing and changed files come down, an extra file in a strict folder goes, an unchanged one stays untouched
    @Test
    void gameFilesAreBroughtUpToDate() throws Exception {
        // The base_minecraft packet installs into the working folder itself.
        var updaters = List.of(new Updater("base_minecraft", Path.of(""), false));
        Site.delete(Path.of("assets"));
        // A zero-length served file still has to be created locally.
        Files.writeString(Site.data.resolve("packets/base_minecraft/assets/empty.txt"), "");
        Updater.checkAndUpdate(new UpdateListener(() -> {}), updaters);
        assertTrue(Files.exists(Path.of("assets/empty.txt")));
        Path index = Path.of("assets/indexes/skydex-1.json");
        Path library = Path.of("libraries/sd/gamelog.jar");
        Path extra = Path.of("libraries/sd/extra.txt");
        String served = Files.readString(index);
        // Kept to prove below that the unchanged library is not rewritten.
        var libraryTime = Files.getLastModifiedTime(library);

        Files.writeString(index, "{}");
        Files.writeString(extra, "not in the packet");
        long[] asked = {0};
        // Sums every count passed to bytesQueued, so the test sees how much the update chose to
        // fetch.
        var listener = new UpdateListener(() -> {}) {
            @Override
            public synchronized void bytesQueued(long count) {
                asked[0] += count;
                super.bytesQueued(count);
            }
        };
        Updater.checkAndUpdate(listener, updaters);
        assertEquals(Updater.UpdateStage.DONE, listener.getUpdateStage());
        assertEquals(served, Files.readString(index));
        assertFalse(Files.exists(extra));
        // Only the altered index is fetched again: the queued bytes equal its served length, and
        // the library adds nothing.
        assertEquals(served.length(), asked[0]);
        assertEquals(libraryTime, Files.getLastModifiedTime(library));
    }

    // A download that fails is repeated, and the update still ends in ERR, which the main window shows
    @Test
    void failedDownloadIsRepeatedAndShownAsError() throws Exception {
        var updaters = List.of(new Updater("base_minecraft", Path.of(""), false));
        // A first run brings the folder up to date, so afterwards the only difference is the index
        // changed next.
        Updater.checkAndUpdate(new UpdateListener(() -> {}), updaters);
        Path served = Site.data.resolve("packets/base_minecraft/assets/indexes/skydex-1.json");
        Path index = Path.of("assets/indexes/skydex-1.json");
        Files.writeString(index, "{}");
        var listener = new UpdateListener(() -> {}) {
            @Override
            @SneakyThrows
            public synchronized void bytesQueued(long count) {
                // Until the update records an error, each queued download first changes the served
                // index, so the served content changes under the running update.
                if (getErr() == null) {
                    Files.writeString(served, "{\"objects\":{}}");
                }
                super.bytesQueued(count);
            }
        };
        Updater.checkAndUpdate(listener, updaters);
        // The new content came down, yet the stage still ends in ERR.
        assertEquals("{\"objects\":{}}", Files.readString(index));
        assertEquals(Updater.UpdateStage.ERR, listener.getUpdateStage());
        // The failed update stays as Launcher's current one, so it is cleared for later tests and
        // windows.
        assertEquals(listener, Launcher.getCurrentUpdate());
        Launcher.setCurrentUpdate(null);
    }

    // An unreachable packet ends the update in ERR, which the start window shows
    @Test
    void unknownPacketEndsInError() {
        var listener = new UpdateListener(() -> {});
        // A packet name the site has no data for.
        Updater.checkAndUpdate(listener, List.of(new Updater("no_such_packet", Path.of("none"), false)));
        assertEquals(Updater.UpdateStage.ERR, listener.getUpdateStage());
        assertEquals(listener, Launcher.getCurrentUpdate());
        Launcher.setCurrentUpdate(null);
    }
}
