/*
 * Launch variants of a game profile, each giving the suffix added to the profile folder name and
 * the version name passed to the game; VANILLA reuses TEST's folder.
 */
package net.dorretra;

public enum LaunchSubversion {
    MAIN("", "SkyDex"),
    TEST("_test", "SkyDex Test"),
    VANILLA("_test", "Vanilla"),
    BUILD("_build", "SkyDex Build");

    public final String folderSuffix;
    public final String versionName;

    LaunchSubversion(String folderSuffix, String versionName) {
        this.folderSuffix = folderSuffix;
        this.versionName = versionName;
    }
}
