package net.dorretra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import net.skds.lib2.utils.SKDSFiles;
import net.skds.lib2.utils.ThreadUtils;

import skydex.site.SiteServer;

// The site stand-in on a free loopback port, over a copy of its data, and the launcher in the tests' working folder
public class Site {

    /**
     * Paths under stubs/ resolve against this; without the basedir property the working folder is
     * taken to be two levels below it.
     */
    public static final Path BASE = Path.of(System.getProperty("basedir", "../.."));
    public static Path data;
    /**
     * 0 until the first start; later restarts reuse the port the server got, so sd.domain keeps
     * its address.
     */
    static int port;
    private static HttpServer server;
    private static boolean launcherStarted;

    public static synchronized void start() {
        // One site and one data copy per JVM, shared by all test classes.
        if (server != null) {
            return;
        }
        try {
            // A temporary copy, so the files tests write (news.txt, crashlogs, a changed index)
            // never reach stubs/server/data.
            data = Files.createTempDirectory("sd-site");
            copy(BASE.resolve("stubs/server/data"), data);
            // Deletes everything in the current working folder: the tests must run in a folder
            // kept for them.
            try (var old = Files.list(Path.of(""))) {
                for (Path p : old.toList()) {
                    delete(p);
                }
            }
            // installed as the launcher packet stands, so that no start restarts the test JVM
            copy(data.resolve("packets/launcher"), Path.of("").toAbsolutePath());
            restart();
            port = server.getAddress().getPort();
            // Set only once the port is known.
            System.setProperty("sd.domain", "http://127.0.0.1:" + port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The same port and data as before, so whatever earlier tests wrote is still served.
     */
    public static void restart() throws IOException {
        server = SiteServer.start(port, data, BASE.resolve("stubs/game"));
    }

    // In a JVM of its own: signs in by the session in args[0], exit code 0 when the site knows it
    public static void main(String[] args) {
        Options.load();
        Launcher.setSession(args[0]);
        System.exit(Launcher.loadUserInfo().ok() ? 0 : 1);
    }

    public static void stop() {
        // The server field is kept, so start() still returns early afterwards; bring the site back
        // with restart().
        server.stop(0);
    }

    // Launcher.main once, as a user starts it with no session: the start window ends on the login form
    public static synchronized void launcher() {
        start();
        // A second Launcher.main throws "Launcher is already running!", so it runs once; a fresh
        // start with no session.dat and no session ends on the login form.
        if (!launcherStarted) {
            launcherStarted = true;
            delete(Path.of("session.dat"));
            Launcher.setSession(null);
            Launcher.main(new String[0]);
        }
        // Every caller waits for the form, not only the one that started the launcher.
        await(() -> loginForm() != null);
    }

    // The start window's login form, when it shows one
    public static Component loginForm() {
        var window = Launcher.START_WINDOW;
        // Null while the window is hidden; only direct children of the content pane are searched,
        // by simple class name.
        return !window.isVisible() ? null : Arrays.stream(window.getContentPane().getComponents())
                .filter(c -> c.getClass().getSimpleName().equals("LoginPanel")).findFirst().orElse(null);
    }

    public static void await(BooleanSupplier condition) {
        // Polls every 50 ms for up to 20 s; the final check lets a condition that turned true on
        // the last poll pass.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ThreadUtils.await(50);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    public static void delete(Path path) {
        try {
            SKDSFiles.deleteFileOrDirectory(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        // Files.walk gives a folder before its contents, so each folder exists before its files
        // are copied.
        try (var walk = Files.walk(from)) {
            for (Path p : walk.toList()) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // No REPLACE_EXISTING: a file already at the target makes the copy throw.
                    Files.copy(p, target);
                }
            }
        }
    }
}
