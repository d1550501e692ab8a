/*
 * Loads three image states for one button through Launcher.loadTask, so every field except smooth
 * stays null until that task runs. Each missing state falls back to the one before it: pressed
 * uses hovered, hovered uses base, and a missing base becomes Icons.ERR.
 */
package net.dorretra.gui.icon;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import lombok.Getter;

import net.dorretra.Launcher;

@Getter
public class HoverableIcon {
    private BufferedImage image;
    private ImageIcon icon;
    private BufferedImage hoveredImage;
    private ImageIcon hoveredIcon;
    private BufferedImage pressedImage;
    private ImageIcon pressedIcon;
    private final boolean smooth;

    public HoverableIcon(String fullPath, boolean smooth) {
        // For "gui/buttons/exit.png" the parts are "assets/gui/buttons/exit" and "png", giving
        // exit.png, exit_h.png and exit_c.png; a path with no dot throws
        // ArrayIndexOutOfBoundsException.
        String[] path = fullPath.split("\\.");
        String pathLeft = "assets/" + path[0];
        String pathRight = path[1];
        this.smooth = smooth;
        Launcher.loadTask(() -> {
            this.image = Icons.loadOrEmpty(pathLeft + "." + pathRight);
            this.icon = new ImageIcon(this.image);
            this.hoveredImage = Icons.loadOrElse(pathLeft + "_h." + pathRight, image);
            this.hoveredIcon = new ImageIcon(this.hoveredImage);
            this.pressedImage = Icons.loadOrElse(pathLeft + "_c." + pathRight, hoveredImage);
            this.pressedIcon = new ImageIcon(this.pressedImage);

        });
    }
}
