// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.awtutils.layouts;

// The children at their preferred sizes, one beside the other
public class HorizontalLayout extends LineLayout {

    public HorizontalLayout(int gap, LayoutMode mode) {
        super(gap, mode, false);
    }
}
