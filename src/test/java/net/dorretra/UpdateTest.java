package net.dorretra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dorretra.update.UpdateListener;
import net.dorretra.update.Updater;

class UpdateTest {

    @BeforeAll
    static void site() {
        Site.start();
    }

    // Job 2: a changed launcher packet becomes a patch, is applied to the launcher's folder and asks for a restart
    @Test
    void changedLauncherPacketIsPatchedIn() throws Exception {
        Files.writeString(Site.data.resolve("packets/launcher/news.txt"), "Новости");
        var listener = new UpdateListener(() -> {});
        Updater.checkAndUpdate(listener, Launcher.launcherUpdater());
        assertTrue(listener.updated());
        assertEquals("Новости", Files.readString(Path.of("news.txt")));

        var again = new UpdateListener(() -> {});
        Updater.checkAndUpdate(again, Launcher.launcherUpdater());
        assertEquals(Updater.UpdateStage.DONE, again.getUpdateStage());
        assertFalse(again.updated());
    }

    // Job 7: missing and changed files come down, an extra file in a strict folder goes, an unchanged one stays untouched
    @Test
    void gameFilesAreBroughtUpToDate() throws Exception {
        var updaters = List.of(new Updater("base_minecraft", Path.of(""), false));
        Site.delete(Path.of("assets"));
        Updater.checkAndUpdate(new UpdateListener(() -> {}), updaters);
        Path index = Path.of("assets/indexes/skydex-1.json");
        Path library = Path.of("libraries/sd/gamelog.jar");
        Path extra = Path.of("libraries/sd/extra.txt");
        String served = Files.readString(index);
        var libraryTime = Files.getLastModifiedTime(library);

        Files.writeString(index, "{}");
        Files.writeString(extra, "not in the packet");
        long[] asked = {0};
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
        assertEquals(served.length(), asked[0]);
        assertEquals(libraryTime, Files.getLastModifiedTime(library));
    }

    // Job 2: an unreachable packet ends the update in ERR, which the start window shows
    @Test
    void unknownPacketEndsInError() {
        var listener = new UpdateListener(() -> {});
        Updater.checkAndUpdate(listener, List.of(new Updater("no_such_packet", Path.of("none"), false)));
        assertEquals(Updater.UpdateStage.ERR, listener.getUpdateStage());
        assertEquals(listener, Launcher.getCurrentUpdate());
        Launcher.setCurrentUpdate(null);
    }
}
