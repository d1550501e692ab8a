package net.dorretra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignInTest {

    @BeforeAll
    static void site() {
        // The site is shared by every test class in the JVM; Site.start does nothing after the
        // first call.
        Site.start();
        Options.load();
    }

    // The right password gives a session, the user's name, balance and face
    @Test
    void signInGivesSessionAndFace() {
        var lr = Launcher.login("Tester", "tester123");
        assertTrue(lr.ok());
        assertEquals(Set.of("tester"), lr.userTags());
        // A session is only asserted to be non-blank; its form is the site's.
        assertFalse(Launcher.getSession().isBlank());
        assertEquals("Tester", Launcher.getUserInfo().getUsername());
        assertEquals(40, Launcher.getUserInfo().getMoney());
        assertNotNull(Launcher.getUserInfo().getFace());
    }

    // The failures the login form tells apart
    @Test
    void wrongPasswordAndUnknownNick() {
        var wrong = Launcher.login("Steve", "nope");
        assertFalse(wrong.ok());
        // WRONG_PASS for a known nick, NOT_REG for an unknown one even with another user's right
        // password.
        assertEquals("WRONG_PASS", wrong.result());
        assertEquals("NOT_REG", Launcher.login("Nobody", "steve123").result());
    }

    // A site that answers with an error status ends the sign-in in an error after its tries
    @Test
    void errorStatusEndsSignIn() throws Exception {
        // Frees the port that sd.domain points to, so the failing server can take the same
        // address.
        Site.stop();
        var failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Site.port), 0);
        failing.createContext("/", ex -> {
            // Length -1 sends no body, only the 500 status.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            // The sign-in must give up after its tries; the 20 s bound aborts the call in its own
            // thread if it keeps retrying.
            assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> assertThrows(RuntimeException.class, () -> Launcher.login("Steve", "steve123")));
        } finally {
            failing.stop(0);
            // restart binds the same port and data, so sd.domain stays valid for the tests that
            // follow.
            Site.restart();
        }
    }

    // A remembered session signs in by session.dat alone
    @Test
    void rememberedSessionSignsIn() {
        assertTrue(Launcher.login("Builder", "builder123").ok());
        String session = Launcher.getSession();
        Launcher.rememberMe();
        // The file is written in the background; waits until it is exactly as long as the session
        // string.
        Site.await(() -> new File("session.dat").length() == session.length());
        // With no session in memory, the launcher is expected to take it from session.dat.
        Launcher.setSession(null);
        assertEquals(session, Launcher.getSession());
        var lr = Launcher.loadUserInfo();
        assertTrue(lr.ok());
        assertTrue(Launcher.isBuilder());
        assertEquals(lr, Options.getInstance().getLastLoginResponse());
        // Later tests and launcher starts rely on having no remembered session.
        Site.delete(Path.of("session.dat"));
    }

    // A session signs in also where the host name maps to an address that no network interface has (127.0.1.1)
    @Test
    void sessionSignsInWhereTheHostNameHasNoInterface() throws Exception {
        assertTrue(Launcher.login("Steve", "steve123").ok());
        Path hosts = Files.writeString(Path.of("hosts"), "127.0.1.1 " + InetAddress.getLocalHost().getHostName() + "\n");
        // jdk.net.hosts.file takes effect only in a JVM started with it, so the check runs in
        // Site.main in a child JVM; it needs sd.domain passed on, since it never runs Site.start.
        var child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djdk.net.hosts.file=" + hosts.toAbsolutePath(), "-Dsd.domain=" + Launcher.DOMAIN,
                "-cp", System.getProperty("java.class.path"), Site.class.getName(), Launcher.getSession()).inheritIO().start();
        // Exit code 0 means the child signed in by the session taken in this JVM.
        assertEquals(0, child.waitFor());
    }

    // An unknown session is no sign-in: the start window then shows the login form
    @Test
    void unknownSessionIsEmpty() {
        // An unknown session must give a failed result, not an exception.
        Launcher.setSession("forgotten");
        assertFalse(Launcher.loadUserInfo().ok());
        // Cleared so that no later test signs in with "forgotten".
        Launcher.setSession(null);
    }
}
