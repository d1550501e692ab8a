/*
 * Draws a progress fill by stretching the progress image from the left edge to a width
 * proportional to a value read from the supplier on each paint, so a change only shows after the
 * component is repainted.
 */
package net.dorretra.gui.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.function.Supplier;

import javax.swing.JComponent;

import net.dorretra.gui.icon.Icons;

public class ProgressBar2 extends JComponent {

    private final Supplier<Float> progress;

    public ProgressBar2(int width, int height, Supplier<Float> progress) {
        this.progress = progress;
        this.setPreferredSize(new Dimension(width, height));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // the fill follows the fraction 0..1 that the supplier gives at each paint
        int w = Math.min(getWidth(), (int) (getWidth() * progress.get()));
        // Math.min caps w at the full width when the value exceeds 1; at 0.4 on a 200-pixel bar
        // the image covers 80 pixels.
        g.drawImage(Icons.PROGRESS.getImage(), 0, 0, w, getHeight(), this);
    }
}
