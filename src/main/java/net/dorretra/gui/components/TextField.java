/*
 * A single-line text field with no border and a transparent background that shows centred white
 * text and, while its text is blank, a centred grey placeholder. paintComponent draws the
 * placeholder, then the inherited text and caret, then stretches the LOGIN_FRAME image over the
 * whole field as a frame.
 */
package net.dorretra.gui.components;

import static net.dorretra.gui.AbstractWindow.MAIN_FONT;
import static net.dorretra.gui.AbstractWindow.SECONDARY_COLOR;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lombok.Setter;

import net.dorretra.gui.icon.Icons;

public class TextField extends JTextField {
    private final int arcRadius = 5; // Радиус скругления
    private final Color backColor = SECONDARY_COLOR;
    private final Color frameColor = new Color(0xa2a2a7);
    private final Color placeholderColor = new Color(0x4c4c6c);
    @Setter
    private String placeholder;

    public TextField() {
        super();

        this.setForeground(Color.WHITE);
        this.setBorder(null);
        this.setCaretColor(Color.GRAY);
        this.setFont(MAIN_FONT);
        this.setHorizontalAlignment(SwingConstants.CENTER);
        // Keeps the inherited painting from covering the placeholder with a background fill.
        this.setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;


        if (placeholder != null) {
            // Whitespace-only text counts as blank, so the placeholder stays visible behind it.
            if (getText().isBlank()) {
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g2d.setFont(getFont());
                g2d.setColor(placeholderColor);
                int w = g.getFontMetrics().stringWidth(placeholder);
                int h = g.getFontMetrics().getHeight();
                // Horizontal centre: (width - text width) / 2, e.g. (180 - 60) / 2 = 60. The
                // baseline is the vertical centre plus a quarter of the font height, e.g. 15 + 16
                // / 4 = 19.
                float x = (float) (getWidth() - w) / 2;
                float y = (float) getHeight() / 2 + (float) h / 4;
                g2d.drawString(placeholder, x, y);
            }
        }

        // Must come after the placeholder so typed text and the caret are drawn over it.
        super.paintComponent(g);

        // Frame image drawn on top of everything, stretched to the field bounds.
        g2d.drawImage(Icons.LOGIN_FRAME.getImage(), 0, 0, getWidth(), getHeight(), null);
    }
}
