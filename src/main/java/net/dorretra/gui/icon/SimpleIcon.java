/*
 * Wraps one image loaded through Launcher.loadTask from a path under "assets/". Until that task
 * has run, icon is null and getImage throws.
 */
package net.dorretra.gui.icon;

import java.awt.Image;

import javax.swing.ImageIcon;

import lombok.Getter;

import net.dorretra.Launcher;

@Getter
public class SimpleIcon {
    private ImageIcon icon;
    private final boolean smooth;

    public Image getImage() {
        return this.icon.getImage();
    }

    public SimpleIcon(String fullPath, boolean smooth) {
        this.smooth = smooth;
        Launcher.loadTask(() -> {
            String p = "assets/" + fullPath;
            this.icon = Icons.loadOrEmptyIcon(p);
        });
    }
}
