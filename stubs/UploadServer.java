/*
 * Stand-in for the web application's upload server, which can't be had here:
 * a small working replacement for what UtilsApplet.jsSubirFichero posts to.
 * At /upload it takes the POSTed body, stores it in the folder under the
 * appletUploadFileName parameter of the query, and answers 200 with a short
 * JSON text built from what it received. Other paths answer 404.
 *
 * java stubs/UploadServer.java <port> <folder>     (listens on 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class UploadServer
{
    public static void main(String[] args) throws IOException
    {
        final int port = Integer.parseInt(args[0]);
        final Path folder = Files.createDirectories(Paths.get(args[1]));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload", exchange -> upload(exchange, folder));
        server.start();
        System.out.println("UploadServer: http://127.0.0.1:" + port + "/upload?  ->  " + folder.toAbsolutePath());
    }

    private static void upload(HttpExchange exchange, Path folder) throws IOException
    {
        final Map<String, String> params = new HashMap<>();
        final String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&"))
        {
            final int eq = pair.indexOf('=');
            if (eq > 0)
            {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        final String fileName = params.get("appletUploadFileName");
        if (!exchange.getRequestURI().getPath().equals("/upload") || fileName == null)
        {
            answer(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        final long bytes;
        try (InputStream body = exchange.getRequestBody())
        {
            bytes = Files.copy(body, folder.resolve(Paths.get(fileName).getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        answer(exchange, 200, "{\"fileName\":" + quote(fileName)
            + ",\"correlationId\":" + quote(params.get("appletUploadCorrelationId"))
            + ",\"signature\":" + quote(params.get("appletUploadFileSignature"))
            + ",\"bytes\":" + bytes + "}");
        System.out.println("UploadServer: " + fileName + " (" + bytes + " bytes)");
    }

    private static String quote(String value)
    {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException
    {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
