/*
 * Runs MonitoringServiceClient, built from a userID and a visitor count, against a TestServer or a
 * closed port. The posted JSON must carry the count in numOfResponseTimes with the other numbers
 * zero. A 503 answer must surface as a RuntimeException with the code in its message, and a
 * refused connection must only be printed.
 */
package gr.raltarix.elaas.loadgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MonitoringServiceClientTest {

    @Test
    void postsTheVisitorCountWithTheOtherFieldsZeroed() throws Exception {
        try (TestServer server = new TestServer()) {
            String printed = printedBy(new MonitoringServiceClient("case", 7));

            JSONObject sample = new JSONObject(server.next("POST /ElaaSMonitoring/resources/monitoring/traffic", 1).body());
            assertEquals(7, sample.getInt("numOfResponseTimes"));
            assertEquals("case", sample.getString("userID"));
            assertEquals(0, sample.getDouble("averageResponseTimes"));
            assertEquals(0, sample.getInt("numOfBytes"));
            assertEquals(0, sample.getInt("numOfRows"));
            assertEquals(0, sample.getLong("numOfTotalBytesInFile"));
            assertTrue(printed.contains("Just wrote data of 7 cuurent users"));
        }
    }

    @Test
    void anotherStatusThanOkThrows() throws Exception {
        try (TestServer server = new TestServer()) {
            server.status = 503;
            RuntimeException thrown = assertThrows(RuntimeException.class, new MonitoringServiceClient("case", 7)::run);
            assertEquals("Failed. Http Code: 503", thrown.getMessage());
        }
    }

    @Test
    void anUnreachableServiceIsPrintedAndReturns() throws Exception {
        // The port is bound and monitoring.host set to it, then the socket closes at the end of
        // the block, so nothing listens there when the client runs and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("monitoring.host", "127.0.0.1:" + closed.getLocalPort());
        }
        String printed = printedBy(new MonitoringServiceClient("case", 7));
        assertTrue(printed.contains("IOException: Connection refused"));
        assertFalse(printed.contains("Just wrote"));
    }

    /**
     * Swaps System.out for an autoflushing buffer and restores it in finally, so the console comes
     * back even when run throws.
     */
    private static String printedBy(Runnable client) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            client.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
