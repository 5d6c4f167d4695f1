/*
 * Checks that one Visitor run fetches its ten flipper pages in a fixed order and ends even when
 * every page answers 500. It also checks that a VisitorTimer run directly ends its visitor.
 */
package gr.raltarix.elaas.loadgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VisitorTest {

    @Test
    void visitAsksForTheTenPagesInOrderEvenWhenTheyFail() throws Exception {
        try (TestServer server = new TestServer()) {
            server.status = 500;
            // The manager is only handed to the visitor and is never started here.
            Visitor visitor = new Visitor(new TrafficLoadManager(0, "case"));
            visitor.run();

            List<String> pages = new ArrayList<>();
            // Read only after run returns; TestServer queues each request before answering it, so
            // a client that waits for every response leaves all ten in the queue.
            server.requests.forEach(request -> pages.add(request.line()));
            assertEquals(List.of("GET /flipper/", "GET /flipper/login/auth", "GET /flipper/provider/list",
                    "GET /flipper/provider/show/5", "GET /flipper/provider/edit/5", "GET /flipper/provider/create",
                    "GET /flipper/product/list", "GET /flipper/product/7", "GET /flipper/product/8",
                    "GET /flipper/product/1"), pages);
            assertTrue(visitor.getIsEnded());
        }
    }

    @Test
    void timerClosesItsVisitorWhenTheTimeIsUp() {
        Visitor visitor = new Visitor(new TrafficLoadManager(0, "case"));
        new VisitorTimer(visitor, 10).run();
        assertTrue(visitor.getIsEnded());
    }
}
