/*
 * Runs one of three device maintenance jobs on its own thread, chosen by matching the type code in
 * a DeviceParam against the Keys constants. Progress goes out through updateProg as JobProgress
 * percentages, then a finish or failure. The shutdown job shuts down the logical drives behind
 * each pool, lights the service LED on enclosures whose drives are all shut down, then resets each
 * listed device's shutdown controller. The isolate-deletion job removes BAS entries, host maps and
 * logical drives in that order, reloading the device's cached lists after each kind. The host
 * board job writes a new board type chosen from a channel's chip information.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.DeviceParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import tool.Tool;

public class DeviceJobs extends MyObservable implements Runnable
{
	/**
	 * Only source of job inputs; run reads every setting from it, and an unmatched type code makes
	 * run return without reporting anything.
	 */
	DeviceParam m_param;
	/**
	 * Each constant pairs the numeric type that run compares with the key that names the
	 * JobProgress; the codes are distinct, so at most one branch of run executes.
	 */
	public enum Keys
	{
		DEVICE_SHUTDOWNPOOLDEV			(0x00,"job_shutdownPoolDev","shutdown"),
		DEVICE_DELETEISOLATE			(0x01,"job_deleteIsolate","delete"),
		DEVICE_SETHOSTBOARDTYPE			(0x02,"job_sethostboardtype","sethostboard");
		
		private final String m_key;
		private final int m_code;
		private final String m_strcode;
		
		Keys(int code, String key,String strcode)
		{
			m_code = code;
			m_key = key;
			m_strcode = strcode;
		}
		public String key()
		{
			return m_key;
		}
		public String strCode()
		{
			return m_strcode;
		}
		public int code()
		{
			return m_code;
		}
		
	}
	
	public DeviceJobs(DeviceParam param) {
		m_param = param;
	}
	@Override
	public void run() {
		JobProgress prog = null;
		try {
			if (m_param.getType() == Keys.DEVICE_SHUTDOWNPOOLDEV.code()) {
				prog = new JobProgress(Keys.DEVICE_SHUTDOWNPOOLDEV.key(), 1);
				updateProg(prog.setProg(10));

				boolean finished = true;
				// Pools are processed in order, and the first failing pool marks the job failed
				// and returns, so later pools and the controller resets are skipped.
				for (SAS pool : m_param.getShutPools()) {
					try {
						shutdownPoolAndLightSrvLed(m_param.getDevices(), pool);						
					} catch (Exception e) {
						finished = false;
						Tool.printDebugMsg( "shutdownPoolAndLightSrvLed failed in " + pool.getSASIdString(), e);
						updateProg(prog.setFailed("message_customizeDevShutdown_device_failed"));
						return;
					}
						
				}
				if ( finished ) {
					for ( Device dev : m_param.getShutDevices() ){
						try {
							// A failure here is only logged, so the remaining devices are still
							// reset and the job still reports completion.
							dev.miscResetShutdownController(3);
						}
						catch ( Exception e ) {
							Tool.printDebugMsg( "Device shutdown failed in " + dev.uid, e);
						}
					}

				}
				updateProg(prog.setFinish("message_customizeDevShutdown_device_completed"));
			}
			if (m_param.getType() == Keys.DEVICE_DELETEISOLATE.code()) {
				prog = new JobProgress(Keys.DEVICE_DELETEISOLATE.key(), 1);

				Device dev = m_param.getDevice();
				// Progress in this branch steps through 10, 30, 60 and 90 before finishing.
				int start = 10;
				updateProg(prog.setProg(start));
				try {
					ArrayList<BAS> basList = m_param.getIsolateBAS();

					// A BAS that fails to delete is printed and skipped; the job continues with
					// the next one.
					for (BAS bas : basList) {
						try {
							dev.deleteBAS(bas);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

                    start = 30;
                    updateProg(prog.setProg(start));
                    Thread.sleep(1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // delete the maps with the highest entry index first
                    Collections.sort(m_param.getInvMaps(),new Comparator<filterObject>() {
                        // Orders the maps by descending entry index, because a larger index
                        // compares as smaller; indices 2, 7, 4 sort to 7, 4, 2. The list returned
                        // by getInvMaps is sorted in place.
                        public int compare(filterObject o1, filterObject o2) {
                            if(o1.getEntryIndex() > o2.getEntryIndex()) {
                                return -1;
                            } else if(o1.getEntryIndex() < o2.getEntryIndex()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });

					for (filterObject filter : m_param.getInvMaps()) {

						try {
							// A per-map agent or EI error is logged and the loop moves on to the
							// next map.
							filter.delMe();
						} catch (AgentException e) {
							Tool.printDebugMsg("", e);
						} catch (EIException e) {
							Tool.printDebugMsg("", e);
						}
					}
					// Host LUNs are reloaded only when at least one map was processed.
					if( m_param.getInvMaps().size() > 0) {
						m_param.getDevice().initAllHostLuns();
					}
				} catch (AgentException e) {
					Tool.printDebugMsg("", e);
				} catch (EIException e) {
					Tool.printDebugMsg("", e);
				} catch (Exception e) {
					Tool.printDebugMsg("", e);
				}

				start = 60;
				updateProg(prog.setProg(start));

				try {
					// Each drive is unassigned before it is deleted; an agent or EI error ends the
					// job as failed, and any other exception reaches the outer catch, which also
					// marks it failed.
					for(int i=0;i<m_param.getIsoLDs().size();i++) {
						LogicalDrive ld = (LogicalDrive) m_param.getIsoLDs().get(i);
						QuickFunc.unAssignLd(ld);
						m_param.getDevice().deleteLogicalDrive(ld);
					}
					try {
						// Repeats until the call returns true, logging once per false result; an
						// exception ends the loop and is logged without failing the job.
						while(!m_param.getDevice().clearInvalidPowerSavingScheduledTask()) {
							Tool.printDebugMsg("Clean one power saving setting...");
						}
					}catch(Exception ex){
						Tool.printDebugMsg("Auto delete Power Saving Failed!");
					}
					// Logical drives are reloaded only when there were isolated drives to delete.
					if(m_param.getIsoLDs().size() > 0) {
						m_param.getDevice().initAllLogicalDrives();
					}


					start = 90;
					updateProg(prog.setProg(start));
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}

				} catch (AgentException e) {
					updateProg(prog.setFailed());
					return;
				} catch (EIException e) {
					updateProg(prog.setFailed());
					return;
				}

				updateProg(prog.setFinish());
			}
			if (m_param.getType() == Keys.DEVICE_SETHOSTBOARDTYPE.code()) {
				prog = new JobProgress(Keys.DEVICE_SETHOSTBOARDTYPE.key(), 1);

				int start = 10;
				updateProg(prog.setProg(start));
					try {
						setHostboardType(m_param.getDevice(),m_param.getHostBoardIdx(),m_param.getHostBoardTypeIdx(),prog);


						updateProg(prog.setProg(100));
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}

						updateProg(prog.setFinish("message_changehostboardtype_device_completed"));
					}catch(JobException e) {
						// Reports the message key carried by the JobException thrown by
						// setHostboardType.
						updateProg(prog.setFailed(e.getMsgKey()));
					}

			}
		} catch (Exception e) {
			// Any uncaught exception from a branch marks the job failed with no message key.
			updateProg(prog.setFailed());
		}

	}

	/**
	 * Scans the selected host board's vectors, where element 2 is a flag and element 5 a physical
	 * channel list; the last flagged vector wins and its first channel is used. That channel's
	 * chip information element 3 is a semicolon-separated list, and type picks one entry,
	 * re-suffixed with ';': for "A;B;C" and type 1 it writes "B;". Every exception, including the
	 * range checks' JobException(5), is rethrown as JobException(1), and an empty channel list
	 * also ends there.
	 */
	public void setHostboardType(Device dev,int hostboardIdx,int type,JobProgress prog) throws JobException {
		try {
			int chNo = 0 ;
			Vector[][] hbDetail = dev.getHostBoardDetail();
			if (hostboardIdx < 0 || hostboardIdx > (hbDetail.length-1) ) {
				throw new JobException(5,"The hostboard index is not valid.");
			}
			Vector[] selHostBoardDetail = hbDetail[hostboardIdx];
			ArrayList phyCHList = new ArrayList();
			for (Vector hostBoard: selHostBoardDetail) {
				if (hostBoard != null)
				{
					if ((Boolean)hostBoard.get(2)) {
						phyCHList = (ArrayList)hostBoard.get(5);
					}
				}
			}
			chNo = Integer.parseInt((phyCHList.get(0)).toString());

			Channel chl = dev.getChannelObject(chNo);
			String hostboardTypeStrArray = chl.getChipInformation(1)[3];
			String[] tmpStrArray = hostboardTypeStrArray.split(";");
			if (type < 0 || type > (tmpStrArray.length-1)) {
				throw new JobException(5,"The type index is not valid.");
			}

			String hostBoardTypeStr = tmpStrArray[type]+";";

			dev.setChannelHostBoardMode(chl,2,0,hostBoardTypeStr);

			// 50 after writing the mode, 90 after the channels are reloaded.
			updateProg(prog.setProg(50));
			dev.initAllChannels();

			updateProg(prog.setProg(90));
		}

		catch (Exception e) {
			throw new JobException(1);
		}
	}

	/**
	 * Collects the LD/LV ids of the pool's media extents, then shuts the matching drives down,
	 * first on the pool's own device (180 s timeout each) and then on every device in alldevs (30
	 * s). Each id is removed once matched, so no drive is shut down twice. Any drive still running
	 * after its timeout throws IOException and stops the rest. Finally each device that owns a
	 * shut-down drive has its enclosures checked for service LEDs.
	 */
	public static void shutdownPoolAndLightSrvLed(ArrayList<Device> alldevs,
			SAS sas) throws IOException, AgentException, EIException {
		HashMap<Integer,Device> serviceDeviceMap = new HashMap<Integer,Device>();
		serviceDeviceMap.put(sas.device.uid, sas.device);
		ArrayList mediaExtents = sas.getBelongMediaExtent();

		ArrayList ldids = new ArrayList();
		Iterator meIt = mediaExtents.iterator();
		while (meIt.hasNext()) {
			SASMediaExtent sasme = (SASMediaExtent) meIt.next();
			ldids.add(new Integer(sasme.getLdLvId()));
		}

		ArrayList masterLdList = new ArrayList(sas.device.dataManager
				.getEIObjects(12));
		Iterator masterIt = masterLdList.iterator();
		while (masterIt.hasNext()) {
			LogicalDrive ld = (LogicalDrive) masterIt.next();
			Iterator ldIdIt = ldids.iterator();
			while (ldIdIt.hasNext()) {
				int ldId = ((Integer) ldIdIt.next()).intValue();
				if (ld.getLogicalDriveID() == ldId) {
					ldIdIt.remove();
					ld.shutdownLogicalDrive();
					long time = System.currentTimeMillis();
					// poll until the drive reports shutdown or the timeout expires
					while (System.currentTimeMillis() - time <= 180000L) {
						try {
							Thread.currentThread();
							Thread.sleep(100L);
							// Refresh errors are swallowed and polling retries every 100 ms until
							// the timeout; the result is checked again after the loop.
							ld.refreshData();
							if (!ld.isShutdown())
								continue;
						} catch (Exception e) {
							continue;
						}
						break;
					}
					if (ld.isShutdown())
						break;
					throw new IOException(
							new StringBuilder().append("LD:").append(ld.getId())
									.append(" shutdown failed").toString());
				}
			}
		}

		for (Device dev : alldevs) {
			ArrayList ldList = new ArrayList(dev.dataManager.getEIObjects(
					12));
			Iterator ldIt = ldList.iterator();
			while (ldIt.hasNext()) {
				LogicalDrive ld = (LogicalDrive) ldIt.next();
				Iterator ldIdIt = ldids.iterator();
				while (ldIdIt.hasNext()) {
					int ldId = ((Integer) ldIdIt.next()).intValue();
					if (ld.getLogicalDriveID() == ldId) {
						ldIdIt.remove();
						ld.shutdownLogicalDrive();
						long time = System.currentTimeMillis();
						// poll until the drive reports shutdown or the timeout expires
						while (System.currentTimeMillis() - time <= 30000L) {
							try {
								Thread.currentThread();
								Thread.sleep(100L);
								ld.refreshData();
								if (!ld.isShutdown())
									continue;
							} catch (Exception e) {
								continue;
							}
							break;
						}
						if (ld.isShutdown()) {
							// Keyed by uid, so a device with several shut-down drives is visited
							// once in the LED pass.
							serviceDeviceMap.put(dev.uid, dev);
							break;
						}
						throw new IOException(
								new StringBuilder().append("LD:")
										.append(ld.getId())
										.append(" shutdown failed").toString());
					}
				}
			}
		}
		for ( Device serDev : serviceDeviceMap.values()) {
			HashMap<SAFTEUnit, ArrayList> unit2lds = seperateLdByEnclosure(serDev);

			Iterator unitIt = unit2lds.entrySet().iterator();
			while (unitIt.hasNext()) {
				Map.Entry<SAFTEUnit, ArrayList> entry = (Map.Entry) unitIt
						.next();
				// Starts true, so an enclosure with no grouped drives also gets its LED lit.
				boolean lightled = true;
				Iterator memberIt = entry.getValue().iterator();
				while (memberIt.hasNext()) {
					LogicalDrive ld = (LogicalDrive) memberIt.next();
					ld.refreshData();
					if (ld.isShutdown())
						continue;
					lightled = false;
					break;
				}

				if (lightled){
					lightServiceLed(serDev, entry.getKey());
				}
			}

		}

	}

	/**
	 * Qualifying units are typeCode 3 with I2CIndex 0 or more, or typeCode 4 with a non-empty
	 * logicalUnitIDString; both branches do the same work. Because findLDBySafteUnit removes
	 * matched drives from the shared ldList, each drive lands in at most one unit, the first match
	 * in key-set iteration order.
	 */
	private static HashMap<SAFTEUnit, ArrayList> seperateLdByEnclosure(Device device)
			throws AgentException, EIException {
		HashMap unitLds = new HashMap();

		ArrayList ldList = new ArrayList(device.dataManager
				.getEIObjects(12));
		int i2cTotal = 0;
		int sesTotal = 0;
		Set units = device.SAFTEDevices.keySet();
		Iterator unitIt = units.iterator();
		while (unitIt.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) unitIt.next();

			if (unit.typeCode == 3) {
				++i2cTotal;
			} else if ((unit.typeCode == 4)
					&& (unit.logicalUnitIDString != null)
					&& (unit.logicalUnitIDString.length() > 0)) {
				++sesTotal;
			}
		}
		Iterator unitIt2 = units.iterator();
		while (unitIt2.hasNext()) {
			SAFTEUnit unit = (SAFTEUnit) unitIt2.next();
			if ((unit.typeCode == 3 && unit.I2CIndex == 0)
					|| i2cTotal == 0
					&& unit.typeCode == 4
					&& unit.logicalUnitIDString != null
					&& unit.logicalUnitIDString.length() > 0
					&& unit.SESIndex == 0) {
				ArrayList ldsInUnit = new ArrayList();
				unitLds.put(unit, ldsInUnit);
				findLDBySafteUnit(device, ldList, unit, ldsInUnit);
			} else if (((unit.typeCode == 4) && (unit.logicalUnitIDString != null) && (unit.logicalUnitIDString
					.length() > 0))
					|| ((unit.typeCode == 3) && (unit.I2CIndex > 0))) {
				ArrayList ldsInUnit = new ArrayList();
				unitLds.put(unit, ldsInUnit);
				findLDBySafteUnit(device, ldList, unit, ldsInUnit);
			}
		}
		return unitLds;
	}

	/**
	 * A drive belongs to the unit when its first member disk's physical channel matches a Slot's
	 * channel; with slots on channels 0 and 1, a drive whose first disk is on channel 1 is moved
	 * from ldList into ldsInUnit.
	 */
	private static void findLDBySafteUnit(Device device, ArrayList ldList,
			SAFTEUnit unit, ArrayList ldsInUnit) {
		ArrayList devices = new ArrayList((List) device.SAFTEDevices.get(
				unit));
		HashSet slotChls = new HashSet();
		Iterator devIt = devices.iterator();
		while (devIt.hasNext()) {
			SAFTEDevice dev = (SAFTEDevice) devIt.next();
			if (dev instanceof Slot) {
				Slot s = (Slot) dev;
				slotChls.add(s.channelNum);
			}
		}

		Iterator ldIt = ldList.iterator();
		while (ldIt.hasNext()) {
			LogicalDrive ld = (LogicalDrive) ldIt.next();
			Disk disk = (Disk) ld.getMemberDisk().get(0);
			if (slotChls.contains(Integer.valueOf(disk
					.getPhysicalChannelNumber()))) {
				ldIt.remove();
				ldsInUnit.add(ld);
			}
		}
	}

	/**
	 * Sets only the first typeCode 12 element named "service led" (any case) whose status has bit
	 * 0x80 clear; elements with that bit set are skipped.
	 */
	private static void lightServiceLed(Device device, SAFTEUnit unit)
			throws AgentException, EIException {
		Iterator devs = ((List) device.SAFTEDevices.get(unit)).iterator();
		while (devs.hasNext()) {
			SAFTEDevice tmp = (SAFTEDevice) devs.next();
			if ((tmp.typeCode == 12)
					&& (tmp.toString().equalsIgnoreCase("service led"))
					&& ((tmp.status & 0x80) != 128)) {
				device.setDeviceConfigurationModeValue(1, tmp.descriptor, 1,
						64, 0L);
				break;
			}
		}
	}


}
