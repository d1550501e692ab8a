// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils;

import java.awt.Desktop;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;

public class SKDSUtils {

    public static final HexFormat HEX_FORMAT_LC = HexFormat.of();
    public static final OSType OS_TYPE = System.getProperty("os.name").startsWith("Windows") ? OSType.WINDOWS : OSType.OTHER;
    public static final String OS_ARC = System.getProperty("os.arch");

    public static UUID uuidFromName(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    // the desktop's browser; a failure is printed, not thrown
    public static void openInBrowser(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(URI.create(url));
            } else {
                new ProcessBuilder("xdg-open", url).inheritIO().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MessageDigest getSHA1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] createOptimalSizedBuffer(long size) {
        return new byte[(int) Math.clamp(size, 1, 64 * 1024)];
    }

    public enum OSType {
        WINDOWS,
        OTHER
    }
}
