// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils;

public class ThreadUtils {

    public static void await(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // in the background, printing what the task throws
    public static void runAsync(UnsafeRunnable task) {
        Thread.ofVirtual().start(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public static void runTaskNewThread(Runnable task) {
        new Thread(task).start();
    }
}
