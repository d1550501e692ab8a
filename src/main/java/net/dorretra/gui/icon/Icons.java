/*
 * Holds every launcher image as a shared constant, plus the loaders they use. Each HoverableIcon
 * and SimpleIcon constant queues its own loading task when it is built. Missing or unreadable
 * resources fall back to one shared error image rather than failing. All lookups go through
 * Launcher's class loader, so paths are names from the classpath root, with no leading slash.
 */
package net.dorretra.gui.icon;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.dorretra.Launcher;

public class Icons {
    /**
     * Static fields start in the order they are written, so ERR and ERR_ICON must stay above the
     * icon constants and the loaders, which return them as fallbacks.
     */
    public static final BufferedImage ERR = errImg();
    public static final ImageIcon ERR_ICON = new ImageIcon(ERR);
    public static final HoverableIcon CLOSE_WINDOW = new HoverableIcon("gui/buttons/exit.png", true);
    public static final HoverableIcon HIDE_WINDOW = new HoverableIcon("gui/buttons/fold.png", true);
    public static final HoverableIcon PLAY = new HoverableIcon("gui/buttons/btn_play.png", true);
    public static final SimpleIcon PLAY_OFF = new SimpleIcon("gui/buttons/btn_play_off.png", true);
    public static final HoverableIcon STOP = new HoverableIcon("gui/buttons/btn_stop.png", true);
    public static final HoverableIcon YES = new HoverableIcon("gui/buttons/btn_yes.png", true);
    public static final HoverableIcon NO = new HoverableIcon("gui/buttons/btn_no.png", true);
    public static final SimpleIcon FAVICON = new SimpleIcon("favicon.png", true);
    public static final SimpleIcon LOADING = new SimpleIcon("gui/loading.gif", true);

    public static final SimpleIcon LOGIN_FRAME = new SimpleIcon("gui/back/login_field.png", true);
    public static final SimpleIcon LOGIN_BACK = new SimpleIcon("gui/back/login.png", true);
    public static final SimpleIcon DESC_BACK = new SimpleIcon("gui/back/desc.png", true);
    public static final SimpleIcon OPTIONS_BACK = new SimpleIcon("gui/back/options.png", true);
    public static final HoverableIcon BTN_0 = new HoverableIcon("gui/buttons/btn0.png", true);
    public static final SimpleIcon BTN_0_OVERLAY = new SimpleIcon("gui/buttons/btn0_overlay.png", true);
    public static final HoverableIcon BTN_0_WIDE = new HoverableIcon("gui/buttons/btn0_w.png", true);
    public static final HoverableIcon BTN_SETTINGS = new HoverableIcon("gui/buttons/settings.png", true);
    public static final HoverableIcon MASK_MAIN = new HoverableIcon("gui/back/mask.png", true);
    public static final HoverableIcon FRAME_MAIN = new HoverableIcon("gui/back/frame.png", true);
    public static final SimpleIcon TOP_LOGO = new SimpleIcon("gui/top_logo.png", true);
    public static final SimpleIcon BOT = new SimpleIcon("gui/back/bot.png", true);
    public static final SimpleIcon PROGRESS = new SimpleIcon("gui/progress.png", true);
    public static final HoverableIcon DS = new HoverableIcon("gui/buttons/ds.png", true);
    public static final HoverableIcon VK = new HoverableIcon("gui/buttons/vk.png", true);
    public static final HoverableIcon YT = new HoverableIcon("gui/buttons/yt.png", true);
    public static final HoverableIcon TG = new HoverableIcon("gui/buttons/tg.png", true);
    public static final SimpleIcon USER_BACK = new SimpleIcon("gui/back/user.png", true);
    public static final SimpleIcon EXIT_BACK = new SimpleIcon("gui/back/exit.png", true);
    public static final SimpleIcon SKYDEX_BACK = new SimpleIcon("gui/background/skydex.png", true);

    /**
     * The body is empty on purpose: calling any static method makes the JVM initialise the class,
     * which builds every constant above and queues its loading task.
     */
    public static void init() {
    }

    /**
     * A missing resource gives a null stream and returns ERR, as does an IOException while
     * reading. Try-with-resources closes the stream either way.
     */
    public static BufferedImage loadOrEmpty(String path) {
        try (InputStream is = Launcher.class.getClassLoader().getResourceAsStream(path)) {
            return is == null ? ERR : ImageIO.read(is);
        } catch (IOException e) {
            return ERR;
        }
    }

    /**
     * Works like loadOrEmpty, but the caller picks the fallback; HoverableIcon uses this to chain
     * hover and press states back to the base image.
     */
    public static BufferedImage loadOrElse(String path, BufferedImage orElse) {
        try (InputStream is = Launcher.class.getClassLoader().getResourceAsStream(path)) {
            return is == null ? orElse : ImageIO.read(is);
        } catch (IOException e) {
            return orElse;
        }
    }

    /**
     * Builds the icon from a URL rather than through ImageIO, which lets an animated GIF such as
     * the loading image keep playing. Any exception while building the icon, including one from a
     * resource that is not found, yields ERR_ICON.
     */
    public static ImageIcon loadOrEmptyIcon(String path) {
        try {
            URL url = Launcher.class.getClassLoader().getResource(path);
            return new ImageIcon(url);
        } catch (Exception e) {
            return ERR_ICON;
        }
    }

    /**
     * Makes a 2x2 diagonal checker, with 0xA000A0 at (0,0) and (1,1) and black at the other two
     * pixels.
     */
    private static BufferedImage errImg() {
        BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0xA000A0);
        img.setRGB(1, 0, 0);
        img.setRGB(1, 1, 0xA000A0);
        img.setRGB(0, 1, 0);
        return img;
    }
}
