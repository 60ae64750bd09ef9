package com.lib.raidcmd;

import jalterix.Device;
import jalterix.NotifyHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Receives what a selected device reports on its notify connection and hands it on to the
 * observers added to this handler; the CLI's own observer (RaidCmd.setObserver) is added when the
 * handler is made.
 * <P>
 * As an Observer of the device's event and action lists (Device.addEvtListener,
 * addActListener) it passes on a copy of the new events or action-log entries, since the device
 * clears its list right after the notice. As the device's NotifyHandler it passes on each decoded
 * notify as an Object[] of its values in call order: {opCode, updateType, uid, param1, param2,
 * param3, param4, cmdCode}, or {opCode, updateType, uid, cmdCode} for the short form.
 */
public class DeviceHandler extends Observable implements Observer, NotifyHandler
{
	/**
	 * @param raidcmd the CLI, whose observer (if set) is added
	 * @param device the device this handler listens to
	 */
	public DeviceHandler(RaidCmd raidcmd, Device device)
	{
		// Only the observer the CLI holds when the handler is made is added here.
		if (raidcmd.getObserver() != null)
			addObserver(raidcmd.getObserver());
	}

	/**
	 * New events or action-log entries of the device.
	 */
	public void update(Observable o, Object arg)
	{
		Object copy = arg;
		if (arg instanceof List)
		{
			List list = (List)arg;
			// The copy is made under the list's own lock, so a writer locking the same list cannot
			// change it mid-copy; the copy stays whole after the device clears its list.
			synchronized (list)
			{
				copy = new ArrayList(list);
			}
		}
		// Without setChanged, Observable.notifyObservers does nothing.
		setChanged();
		notifyObservers(copy);
	}

	public void notifyCall(int opCode, int updateType, int uid, int param1, int param2, long param3, int param4, int cmdCode)
	{
		setChanged();
		// The values are boxed in call order; param3 arrives as a Long, the others as Integer.
		notifyObservers(new Object[] { opCode, updateType, uid, param1, param2, param3, param4, cmdCode });
	}

	public void notifyCall(int opCode, int updateType, int uid, int cmdCode)
	{
		setChanged();
		notifyObservers(new Object[] { opCode, updateType, uid, cmdCode });
	}
}
