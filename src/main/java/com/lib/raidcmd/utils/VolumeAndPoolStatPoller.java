/*
 * A background thread samples throughput in MB/s, IOPS and latency through a StatisticTool, for
 * selected SAS objects and for the virtual volumes each of them returns. The loop is driven by the
 * inherited status field: RUN samples, PAUSE waits, and STOP ends the thread. Each sample is
 * averaged with the previous raw sample and appended to a bounded history in dataQueue. Other
 * threads read these histories through getDataByKey and getLastDataByKey. When the device's agent
 * is null or IO_DOWN, the loop breaks and the thread unregisters and closes the device in
 * RaidToolLib and raidcmd.
 */
package com.lib.raidcmd.utils;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import tool.IftThread;
import tool.Tool;

public class VolumeAndPoolStatPoller extends IftThread {

	/**
	 * Keys are an SAS or BAT id plus one of the suffixes _r, _w, _ior, _iow, _lr and _lw, each
	 * holding smoothed values; the list under the bare id is created but is never appended to
	 * here.
	 */
	private HashMap<String, LinkedList<Double>> dataQueue = new HashMap<String,LinkedList<Double>>();
	private HashMap<String, Boolean> dataEnable = new HashMap<String,Boolean>();
	/**
	 * Holds the previous raw sample for each suffixed key; it starts at 0.0, so the first stored
	 * value is half of the first sample.
	 */
	private HashMap<String, Double> statLastValue = new HashMap<String,Double>();
	/**
	 * Starting at 0 makes the first RUN pass sample at once, because currentTime minus 0 far
	 * exceeds the interval.
	 */
	private long startPoolTime = 0;
	private long currentTime = 0;
	/**
	 * At the default 20 s interval, 250 entries span about 5000 s, roughly 83 minutes of history.
	 */
	private final int MAXQSIZE = 250;
	
	public long diskWatchStartTime = 0;
	public long diskWatchStopTime = 0;
	public int diskWatchLogPeriod = -1;
	public FileWriter rRateWriter, wRateWriter;
	public FileWriter rLatencyWriter,  wLatencyWriter;

	StatisticTool statisticTool = null;
	public int diskInfoMapUpdate = -1;
	private Device device = null;
	/**
	 * Kept in milliseconds and compared against the gap between System.currentTimeMillis()
	 * readings.
	 */
	private long statisticFrequency = 20 * 1000; // 20 sec
    private RaidCmd raidcmd = null;
    
	public VolumeAndPoolStatPoller(RaidCmd raidcmd,Device device,String name) {
		this.device = device;
		this.raidcmd = raidcmd;
		setName(name);
	}
	
	public Device getDevice(){
		return device;
	}
	
	/**
	 * statistic history for the key
	 * @param statkey
	 * @return ArrayList copy of the statistic values
	 */
	public ArrayList<Double> getDataByKey(String statkey) {
		// Returns a new ArrayList copy rather than the live queue; it returns null for an unknown
		// key or if the copy throws.
		if (dataQueue.get(statkey) != null) {
			try {
				List<Double> list = Collections.synchronizedList(dataQueue.get(statkey));
				synchronized (list) {
					ArrayList<Double> result = new ArrayList<Double>(list);
					return result;
				}
			} catch(Exception e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @param statkey
	 * @return double last value
	 */
	public double getLastDataByKey(String statkey){
		// Returns the newest smoothed value, or 0 when the key is unknown or its queue is empty,
		// as the bare-id queues always are.
		if (dataQueue.get(statkey) != null) {
			try {
			return dataQueue.get(statkey).getLast();
			} catch(NoSuchElementException nsee) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Main loop
	 */
	@Override
	public void run() {
		// Evaluated once per run; it decides whether resuming from PAUSE also calls
		// setResetStatistics with the last argument 2.
		boolean isRedundant = device.supportRedundantStatistics() && device.isRedundantEnabled();
		int count = 0;
		statisticTool = new StatisticTool(device);
		try {
			while (true) {
				// STOP returns directly, so none of the teardown after the loop runs on this path.
				if (status == STATUS_STOP) {
					return;
				}
				if ((device.getAgent()==null) || device.getAgent().IO_DOWN) {
					break;
				}
				// Each RUN pass rebuilds the list of tracked SAS objects, but values are sampled
				// only once the interval has elapsed.
				if (status == STATUS_RUN) {
					currentTime = System.currentTimeMillis();
					
					//update Sas set
					ArrayList<SAS> sasList = new ArrayList<SAS>(device.dataManager.getEIObjects(20));
					ArrayList<SAS> availableSasList = new ArrayList<SAS>();
					for (SAS sas : sasList) {
						String sasKey = sas.getSASIdString();
						
						// An SAS is tracked when it is a pool, is offline, or is online with a
						// fatal pool-member failure, and in every case only if it was not created
						// by a BAT.
						if( (sas.isPool() || !sas.isOnline() || (RaidToolLibVirtual.isPoolMemberFatalFail(sas) && sas.isOnline())) && (!sas.isSASCreatedByBAT())){
							
						if (dataEnable.get(sasKey) == null) {
							dataEnable.put(sasKey, false);
						}
						// Histories are created only the first time an id is seen, so they persist
						// across passes for as long as the poller lives.
						if (dataQueue.get(sasKey) == null) {
							dataQueue.put(sasKey, new LinkedList<Double>());
							
							dataQueue.put(sasKey + "_r", new LinkedList<Double>());
							dataQueue.put(sasKey + "_w", new LinkedList<Double>());
							dataQueue.put(sasKey + "_ior", new LinkedList<Double>());
							dataQueue.put(sasKey + "_iow", new LinkedList<Double>());
							
							dataQueue.put(sasKey + "_lr", new LinkedList<Double>());
							dataQueue.put(sasKey + "_lw", new LinkedList<Double>());
							
							statLastValue.put(sasKey + "_r", new Double(0.0));
							statLastValue.put(sasKey + "_w", new Double(0.0));
							statLastValue.put(sasKey + "_ior", new Double(0.0));
							statLastValue.put(sasKey + "_iow", new Double(0.0));
							
							statLastValue.put(sasKey + "_lr", new Double(0.0));
							statLastValue.put(sasKey + "_lw", new Double(0.0));
						}
						availableSasList.add(sas);
						}
					}
					
					// With the default of 20000 ms and a last sample at t=100000, the next sample
					// happens on the first pass where currentTime exceeds 120000.
					if ((currentTime - startPoolTime) > statisticFrequency) {
						startPoolTime = currentTime;	
								
						// get fss statistics 
						if(CommandHandler.isSupportNASCLIVer("2.2.4", device.cliver_nas)){
							ArrayList<BAT> allVVs = device.dataManager.getEIObjects(35);
							for (BAT vv : allVVs){
								String fileSystem = vv.getOwnBAS().getVVFS_SYSAttribute();
								if(fileSystem!=null && (fileSystem.equals("DATA_A")||fileSystem.equals("DATA_B")||fileSystem.equals("AUTO"))){
									statisticTool.getAllFSVolumeStat(raidcmd);
									break;
								}
							}
						}
						
						// get watch disk statistic
						for (SAS sas : availableSasList) {
							String key = sas.getSASIdString();
							// Both refresh calls run before the getters, so the getters read
							// values from this cycle.
							statisticTool.refreshStatistics(sas);
							statisticTool.refreshLatency(sas);

							double readMbps = statisticTool.getReadMbps(sas);
							double writeMbps = statisticTool.getWriteMbps(sas);
							double readIOPS = statisticTool.getReadIOPS(sas);
							double writeIOPS = statisticTool.getWriteIOPS(sas);
							
							// Index 0 is read latency and index 1 is write latency; the same order
							// is used for the _lr and _lw keys.
							double[] latency = statisticTool.getLatency(sas);		//0:read latency /1:write latency

							double lastValR;
							double avgValR;
							double lastValW;
							double avgValW;
							double lastValIOR;
							double avgValIOR;
							double lastValIOW;
							double avgValIOW;
							//Latency
							double lastValLR;
							double avgValLR;
							double lastValLW;
							double avgValLW;
							
							
							// Example: a previous raw read of 40 and a current one of 60 store 50
							// in the history and keep 60 as the next previous value.
							lastValR = statLastValue.get(key + "_r");
							avgValR = (lastValR + readMbps) / 2;
							statLastValue.put(key + "_r", readMbps);

							lastValW = statLastValue.get(key + "_w");
							avgValW = (lastValW + writeMbps) / 2;
							statLastValue.put(key + "_w", writeMbps);

							lastValIOR = statLastValue.get(key + "_ior");
							avgValIOR = (lastValIOR + readIOPS) / 2;
							statLastValue.put(key + "_ior", readIOPS);

							lastValIOW = statLastValue.get(key + "_iow");
							avgValIOW = (lastValIOW + writeIOPS) / 2;
							statLastValue.put(key + "_iow", writeIOPS);

							//Latency
							lastValLR = statLastValue.get(key + "_lr");
							avgValLR = (lastValLR + latency[0]) / 2;
							statLastValue.put(key + "_lr", latency[0]);

							lastValLW = statLastValue.get(key + "_lw");
							avgValLW = (lastValLW + latency[1]) / 2;
							statLastValue.put(key + "_lw", latency[1]);

							LinkedList<Double> queR = dataQueue.get(key + "_r");
							// The oldest entry is dropped before appending, so each history never
							// holds more than MAXQSIZE values.
							if (queR.size() == MAXQSIZE) {
								queR.poll();
							}
							queR.offerLast(avgValR);

							LinkedList<Double> queW = dataQueue.get(key + "_w");
							if (queW.size() == MAXQSIZE) {
								queW.poll();
							}
							queW.offerLast(avgValW);

							LinkedList<Double> queIOR = dataQueue.get(key + "_ior");
							if (queIOR.size() == MAXQSIZE) {
								queIOR.poll();
							}
							queIOR.offerLast(avgValIOR);

							LinkedList<Double> queIOW = dataQueue.get(key + "_iow");
							if (queIOW.size() == MAXQSIZE) {
								queIOW.poll();
							}
							queIOW.offerLast(avgValIOW);
							
							//Latency
							LinkedList<Double> queLR = dataQueue.get(key + "_lr");
							if (queLR.size() == MAXQSIZE) {
								queLR.poll();
							}
							queLR.offerLast(avgValLR);

							LinkedList<Double> queLW = dataQueue.get(key + "_lw");
							if (queLW.size() == MAXQSIZE) {
								queLW.poll();
							}
							queLW.offerLast(avgValLW);
							
							// for this Pool included VV
							ArrayList<BAT> vvs  = sas.getBelongVirtualVol();
							// Virtual volumes get their histories lazily, keyed by the BAT id,
							// using the same suffixes, smoothing and cap as the SAS values.
							for (BAT vv : vvs) {
								String vvId = vv.getBATIdString();
								if (dataEnable.get(vvId) == null) {
									dataEnable.put(vvId, false);
								}
								if (dataQueue.get(vvId) == null) {
									dataQueue.put(vvId, new LinkedList<Double>());
									
									dataQueue.put(vvId + "_r", new LinkedList<Double>());
									dataQueue.put(vvId + "_w", new LinkedList<Double>());
									dataQueue.put(vvId + "_ior", new LinkedList<Double>());
									dataQueue.put(vvId + "_iow", new LinkedList<Double>());
									
									//Latency
									dataQueue.put(vvId + "_lr", new LinkedList<Double>());
									dataQueue.put(vvId + "_lw", new LinkedList<Double>());
									
									statLastValue.put(vvId + "_r", 0.0);
									statLastValue.put(vvId + "_w", 0.0);
									statLastValue.put(vvId + "_ior", 0.0);
									statLastValue.put(vvId + "_iow", 0.0);
									
									//Latency
									statLastValue.put(vvId + "_lr", 0.0);
									statLastValue.put(vvId + "_lw", 0.0);
								}

								// These reuse the SAS locals; the SAS values were already queued
								// above, so overwriting them here is harmless.
								readMbps = statisticTool.getVVReadMbps(vv);
								writeMbps = statisticTool.getVVWriteMbps(vv);
								readIOPS = statisticTool.getVVReadIOPS(vv);
								writeIOPS = statisticTool.getVVWriteIOPS(vv);
								
								latency = statisticTool.getLatency(vv);
								
								lastValR = statLastValue.get(vvId + "_r");
								avgValR = (lastValR + readMbps) / 2;
								statLastValue.put(vvId + "_r", readMbps);

								lastValW = statLastValue.get(vvId + "_w");
								avgValW = (lastValW + writeMbps) / 2;
								statLastValue.put(vvId + "_w", writeMbps);

								lastValIOR = statLastValue.get(vvId + "_ior");
								avgValIOR = (lastValIOR + readIOPS) / 2;
								statLastValue.put(vvId + "_ior", readIOPS);

								lastValIOW = statLastValue.get(vvId + "_iow");
								avgValIOW = (lastValIOW + writeIOPS) / 2;
								statLastValue.put(vvId + "_iow", writeIOPS);
								
								//Latency
								lastValLR = statLastValue.get(vvId + "_lr");
								avgValLR = (lastValLR + latency[0]) / 2;
								statLastValue.put(vvId + "_lr", latency[0]);

								lastValLW = statLastValue.get(vvId + "_lw");
								avgValLW = (lastValLW + latency[1]) / 2;
								statLastValue.put(vvId + "_lw", latency[1]);

								LinkedList<Double> vvQueR = dataQueue.get(vvId + "_r");
								if (vvQueR.size() == MAXQSIZE) {
									vvQueR.poll();
								}
								vvQueR.offerLast(avgValR);

								LinkedList<Double> vvQueW = dataQueue.get(vvId + "_w");
								if (vvQueW.size() == MAXQSIZE) {
									vvQueW.poll();
								}
								vvQueW.offerLast(avgValW);

								LinkedList<Double> vvQueIOR = dataQueue.get(vvId + "_ior");
								if (vvQueIOR.size() == MAXQSIZE) {
									vvQueIOR.poll();
								}
								vvQueIOR.offerLast(avgValIOR);

								LinkedList<Double> vvQueIOW = dataQueue.get(vvId + "_iow");
								if (vvQueIOW.size() == MAXQSIZE) {
									vvQueIOW.poll();
								}
								vvQueIOW.offerLast(avgValIOW);
								
								//Latency
								LinkedList<Double> vvQueLR = dataQueue.get(vvId + "_lr");
								if (vvQueLR.size() == MAXQSIZE) {
									vvQueLR.poll();
								}
								vvQueLR.offerLast(avgValLR);

								LinkedList<Double> vvQueLW = dataQueue.get(vvId + "_lw");
								if (vvQueLW.size() == MAXQSIZE) {
									vvQueLW.poll();
								}
								vvQueLW.offerLast(avgValLW);
							}

						}
						
						try {
							// An interrupt during this one-second pause after a cycle is ignored
							// and does not end the thread.
							Thread.sleep(1000);
						} catch (InterruptedException ignored) {
						}
						count++;
					}
				} else if (status == STATUS_PAUSE) {
					// An InterruptedException thrown here is not caught inside the loop, so the
					// thread ends at the outer catch without teardown.
					Thread.sleep(1000);

					// Only a change from PAUSE to RUN during the sleep triggers the calls;
					// failures are printed and the loop continues.
					if (status ==  STATUS_RUN) {
						try {
							device.setResetStatistics(0, 0xc2, (byte) 0);
							if (isRedundant) {
								device.setResetStatistics(0, 0xc2, (byte) 2);
							}
						}
						catch (AgentException e1) {
							e1.printStackTrace();
						}
						catch (EIException e1) {
							e1.printStackTrace();
						}
					}
				} 
			}
			
			
			// Reached only through the break on a null agent or IO_DOWN.
			Tool.printDebugMsg("IO_DOWN! close thread VVAndPoolStatPoller");
			if (RaidToolLib.getDevHandler(device.getUID()) != null) {
				RaidToolLib.getDevHandler(device.getUID()).deleteObservers();
			}
			// The current-device fields of raidcmd are cleared only when this poller's device is
			// that device: the agent is closed and the stored password is emptied.
			if (device == raidcmd.m_device) {
				raidcmd.m_device = null;
				if (raidcmd.m_agent != null) {
					raidcmd.m_agent.close();
					raidcmd.m_agent = null;
				}
				if (raidcmd.m_statPoller != null) {
					raidcmd.m_statPoller = null;
				}
				raidcmd.m_agent = null;
				raidcmd.m_strPasswd = "";
			}
			
			// Every schedule manager in raidcmd is stopped, whatever device it belongs to.
			if(null != raidcmd.scheMgrList){
				for (Map.Entry<String, ScheduleMgr> entry : raidcmd.scheMgrList.entrySet()) {
					ScheduleMgr value = entry.getValue();
					value.setStop();
				}
			}
			
			try {
				if (device != null) {
					// The device, its poller and its handler are removed from the RaidToolLib
					// pools before the device is closed. The password is dropped only if no device
					// with this UID remains registered, and any exception here is swallowed.
					RaidToolLib.removeDeviceInPool(device);
					RaidToolLib.removeStatPoller(device);
					RaidToolLib.removeDevHandlerInPool(device.getUID());
					
					device.close();
					if (RaidToolLib.getDeviceByUID(device.getUID()) == null) {
						RaidToolLib.rmPwd(device.getUID());
					}
				}
			}
			catch(Exception ex) {
				;
			}
			
		} catch (InterruptedException e) {
			// Only the sleep in the PAUSE branch can throw to this point, and doing so skips the
			// teardown above.
			e.printStackTrace();
		}
	}

	
	/**
	 * @param second default is 20 sec
	 */
	public void changeStatisticFrequency(long second){
		// Converts seconds to milliseconds, so 5 becomes 5000; the new value applies at the next
		// elapsed-time check.
		this.statisticFrequency = second*1000;
	}
}
