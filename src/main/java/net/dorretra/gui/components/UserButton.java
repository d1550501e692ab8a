/*
 * A user badge that draws the player's face and name and, on mouse entry, shows a popup UserPanel
 * with balance, account and exit buttons. The popup is built in the constructor, but it is added
 * to MAIN_WINDOW and positioned inside a task given to Launcher.addInitTask, which also registers
 * a window-wide mouse-motion listener. That listener hides the popup once the pointer is outside
 * both this badge and the popup. The hovered flag makes hover() and unHover() run only on state
 * changes.
 */
package net.dorretra.gui.components;

import static net.dorretra.gui.AbstractWindow.MAIN_FONT_MIDDLE;
import static net.dorretra.gui.AbstractWindow.MAIN_FONT_MINI;
import static net.dorretra.gui.AbstractWindow.drawText;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import lombok.Getter;

import net.dorretra.Launcher;
import net.dorretra.gui.AbstractWindow.TextAlignment;
import net.dorretra.gui.icon.Icons;
import net.dorretra.gui.panels.BasePanel;
import net.dorretra.gui.panels.ExitDialog;
import net.skds.lib2.awtutils.layouts.LayoutMode;
import net.skds.lib2.awtutils.layouts.VerticalLayout;
import net.skds.lib2.utils.SKDSUtils;

public class UserButton extends JPanel {
    /**
     * Side length of the face image and height of the two wide popup buttons.
     */
    final int size = 32;
    final int W = 200;
    /**
     * Used for the popup bounds and button widths: the popup is H + 90 = 250 wide and W - 40 = 160
     * high, and each button is W + 20 = 220 wide.
     */
    final int H = 160;
    @Getter
    private boolean hovered;
    private final UserPanel panel;
    private int mx;
    private int my;

    public UserButton() {
        this.setOpaque(false);
        // 200 by 52: the 32 pixel face plus 20 pixels of room.
        this.setPreferredSize(new Dimension(200, size + 20));
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // There is no mouseExited handler; leaving is detected by the window motion
                // listener, so moving from the badge into the popup keeps it open.
                if (!hovered) {
                    hovered = true;
                    hover();
                }
            }
        });


        panel = new UserPanel();
        Launcher.addInitTask(() -> {
            Launcher.MAIN_WINDOW.add(panel);
            // Absolute position inside the main window: (15, 370), 250 by 160.
            panel.setBounds(15,370,H + 90, W - 40);
            Launcher.MAIN_WINDOW.addMouseMotionListener(new MouseAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    // Pointer position relative to the window's top-left corner, compared against
                    // this badge's bounds and the popup's bounds.
                    int mx = e.getXOnScreen() - Launcher.MAIN_WINDOW.getX();
                    int my = e.getYOnScreen() - Launcher.MAIN_WINDOW.getY();
                    // Hides only when the pointer is outside both rectangles, so crossing from the
                    // badge into the popup does not close it.
                    if (!getBounds().contains(mx, my) && !panel.getBounds().contains(mx, my)) {
                        if (hovered) {
                            hovered = false;
                            unHover();
                        }
                    }
                }
            });
        });
    }

    private void hover() {
        panel.setVisible(true);
    }

    private void unHover() {
        panel.setVisible(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        BufferedImage img = Launcher.getUserInfo().getFace();
        if (img != null) {
            // Nearest-neighbour keeps hard pixel edges when scaling the face up to 32 by 32;
            // bicubic is set afterwards for the rest of this painting.
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g2d.drawImage(img, 0, getHeight() - size - 10, size, size, null);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        }

        // Name starts at x = 42, right of the face; with the preferred height 52 the face spans y
        // 10 to 42 and the text is placed at y = 22.
        drawText(g2d, Launcher.getUserInfo().getUsername(), size + 10, getHeight() - 20 - 10, TextAlignment.RC, MAIN_FONT_MIDDLE);
    }

    /**
     * Popup content stacked vertically with 10 pixel gaps and centred; it starts hidden and is
     * shown by hover().
     */
    private class UserPanel extends BasePanel {
        UserPanel() {
            VerticalLayout layout = new VerticalLayout(10, LayoutMode.CENTER);
            this.setLayout(layout);
            this.setOpaque(false);
            this.setVisible(false);
            this.setBackgroundIcon(Icons.USER_BACK);

            HoverableButton balanceButton = new HoverableButton(Icons.BTN_0);
            balanceButton.setPreferredSize(new Dimension(W + 20, 50));
            this.add(balanceButton);
            // Replaces the default centred text with two left-aligned lines; on a 50 pixel high
            // button they sit at y = 10 and y = 30. The money value is read on each paint, so the
            // balance shown follows the current user info.
            balanceButton.setTextRenderer(g2d -> {
                String text = "Баланс: " + Launcher.getUserInfo().getMoney() + " Dex-Coin";
                int x = 10;
                int y = balanceButton.getHeight() / 2;
                drawText(g2d, text, x, y - 15, TextAlignment.RC, MAIN_FONT_MIDDLE);
                drawText(g2d, "Пополнить→", x, y + 5, TextAlignment.RC, MAIN_FONT_MINI);
            });
            // Opens the donate anchor of the site's user page in the browser.
            balanceButton.addActionListener(e -> SKDSUtils.openInBrowser(Launcher.DOMAIN + "/user#donate"));

            HoverableButton accountButton = new HoverableButton(Icons.BTN_0_WIDE);
            accountButton.setPreferredSize(new Dimension(W + 20, size));
            this.add(accountButton);
            accountButton.setText("Личный кабинет");
            accountButton.setFont(MAIN_FONT_MIDDLE);
            accountButton.addActionListener(e -> SKDSUtils.openInBrowser(Launcher.DOMAIN + "/user"));

            HoverableButton btnExit = new HoverableButton(Icons.BTN_0_WIDE);
            btnExit.setPreferredSize(new Dimension(W + 20, size));
            this.add(btnExit);
            btnExit.setText("Выйти");
            btnExit.setFont(MAIN_FONT_MIDDLE);
            // Each click constructs a new ExitDialog.
            btnExit.addActionListener(e -> new ExitDialog());
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

        }
    }
}
