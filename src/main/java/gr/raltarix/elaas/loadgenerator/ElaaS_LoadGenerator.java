/*
 * Drives a load experiment. It starts a TrafficLoadManager on its own thread, then changes the
 * manager's target visitor count from the main thread on a fixed schedule of ramps and holds.
 * Finally it sets the target to -1 so the manager's loop exits. The manager reads the target
 * through a volatile field, so this thread only writes it and sleeps.
 */
package gr.raltarix.elaas.loadgenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ElaaS_LoadGenerator {

     // writting experiment defines the user ID
    private static final String testCase =  "test1";

    public static void main(String[] args){

        doExperiment();

    }

    private static void testClient(){
        // Sends one monitoring record reporting 10 users, on the calling thread rather than a new
        // one.
        MonitoringServiceClient client = new MonitoringServiceClient(testCase, 10);
        client.run();
        
    }

    private static void doExperiment() {
        // The initial target is 5. The manager adds at most one visitor per 100 ms tick until the
        // pool reaches the target.
        TrafficLoadManager generator = new TrafficLoadManager(5, testCase);
        new Thread(generator).start();
        
        // initial wait
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            Logger.getLogger(Visitor.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Each of the three rounds repeats the same schedule, and each round takes well over two
        // hours of waits.
        for(int z=0; z<3; z++){
            generator.setTotalVisitors(10 );
            // initial wait
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(Visitor.class.getName()).log(Level.SEVERE, null, ex);
            }
            for(int i=0; i<80; i++){
                // With i running from 0 to 79, the target climbs from 11 to 90, one step every 3
                // s.
                generator.setTotalVisitors(10 + i + 1 );
                doWait(3000);
            }
            doWait(600000);
            for(int i=0; i<30; i++){
                // The target restarts at 31 and rises to 60. The manager never removes visitors,
                // so a pool above the new target only shrinks as visitors finish or time out.
                generator.setTotalVisitors(30 + i + 1 );
                doWait(3000);
            }
            doWait(600000);
            for(int i=0; i<15; i++){
                generator.setTotalVisitors(60 + i + 1 );
                doWait(3000);
            }
            doWait(900000);
            for(int i=0; i<15; i++){
                generator.setTotalVisitors(75 + i + 1 );
                doWait(5000);
            }
            doWait(1200000);
            for(int i=0; i<30; i++){
                generator.setTotalVisitors(90 + i + 1 );
                doWait(5000);
            }
            doWait(1800000);
            for(int i=0; i<45; i++){
                // This loop descends from 134 to 90, one step every 3 s.
                generator.setTotalVisitors(135 - i - 1 );
                doWait(3000);
            }
            doWait(1200000);
            for(int i=0; i<30; i++){
                generator.setTotalVisitors(90 - i - 1 );
                doWait(6000);
            }
            doWait(900000);
            for(int i=0; i<30; i++){
                generator.setTotalVisitors(60 - i - 1 );
                doWait(6000);
            }
            doWait(300000);

        }
       
        // Any target of zero or less ends the manager's while loop. Visitors already started keep
        // running until they close themselves.
        generator.setTotalVisitors(-1);
    }

    private static void doExperimentWithHashMap() {
        System.out.println("Experiment begins");
        TrafficLoadManager generator = new TrafficLoadManager(5, testCase);
        new Thread(generator).start();
        // initial wait
        doWait(3000);
        generator.setTotalVisitors(10);
        for(int i=0; i<120; i++){
            // The target goes from 11 to 130 at one step per second. The later loop goes from 109
            // down to 0, which also stops the manager.
            generator.setTotalVisitors(10 + i + 1 );
            doWait(1000);
        }
        doWait(15000);
        for(int i=0; i<110; i++){
            generator.setTotalVisitors(110 - i - 1 );
            doWait(1000);
        }
    }

    /**
     * An interrupted sleep is logged and returns early. It is not rethrown, so the schedule simply
     * continues.
     */
    private static void doWait(int milisecs){
        try {
            Thread.sleep(milisecs);
        } catch (InterruptedException ex) {
            Logger.getLogger(Visitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
