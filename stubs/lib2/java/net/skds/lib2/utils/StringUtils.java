// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils;

import java.util.HexFormat;

public class StringUtils {

    public static final HexFormat HEX_FORMAT_LC = HexFormat.of();

    // the part before the first such char, the whole string when there is none
    public static String cutStringBefore(String s, char c) {
        int i = s.indexOf(c);
        return i < 0 ? s : s.substring(0, i);
    }

    // the part after the first such char, the whole string when there is none
    public static String cutStringAfter(String s, char c) {
        int i = s.indexOf(c);
        return i < 0 ? s : s.substring(i + 1);
    }
}
