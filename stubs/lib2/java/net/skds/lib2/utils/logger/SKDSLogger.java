// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils.logger;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.function.Consumer;

public class SKDSLogger {

    public static final PrintStream ERROR_PRINTSTREAM = System.err;
    private static final PrintStream OUT = System.out;

    private final String name;

    SKDSLogger(String name) {
        this.name = name;
    }

    public void info(String message) {
        print(OUT, "INFO", message);
    }

    public void error(String message) {
        print(ERROR_PRINTSTREAM, "ERROR", message);
    }

    public void log(String message) {
        print(OUT, "LOG", message);
    }

    private void print(PrintStream stream, String level, String message) {
        stream.println("[" + LocalTime.now().truncatedTo(ChronoUnit.SECONDS) + "] [" + level + "] [" + name + "] " + message);
    }

    // System.out and System.err go through loggers, a line at a time
    public static void replaceOuts() {
        System.setOut(new PrintStream(new LineStream(new SKDSLogger("STDOUT")::info), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new LineStream(new SKDSLogger("STDERR")::error), true, StandardCharsets.UTF_8));
    }

    private static class LineStream extends OutputStream {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        private final Consumer<String> sink;

        LineStream(Consumer<String> sink) {
            this.sink = sink;
        }

        @Override
        public synchronized void write(int b) {
            if (b == '\n') {
                sink.accept(line.toString(StandardCharsets.UTF_8).stripTrailing());
                line.reset();
            } else {
                line.write(b);
            }
        }
    }
}
