/*
 * Stand-in for the share-code server behind x8.ExchangeClient (the real server can't be had).
 * A small HTTP server on this machine: POST /codes stores the JSON body under a new random
 * 7-character code and answers {"code":"..."}; GET /codes/<code> answers the stored body, or 404
 * when the code is unknown. Data is kept in memory only.
 * Run: java -cp target/classes sharecode.ShareCodeServer [port]   (default port 8787)
 */
package sharecode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareCodeServer
{
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final Map<String, byte[]> store = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    /** Starts the server on localhost only; port 0 picks a free port. */
    public static ShareCodeServer start(int port) throws IOException
    {
        return new ShareCodeServer(port);
    }

    private ShareCodeServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/codes", this::handle);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && path.equals("/codes"))
        {
            byte[] body = readAll(exchange.getRequestBody());
            String code = newCode();
            store.put(code, body);
            send(exchange, 200, ("{\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        else if ("GET".equals(method) && path.startsWith("/codes/"))
        {
            byte[] body = store.get(path.substring("/codes/".length()));
            if (body == null)
                send(exchange, 404, "{\"error\":\"unknown code\"}".getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, body);
        }
        else
        {
            send(exchange, 405, new byte[0]);
        }
    }

    private synchronized String newCode()
    {
        String code;
        do
        {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 7; i++)
                builder.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            code = builder.toString();
        } while (store.containsKey(code));
        return code;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        ShareCodeServer server = start(port);
        System.out.println("Share-code stand-in listening on http://localhost:" + server.getPort() + "/codes");
    }
}
