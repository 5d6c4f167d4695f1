/*
 * Stand-in for the two outside servers the load generator talks to, which can't be had here:
 * the "flipper" web shop (GET under /flipper/) and the monitoring service
 * (POST /ElaaSMonitoring/resources/monitoring/traffic). Both are served on one port:
 *
 *     java stubs/OutsideServers.java 8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both outside endpoints on one loopback port: any GET under /flipper/ gets a small HTML
 * page echoing its path, and a traffic POST needs userID and numOfResponseTimes, found by regex
 * rather than JSON parsing, or gets 400. Accepted bodies are kept per userID under a lock, and the
 * reply gives that user's sample count.
 */
public class OutsideServers {

    private static final Pattern USER_ID = Pattern.compile("\"userID\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern VISITORS = Pattern.compile("\"numOfResponseTimes\"\\s*:\\s*(-?\\d+)");

    // The traffic samples received so far, by userID.
    private static final Map<String, List<String>> samples = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/flipper/", OutsideServers::page);
        server.createContext("/ElaaSMonitoring/resources/monitoring/traffic", OutsideServers::traffic);
        server.createContext("/", exchange -> answer(exchange, 404, "not found"));
        server.start();
        System.out.println("Flipper site and monitoring service stand-in on 127.0.0.1:" + port);
    }

    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + path);
        if (!exchange.getRequestMethod().equals("GET")) {
            answer(exchange, 404, "not found");
            return;
        }
        answer(exchange, 200, "<html><body><h1>flipper</h1><p>" + path + "</p></body></html>");
    }

    private static void traffic(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 404, "not found");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher user = USER_ID.matcher(body);
        Matcher visitors = VISITORS.matcher(body);
        if (!user.find() || !visitors.find()) {
            answer(exchange, 400, "a sample needs userID and numOfResponseTimes");
            return;
        }
        int count;
        synchronized (samples) {
            List<String> kept = samples.computeIfAbsent(user.group(1), k -> new ArrayList<>());
            kept.add(body);
            count = kept.size();
        }
        System.out.println("traffic sample: userID " + user.group(1) + ", numOfResponseTimes " + visitors.group(1));
        answer(exchange, 200, "{\"userID\":\"" + user.group(1) + "\",\"samples\":" + count + "}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
