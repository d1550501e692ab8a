/*
 * A transparent button that draws its own square check box to the left of a white label and flips
 * a boolean on each click. The constructor reserves empty room for the box with a rigid area in a
 * left-aligned flow layout, then adds the label as a child. paintComponent fills the box inside
 * that reserved room and, when checked, a green inner square; the label is painted as a child
 * afterwards.
 */
package net.dorretra.gui.components;

import static net.dorretra.gui.AbstractWindow.MAIN_FONT_MIDDLE;
import static net.dorretra.gui.AbstractWindow.TRANSPARENT;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;

import lombok.Getter;
import lombok.Setter;

public class CheckBoxWithLabel extends JButton {
    final private static int size = 15;
    final private static int gap = 5;
    @Setter
    @Getter
    private boolean check;


    public CheckBoxWithLabel(String text) {
        super();
        this.setBackground(TRANSPARENT);
        this.setOpaque(false);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, gap));
        this.setBorder(null);
        this.setText(null);
        JLabel label = new JLabel(text);
        label.setFont(MAIN_FONT_MIDDLE);
        label.setForeground(Color.WHITE);
        label.setBorder(null);
        // The area is 25 by 25 pixels (15 + 2 * 5), wider than the 15 pixel box painted inside it,
        // so the label starts clear of the box.
        Component boxSpace = Box.createRigidArea(new Dimension(size + gap * 2, size + gap * 2));
        this.add(boxSpace);
        this.add(label);
        // Each action event toggles the flag; the Lombok setter changes it without a repaint.
        this.addActionListener(e -> this.check = !this.check);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // paint the box background if needed
        Color back = getForeground();
        // The box colour is taken from the foreground, not the background, which the constructor
        // made transparent; the box sits at (5, 10) and is 15 by 15.
        if (back != null) {
            g.setColor(back);
            g.fillRect(gap, gap * 2, size, size);
        }
        if (this.check) {
            g.setColor(Color.GREEN);
            // Inset by 2 pixels on each side: with size 15 and gap 5 this fills (7, 12) to 11 by
            // 11.
            g.fillRect(gap + 2, gap * 2 + 2, size -4, size -4);
        }
    }
}
