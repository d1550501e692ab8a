/*
 * Draws the window's top bar: minimise and close buttons at the right edge, an optional "SD
 * Launcher" caption, and drag-to-move for an undecorated frame. The press handler records where
 * the drag starts, and the drag handler moves the frame by the distance from that point.
 */
package net.dorretra.gui.panels;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import lombok.Setter;

import net.dorretra.gui.AbstractWindow;
import net.dorretra.gui.components.HoverableButton;
import net.dorretra.gui.icon.Icons;

public class TopPanel extends JPanel {
    public static final int SIZE = 30;

    private int lastX, lastY;

    @Setter
    private boolean logo = false;

    public TopPanel(JFrame frame, int w) {
        this.setPreferredSize(new Dimension(w, 60));
        // With no layout manager, the buttons' setBounds calls fix their places. With w=1000 and
        // SIZE=30, hide spans x 920 to 950 and close spans 960 to 990.
        this.setLayout(null);
        this.setOpaque(false);
        HoverableButton hideButton = new HoverableButton(Icons.HIDE_WINDOW);
        hideButton.addActionListener(e -> frame.setExtendedState(JFrame.ICONIFIED));
        hideButton.setBounds(w - SIZE * 2 - 20, 10, SIZE, SIZE);
        hideButton.setPressAble(false);
        this.add(hideButton);

        HoverableButton closeButton = new HoverableButton(Icons.CLOSE_WINDOW);
        // Ends the whole JVM, not just this frame.
        closeButton.addActionListener(e -> System.exit(0));
        closeButton.setBounds(w - SIZE - 10, 10, SIZE, SIZE);
        closeButton.setPressAble(false);
        this.add(closeButton);

        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                TopPanel.this.lastX = e.getX();
                TopPanel.this.lastY = e.getY();
            }
        });
        this.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Event coordinates are relative to this panel, which moves with the frame, so
                // subtracting the press point gives only the new movement and the drag does not
                // drift.
                frame.setLocation(frame.getLocation().x + e.getX() - lastX, frame.getLocation().y + e.getY() - lastY);
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.logo) {
            AbstractWindow.drawText((Graphics2D) g, "SD Launcher", 10, 0, AbstractWindow.TextAlignment.RB, AbstractWindow.LOGO_FONT_MINI);
        }
    }
}
