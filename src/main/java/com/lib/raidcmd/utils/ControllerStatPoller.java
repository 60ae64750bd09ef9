package com.lib.raidcmd.utils;

import jalterix.Device;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import tool.IftThread;
import tool.Tool;

/**
 * Background thread that samples the controller statistics of StatisticTool.STATKEYS once per
 * statisticFrequency while it runs, and keeps at most MAXQSIZE samples per key. A key with read
 * and write parts is kept as key_r, key_w and their sum under the key itself. Secondary keys are
 * sampled only when the device has redundant statistics enabled. The thread ends when stopped or
 * when the agent's IO goes down.
 */
public class ControllerStatPoller extends IftThread
{
	private HashMap<String, LinkedList<Double>> dataQueue = new HashMap<String, LinkedList<Double>>();
	private final int MAXQSIZE = 250;
	private long startPoolTime = 0;
	/**
	 * Milliseconds; a sample every 20 seconds until changeStatisticFrequency is called.
	 */
	private long statisticFrequency = 20 * 1000;
	private StatisticTool statisticTool = null;
	private Device device = null;

	public ControllerStatPoller(Device device, String name)
	{
		this.device = device;
		setName(name);
	}

	/**
	 * @param statkey a STATKEYS key, optionally with _r or _w
	 * @return the newest sample; 0 if there is none
	 */
	public double getLastDataByKey(String statkey)
	{
		synchronized (dataQueue)
		{
			LinkedList<Double> queue = dataQueue.get(statkey);
			if (queue != null)
			{
				try
				{
					return queue.getLast().doubleValue();
				}
				catch (NoSuchElementException nsee)
				{
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * @param second the sampling period in seconds (20 by default)
	 */
	public void changeStatisticFrequency(long second)
	{
		statisticFrequency = second * 1000;
	}

	private void addData(String statkey, double value)
	{
		synchronized (dataQueue)
		{
			LinkedList<Double> queue = dataQueue.get(statkey);
			if (queue == null)
			{
				queue = new LinkedList<Double>();
				dataQueue.put(statkey, queue);
			}
			queue.offerLast((double)Math.rint(value * 10) / 10);
			while (queue.size() > MAXQSIZE)
				queue.poll();
		}
	}

	@Override
	public void run()
	{
		boolean isRedundant = device.supportRedundantStatistics() && device.isRedundantEnabled();
		statisticTool = new StatisticTool(device);
		try
		{
			while (true)
			{
				if (status == STATUS_STOP)
					return;
				if (device.getAgent() == null || device.getAgent().IO_DOWN)
					break;

				if (status == STATUS_RUN)
				{
					long currentTime = System.currentTimeMillis();
					if ((currentTime - startPoolTime) > statisticFrequency)
					{
						startPoolTime = currentTime;
						for (StatisticTool.STATKEYS key : StatisticTool.STATKEYS.values())
						{
							if (!key.isPrimary() && !isRedundant)
								continue;
							double[] v = statisticTool.getStatisticsPageValue(key);
							if (key.hasRW())
							{
								addData(key.key() + "_r", v[0]);
								addData(key.key() + "_w", v[1]);
								addData(key.key(), v[0] + v[1]);
							}
							else
							{
								addData(key.key(), v[0]);
							}
						}
					}
				}
				Thread.sleep(1000);
			}
			Tool.printDebugMsg("IO_DOWN! close thread ControllerStatPoller");
		}
		catch (InterruptedException e)
		{
			Tool.printDebugMsg(e);
		}
	}
}
