package gr.raltarix.elaas.loadgenerator;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A loopback HTTP server for the tests, which flipper.host and monitoring.host point at. It keeps
 * each request and answers with the status set.
 */
class TestServer implements AutoCloseable {

    record Request(String line, String body) {}

    final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    volatile int status = 200;
    private final HttpServer server;

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), body));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("flipper.host", host);
        System.setProperty("monitoring.host", host);
    }

    /** The first request whose line starts with the given text, waiting at most the given time. */
    Request next(String start, long seconds) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        Request request;
        while ((request = requests.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) != null) {
            if (request.line().startsWith(start)) {
                return request;
            }
        }
        return fail("no request " + start + " within " + seconds + " s");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
