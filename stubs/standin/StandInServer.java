/*
 * Stand-in for the servers this program talks to that can't be had here: the TV server (channel
 * types, channel list, programme lists, icons, streams) and the video pages that shared posts link
 * to. It serves the files under stubs/data on 127.0.0.1 only. In text files, "{{base}}" stands for
 * the server's own address. The programme list of a channel is the same whatever the date:
 * /tv/program/<date>/<channel> serves stubs/data/tv/program/<channel>.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer {
    private static HttpServer sServer;
    private static String sBase;

    /** Starts the server once, on a free port; returns its address, e.g. http://127.0.0.1:4711. */
    public static synchronized String start(File root) throws IOException {
        if (sServer != null) {
            return sBase;
        }
        final File dir = root.getCanonicalFile();
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sBase = "http://127.0.0.1:" + sServer.getAddress().getPort();
        sServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/tv/program/[^/]+/", "/tv/program/");
            File file = new File(dir, path).getCanonicalFile();
            byte[] body = null;
            if (file.isFile() && file.getPath().startsWith(dir.getPath())) {
                body = Files.readAllBytes(file.toPath());
                if (!path.endsWith(".png") && !path.endsWith(".mp4")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", sBase)
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            if (body != null) {
                out.write(body);
            }
            out.close();
        });
        sServer.start();
        return sBase;
    }
}
