// Stand-in for the game's logging library, built into base_minecraft's libraries/sd/gamelog.jar by the site stand-in:
// the game finds it only through the library paths of cp.txt. Lines go to the output and to logs/latest.log.
package gamelog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class GameLog {

    private static final Path LATEST = Path.of("logs", "latest.log");

    public GameLog() throws IOException {
        Files.createDirectories(LATEST.getParent());
        Files.deleteIfExists(LATEST);
    }

    public void line(String text) throws IOException {
        Files.writeString(LATEST, text + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println(text);
    }
}
