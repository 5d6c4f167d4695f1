/*
 * Sleeps a fixed number of milliseconds on its own thread, then calls closeVisitor on its visitor,
 * giving each visitor a deadline. If the sleep is interrupted, it is logged and the visitor is
 * closed early.
 */
package gr.raltarix.elaas.loadgenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VisitorTimer implements Runnable {

    private Visitor visitor;
    private int totalTime;

    public VisitorTimer(Visitor thread, int timeWait){
        visitor = thread;
        totalTime = timeWait;
    }

    @Override
    public void run() {
        doWaitTotalTime();
    }

    private void doWaitTotalTime() {
        doWait(totalTime);
        // A null visitor is skipped, so the timer then just ends.
        if(visitor!= null)
            visitor.closeVisitor();
    }

    private void doWait(int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException ex) {
            Logger.getLogger(Visitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
