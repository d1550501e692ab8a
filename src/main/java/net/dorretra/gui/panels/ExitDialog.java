/*
 * Asks the user to confirm logging out in a modal, borderless, transparent dialog placed 180
 * pixels below the main window's top-left corner. "Yes" closes the dialog and then calls
 * Launcher.logOut; "No" only closes it. Because the dialog is modal, setVisible(true) at the end
 * blocks, so the constructor returns only after one of the buttons disposes it.
 * Launcher.MAIN_WINDOW must be non-null, because its location is read first.
 */
package net.dorretra.gui.panels;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.dorretra.Launcher;
import net.dorretra.gui.AbstractWindow;
import net.dorretra.gui.components.HoverableButton;
import net.dorretra.gui.icon.Icons;

public class ExitDialog extends JDialog {

    public ExitDialog() {
        super(Launcher.MAIN_WINDOW, true);
        Point loc = Launcher.MAIN_WINDOW.getLocation();
        this.setLocation(loc.x, loc.y + 180);
        this.setUndecorated(true);
        this.setBackground(AbstractWindow.TRANSPARENT);
        JPanel panel = new BasePanel() {
            {
                this.setBackgroundIcon(Icons.EXIT_BACK);
                this.setOpaque(false);
                this.setPreferredSize(new Dimension(414, 169));
                this.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
            }

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D) g;
                AbstractWindow.drawText(g2d, "Выйти из аккаунта?", getWidth() / 2, 30, AbstractWindow.TextAlignment.CC, AbstractWindow.MAIN_FONT);
            }
        };
        this.add(panel);
        // The 400-wide spacer takes the whole first flow row, so the buttons wrap onto a row below
        // the title drawn at y=30.
        panel.add(Box.createRigidArea(new Dimension(400, 50)));
        HoverableButton yesButton = new HoverableButton(Icons.YES);
        yesButton.setText("Да");
        yesButton.addActionListener(e -> {
            this.dispose();
            Launcher.logOut();
        });
        yesButton.setPreferredSize(new Dimension(100, 40));
        HoverableButton noButton = new HoverableButton(Icons.NO);
        noButton.setText("Нет");
        noButton.addActionListener(e -> this.dispose());
        noButton.setPreferredSize(yesButton.getPreferredSize());
        panel.add(yesButton);
        panel.add(noButton);
        this.pack();
        this.setVisible(true);
    }
}
