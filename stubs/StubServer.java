/*
 * Stand-in for the app's config and template server (JDK only). It serves on 127.0.0.1 the files
 * under stubs/www: the config (config.json), the template, card and sticker catalogs and the
 * thumbnails. "{base}" in a JSON file is replaced by this server's address. A request for
 * templates/ID.zip is answered with a zip of the folder templates/ID (card.png, card.json,
 * stickers/) plus fonts/ holding a copy of a font of this machine.
 *
 * Start (from the project folder): java stubs/StubServer.java 8765
 * The app's config URL (string config_url in res/values/templates.xml) names port 8765.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    static final Path ROOT = Paths.get("stubs", "www");
    static final Path FONT = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, base);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Stub server on " + base + "/ serving " + ROOT.toAbsolutePath());
    }

    static void serve(HttpExchange exchange, String base) throws IOException {
        Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        Path folder = Paths.get(file.toString().replaceFirst("\\.zip$", ""));
        byte[] body;
        if (!file.startsWith(ROOT)) {
            body = null;
        } else if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            if (file.toString().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } else if (file.toString().endsWith(".zip") && Files.isDirectory(folder)) {
            body = zip(folder);
        } else {
            body = null;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body == null ? " 404" : " 200"));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Zips the folder's files under their relative paths, and the machine font under fonts/. */
    static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path path : files) {
                zip.putNextEntry(new ZipEntry(folder.relativize(path).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(path));
                zip.closeEntry();
            }
            if (Files.isRegularFile(FONT)) {
                zip.putNextEntry(new ZipEntry("fonts/" + FONT.getFileName()));
                zip.write(Files.readAllBytes(FONT));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
