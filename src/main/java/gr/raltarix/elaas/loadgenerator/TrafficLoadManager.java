/*
 * Keeps a pool of Visitor threads close to a target size. run loops every 100 ms while the target
 * is positive, starting one new Visitor whenever the map of live visitors is smaller than the
 * target. Visitors are never stopped here; they remove themselves through closingThread when done
 * or timed out. After every 101 ticks it starts a MonitoringServiceClient thread that reports the
 * current map size.
 */
package gr.raltarix.elaas.loadgenerator;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrafficLoadManager implements Runnable {

    /**
     * Counts loop ticks since the last monitoring report.
     */
    private int counter = 0;
    /**
     * This field is volatile because another thread sets it while the loop keeps reading it.
     */
    private volatile int totalVisitors;
    private String testCase = "";
    /**
     * The map is keyed by visitor UUID. It is concurrent because visitor and timer threads remove
     * entries while the loop reads its size and inserts.
     */
    private ConcurrentHashMap<String,Visitor> hashMap = new ConcurrentHashMap<String,Visitor>();
    
    public int getCurrentThreads() {
        return hashMap.size();
    }

    public int getTotalVisitors() {
        return totalVisitors;
    }

    public void setTotalVisitors(int totalVisitors) {
        this.totalVisitors = totalVisitors;
        System.out.println("Total visitors are now " + this.totalVisitors);
    }

    public TrafficLoadManager(int totalVisitors, String testCase){
        this.totalVisitors = totalVisitors;
        this.testCase = testCase;

    }


    /**
     * Removing an absent key does nothing, so a visitor closed both by itself and by its timer is
     * removed only once.
     */
    public void closingThread (String uuid){
        try{
        hashMap.remove(uuid);
        System.out.println("Current threads now: " + hashMap.size());
        } catch (Exception ex){
            System.out.println("Could not close thread: " + uuid);
        }

    }


    @Override
    public void run() {
        System.out.println("Experiment is now running");

        runTheCaseExperiment();
        
        
        System.out.println("Experiment is now closing");
    }

    /**
     * The whole loop holds this object's monitor. The other methods are not synchronized, so they
     * are not blocked by it. Growing from 0 to 90 visitors takes at least 9 s, since one visitor
     * is added per tick.
     */
    private synchronized void runTheCaseExperiment() {
        
        while(totalVisitors>0)
        {
            counter++;
            
            doWait();
            if(hashMap.size() < totalVisitors){
                // create a new Visitor thread
                Visitor visitor = new Visitor(this);
                // The visitor is put in the map before its thread starts, so it is counted at once
                // and cannot try to remove itself before being added.
                hashMap.put(visitor.getUserID(),visitor);
                new Thread(visitor).start();
            }
                
            if(hashMap.size() > totalVisitors){
                //do nothing. the threads will die by them selves.
            }
            // The counter resets only after exceeding 100, so reports are at least 101 ticks
            // apart, about 10.1 s or more.
            if(counter>100)   {
                counter = 0;

                MonitoringServiceClient client = new MonitoringServiceClient(testCase, hashMap.size());
                new Thread(client).start();
                
                // print monitoring data
                System.out.println("\ncurrent: " + hashMap.size() + " of total: " + totalVisitors + "\n");
            }
        }


    }

    /**
     * Walks the entry set and drops visitors whose isEnded flag is set. ConcurrentHashMap
     * iterators allow this removal while other threads modify the map.
     */
    private void clearZombieThreads() {
        System.out.println("CLEARING ZOMBIE THREADS");
        int count = 0;
        Set set = hashMap.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry me = (Map.Entry)iterator.next();

            Visitor visitor = (Visitor) me.getValue();
            if (visitor.getIsEnded()){
                iterator.remove();
                count++;
            }

         }

        System.out.println("RECENTLY REMOVED TOTAL OF " + count + " ZOMBIES");
    }

    private int getRandomWait(int min, int max) {
        // The result is in milliseconds, in the range 0 up to but not including (max-min)*1000.
        // Only the difference of the arguments matters.
        double random = Math.random() * (max-min) * 1000;
        return (int) random;
    }

    private void doWait() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            Logger.getLogger(Visitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
