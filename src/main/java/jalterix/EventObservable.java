package jalterix;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * Observers receive the live synchronized list, so they must copy what they need during
 * notifyObservers; it is cleared right after.
 */
public class EventObservable extends Observable {
	public List	eventBuf	= Collections.synchronizedList(new LinkedList());

	public EventObservable () {
	}
	
	public void notifyEvtReady () {
		// Without setChanged, notifyObservers skips every observer and the clear below would
		// silently drop the events.
		setChanged();
		// all events are handed to the observers first, then the buffer can be cleared.
		synchronized (eventBuf) {
			notifyObservers(eventBuf);
			eventBuf.clear();
		}
	}

}
