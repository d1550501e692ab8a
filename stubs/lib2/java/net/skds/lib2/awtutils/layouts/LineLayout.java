// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
// The common part of VerticalLayout and HorizontalLayout: children at their preferred sizes, one after another.
package net.skds.lib2.awtutils.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

abstract class LineLayout implements LayoutManager {

    private final int gap;
    private final LayoutMode mode;
    private final boolean vertical;

    LineLayout(int gap, LayoutMode mode, boolean vertical) {
        this.gap = gap;
        this.mode = mode;
        this.vertical = vertical;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int along = 0;
        int across = 0;
        for (Component c : parent.getComponents()) {
            var d = c.getPreferredSize();
            along += (vertical ? d.height : d.width) + gap;
            across = Math.max(across, vertical ? d.width : d.height);
        }
        along = Math.max(0, along - gap);
        var in = parent.getInsets();
        return vertical ? new Dimension(across + in.left + in.right, along + in.top + in.bottom)
                : new Dimension(along + in.left + in.right, across + in.top + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        var in = parent.getInsets();
        int space = vertical ? parent.getWidth() - in.left - in.right : parent.getHeight() - in.top - in.bottom;
        int pos = vertical ? in.top : in.left;
        for (Component c : parent.getComponents()) {
            var d = c.getPreferredSize();
            int size = vertical ? d.width : d.height;
            int offset = mode == LayoutMode.CENTER ? (space - size) / 2 : 0;
            if (vertical) {
                c.setBounds(in.left + offset, pos, d.width, d.height);
                pos += d.height + gap;
            } else {
                c.setBounds(pos, in.top + offset, d.width, d.height);
                pos += d.width + gap;
            }
        }
    }
}
