/*
 * Base borderless Swing frame that also holds the launcher's shared colors, fonts and a
 * text-drawing helper. The constructor sizes and centers the frame and creates its TopPanel. init
 * then sets the icon, packs the frame and shows it, so subclasses add their components before
 * calling it. Fonts loaded from bundled resources fall back to a plain serif font when loading
 * fails.
 */
package net.dorretra.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.InputStream;

import javax.swing.JFrame;

import net.dorretra.Launcher;
import net.dorretra.gui.icon.Icons;
import net.dorretra.gui.panels.TopPanel;

public class AbstractWindow extends JFrame {

    public static final Color TEXT_COLOR = new Color(0xc4c4c4);
    public static final Color PLAY_COLOR = new Color(0x2c5cd6);
    public static final Color MAIN_COLOR = new Color(0x111128);
    public static final Color FRAME_COLOR = new Color(0x212137);
    public static final Color SECONDARY_COLOR = new Color(0x222255);

    public static final Color RED_COLOR = new Color(0xA91818);
    public static final Color GREEN_COLOR = new Color(0x2ec04e);

    /**
     * Color value 0 with alpha enabled is fully transparent black.
     */
    public static final Color TRANSPARENT = new Color(0, true);

    public static final Font MAIN_FONT = new Font(Font.DIALOG, Font.PLAIN, 18);
    public static final Font MAIN_FONT_16 = MAIN_FONT.deriveFont(Font.BOLD, 16);
    public static final Font MAIN_FONT_MIDDLE = MAIN_FONT.deriveFont(Font.BOLD, 16);
    public static final Font MAIN_FONT_MINI = MAIN_FONT.deriveFont(12f);

    public static final Font DESC_FONT = createFont("assets/fonts/helvetica_regular.otf").deriveFont(16f);

    public static final Font LOGO_FONT = createFont("assets/fonts/speedy.ttf").deriveFont(25f);
    public static final Font LOGO_FONT_MINI = LOGO_FONT.deriveFont(20f);
    public static final Font LOGO_FONT_RU = new Font(Font.DIALOG, Font.ITALIC, 32);


    protected final TopPanel topPanel;

    public AbstractWindow(String name, int w, int h) {
        super("SD Launcher");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setPreferredSize(new Dimension(w, h));
        setSize(getPreferredSize());
        // setUndecorated works only while the frame is not yet displayable, so it stays in the
        // constructor, ahead of pack and setVisible.
        setUndecorated(true);
        setLocationRelativeTo(null);
        // Built after setSize, so getWidth already returns w.
        topPanel = new TopPanel(this, getWidth());
    }

    /**
     * On any exception the stack trace is printed and a 12-point serif font is returned, and
     * callers still apply deriveFont to it.
     */
    private static Font createFont(String location) {
        try (InputStream is = Launcher.class.getClassLoader().getResourceAsStream(location)) {
            return Font.createFont(Font.TRUETYPE_FONT, is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Font(Font.SERIF, Font.PLAIN, 12);
    }


    /**
     * Offsets the anchor by the alignment factors times the text width and line height. With CT at
     * x=500 and a 200-pixel string, drawing starts at x=400. Since y is the baseline, RB moves the
     * text down one line height. The text is always white, overriding the caller's color.
     */
    public static void drawText(Graphics2D g, String text, int x, int y, TextAlignment alignment, Font font) {
        if (text == null || text.isEmpty()) return;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setFont(font);
        int w = g.getFontMetrics().stringWidth(text);
        int h = g.getFontMetrics().getHeight();
        g.setColor(Color.WHITE);
        g.drawString(text, x + alignment.x * w, y + alignment.y * h);
    }


    public void init() {
        setIconImage(Icons.FAVICON.getImage());
        // pack runs before setVisible so the frame is laid out at its preferred size before it
        // first appears.
        pack();
        setVisible(true);
    }


    public static enum TextAlignment {
        CT(-0.5f, 0), CB(-0.5f, 1), CC(-0.5f, 0.5f),
        LT(-1, +0), LB(-1, +1), LC(-1, +0.5f),
        RT(+0, +0), RB(+0, +1), RC(+0, +0.5f);

        TextAlignment(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public final float x;
        public final float y;
    }
}
