/*
 * Stand-in for the maker's upload script on its server, which cannot be had here. A small HTTP
 * server taking the multipart POST that CopyFileServeur sends: it stores the file part under its
 * URL-decoded name in a folder and answers "ok"; any other request gets an error answer.
 * Start: java -cp target/classes transpo.system.util.UploadServer PORT FOLDER
 */
package transpo.system.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class UploadServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, store(exchange, folder)));
        server.start();
        return server;
    }

    /**
     * Stores the posted file part; false when the request is not such a post.
     */
    private static boolean store(HttpExchange exchange, File folder) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) return false;
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] end = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9) + "--").getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\""), data = text.indexOf("\r\n\r\n"), stop = text.lastIndexOf(new String(end, StandardCharsets.ISO_8859_1));
        if (name < 0 || data < name || stop < data) return false;
        String fileName = text.substring(name + 10, text.indexOf("\r\n", name)).replace("\"", "");
        fileName = new File(URLDecoder.decode(fileName, StandardCharsets.UTF_8)).getName();
        Files.write(new File(folder, fileName).toPath(), Arrays.copyOfRange(body, data + 4, stop));
        return true;
    }

    private static void answer(HttpExchange exchange, boolean stored) throws IOException {
        byte[] text = (stored ? "stored\nok\n" : "error: no file\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, text.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(text);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
