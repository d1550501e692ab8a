// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.awtutils.layouts;

public enum LayoutMode {
    // centred across the line
    CENTER,
    // at the start of the line
    NONE
}
