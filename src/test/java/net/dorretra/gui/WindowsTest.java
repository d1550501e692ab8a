package net.dorretra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dorretra.Launcher;
import net.dorretra.ServerType;
import net.dorretra.Site;
import net.dorretra.update.UpdateListener;

class WindowsTest {

    @BeforeAll
    static void start() {
        // Starts the launcher only once; a second start throws, as the next test checks.
        Site.launcher();
    }

    // The running launcher's pid is in .lock, and a second start is refused
    @Test
    void secondStartIsRefused() {
        // The first start in Site.launcher holds .lock, so this call must refuse.
        var e = assertThrows(IllegalStateException.class, () -> Launcher.main(new String[0]));
        assertEquals("Launcher is already running!", e.getMessage());
        assertTrue(Files.exists(Path.of(".lock")));
    }

    // The main window with its server selected paints its background over the whole window,
    // also as ИГРАТЬ has just started an update that has no stage yet
    @Test
    void mainWindowPaintsTheSelectedServer() throws Exception {
        var window = Launcher.MAIN_WINDOW;
        // Swing work runs on the event thread; invokeAndWait returns once it is done.
        SwingUtilities.invokeAndWait(() -> window.getBotPanel().init());
        assertEquals(ServerType.SKYDEX, Launcher.getSelectedServer());
        var img = new BufferedImage(MainWindow.WIDTH, MainWindow.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        // An update with no stage yet, as right after ИГРАТЬ; painting must cope with it.
        Launcher.setCurrentUpdate(new UpdateListener(() -> {}));
        try {
            SwingUtilities.invokeAndWait(() -> {
                var g = img.createGraphics();
                // pack lays out the window before painting into the image.
                window.pack();
                window.getRootPane().paint(g);
                g.dispose();
            });
        } finally {
            Launcher.setCurrentUpdate(null);
        }
        // A fresh TYPE_INT_ARGB image is all zero, alpha 0; alpha 0xFF at the centre and near the
        // right edge shows the background painted there.
        assertEquals(0xFF, img.getRGB(MainWindow.WIDTH / 2, MainWindow.HEIGHT / 2) >>> 24);
        assertEquals(0xFF, img.getRGB(MainWindow.WIDTH - 30, MainWindow.HEIGHT / 3) >>> 24);
    }

    // Logging out forgets the session and shows the login form again
    @Test
    void logOutShowsTheLoginForm() throws Exception {
        assertTrue(Launcher.login("Steve", "steve123").ok());
        Launcher.rememberMe();
        Site.await(() -> Files.exists(Path.of("session.dat")));
        // The current form, so that the wait below needs a new one.
        var before = Site.loginForm();
        SwingUtilities.invokeAndWait(Launcher::logOut);
        // Checked right after logOut returns: the file is removed within the call.
        assertFalse(Files.exists(Path.of("session.dat")));
        Site.await(() -> Site.loginForm() != null && Site.loginForm() != before);
        assertFalse(Launcher.MAIN_WINDOW.isVisible());
    }

    // The login form's texts for the site's results
    @Test
    void errorTexts() {
        assertEquals("Неверный пароль", StartWindow.getErrText("WRONG_PASS"));
        assertEquals("Нет пользователя с таким ником", StartWindow.getErrText("NOT_REG"));
        // A result with no text of its own, here "err", gets the general one.
        assertEquals("Ошибка", StartWindow.getErrText("err"));
    }
}
