/*
 * Drives launches through the launcher's static API against the local site and checks what the
 * game leaves in the working folder: its log, options.txt and crash reports. All tests share one
 * launcher, site and folder, so each signs in and waits for the previous game to end before
 * launching.
 */
package net.dorretra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.skds.lib2.utils.ThreadUtils;

// The game stand-in runs SD_GAME_SECONDS (4) and ends with SD_GAME_EXIT (3), as the build's test settings pass on
class LaunchTest {

    /**
     * The game clears this log each time it starts, so it holds only the latest run.
     */
    private static final Path GAME_LOG = Path.of("profiles/skydex/logs/latest.log");

    @BeforeAll
    static void start() {
        Site.launcher();
        Launcher.setSelectedServer(ServerType.SKYDEX);
    }

    private static void signIn() {
        Launcher.setOfflineMode(false);
        assertTrue(Launcher.login("Steve", "steve123").ok());
        // Waits out any game an earlier test left running, so each launch starts with none.
        Site.await(() -> Launcher.getGameProcess() == null);
    }

    // ИГРАТЬ updates the profile, fetches its options.txt and starts the game with cp.txt's classpath and main class
    @Test
    void launchStartsTheGameOfCpTxt() throws Exception {
        signIn();
        // Removing every profile forces a full install, so the options.txt compared below must
        // come from the site.
        Site.delete(Path.of("profiles"));
        Launcher.checkAndLaunch(LaunchSubversion.MAIN);
        Site.await(Launcher::isGameStarted);
        // The expected classpath is in forward slashes, so they must match on Windows too, where
        // the absolute path uses backslashes.
        String root = new File("").getAbsolutePath().replace('\\', '/');
        String log = Files.readString(GAME_LOG);
        assertTrue(log.contains("--username Steve"));
        assertTrue(log.contains("--assetIndex skydex-1"));
        assertTrue(log.contains("--version SkyDex"));
        // The profile jar comes first, then the library, joined by the platform separator: with
        // root /w on Linux, "/w/profiles/skydex/minecraft.jar:/w/libraries/sd/gamelog.jar".
        assertTrue(log.contains("Classpath: " + root + "/profiles/skydex/minecraft.jar" + File.pathSeparator + root + "/libraries/sd/gamelog.jar"));
        assertEquals(Files.readString(Site.data.resolve("gamedata/skydex/options.txt")), Files.readString(Path.of("profiles/skydex/options.txt")));
        Site.await(() -> Launcher.getGameProcess() == null);
        assertFalse(Launcher.isGameStarted());
    }

    // A game that ends with a non-zero code has its log posted with the code
    @Test
    void crashIsReported() throws Exception {
        signIn();
        Path crashes = Site.data.resolve("crashlogs");
        Site.delete(crashes);
        Launcher.checkAndLaunch(LaunchSubversion.MAIN);
        Site.await(() -> Files.isDirectory(crashes) && crashes.toFile().list().length == 1);
        File report = crashes.toFile().listFiles()[0];
        // The name ends with the user and the game's exit code, here Steve and 3.
        assertTrue(report.getName().endsWith("-Steve-3.log"));
        assertEquals(Files.readString(GAME_LOG), Files.readString(report.toPath()));
    }

    // ОТМЕНА ends the running game; a stopped update starts none
    @Test
    void cancelStopsGameAndUpdate() {
        signIn();
        Launcher.checkAndLaunch(LaunchSubversion.MAIN);
        Site.await(Launcher::isGameStarted);
        long started = System.currentTimeMillis();
        Launcher.stopLaunch();
        Site.await(() -> Launcher.getGameProcess() == null);
        // stopLaunch has to end the process within 3 s of the call.
        assertTrue(System.currentTimeMillis() - started < 3000);

        Launcher.checkAndLaunch(LaunchSubversion.MAIN);
        // Stopped at once, during the update; a game started anyway would still be running after
        // the 3 s wait, since it lives 4 s.
        Launcher.stopLaunch();
        ThreadUtils.await(3000);
        assertNull(Launcher.getGameProcess());
    }

    // Offline, ИГРАТЬ starts the installed game with no server and no update
    @Test
    void offlineLaunchNeedsNoServer() throws Exception {
        signIn();
        Launcher.checkAndLaunch(LaunchSubversion.BUILD);
        Site.await(Launcher::isGameStarted);
        Site.await(() -> Launcher.getGameProcess() == null);
        // With no update offline, this file must not come back, which is checked after the launch.
        Files.delete(Path.of("profiles/skydex_build/options.txt"));
        Site.stop();
        try {
            Launcher.setOfflineMode(true);
            Launcher.checkAndLaunch(LaunchSubversion.BUILD);
            Site.await(Launcher::isGameStarted);
            assertTrue(Files.readString(Path.of("profiles/skydex_build/logs/latest.log")).contains("--version SkyDex Build"));
            assertFalse(Files.exists(Path.of("profiles/skydex_build/options.txt")));
        } finally {
            // Brings the site back and ends the game so later tests start online with none
            // running.
            Site.restart();
            Launcher.stopLaunch();
            Launcher.setOfflineMode(false);
        }
    }
}
