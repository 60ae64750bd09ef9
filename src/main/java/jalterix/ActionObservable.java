package jalterix;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * Observers receive the live synchronized list, so they must copy what they need during
 * notifyObservers; it is cleared right after.
 */
public class ActionObservable extends Observable {
	public List	actionBuf	= Collections.synchronizedList(new LinkedList());

	public ActionObservable () {
	}
	
	public void notifyEvtReady () {
		setChanged();
		// Delivery has to come before the clear below, otherwise observers would see an empty
		// buffer.
		synchronized (actionBuf) {
			notifyObservers(actionBuf);
			//first, all events be trasfer to others
			//second, buffer can be cleared.
			actionBuf.clear();		
		}
	
	}

}
