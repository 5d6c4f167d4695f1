/*
 * Simulates one user. run calls doShopping, which requests ten fixed pages on the flipper host in
 * order, pausing a random time after each. It then removes itself from the manager's map. A
 * VisitorTimer started at the beginning calls closeVisitor after 280 s, so a visitor still running
 * then is removed from the map while its requests continue.
 */
package gr.raltarix.elaas.loadgenerator;

import gr.raltarix.elaas.loadgenerator.util.Requester;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Visitor implements Runnable{
    
    private TrafficLoadManager parentThread = null;
    private String userID;
    private boolean isEnded = false;
    /**
     * The host comes from the flipper.host system property and is read when the visitor is
     * created.
     */
    private String flipperHost = System.getProperty("flipper.host", "203.0.113.10");

    public Visitor(TrafficLoadManager parent){
        parentThread = parent;

        
        // A random UUID gives each visitor a distinct key in the manager's map.
        userID = UUID.randomUUID().toString();
        System.out.println(userID + " has been created");
    }

    public boolean getIsEnded(){
        return isEnded;
    }

    public String getUserID() {
        return userID;
    }


    public void doShopping() {
        // start a timer thread in order to close user after a period.
        VisitorTimer timer = new VisitorTimer (this, 280000);
        Thread timerThread = new Thread (timer);
        timerThread.start();

        System.out.println("visitor" + userID + " is starting shopping");

        String url = "http://" + flipperHost + "/flipper/";
        Requester.send(url);
        // Each pause is 0 to 1999 ms, so the ten pauses add up to under 20 s plus request time.
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/login/auth";
        Requester.send(url);
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/provider/list";
        Requester.send(url);
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/provider/show/5";
        Requester.send(url);
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/provider/edit/5";
        Requester.send(url);
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/provider/create";
        Requester.send(url);
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/product/list";
        Requester.send(url);
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/product/7";
        Requester.send(url);
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/product/8";
        Requester.send(url);
        doWait(getRandomWait());

        url = "http://" + flipperHost + "/flipper/product/1";
        Requester.send(url);
        doWait(getRandomWait());

        System.out.println("visitor" + userID + " ended shopping");
        closeVisitor();
        timerThread.stop();
    }

    /**
     * This can run twice, once from doShopping and once from the timer; the map removal tolerates
     * that. If parentThread is null, the message prints and the following call throws. The
     * exception is caught, so isEnded stays false.
     */
    public void closeVisitor(){
        try{
            if(parentThread == null){
                System.out.println("cannot close null");
            }
            parentThread.closingThread(userID);
            isEnded = true;

        } catch (Exception ex) {
            System.out.println("visitor" + userID + " tin ekane ti malakia. " + ex.getMessage());
        }
        try {
            // Visitor does not override finalize, so this invokes Object's finalize, which does
            // nothing.
            finalize();
        } catch (Throwable ex) {
            System.out.println("COULD NOT FINALIZE VISITOR: " + userID);
        }
    }
    

    private void doWait(int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException ex) {
            Logger.getLogger(Visitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private int getRandomWait() {
        // With bounds 2 and 4, the range is 0 to 1999 ms.
        return getRandomWait(2,4);
    }

    private int getRandomWait(int min, int max) {
        double random = Math.random() * (max-min) * 1000;
        return (int) random;
    }

    @Override
    public void run() {
        doShopping();
    }


}
