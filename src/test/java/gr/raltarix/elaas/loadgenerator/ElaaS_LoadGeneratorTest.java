/*
 * Starts the load generator's main against a TestServer and waits for a GET of the flipper home
 * page, then for a traffic POST from userID test1 counting at least one visitor.
 */
package gr.raltarix.elaas.loadgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ElaaS_LoadGeneratorTest {

    @Test
    void startVisitsTheSiteAndReportsTheVisitorCount() throws Exception {
        try (TestServer server = new TestServer()) {
            Thread start = new Thread(() -> ElaaS_LoadGenerator.main(new String[0]));
            // Daemon, so this thread, which the test never stops, cannot hold the JVM open.
            start.setDaemon(true);
            start.start();

            server.next("GET /flipper/", 5);
            JSONObject sample = new JSONObject(server.next("POST /ElaaSMonitoring/resources/monitoring/traffic", 15).body());
            assertEquals("test1", sample.getString("userID"));
            assertTrue(sample.getInt("numOfResponseTimes") > 0);
        }
    }
}
