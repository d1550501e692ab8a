// Stand-in for Minecraft, which is not rebuilt here: the site stand-in builds it into the minecraft.jar of its profile
// packets. It logs its arguments and classpath, says "Setting user" as the game does once it has started, and stays up
// until it is stopped; SD_GAME_SECONDS (how long it stays) and SD_GAME_EXIT (its exit code) come from the environment.
package net.minecraft.client.main;

import gamelog.GameLog;

public class Main {

    public static void main(String[] args) throws Exception {
        var log = new GameLog();
        log.line("Arguments: " + String.join(" ", args));
        log.line("Classpath: " + System.getProperty("java.class.path"));
        log.line("Setting user: " + args[java.util.Arrays.asList(args).indexOf("--username") + 1]);
        String seconds = System.getenv("SD_GAME_SECONDS");
        Thread.sleep(seconds == null ? Long.MAX_VALUE : Long.parseLong(seconds) * 1000);
        int exitCode = Integer.parseInt(System.getenv().getOrDefault("SD_GAME_EXIT", "0"));
        log.line("Stopping with exit code " + exitCode);
        System.exit(exitCode);
    }
}
