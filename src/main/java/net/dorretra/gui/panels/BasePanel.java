/*
 * Panel that stretches an optional background image over its whole area; a null icon leaves the
 * plain panel background.
 */
package net.dorretra.gui.panels;

import java.awt.Graphics;

import javax.swing.JPanel;

import lombok.Setter;

import net.dorretra.gui.icon.SimpleIcon;

public class BasePanel extends JPanel {

    @Setter
    private SimpleIcon backgroundIcon;

    @Override
    protected void paintComponent(Graphics g) {
        // The super call paints the background first, so the image lands on top instead of being
        // covered.
        super.paintComponent(g);
        if (backgroundIcon != null) {
            g.drawImage(backgroundIcon.getImage(), 0, 0, getWidth(), getHeight(), this);
        }
    }
}
