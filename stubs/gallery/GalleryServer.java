// Stand-in for the wallpaper server (imgur's gallery API), which can't be reached here. On 127.0.0.1
// it answers GET /gallery/r/<sub> with {"data": [{"id", "title", "link"}, ...]}, an item for each
// image file in <folder>/<sub>/ (none where that folder is missing), and serves the files too.
// Run: java -cp target/classes gallery.GalleryServer <folder> <port>
package gallery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class GalleryServer {
    private static final String GALLERY = "/gallery/r/";
    private final HttpServer server;

    public GalleryServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Request headers are never read, so no Client-ID authorization is checked, unlike
                // imgur's API.
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith(GALLERY)) {
                    String sub = path.substring(GALLERY.length());
                    send(exchange, 200, "application/json", gallery(new File(folder, sub), sub).getBytes("UTF-8"));
                } else {
                    File file = new File(folder, path);
                    if (file.isFile()) {
                        send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                    }
                }
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String gallery(File dir, String sub) {
        // Unlike imgur, the reply carries only the data array, with no success or status fields,
        // and each item has just an id, a title and a link.
        StringBuilder json = new StringBuilder("{\"data\": [");
        String[] names = dir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (!name.matches("[^\"\\\\]+\\.(jpg|jpeg|png)")) {
                    continue;
                }
                String id = name.substring(0, name.lastIndexOf('.'));
                if (json.charAt(json.length() - 1) == '}') {
                    json.append(", ");
                }
                // The title repeats the file name's stem, and the link points back to this server
                // rather than to imgur's image host.
                json.append("{\"id\": \"").append(id).append("\", \"title\": \"").append(id)
                        .append("\", \"link\": \"").append(getBaseUrl()).append(sub).append('/').append(name).append("\"}");
            }
        }
        return json.append("]}").toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        GalleryServer server = new GalleryServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at " + server.getBaseUrl());
    }
}
