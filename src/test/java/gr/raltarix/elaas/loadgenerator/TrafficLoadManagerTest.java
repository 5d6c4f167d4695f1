/*
 * Runs a TrafficLoadManager with a target of 3 on its own thread and samples getCurrentThreads
 * every 5 ms for 2 seconds, recording the peak and when it was first hit. It then lowers the
 * target to -1 and expects the manager thread to end within a second and every visitor within
 * about 30 seconds (300 waits of 100 ms).
 */
package gr.raltarix.elaas.loadgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TrafficLoadManagerTest {

    @Test
    void keepsTheLoadAtItsTargetUntilTheTargetDropsBelowOne() throws Exception {
        try (TestServer server = new TestServer()) {
            TrafficLoadManager manager = new TrafficLoadManager(3, "case");
            Thread thread = new Thread(manager);
            long started = System.nanoTime();
            thread.start();

            int most = 0;
            long reached = 0;
            while (System.nanoTime() - started < 2_000_000_000L) {
                most = Math.max(most, manager.getCurrentThreads());
                // reached is set only while it is still 0, so it keeps the first time the count
                // hit 3.
                if (most == 3 && reached == 0) {
                    reached = System.nanoTime() - started;
                }
                Thread.sleep(5);
            }
            assertEquals(3, most);
            // One visitor a tick of 100 ms: the third comes after the third tick.
            assertTrue(reached >= 250_000_000L, "target reached after " + reached / 1_000_000 + " ms");

            manager.setTotalVisitors(-1);
            thread.join(1000);
            assertFalse(thread.isAlive());
            for (int i = 0; i < 300 && manager.getCurrentThreads() > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, manager.getCurrentThreads());
        }
    }
}
