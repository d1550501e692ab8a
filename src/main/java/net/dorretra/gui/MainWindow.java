/*
 * Builds the 1000x600 launcher window and its painting. The constructor creates the row of link
 * buttons and a full-size BackPlate. BackPlate's constructor lays out the top bar, options panel
 * and BotPanel, and assigns botPanel. Both are added to the frame only by a deferred Launcher init
 * task. BackPlate paints either the options backdrop or the selected server's background,
 * description image and a status line taken from Launcher's update and game state, then overlays
 * the logo, bottom strip and frame.
 */
package net.dorretra.gui;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JPanel;

import lombok.Getter;

import net.dorretra.Launcher;
import net.dorretra.ServerType;
import net.dorretra.gui.components.HoverableButton;
import net.dorretra.gui.icon.Icons;
import net.dorretra.gui.panels.BasePanel;
import net.dorretra.gui.panels.BotPanel;
import net.dorretra.gui.panels.OptionsPanel;
import net.dorretra.gui.panels.TopPanel;
import net.dorretra.update.UpdateListener;
import net.skds.lib2.utils.SKDSUtils;

public class MainWindow extends AbstractWindow {

    public static final int WIDTH = 1000;
    public static final int HEIGHT = 600;

    public static final int LOGO_W = 780;
    public static final int LOGO_H = 58;

    public static final int BOT_H = 93;
    /**
     * Top edge of the bottom strip: 600 - 93 = 507.
     */
    public static final int BOT_BASELINE = HEIGHT - BOT_H;

    public static final int DESC_X = 55;
    public static final int DESC_Y = 100;
    public static final int DESC_W = 295;
    public static final int DESC_H = 359;

    /**
     * The options backdrop sits 2 pixels in from the top-left corner, 996 wide and 512 tall, so it
     * reaches 5 pixels past BOT_BASELINE.
     */
    private static final int OP_W = WIDTH - 4;
    private static final int OP_H = BOT_BASELINE + 5;
    private final TopPanel topPanel = new TopPanel(this, WIDTH);

    private final OptionsPanel optionsPanel = new OptionsPanel();
    private final JPanel linksPanel = new JPanel();


    @Getter
    private BotPanel botPanel;

    public MainWindow() {
        super("SD Launcher", WIDTH, HEIGHT);
        int btnSize = 50;
        linksPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));
        // The links row spans x 55 to 350 and y 389 to 439, which lies over the lower part of the
        // description image (y 100 to 459).
        linksPanel.setBounds(DESC_X, DESC_H + 30, DESC_W, btnSize);
        linksPanel.setOpaque(false);

        setBackground(TRANSPARENT);
        setLayout(null);
        BackPlate plate = new BackPlate();
        plate.setBounds(0, 0, WIDTH, HEIGHT);

        // linksPanel is added before plate. With a null layout, Swing paints earlier-added
        // children on top, so the link buttons stay visible over the plate.
        Launcher.addInitTask(() -> {
            add(linksPanel);
            add(plate);
        });

        HoverableButton b = new HoverableButton(Icons.DS);
        b.setPreferredSize(new Dimension(btnSize, btnSize));
        linksPanel.add(b);
        // A click is ignored while botPanel.userButton reports hover. botPanel is non-null here
        // because the BackPlate built above assigns it.
        b.addActionListener(e -> {
            if (botPanel.userButton.isHovered()) return;
            SKDSUtils.openInBrowser("https://discord.gg/example");
        });


        b = new HoverableButton(Icons.TG);
        b.setPreferredSize(new Dimension(btnSize, btnSize));
        linksPanel.add(b);
        b.addActionListener(e -> {
            if (botPanel.userButton.isHovered()) return;
            SKDSUtils.openInBrowser("https://t.me/example_channel");
        });


        b = new HoverableButton(Icons.YT);
        b.setPreferredSize(new Dimension(btnSize, btnSize));
        linksPanel.add(b);
        b.addActionListener(e -> {
            if (botPanel.userButton.isHovered()) return;
            SKDSUtils.openInBrowser("https://www.youtube.com/@example_channel");
        });


        b = new HoverableButton(Icons.VK);
        b.setPreferredSize(new Dimension(btnSize, btnSize));
        linksPanel.add(b);
        b.addActionListener(e -> {
            if (botPanel.userButton.isHovered()) return;
            SKDSUtils.openInBrowser("https://vk.com/example_channel?from=groups");
        });

    }

    @Override
    public void init() {
        setIconImage(Icons.FAVICON.getImage());
        // botPanel.init runs before super.init packs the frame and shows it.
        botPanel.init();
        super.init();
    }


    /**
     * Draws the name, then each description line below it. The result is DESC_W by DESC_H, and
     * anything past that is clipped.
     */
    public static BufferedImage drawDescription(ServerType st) {
        var img = new BufferedImage(DESC_W, DESC_H, BufferedImage.TYPE_INT_ARGB);
        var g = img.createGraphics();

        g.drawImage(Icons.DESC_BACK.getImage(), 0, 0, DESC_W, DESC_H, null);

        int x = 20;
        int y = 10;

        g.setColor(Color.WHITE);
        // RB adds one LOGO_FONT line height to y=10, so the name's baseline sits that far below
        // y=10.
        drawText(g, st.name, x, y, TextAlignment.RB, LOGO_FONT);

        // The first description baseline is at y=70, and each line then advances by the DESC_FONT
        // line height. drawText has already set the color to white.
        y += 60;

        List<String> text = st.description;

        g.setFont(DESC_FONT);
        for (int i = 0; i < text.size(); i++) {
            String line = text.get(i);
            int h = g.getFontMetrics().getHeight();
            g.drawString(line, x, y);
            y += h;
        }
        g.dispose();
        return img;
    }

    private class BackPlate extends BasePanel {
        // the window's size; unqualified, Component's ImageObserver.WIDTH and HEIGHT (1 and 2) would be taken
        static final int WIDTH = MainWindow.WIDTH, HEIGHT = MainWindow.HEIGHT;

        String lastText = "";

        /**
         * botPanel is assigned here, so MainWindow code that uses it must run after the plate is
         * constructed.
         */
        BackPlate() {
            setLayout(new BorderLayout());
            add(topPanel, BorderLayout.NORTH);
            botPanel = new BotPanel();
            add(botPanel, BorderLayout.SOUTH);

            HoverableButton settings = new HoverableButton(Icons.BTN_SETTINGS);
            int size = 35;
            settings.setBounds(25, 15, size, size);
            topPanel.add(settings);

            settings.addActionListener(e -> {
                // The links row is set to the opposite of the options panel's new state. repaint
                // is needed because paintComponent picks its backdrop from that state.
                optionsPanel.setVisible(!optionsPanel.isVisible());
                linksPanel.setVisible(!optionsPanel.isVisible());
                repaint();
            });


            add(optionsPanel, BorderLayout.CENTER);
        }


        @Override
        protected void paintComponent(Graphics g) {
            var g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

            if (optionsPanel.isVisible()) {
                g2d.drawImage(Icons.OPTIONS_BACK.getImage(), 2, 2, OP_W, OP_H, null);
            } else {
                g2d.drawImage(Launcher.getSelectedServer().getBackground(), 0, 0, WIDTH, HEIGHT, null);
                g2d.drawImage(Launcher.getSelectedServer().getDescriptionCache(), DESC_X, DESC_Y, DESC_W, DESC_H, null);

                String txt = getText();

                if (!txt.isEmpty()) {
                    // Half-transparent box behind the status text
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

                    g2d.setColor(Color.BLACK);
                    g2d.setFont(MAIN_FONT);
                    int w = g2d.getFontMetrics().stringWidth(txt);
                    int h = g2d.getFontMetrics().getHeight();
                    // The box sits just above BOT_BASELINE. For w=200 and h=20 it is 210x30 at
                    // (398, 477), with its bottom edge at 507.
                    g2d.fillRect((WIDTH - w) / 2 - 2, BOT_BASELINE - 10 - h, w + 10, h + 10);

                    // SrcAtop at full alpha draws the text opaque over the box, and this composite
                    // stays set for the logo and bottom strip drawn after it.
                    g2d.setComposite(AlphaComposite.SrcAtop);
                    drawText(g2d, txt, WIDTH / 2, BOT_BASELINE - 10, TextAlignment.CT, MAIN_FONT);
                }
            }
            g2d.drawImage(Icons.TOP_LOGO.getImage(), (WIDTH - LOGO_W) / 2, 0, LOGO_W, LOGO_H, null);
            g2d.drawImage(Icons.BOT.getImage(), 0, BOT_BASELINE, WIDTH, BOT_H, null);
        }

        @Override
        public void paint(Graphics g) {
            // The frame image is drawn after super.paint has painted the children, so it overlays
            // every child component.
            super.paint(g);
            var g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.drawImage(Icons.FRAME_MAIN.getImage(), 0, 0, WIDTH, HEIGHT, null);
        }


        /**
         * An active update wins, then a running game that is not stopped, then a started process.
         * Otherwise the empty string means no status box is drawn.
         */
        private static String getText() {
            UpdateListener upd = Launcher.getCurrentUpdate();
            String text = "";
            if (upd != null) {
                text = getMsg(upd);
            } else if (Launcher.isGameStarted() && !Launcher.isStopped()) {
                text = "Игра запущена";
            } else if (Launcher.getGameProcess() != null) {
                text = "Запуск...";
            }
            return text;
        }

        private static String getMsg(UpdateListener upd) {
            String msg;
            switch (upd.getUpdateStage()) {
                case SYNCING -> msg = "Поиск обновлений...";
                case PATCHING -> msg = "Установка обновлений...";
                case ANALYSING -> msg = "Анализ файлов...";
                case CLEANUP -> msg = "Удаление ненужных файлов...";
                // Download progress is formatted by Launcher.memoryCompact from the processed and
                // queued amounts.
                case DOWNLOAD -> msg = "Загрузка файлов " + Launcher.memoryCompact(upd.getProcessed(), upd.getQueued());
                case ERR -> msg = "Ошибка!";
                // Other stages give an empty message, which paintComponent skips.
                default -> msg = "";
            }
            return msg;
        }
    }
}
