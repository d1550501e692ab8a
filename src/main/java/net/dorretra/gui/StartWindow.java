/*
 * Runs the launcher's start-up flow: it shows an update-status panel, checks for updates on a
 * background thread, and then restarts the launcher, opens the main window from a stored session,
 * or swaps in a login form. `init` installs `UpdatePanel` and hands `panel::repaint` to the
 * `UpdateListener`, so each progress callback repaints the panel, and the panel's paint reads the
 * current update stage. The `panel` field is shared by `init`, the background task and `drawText`,
 * which centres text on that panel. Both the login and update paths end the same way:
 * `MAIN_WINDOW.init()` runs and this window is hidden.
 */
package net.dorretra.gui;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.dorretra.Launcher;
import net.dorretra.Options;
import net.dorretra.gui.components.CheckBoxWithLabel;
import net.dorretra.gui.components.HoverableButton;
import net.dorretra.gui.components.PasswordField;
import net.dorretra.gui.components.TextField;
import net.dorretra.gui.icon.Icons;
import net.dorretra.gui.icon.SimpleIcon;
import net.dorretra.gui.panels.BasePanel;
import net.dorretra.update.UpdateListener;
import net.dorretra.update.Updater;
import net.skds.lib2.awtutils.layouts.LayoutMode;
import net.skds.lib2.awtutils.layouts.VerticalLayout;
import net.skds.lib2.utils.SKDSUtils;
import net.skds.lib2.utils.ThreadUtils;
import net.skds.lib2.utils.UnsafeRunnable;

public class StartWindow extends AbstractWindow {


    /**
     * Content panel currently shown (UpdatePanel, then possibly LoginPanel); replaced by init and
     * by its background task, and measured by drawText.
     */
    JPanel panel;

    public StartWindow() {
        super("SD Launcher", WIDTH, HEIGHT);
        this.setBackground(TRANSPARENT);
    }

    /**
     * Fixed window size; the form widths derive from it, e.g. 302 - 100 = 202 px for the fields
     * and buttons.
     */
    public static final int WIDTH = 302;
    public static final int HEIGHT = 352;

    private static final Color PB_BACK_COLOR = AbstractWindow.MAIN_COLOR;
    private static final Color PB_FRAME_COLOR = new Color(0xA2A2A7);
    private static final Color PB_FRONT_COLOR = AbstractWindow.GREEN_COLOR;


    /**
     * Used as both arc width and arc height for the progress bar's rounded corners.
     */
    private static final int PB_ARC_RADIUS = 3;



    /**
     * Login form; the login button runs the request off the event thread, disables every form
     * component meanwhile, and paint dims the form and shows a loading icon while connecting is
     * true.
     */
    private class LoginPanel extends BasePanel {


        /**
         * Read by paint and imageUpdate; set true on click and reset only on failure, so after a
         * successful login it stays true while the window is hidden.
         */
        boolean connecting = false;
        Launcher.LoginResponse response;


        TextField login = new TextField();
        PasswordField pass = new PasswordField();

        JLabel nickLabel = new JLabel(" Ник:");
        JLabel passLabel = new JLabel(" Пароль:");

        CheckBoxWithLabel remember = new CheckBoxWithLabel("Запомнить меня");

        HoverableButton loginButton = new HoverableButton(Icons.BTN_0_WIDE);
        HoverableButton registerButton = new HoverableButton(Icons.BTN_0_WIDE);

        JLabel forgetLabel = new JLabel("Забыли пароль?");
        /**
         * Button whose paintComponent paints only forgetLabel, so no button face is drawn; its
         * initializer can use forgetLabel because that field is declared, and so initialized,
         * earlier.
         */
        JButton forgetButton = new JButton() {
            {
                forgetLabel.setForeground(AbstractWindow.TEXT_COLOR);
                add(forgetLabel);
                setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            }

            @Override
            protected void paintComponent(Graphics g) {
                forgetLabel.paint(g);

            }
        };
        

        JLabel errLabel = new JLabel("");

        /**
         * Filled at the end of the constructor with every child of the inner form panel, including
         * labels and struts.
         */
        List<Component> forDisable = new ArrayList<>();

        LoginPanel() {
            JPanel panel = new JPanel();
            // Inner form area of 202 x 302 px, derived from the window size.
            panel.setPreferredSize(new Dimension(StartWindow.WIDTH - 100, StartWindow.HEIGHT - 50));
            VerticalLayout innerLayout = new VerticalLayout();
            panel.setLayout(innerLayout);

            panel.setOpaque(false);


            this.setBackgroundIcon(Icons.LOGIN_BACK);
            this.setOpaque(false);

            VerticalLayout layout = new VerticalLayout(0, LayoutMode.CENTER);
            this.setLayout(layout);

            add(topPanel);
            add(panel);


            login.setPreferredSize(new Dimension(StartWindow.WIDTH - 100, 32));
            pass.setPreferredSize(login.getPreferredSize());
            nickLabel.setFont(AbstractWindow.MAIN_FONT_MIDDLE);
            nickLabel.setForeground(Color.WHITE);
            passLabel.setFont(AbstractWindow.MAIN_FONT_MIDDLE);
            passLabel.setForeground(Color.WHITE);

            remember.setForeground(new Color(0x8E8E8E));


            loginButton.setText("ВОЙТИ");
            loginButton.setForeground(Color.WHITE);
            loginButton.setFont(AbstractWindow.MAIN_FONT);
            loginButton.setPreferredSize(login.getPreferredSize());
            loginButton.addActionListener(e -> {

                connecting = true;
                // Disabling the login button here also blocks a second click from starting another
                // login while one is in progress.
                forDisable.forEach(c -> c.setEnabled(false));
                this.repaint();


                ThreadUtils.runAsync((UnsafeRunnable) () -> {
                    // Cleared first so that an exception before the reply reports "err" rather
                    // than a previous attempt's result.
                    response = null;
                    String username = login.getText();
                    try {

                        response = Launcher.login(username, new String(pass.getPassword()));

                        // On success the method returns before re-enabling anything, leaving the
                        // form disabled while the main window takes over.
                        if (response.ok()) {

                            Launcher.loadUserInfo();
                            if (remember.isCheck()) {
                                Launcher.rememberMe();
                            }

                            StartWindow.this.setVisible(false);
                            Launcher.MAIN_WINDOW.init();
                            return;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reached on a non-ok reply or any exception; e.g. a network exception leaves
                    // response null, so "err" maps to the generic "Ошибка" text.
                    connecting = false;
                    forDisable.forEach(c -> c.setEnabled(true));
                    errLabel.setText(getErrText(response == null ? "err" : response.result()));
                    revalidate();
                });
            });


            registerButton.setText("РЕГИСТРАЦИЯ");
            registerButton.setForeground(Color.WHITE);
            registerButton.setFont(AbstractWindow.MAIN_FONT);
            registerButton.setPreferredSize(login.getPreferredSize());
            registerButton.addActionListener(e -> {
                SKDSUtils.openInBrowser(Launcher.DOMAIN + "/register");
            });


            forgetButton.setFont(AbstractWindow.MAIN_FONT_MINI.deriveFont(Font.ITALIC));
            forgetButton.setOpaque(false);
            forgetButton.setBorder(null);
            forgetButton.addActionListener(e -> {
                SKDSUtils.openInBrowser(Launcher.DOMAIN + "/forgot_pass");
            });
            forgetButton.setBackground(getBackground());


            errLabel.setForeground(Color.RED);
            errLabel.setFont(AbstractWindow.MAIN_FONT_MINI);


            panel.add(nickLabel);
            panel.add(login);
            panel.add(Box.createVerticalStrut(10));
            panel.add(passLabel);
            panel.add(pass);

            panel.add(Box.createVerticalStrut(2));
            panel.add(remember);

            panel.add(loginButton);

            panel.add(Box.createVerticalStrut(8));
            panel.add(errLabel);

            panel.add(Box.createVerticalStrut(5));

            panel.add(registerButton);

            panel.add(Box.createVerticalStrut(10));
            panel.add(forgetButton);


            forDisable.addAll(List.of(panel.getComponents()));

        }

        /**
         * Returning false for a frame update tells the image producer this observer wants no more
         * updates, which stops the loading animation once connecting is false; while connecting,
         * each frame repaints.
         */
        @Override
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
            // animated frames keep repainting only while connecting
            if ((infoflags & FRAMEBITS) != 0) {
                if (!connecting) {
                    return false;
                }
                repaint();
            }
            return super.imageUpdate(img, infoflags, x, y, w, h);
        }

        @Override
        public void paint(Graphics g) {


            // The overlay is drawn after super.paint so it covers the child components.
            super.paint(g);
            Graphics2D g2d = (Graphics2D) g;
            if (connecting) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Drawing the background again at 50% alpha dims the form beneath it.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                g2d.drawImage(Icons.LOGIN_BACK.getImage(), 0, 0, this.getWidth(), this.getHeight(), this);
                g2d.setComposite(AlphaComposite.SrcAtop);

                SimpleIcon icon = Icons.LOADING;
                if (icon.isSmooth()) {
                    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                }

                int w = 60;
                int h = 60;

                // Centres the 60 x 60 icon, e.g. a width of 302 gives x = (302 - 60) / 2 = 121.
                int cx = (this.getWidth() - w) / 2;
                int cy = (this.getHeight() - h) / 2;

                g2d.drawImage(icon.getImage(), cx, cy, w, h, this);

            }

        }

    }


    /**
     * Maps a login result code to display text: null gives an empty string, and unknown codes,
     * including "err", give the generic error.
     */
    static String getErrText(String input) {

        if (input == null) {
            return "";
        }

        return switch (input) {
            case "WRONG_PASS" -> "Неверный пароль";
            case "NOT_REG" -> "Нет пользователя с таким ником";
            default -> "Ошибка";
        };
    }

    /**
     * Status panel shown during the update check; the text and progress bar are painted rather
     * than added as components, and a 200 px strut pushes any offline button below them.
     */
    private class UpdatePanel extends BasePanel {

        UpdatePanel() {
            this.setBackgroundIcon(Icons.LOGIN_BACK);
            VerticalLayout layout = new VerticalLayout(0, LayoutMode.CENTER);
            this.setLayout(layout);

            add(topPanel);
            add(Box.createVerticalStrut(200));

            this.setOpaque(false);

            // The offline button is added only when a stored last login response exists and
            // reports isVip.
            Launcher.LoginResponse lr = Options.getInstance().getLastLoginResponse();
            if (lr != null && lr.isVip()) {
                initOfflineButton();
            }
        }

        private void initOfflineButton() {
            JButton button = new JButton("offline cum");
            // Stops any running update, switches to offline mode with the stored login response as
            // user info, and opens the main window.
            button.addActionListener(e -> {
                UpdateListener upd = Launcher.getCurrentUpdate();
                if (upd != null) {
                    upd.stop();
                }
                Launcher.setOfflineMode(true);
                Launcher.setUserInfo(Options.getInstance().getLastLoginResponse());
                Launcher.MAIN_WINDOW.init();
                StartWindow.this.setVisible(false);
            });
            add(button);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            extraDraw((Graphics2D) g);
        }

        @SuppressWarnings("incomplete-switch")
        private void extraDraw(Graphics2D g) {
            // Queried on every paint, so the text follows the stage reported by the update
            // listener.
            UpdateListener upd = Launcher.getCurrentUpdate();

            if (upd == null) {
                StartWindow.this.drawText(g, "Вход...");
            } else {
                // Stages not handled in this switch draw nothing.
                switch (upd.getUpdateStage()) {
                    case SYNCING -> {
                        StartWindow.this.drawText(g, "Подключение к серверу...");
                    }
                    case PATCHING -> {
                        StartWindow.this.drawText(g, "Установка обновлений...");
                        // PATCHING shows only the bar; DOWNLOAD also shows the processed/queued
                        // amount above it.
                        StartWindow.this.drawProgress(g, upd, false);
                    }
                    case ANALYSING -> {
                        StartWindow.this.drawText(g, "Анализ файлов...");
                    }
                    case CLEANUP -> {
                        StartWindow.this.drawText(g, "Удаление ненужных файлов...");
                    }
                    case DOWNLOAD -> {
                        StartWindow.this.drawText(g, "Загрузка файлов...");
                        StartWindow.this.drawProgress(g, upd, true);
                    }
                    case ERR -> {
                        StartWindow.this.drawText(g, "Ошибка! Перезапустите лаунчер");
                    }
                }
            }
        }
    }

    /**
     * Draws the optional amount text 32 px below the centre, then the bar 35 px below it. With
     * width 302 the bar is 252 px wide and the fill is (252 - 4) * progress, e.g. 124 px at 0.5,
     * inset 2 px inside the frame.
     */
    private void drawProgress(Graphics2D g, UpdateListener ul, boolean bytes) {

        if (bytes) {
            int cx = this.getWidth() / 2;
            int cy = this.getHeight() / 2;
            drawText(g, Launcher.memoryCompact(ul.getProcessed(), ul.getQueued()), cx, cy + 32, TextAlignment.CT, MAIN_FONT_MIDDLE);
        }
        int pbw = this.getWidth()-50;
        int pbh = 30;

        g.setColor(PB_BACK_COLOR);
        int x = (getWidth() - pbw) / 2;
        int y = this.getHeight() / 2 + 35;
        g.fillRoundRect(x, y, pbw-1, pbh-1, PB_ARC_RADIUS, PB_ARC_RADIUS);
        g.setColor(PB_FRAME_COLOR);
        g.drawRoundRect(x, y, pbw-1, pbh-1, PB_ARC_RADIUS, PB_ARC_RADIUS);


        int w = (int) ((pbw-4) *  ul.progress());
        int h = pbh - 4;

        x += 2;
        y+=2;
        g.setColor(PB_FRONT_COLOR);
        g.fillRect(x, y, w, h);
    }

    /**
     * Centres on the current panel's size rather than the window's; it is called only from
     * UpdatePanel painting, when panel is set.
     */
    private void drawText(Graphics2D g, String text) {
        int cx = this.panel.getWidth() / 2;
        int cy = this.panel.getHeight() / 2;
        drawText(g, text, cx, cy, TextAlignment.CT, MAIN_FONT);
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public void init() {

        // Removes any earlier panel so that repeated init calls do not stack panels.
        if (panel != null) {
            this.remove(panel);
        }

        panel = new UpdatePanel();
        this.add(panel);
        this.revalidate();

        ThreadUtils.runAsync((UnsafeRunnable) () -> {

            // The bound method reference captures the UpdatePanel instance now, so callbacks keep
            // repainting it even after the field is reassigned.
            UpdateListener listener = new UpdateListener(panel::repaint);

            Updater.checkAndUpdate(listener, Launcher.launcherUpdater());

            // An update error ends the task here, so no login panel is installed.
            if (listener.getErr() != null) {
                throw new IllegalStateException("Unexpected update error");
            }
            // A completed update restarts the launcher instead of continuing to login.
            if (listener.updated()) {
                Launcher.reboot();
            } else {
                String session = Launcher.getSession();


                // A blank session skips auto-login; a failed or throwing loadUserInfo falls
                // through to the login form.
                if (!session.isBlank()) {
                    try {
                        Launcher.LoginResponse result = Launcher.loadUserInfo();

                        if (result.ok()) {
                            Launcher.MAIN_WINDOW.init();
                            this.setVisible(false);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Reached when auto-login does not succeed; the update panel is replaced by the
                // login form in the centre region.
                this.remove(panel);
                panel = new LoginPanel();
                this.add(panel, BorderLayout.CENTER);
                this.revalidate();
            }
        });


     
        // Runs right after starting the background task without waiting for it to finish.
        super.init();
        

    }
  
    
}
