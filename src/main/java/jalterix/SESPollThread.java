/*
 * Polls a storage device's SAFTE units in the background, waking every five seconds. On every
 * sixth wake it decides whether to rescan: with snapshot and 361 firmware support it rescans only
 * when the device's update sequence number has changed, and otherwise it always rescans. A rescan
 * builds a fresh unit-to-device map and compares its descriptors with the current map. On a change
 * it installs the new map in agent.device and notifies the handler. Otherwise, while any magic
 * number is registered through setPollSafteDevices, it refreshes the status of every device.
 */
package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.concurrent.CopyOnWriteArrayList;

import java.util.Iterator;

import tool.Tool;

public class SESPollThread implements Runnable
{	
	private Agent agent;
	/**
	 * Checked only at the top of the loop, so after setStop the current sleep and pass still
	 * finish.
	 */
	public boolean continued = true;
	static final int sleep = 5000; //5 seconds
	private int pass = 0;
	/**
	 * Used as a set of registered magic numbers; its size alone decides whether statuses are
	 * polled.
	 */
	private ConcurrentHashMap pollSafteDevsKeys = new ConcurrentHashMap();
	private long peripheralDevUpdateSeqNum = -1;

	public SESPollThread(Agent agent)
	{
		this.agent = agent;
	}
	
	public void setStop()
	{
		continued = false;
	}

	public void setPollSafteDevices(long magicNo, boolean canDoPollDevs)
	{
		if(canDoPollDevs)
		{
			// Key and value are the same Long, so repeated enables leave one entry and a single
			// disable removes it.
			pollSafteDevsKeys.put(new Long(magicNo), new Long(magicNo));
		}
		else
		{
			pollSafteDevsKeys.remove(new Long(magicNo));
		}
	}

	public void run()
	{
		ConcurrentHashMap newLogUnits = new ConcurrentHashMap(); // this cannot be null, or initialize as null causes timeout
		SAFTEUnit unit = null;
		Iterator units = null;
		SAFTEDevice dev = null;
		Iterator devs = null;
		boolean beUpdate = false;
		boolean toPollLogUnit = false;
		byte[] out = new byte[512];
		long safteUpdateSeqNum = 0;
		long newSeqNum = 0;

		int oldLogUnitCnt = 0;
		long oldLogUnitDec[] = new long[2560];

		int newLogUnitCnt = 0;
		long newLogUnitDec[] = new long[2560];
		
		int oldLogDevCnt = 0;
		long oldLogDevDec[] = new long[2560];

		int newLogDevCnt = 0;
		long newLogDevDec[] = new long[2560];
		
		while( continued )
		{
			if ( agent.IO_DOWN) break;
			try
			{
				Thread.sleep( sleep );
				// pass starts at 0 and is incremented before the check, so it runs 1..5 then 0;
				// the first rescan check comes after six sleeps, about 30 seconds.
				pass = (++pass)%6;
			}
			catch( InterruptedException e )
			{
				continued = false;
				continue;
			}

			if ( agent.device == null )
			{
				continue;
			}

			toPollLogUnit = false;
			if(pass == 0) //process on every sixth pass
			{
				//check update number here
				newSeqNum = 0;
				if(agent.device.supportSnapshot && agent.device.support361FW)
				{
					try
					{
						agent.device.getGeneralUpdateSeqNum(out);
						// The sequence number is read as four bytes starting at offset 12 of the
						// reply buffer.
						newSeqNum = Tool.getInt(out, 12, 4);
						if(newSeqNum != safteUpdateSeqNum)
						{
							toPollLogUnit = true;
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				else
				{
					//old firmware does not support update sequence
					//still polling logical unit
					toPollLogUnit = true;
				}
			}

			beUpdate = false;
			if(toPollLogUnit)
			{
				//get info of all SAFTE devices pre processing
				oldLogUnitCnt = 0;
				oldLogDevCnt = 0;
				units = agent.device.SAFTEDevices.keySet().iterator();
				while(units.hasNext())
				{
					unit = (SAFTEUnit)units.next();
					oldLogUnitDec[oldLogUnitCnt++] = (unit.descriptor);

					devs = ((CopyOnWriteArrayList)agent.device.SAFTEDevices.get(unit)).iterator();
					while(devs.hasNext())
					{
						dev = (SAFTEDevice)devs.next();
						oldLogDevDec[oldLogDevCnt++] = (dev.descriptor);
					}
				}

				try
				{
					//update logcial units of SAFTE devices
					newLogUnits.clear();
					newLogUnitCnt = 0;
					newLogDevCnt = 0;
					agent.device.initAllSAFTEDevices(newLogUnits, true);

					//get info of all SAFTE devices after processing
					units = newLogUnits.keySet().iterator();
					while(units.hasNext())
					{
						unit = (SAFTEUnit)units.next();
						newLogUnitDec[newLogUnitCnt++] = (unit.descriptor);

						devs = ((CopyOnWriteArrayList)newLogUnits.get(unit)).iterator();
						while(devs.hasNext())
						{
							dev = (SAFTEDevice)devs.next();
							newLogDevDec[newLogDevCnt++] = (dev.descriptor);
						}
					}

					//compare device descriptor of old and new one
					beUpdate = !comapreDescriptor(oldLogUnitDec, oldLogUnitCnt, newLogUnitDec, newLogUnitCnt)
							 | !comapreDescriptor(oldLogDevDec, oldLogDevCnt, newLogDevDec, newLogDevCnt);
				}
				catch(Exception ex)
				{
				}
			}

			if(beUpdate)
			{
				if(agent.device.supportSnapshot && agent.device.support361FW)
				{
					// The stored number changes only when descriptors differ, so a changed
					// sequence number with identical descriptors triggers a rescan again on the
					// next sixth pass.
					safteUpdateSeqNum = newSeqNum;
				}
				else
				{
					safteUpdateSeqNum++;
				}
				//update info to new one
				agent.device.SAFTEDevices = newLogUnits;
				// A new map is needed because the next rescan clears newLogUnits, which would
				// empty the map just handed to agent.device.
				newLogUnits = new ConcurrentHashMap();
				if( agent.handler != null )
				{
					// Passes the new and old unit counts.
					agent.handler.notifyCall(65537, newLogUnitCnt, oldLogUnitCnt, 0);
				}
			}
			else
			{
				//update all SAFTE device statuses
				if(pollSafteDevsKeys.size() > 0)
				{
					newLogUnits.clear();
					units = agent.device.SAFTEDevices.keySet().iterator();
					while(units.hasNext())
					{
						unit = (SAFTEUnit)units.next();
						devs = ((CopyOnWriteArrayList)agent.device.SAFTEDevices.get(unit)).iterator();
						while(devs.hasNext())
						{
							dev = (SAFTEDevice)devs.next();
							try
							{
								agent.device.getDeviceStatus(dev);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * compare device descriptor of two arrays
	 * true: identical
	 * false: different
	 */
	private boolean comapreDescriptor(long[] oldList, int oldCnt, long[] newList, int newCnt)
	{
		boolean ret = false;
		if(oldCnt != newCnt)
		{
			return false;
		}

		// Order is ignored: with equal counts, old {5,7} against new {7,5} returns true, while
		// against new {5,9} the 7 is not found and it returns false.
		for(int i = 0; i < oldCnt; i++)
		{
			ret = false;
			for(int j = 0; j < newCnt; j++)
			{
				if(oldList[i] == newList[j])
				{
					ret = true;
					break;
				}
			}

			if(!ret)
			{
				return false;
			}
		}
		return true;
	}
}
