/*
 * Lets job runnables push JobProgress snapshots to java.util.Observable observers.
 */
package jalterix.jobs.threads;

import jalterix.jobs.JobProgress;

import java.util.Observable;

public class MyObservable extends Observable {

    /**
     * setChanged must come first, or notifyObservers sends nothing.
     */
    public void updateProg(JobProgress prog){
        setChanged();
        notifyObservers(prog);
    }
}
