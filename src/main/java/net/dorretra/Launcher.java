/*
 * Runs the launcher from start to finish. main takes a pid lock file, initialises icons and
 * options, runs queued init tasks and opens the start window. Login and session calls talk to
 * DOMAIN over HTTP and keep the session id and a UserInfo in static fields that later calls reuse.
 * checkAndLaunch runs the updaters off the UI thread, and launch then builds a java command line
 * from the profile's cp.txt, starts the game and watches its output on a separate thread.
 * stopLaunch, logOut and the game-close handler reset that shared static state, and windows are
 * repainted through the Swing event queue.
 */
package net.dorretra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import net.dorretra.gui.MainWindow;
import net.dorretra.gui.StartWindow;
import net.dorretra.gui.icon.Icons;
import net.dorretra.update.UpdateListener;
import net.dorretra.update.Updater;
import net.skds.lib2.io.ByteArrayExtendedDataOutput;
import net.skds.lib2.io.ExtendedDataInput;
import net.skds.lib2.io.codec.SosisonUtils;
import net.skds.lib2.io.json.elements.JsonObject;
import net.skds.lib2.utils.HttpUtils;
import net.skds.lib2.utils.SKDSUtils;
import net.skds.lib2.utils.StringUtils;
import net.skds.lib2.utils.ThreadUtils;
import net.skds.lib2.utils.UnsafeRunnable;
import net.skds.lib2.utils.logger.SKDSLogger;
import net.skds.lib2.utils.logger.SKDSLoggerFactory;

public class Launcher {

    private static final SKDSLogger log = SKDSLoggerFactory.getLogger(Launcher.class);

    /**
     * Comes from the sd.debug system property; when true, the game's stderr is redirected to
     * err.log.
     */
    public static final boolean DEBUG = Boolean.getBoolean("sd.debug");
    /**
     * When true, launcherUpdater adds the Windows executable package and reboot restarts
     * EXECUTABLE instead of running java -jar.
     */
    public static final boolean WINDOWS_EXE_RUNTIME = Boolean.getBoolean("sd.win-exe");


    /**
     * Both files are relative to the working directory, so the lock only guards launchers started
     * from the same folder.
     */
    private static final Path LOCK = Path.of(".lock");
    private static final Path SESSION_PATH = Path.of("session.dat");
    /**
     * Cookie name including its '='. login strips exactly this many characters (20) from the
     * Set-Cookie value, and genCookie puts them back in front.
     */
    private static final String SESSION_ID_PREFIX = "__Secure-session-id=";
    public static final String DOMAIN = System.getProperty("sd.domain", "https://launcher.example");

    /**
     * Placeholder until login or loadUserInfo succeeds; onGameClosed compares against it by
     * identity to decide whether to upload crash logs.
     */
    public static final UserInfo EMPTY_USER = new UserInfo("User", 0, null);

    private static final String EXECUTABLE = "SD Launcher.exe";

    /**
     * Filled by addInitTask and run once by main after both windows exist. main then sets it to
     * null, so a later addInitTask throws NullPointerException.
     */
    private static LinkedList<Runnable> initTasks = new LinkedList<>();
    /**
     * Serves loadTask; main closes it after Options.load and then sets it to null.
     */
    private static ForkJoinPool loadWorkers = new ForkJoinPool();

    @Setter
    @Getter
    private static ServerType selectedServer = null;
    public static MainWindow MAIN_WINDOW;
    public static StartWindow START_WINDOW;
    @Setter
    private static String session = null;
    @Getter
    private static boolean tester = false;
    @Getter
    private static boolean builder = false;
    @Getter
    @Setter
    private static boolean offlineMode = false;
    @Getter
    @Setter
    private static UpdateListener currentUpdate = null;
    /**
     * Volatile because launch and the output-reader thread write it while stopLaunch reads it from
     * another thread.
     */
    @Getter
    private static volatile Process gameProcess = null;
    @Getter
    private static boolean gameStarted = false;
    /**
     * Set by stopLaunch and checked by launch just before the process starts, so a stop during
     * updating or preparation keeps the game from starting; checkAndLaunch clears it.
     */
    @Getter
    private static volatile boolean stopped = false;
    @Getter
    private static UserInfo userInfo = EMPTY_USER;

    public static void main(String[] args) {
        SKDSLogger.replaceOuts();
        // Taken before anything else so a second instance throws before touching options or
        // windows; the hook is registered only after this succeeds, so a failed start never
        // deletes the other instance's lock.
        checkLock();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Options.getInstance().save();
            log.info("Exit cleanup...");
            deleteLock();
        }));

        Security.init();
        Icons.init();
        Options.load();
        // close waits for tasks already submitted through loadTask, so the windows are built only
        // after that work ends.
        loadWorkers.close();
        loadWorkers = null;

        Launcher.MAIN_WINDOW = new MainWindow();
        Launcher.START_WINDOW = new StartWindow();
        // Runs after both windows are assigned, so queued tasks can use MAIN_WINDOW and
        // START_WINDOW.
        initTasks.forEach(Runnable::run);
        initTasks = null;

        Launcher.START_WINDOW.init();
    }

    private static void deleteLock() {
        try {
            Files.deleteIfExists(LOCK);
        } catch (IOException e) {
            e.printStackTrace(SKDSLogger.ERROR_PRINTSTREAM);
        }
    }

    // The lock file holds the pid of the running launcher instance
    private static void checkLock() {
        // Reads the first eight bytes as a pid. A shorter file counts as stale, a live process
        // with that pid aborts startup, and in any other case the old file is removed before the
        // current pid is written in its place.
        try {
            if (Files.exists(LOCK)) {
                var in = ExtendedDataInput.wrap(Files.readAllBytes(LOCK));
                if (in.available() < Long.BYTES) {
                    deleteLock();
                } else {
                    long pid = in.readLong();
                    var opt = ProcessHandle.of(pid);
                    if (opt.isPresent() && opt.get().isAlive()) {
                        throw new IllegalStateException("Launcher is already running!");
                    } else {
                        deleteLock();
                    }
                }
            }
            long pid = ProcessHandle.current().pid();
            var out = new ByteArrayExtendedDataOutput(Long.BYTES);
            out.writeLong(pid);
            Files.write(LOCK, out.rawArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void addInitTask(Runnable task) {
        initTasks.addLast(task);
    }

    /**
     * Must be called before main closes the pool; after that loadWorkers is null.
     */
    public static void loadTask(Runnable runnable) {
        loadWorkers.submit(runnable);
    }

    /**
     * Any exception restarts the whole exchange, and the eleventh failure is rethrown wrapped in
     * RuntimeException.
     */
    public static LoginResponse login(String login, String pass) {
        int err = 0;
        while (true) {
            try {
                String responseString;
                HttpUtils.Response response;
                // A 200 reply with an empty body is repeated after 100 ms, and these repeats do
                // not count toward the error limit.
                while (true) {
                    var body = new JsonObject();
                    body.put("login", login);
                    body.put("password", pass);
                    var request = HttpRequest.newBuilder(URI.create(Launcher.DOMAIN + "/auth"))
                            .POST(HttpRequest.BodyPublishers.ofByteArray(body.toString().getBytes(StandardCharsets.UTF_8)))
                            .setHeader("Cookie", "l=true")
                            .build();
                    response = HttpUtils.doRequest(request);

                    // A non-200 reply waits 100 ms and then throws, so the outer catch counts it
                    // and sends the request again.
                    if (response.code() != 200) {
                        ThreadUtils.await(100);
                        throw new IOException("Auth status " + response.code());
                    }
                    responseString = new String(response.data(), StandardCharsets.UTF_8);
                    if (!responseString.isEmpty()) {
                        break;
                    }
                    ThreadUtils.await(100);
                }

                // A body that parses to null yields EMPTY; a response with ok false is returned
                // unchanged and leaves the session alone.
                var lr = SosisonUtils.parseJson(responseString, LoginResponse.class);
                if (lr == null) {
                    return LoginResponse.EMPTY;
                }
                if (lr.ok()) {
                    // Cuts the first Set-Cookie value at ';' and drops the prefix, so
                    // '__Secure-session-id=abc; Path=/' gives 'abc'. A missing header or a value
                    // without ';' throws, and the outer loop retries.
                    String cookie = response.response().headers().firstValue("Set-Cookie").orElseThrow();
                    int i = cookie.indexOf(';');
                    cookie = cookie.substring(0, i);
                    session = cookie.substring(SESSION_ID_PREFIX.length());


                    // The avatar is fetched by the login name, while UserInfo takes the username
                    // and money from the response.
                    var dl = HttpUtils.downloadFromNet(Launcher.DOMAIN + "/user/img?username=" + login + "&img=face");
                    dl.readAll();
                    var img = ImageIO.read(new ByteArrayInputStream(dl.getContent()));
                    userInfo = new UserInfo(lr.username, lr.money, img);
                }
                return lr;
            } catch (Exception ex) {
                if (++err > 10) {
                    throw new RuntimeException(ex);
                }
                ex.printStackTrace();
            }
        }
    }


    /**
     * Builds the Cookie header for authenticated calls. It uses the hardware address of the
     * interface bound to the local host address, or else the first interface that reports one.
     * With session 'abc' and address bytes 0x12 0x34 it gives
     * '__Secure-session-id=abc;SD-Mac=1234;'.
     */
    private static String genCookie(String session) {
        try {
            var ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                var enm = NetworkInterface.getNetworkInterfaces();
                while (enm.hasMoreElements() && mac == null) {
                    mac = enm.nextElement().getHardwareAddress();
                }
            }
            // If no interface reports an address, the header carries only the session.
            if (mac == null) {
                System.out.println("anal leaks");
                return SESSION_ID_PREFIX + session;
            }
            return SESSION_ID_PREFIX + session + ";SD-Mac=" + SKDSUtils.HEX_FORMAT_LC.formatHex(mac) + ";";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks the stored session against /myinfo. A non-200 reply returns EMPTY at once without a
     * retry, while exceptions are retried as in login until the eleventh one is rethrown.
     */
    public static LoginResponse loadUserInfo() {
        int err = 0;
        while (true) {
            try {
                var request = HttpRequest.newBuilder(URI.create(Launcher.DOMAIN + "/myinfo"))
                        .GET()
                        .setHeader("Cookie", genCookie(session))
                        .build();
                var response = HttpUtils.doRequest(request);

                if (response.code() != 200) {
                    return LoginResponse.EMPTY;
                }

                var responseString = new String(response.data(), StandardCharsets.UTF_8);
                var lr = SosisonUtils.parseJson(responseString, LoginResponse.class);
                if (lr == null) {
                    return LoginResponse.EMPTY;
                }

                // Saved into options, marking them dirty only if the value changed, and applied to
                // the tester and builder flags before the avatar download; a failing download
                // repeats the whole request.
                Options.getInstance().setLastLoginResponse(lr);
                Launcher.setUserInfo(lr);

                var dl = HttpUtils.downloadFromNet(Launcher.DOMAIN + "/user/img?username=" + lr.username + "&img=face");
                dl.readAll();
                var img = ImageIO.read(new ByteArrayInputStream(dl.getContent()));
                // Replaces any UserInfo that setUserInfo set just before.
                userInfo = new UserInfo(lr.username, lr.money, img);
                return lr;
            } catch (Exception ex) {
                if (++err > 10) {
                    throw new RuntimeException(ex);
                }
                ex.printStackTrace();
            }
        }
    }


    /**
     * Only ok responses change state. Null userTags keep the previous tester and builder flags,
     * and in offline mode userInfo is rebuilt without an avatar image.
     */
    public static void setUserInfo(LoginResponse lr) {
        if (lr.ok) {
            if (lr.userTags != null) {
                tester = lr.userTags.contains("tester");
                builder = lr.userTags.contains("builder");
            }
            if (offlineMode) {
                userInfo = new UserInfo(lr.username, lr.money, null);
            }
        }
    }

    public static void logOut() {
        session = null;
        tester = false;
        builder = false;
        // Stops any update or running game before the session file is deleted and the start window
        // is shown again.
        Launcher.stopLaunch();
        try {
            Files.deleteIfExists(SESSION_PATH);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        START_WINDOW.init();
        MAIN_WINDOW.setVisible(false);
    }

    /**
     * Writes the session to session.dat on a background thread, replacing earlier contents;
     * getSession reads it back on a later start.
     */
    public static void rememberMe() {
        ThreadUtils.runAsync((UnsafeRunnable) () ->
                Files.writeString(SESSION_PATH, session, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE));
    }

    /**
     * Returns the cached session, or reads session.dat and caches it. If reading fails it returns
     * an empty string and caches nothing, so the next call tries the file again.
     */
    public static String getSession() {
        if (session != null) {
            return session;
        }
        try {
            return session = Files.readString(SESSION_PATH);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Every updater here installs into the working directory; the Windows executable runtime adds
     * a second package.
     */
    public static List<Updater> launcherUpdater() {
        var jarUpdater = new Updater("launcher", Path.of(""), true);
        if (Launcher.WINDOWS_EXE_RUNTIME) {
            return List.of(jarUpdater, new Updater("launcher-win-amd64", Path.of(""), true));
        }
        return List.of(jarUpdater);
    }

    /**
     * For a server with folder 'srv' and TEST, the first updater fills profiles/srv_test and the
     * root version updater fills the working directory. When the server names a Java runtime, a
     * third updater fills the directory getJavaRootPath builds for it.
     */
    public static List<Updater> gameUpdaters(ServerType type, LaunchSubversion subversion) {
        String path = type.folder + subversion.folderSuffix;
        List<Updater> list = new ArrayList<>();
        list.add(new Updater(path, Path.of("profiles", path), false));
        list.add(new Updater(type.rootVersion, Path.of(""), false));
        if (type.java != null) {
            list.add(new Updater(type.java, Path.of(getJavaRootPath(type.java)), false));
        }
        return list;
    }

    public static void checkAndLaunch(LaunchSubversion subversion) {
        stopped = false;
        // Installed at once so stopLaunch can cancel even before the async work starts;
        // checkAndLaunch0 later swaps in its own listener.
        currentUpdate = new UpdateListener(Launcher.MAIN_WINDOW.getBotPanel().getProgressBar()::repaint);
        ThreadUtils.runAsync((UnsafeRunnable) () -> checkAndLaunch0(subversion));
    }

    /**
     * Runs on a worker thread. Offline mode launches without updating; otherwise the game launches
     * only if the update was not stopped and did not end in ERR.
     */
    private static void checkAndLaunch0(LaunchSubversion subversion) {
        if (offlineMode) {
            launch(selectedServer, subversion);
            return;
        }
        var upd = new UpdateListener(MAIN_WINDOW::repaint);
        setCurrentUpdate(upd);
        Updater.checkAndUpdate(upd, gameUpdaters(selectedServer, subversion));
        if (upd.isStopped() || upd.getUpdateStage() == Updater.UpdateStage.ERR) {
            return;
        }
        launch(selectedServer, subversion);
    }

    public static void stopLaunch() {
        // Set first so a launch still preparing sees it before starting the process; each shared
        // field is read once into a local so the null check and the call see the same object.
        stopped = true;
        var currentUpdate = Launcher.currentUpdate;
        if (currentUpdate != null) {
            currentUpdate.stop();
            Launcher.currentUpdate = null;
        }
        var gp = gameProcess;
        if (gp != null && gp.isAlive()) {
            gp.destroy();
        }
        // Queued on the Swing event thread because callers run on worker threads.
        SwingUtilities.invokeLater(MAIN_WINDOW::repaint);
    }

    /**
     * Starts a new launcher in the same working directory and exits. It runs the quoted executable
     * under the Windows exe runtime, otherwise the current JVM's java with DorreTra.jar. The lock
     * is deleted first, or the new instance's checkLock would find this live pid and refuse to
     * run.
     */
    public static void reboot() {
        log.info("Restarting");
        var pb = new ProcessBuilder();
        if (WINDOWS_EXE_RUNTIME) {
            pb.command("\"" + EXECUTABLE + "\"");
        } else {
            pb.command(getJavaRunPath(null), "-jar", "DorreTra.jar");
        }
        pb.directory(new File("").getAbsoluteFile());
        try {
            deleteLock();
            pb.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Saves explicitly before exit; the shutdown hook then finds the options clean and only
        // removes the lock again.
        Options.getInstance().save();
        log.info("Restarted. exiting...");
        System.exit(0);
    }

    /**
     * A null version uses the running JVM's java.home, so this gives '<java.home>/bin/java', or
     * '<java.home>/bin/javaw.exe' on Windows.
     */
    private static String getJavaRunPath(String javaVersion) {
        String path = getJavaRootPath(javaVersion) + "/bin/java";
        if (SKDSUtils.OS_TYPE == SKDSUtils.OSType.WINDOWS) {
            path += "w.exe";
        }
        return path;
    }

    /**
     * A named runtime resolves to './<version>-<arch>' under the working directory, the same
     * folder gameUpdaters installs it into.
     */
    private static String getJavaRootPath(String javaVersion) {
        if (javaVersion == null) {
            return System.getProperty("java.home");
        }
        return "./" + javaVersion + "-" + SKDSUtils.OS_ARC;
    }

    /**
     * Downloads DOMAIN/gamedata/<folder name>/<name> into dir only when the file is missing and
     * the launcher is online. Any failure is only reported on stderr, and the launch goes on
     * without the file.
     */
    public static void checkDefaults(File dir, String name) {
        var opsFile = new File(dir, name);
        if (!opsFile.exists() && !offlineMode) {
            try {
                var dp = HttpUtils.downloadFromNet(DOMAIN + "/gamedata/" + dir.getName() + "/" + name);
                dp.readAll();
                Files.write(opsFile.toPath(), dp.getContent(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            } catch (Exception e) {
                System.err.println("Not found default " + name);
            }
        }
    }

    /**
     * SneakyThrows lets the IOException from reading cp.txt or starting the process escape without
     * a throws clause.
     */
    @SneakyThrows
    public static void launch(ServerType st, LaunchSubversion subversion) {
        gameStarted = false;
        String folder = st.folder + subversion.folderSuffix;
        var root = new File("").getAbsoluteFile();
        var runFolder = new File(root, "profiles/" + folder);
        checkDefaults(runFolder, "options.txt");

        var pb = new ProcessBuilder();
        pb.directory(runFolder);

        String session = StringUtils.cutStringAfter(getSession(), '=');

        var cp = getClassPathAndMain(root, folder);

        // VANILLA swaps the main class from cp.txt for a fixed client entry point, and the uuid is
        // derived from the username by SKDSUtils.uuidFromName.
        pb.command(getJavaRunPath(st.java),
                "-Dminecraft.client.jar=minecraft.jar",
                "-DFabricMcEmu=net.minecraft.client.main.Main",
                "-Djava.library.path=" + root +"/bin",
                "-Dsd.token=" + session,
                "-classpath", cp.cp,

                subversion == LaunchSubversion.VANILLA ? "net.minecraft.client.main.Main" : cp.main,
                "--username", Launcher.getUserInfo().getUsername(),
                "--uuid", SKDSUtils.uuidFromName(Launcher.getUserInfo().getUsername()).toString(),
                "--assetsDir", new File(root, "assets").toString(),
                "--assetIndex", cp.indexes,
                "--accessToken", "microslop_sucks",

                "--version", subversion.versionName);

        // Last point at which stopLaunch can cancel; once the process starts, only destroy in
        // stopLaunch ends it.
        if (stopped) {
            return;
        }
        if (DEBUG) {
            var f = new File("err.log");
            pb.redirectError(f);
        }
        gameProcess = pb.start();
        SwingUtilities.invokeLater(MAIN_WINDOW::repaint);
        // Echoes game stdout until a line starting with 'Details:' or containing 'Setting user'
        // marks the game as started, then stops reading. A null read sleeps 1 ms and loops while
        // the process lives. The thread then waits for the exit code and passes it to
        // onGameClosed.
        ThreadUtils.runTaskNewThread(() -> {
            try (var reader = gameProcess.inputReader()) {
                String line;
                do {
                    if ((line = reader.readLine()) != null) {
                        System.out.println(line);
                        if (line.startsWith("Details:") || line.contains("Setting user")) {
                            onGameStarted();
                            break;
                        }
                    } else {
                        ThreadUtils.await(1);
                    }
                } while (gameProcess.isAlive());
                reader.close();
                onGameClosed(gameProcess.waitFor(), st, subversion);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Runs on the output-reader thread; the chosen launch action may minimise the window or exit
     * the launcher entirely.
     */
    private static void onGameStarted() {
        gameStarted = true;
        MAIN_WINDOW.getBotPanel().onGameStarted();
        SwingUtilities.invokeLater(MAIN_WINDOW::repaint);
        Options.getInstance().getLaunchAction().onLaunch();
    }

    /**
     * Clears the start flag and update listener and notifies the bottom panel and the launch
     * action. gameProcess is cleared only at the end, after any crash upload.
     */
    private static void onGameClosed(int ec, ServerType profile, LaunchSubversion subversion) throws IOException, InterruptedException {
        gameStarted = false;
        currentUpdate = null;
        System.out.println(ec);
        String folder = profile.folder + subversion.folderSuffix;
        MAIN_WINDOW.getBotPanel().onGameStopped();
        Options.getInstance().getLaunchAction().onStop();
        // A non-zero exit with a signed-in user uploads the profile's logs/latest.log to
        // /crashlogs with the session cookie and the exit code as a header.
        if (ec != 0 && userInfo != EMPTY_USER) {
            Path logPath = Path.of("profiles", folder, "logs/latest.log");
            String session = getSession();
            byte[] bb = Files.readAllBytes(logPath);
            var request = HttpRequest.newBuilder(URI.create(Launcher.DOMAIN + "/crashlogs"))
                    .POST(HttpRequest.BodyPublishers.ofByteArray(bb))
                    .setHeader("Cookie", genCookie(session))
                    .setHeader("Exit-Code", String.valueOf(ec))
                    .build();
            // A fresh client is closed by try-with-resources once the request is sent, and the
            // reply body is discarded.
            try (var client = HttpClient.newBuilder().build()) {
                client.send(request, HttpResponse.BodyHandlers.discarding());
            }
        }
        SwingUtilities.invokeLater(MAIN_WINDOW::repaint);
        gameProcess = null;
    }


    private static CP getClassPathAndMain(File root, String profile) throws IOException {
        var f = new File(root, "profiles/" + profile + "/cp.txt");
        var cp = Files.readString(f.toPath());

        var arr = cp.split("\n");

        StringBuilder sb = new StringBuilder();
        String sep = File.pathSeparator;
        // Backslashes become '/' so Windows roots join with the '/' separators used below.
        var rootString = root.toString().replace('\\', '/');
        sb.append(rootString)
                .append("/profiles/").append(profile)
                .append("/minecraft.jar").append(sep);
        rootString += "/libraries";
        for (int i = 2; i < arr.length; i++) {
            sb.append(rootString).append('/').append(arr[i]).append(sep);
        }
        // Removes the trailing separator; the game jar entry is always present, so there is always
        // one to drop.
        sb.setLength(sb.length() - 1);
        return new CP(arr[0], arr[1], sb.toString());
    }

    /**
     * Asset index name, main class and full classpath string read from cp.txt.
     */
    private record CP(String indexes, String main, String cp) {}

    /**
     * JSON shape of the /auth and /myinfo replies decoded by SosisonUtils; Options also keeps the
     * last one.
     */
    public record LoginResponse(boolean ok,
                                int money,
                                String result,
                                String id,
                                String username,
                                Set<String> userTags) {
        /**
         * Failure value with ok false and null fields, returned when a reply is unusable.
         */
        public static LoginResponse EMPTY = new LoginResponse(false, 0, null, null, null, null);

        /**
         * True for either the tester or the builder tag; null tags count as neither.
         */
        public boolean isVip() {
            return userTags != null && (userTags.contains("tester") || userTags.contains("builder"));
        }
    }

    /**
     * The unit is chosen by the total alone. For example, bytes 524288 of 2097152 gives '0.50 /
     * 2.00 MB'. Decimals follow the default locale.
     */
    public static String memoryCompact(long bytes, long of) {
        if (of < 1024) {
            return "%s / %s B".formatted(bytes, of);
        } else if (of < 1048576) {
            return "%.2f / %.2f kB".formatted((double) bytes / 1024, (double) of / 1024);
        } else if (of < 1073741824) {
            return "%.2f / %.2f MB".formatted((double) bytes / 1048576, (double) of / 1048576);
        } else {
            return "%.2f / %.2f GB".formatted((double) bytes / 1073741824, (double) of / 1073741824);
        }
    }
}
