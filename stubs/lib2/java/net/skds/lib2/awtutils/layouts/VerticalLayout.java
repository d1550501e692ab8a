// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.awtutils.layouts;

// The children at their preferred sizes, one under the other
public class VerticalLayout extends LineLayout {

    public VerticalLayout() {
        this(0, LayoutMode.NONE);
    }

    public VerticalLayout(int gap, LayoutMode mode) {
        super(gap, mode, true);
    }
}
