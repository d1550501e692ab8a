// Stand-in for the SkyDex site, which can't be had here: sign-in (a plain stand-in over data/users.json), user info,
// faces, the update service over the real folders in data/packets, game defaults from data/gamedata and crash logs.
// Run from the project's root: java -cp target/DorreTra.jar stubs/server/skydex/site/SiteServer.java [port] [data folder] [game folder]
package skydex.site;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.dorretra.Launcher.LoginResponse;
import net.dorretra.updater.AbstractFileInfo;
import net.dorretra.updater.DirectoryInfo;
import net.dorretra.updater.FileInfo;
import net.dorretra.updater.FileInfoBatch;
import net.dorretra.updater.SDWebFileSource.FileGroup;
import net.skds.lib2.io.codec.SosisonUtils;

public class SiteServer {

    private static final String SESSION_PREFIX = "__Secure-session-id=";

    record User(String nick, String password, int money, Set<String> tags) {}

    record Credentials(String login, String password) {}

    private final Path data;
    private final Path packets;
    private final List<User> users;
    private final Map<String, LoginResponse> sessions = new ConcurrentHashMap<>();

    private SiteServer(Path data) {
        this.data = data;
        this.packets = data.resolve("packets");
        this.users = List.of(SosisonUtils.readJson(data.resolve("users.json"), User[].class));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        var server = start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/data"), Path.of(args.length > 2 ? args[2] : "stubs/game"));
        System.out.println("SkyDex site stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Builds the game stand-in into the packets, then serves on 127.0.0.1 (port 0: a free one)
    public static HttpServer start(int port, Path data, Path gameSources) throws IOException {
        buildGame(gameSources, data.resolve("packets"));
        var site = new SiteServer(data);
        var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try (exchange) {
                site.handle(exchange, exchange.getRequestBody().readAllBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        boolean post = ex.getRequestMethod().equals("POST");
        if (post && path.equals("/auth")) {
            auth(ex, SosisonUtils.parseJson(new String(body, StandardCharsets.UTF_8), Credentials.class));
        } else if (path.equals("/myinfo")) {
            var lr = sessions.get(session(ex));
            send(ex, lr == null ? 401 : 200, lr == null ? new byte[0] : json(lr));
        } else if (path.equals("/user/img")) {
            send(ex, 200, face(param(query, "username")));
        } else if (path.equals("/downloads/packet") && !post) {
            boolean known = packetNames().contains(query);
            send(ex, known ? 200 : 404, known ? json(batch(query)) : new byte[0]);
        } else if (path.equals("/downloads/packet")) {
            packetFiles(ex, SosisonUtils.parseJson(new String(body, StandardCharsets.UTF_8), FileGroup.class));
        } else if (path.startsWith("/gamedata/")) {
            sendFile(ex, data.resolve("gamedata"), path.substring("/gamedata/".length()));
        } else if (post && path.equals("/crashlogs")) {
            crashLog(ex, body);
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private void auth(HttpExchange ex, Credentials credentials) throws IOException {
        var user = users.stream().filter(u -> u.nick().equals(credentials.login())).findFirst().orElse(null);
        LoginResponse lr;
        if (user == null) {
            lr = new LoginResponse(false, 0, "NOT_REG", null, null, null);
        } else if (!user.password().equals(credentials.password())) {
            lr = new LoginResponse(false, 0, "WRONG_PASS", null, null, null);
        } else {
            lr = new LoginResponse(true, user.money(), "OK", String.valueOf(users.indexOf(user) + 1), user.nick(), user.tags());
            String id = UUID.randomUUID().toString();
            sessions.put(id, lr);
            ex.getResponseHeaders().add("Set-Cookie", SESSION_PREFIX + id + "; Path=/");
        }
        send(ex, 200, json(lr));
    }

    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.startsWith(SESSION_PREFIX)) {
            return "";
        }
        cookie = cookie.substring(SESSION_PREFIX.length());
        return cookie.contains(";") ? cookie.substring(0, cookie.indexOf(';')) : cookie;
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    // An 8x8 face: hair in a colour made from the name, skin, two eyes
    private static byte[] face(String name) throws IOException {
        var img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int hair = name.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                img.setRGB(x, y, y < 2 ? hair : (y == 4 && (x == 2 || x == 5)) ? 0xFFFFFF : 0xC89070);
            }
        }
        var out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private List<String> packetNames() throws IOException {
        try (var dirs = Files.list(packets)) {
            return dirs.filter(Files::isDirectory).map(p -> p.getFileName().toString()).toList();
        }
    }

    // The packet's folder as the launcher reads it; every folder in a packet is strict
    private FileInfoBatch batch(String packet) throws IOException {
        Path dir = packets.resolve(packet);
        List<AbstractFileInfo> list = new ArrayList<>();
        try (var children = Files.list(dir)) {
            for (Path p : children.sorted().toList()) {
                String name = p.getFileName().toString();
                AbstractFileInfo info = Files.isDirectory(p) ? new DirectoryInfo(name, true) : new FileInfo(name);
                info.init(dir, "", null);
                list.add(info);
            }
        }
        return new FileInfoBatch(list, list.stream().mapToInt(AbstractFileInfo::calcFileCount).sum(),
                list.stream().mapToLong(AbstractFileInfo::calcTotalSize).sum());
    }

    // One deflate stream of the files asked, in their order; the resource names the packet and its batch's hash
    private void packetFiles(HttpExchange ex, FileGroup group) throws IOException {
        for (String packet : packetNames()) {
            if (group.resourceName().equals(packet + Integer.toUnsignedString(batch(packet).hashCode(), 16))) {
                Path dir = packets.resolve(packet).normalize();
                var files = group.files().stream().map(dir::resolve).map(Path::normalize).toList();
                if (files.stream().anyMatch(f -> !f.startsWith(dir) || !Files.isRegularFile(f))) {
                    break;
                }
                ex.sendResponseHeaders(200, 0);
                try (var out = new DeflaterOutputStream(ex.getResponseBody())) {
                    for (Path f : files) {
                        out.write(Files.readAllBytes(f));
                    }
                }
                return;
            }
        }
        send(ex, 404, new byte[0]);
    }

    private void crashLog(HttpExchange ex, byte[] body) throws IOException {
        var lr = sessions.get(session(ex));
        String user = lr == null ? "unknown" : lr.username();
        String code = ex.getRequestHeaders().getFirst("Exit-Code");
        Path dir = Files.createDirectories(data.resolve("crashlogs"));
        Files.write(dir.resolve(System.currentTimeMillis() + "-" + user + "-" + code + ".log"), body);
        System.out.println("Crash log from " + user + ", exit code " + code + ", " + body.length + " bytes");
        send(ex, 200, new byte[0]);
    }

    private static void sendFile(HttpExchange ex, Path root, String location) throws IOException {
        Path f = root.resolve(location).normalize();
        boolean found = f.startsWith(root.normalize()) && Files.isRegularFile(f);
        send(ex, found ? 200 : 404, found ? Files.readAllBytes(f) : new byte[0]);
    }

    private static byte[] json(Object value) {
        return SosisonUtils.toJsonCompact(value).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    // The game stand-in: its net/ classes become each profile packet's minecraft.jar, its library base_minecraft's
    private static void buildGame(Path sources, Path packets) throws IOException {
        Path classes = Files.createTempDirectory("sd-game");
        List<String> args = new ArrayList<>(List.of("-d", classes.toString()));
        try (var files = Files.walk(sources)) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(String[]::new)) != 0) {
            throw new IOException("The game stand-in does not compile");
        }
        try (var dirs = Files.list(packets)) {
            for (Path packet : dirs.filter(p -> Files.exists(p.resolve("cp.txt"))).toList()) {
                jar(classes, "net/", packet.resolve("minecraft.jar"));
            }
        }
        jar(classes, "gamelog/", packets.resolve("base_minecraft/libraries/sd/gamelog.jar"));
    }

    private static void jar(Path classes, String prefix, Path jar) throws IOException {
        Files.createDirectories(jar.getParent());
        try (var out = new JarOutputStream(Files.newOutputStream(jar)); var files = Files.walk(classes)) {
            for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
                String name = classes.relativize(f).toString().replace('\\', '/');
                if (name.startsWith(prefix)) {
                    var entry = new JarEntry(name);
                    entry.setTime(0);
                    out.putNextEntry(entry);
                    out.write(Files.readAllBytes(f));
                }
            }
        }
    }
}
