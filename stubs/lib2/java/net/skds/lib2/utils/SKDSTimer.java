// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class SKDSTimer {

    public static void scheduleTask(Runnable task, long ms) {
        CompletableFuture.delayedExecutor(ms, TimeUnit.MILLISECONDS).execute(task);
    }
}
