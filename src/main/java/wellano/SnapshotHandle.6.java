package wellano;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.filterObject;
import jalterix.dataService.dataServiceCode;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import jalterix.snapshot.SnapshotVolInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

import tool.Tool;

public class SnapshotHandle {
	
	static Logger log = Logger.getLogger("ndmp_log");
	static int SMP_DATA_SMP_UID;
	ArrayList<Long> licenseExpired = new ArrayList<Long>();
	ArrayList<Long> assignRemote = new ArrayList<Long>();
	ArrayList<Long> tarVolOfPair = new ArrayList<Long>();
	ArrayList<Long> hasTargetSI = new ArrayList<Long>();
	SnapshotCmd snap;
	SnapshotCmd[] snapCmd_data;
	Agent agent;
	
	/**
	 * A volume is refused if it appears in any of the four exclusion lists.
	 */
	private boolean canDoSnapshot(long basId) {
		if(licenseExpired.contains(basId)
				|| hasTargetSI.contains(basId)
				|| assignRemote.contains(basId)
				|| tarVolOfPair.contains(basId))
			return false;
		else 
			return true;
	}
	
	private String getFlushInformation(Device device, long SASUid, long BASUid, long BATUid) {
		try {
			String flush = device.getObjectAttri_raw(18, SASUid, BASUid, BATUid, dataServiceCode.EonstorDSAttribute.flushInformation.getAttributeKey());
			// Fall back to the tier attribute when the object attribute is empty. Any failure,
			// including an empty tier list, yields "".
			if(flush.equals("")) {
				flush  = (String)device.getTierAttr_raw(18, SASUid, BASUid, BATUid, dataServiceCode.EonstorDSAttribute.flushInformation.getAttributeKey()).get(0);
			}
			return flush;
		} catch (Exception e) {
			return "";
		}
	}
	
	private Vector lockVolume(Agent _agent, String volStr, int ldid, int partTag) {
		byte[] retVol = null;
		long ret = 0;
		String retStr = "";
		SnapshotCmd snap_cmd = new SnapshotCmd(_agent);
		try {
			log.debug("Flush source volume....");

			retVol = snap_cmd.lockVol(volStr, ldid, partTag, 1);
			if (retVol == null) {
				log.debug("IP: " + _agent.ip
						+ " Flush failed, because the volume or directory is not specified or a raw disk.");
				retStr = "Flush Failed";
				ret = -1;
			}
		} catch (SnapshotException sEx) {
			log.debug("IP: " + _agent.ip + " Flush failed ", sEx);
			// Statuses outside 65531 to 65534 leave the status string empty while still setting
			// ret to -1.
			if (sEx.status == 65534)
				retStr = "Lock Failed";
			else if (sEx.status == 65533)
				retStr = "Flush Failed";
			else if (sEx.status == 65532)
				retStr = "Locked By Others";
			else if (sEx.status == 65531)
				retStr = "Flush Timeout";
			ret = -1;
		} catch (DBFlushException ex) {
			log.debug("IP: " + _agent.ip + " DB Flush failed ", ex);
			retStr = "DB Flush Failed";
			ret = -1;
		} catch (Exception ex) {
			log.debug("IP: " + _agent.ip + " lockVolume ", ex);
			if (ex instanceof AgentException) {
				retStr = "Flush Failed";
				ret = -1;
			} else {
				// A non-agent failure leaves ret at 0, so callers must check the status string as
				// well as ret to detect "Source Not Mount".
				retVol = null;
				retStr = "Source Not Mount";
			}
		}
		// The result is always [ret (Long), volume bytes or null, status string]. ret is -1 on
		// failure, except in the "Source Not Mount" case.
		Vector v = new Vector();
		v.add(ret);
		v.add(retVol);
		v.add(retStr);
		return v;
	}
    
    private Vector lockMultiVolume(Agent _agent, ArrayList<SnapshotVolInfo> infos) {
		byte[] retVol = null;
		long ret = 0;
		String retStr = "";
		SnapshotCmd snap_cmd = new SnapshotCmd(_agent);
		try {
			Tool.printDebugMsg("Flush source volume....");
            
            // An empty list skips the lock call entirely, so retVol stays null and the empty list
            // is reported as "Flush Failed".
            if(infos.size() > 0)
                retVol = snap_cmd.lockMultiVols(infos);
			if (retVol == null) {
				log.debug("IP: " + _agent.ip
						+ " Flush failed");
				retStr = "Flush Failed";
				ret = -1;
			}
		} catch (SnapshotException sEx) {
			log.debug("IP: " + _agent.ip + " Flush failed ", sEx);
			if (sEx.status == 65534)
				retStr = "Lock Failed";
			else if (sEx.status == 65533)
				retStr = "Flush Failed";
			else if (sEx.status == 65532)
				retStr = "Locked By Others";
			else if (sEx.status == 65531)
				retStr = "Flush Timeout";
			ret = -1;
		} catch (DBFlushException ex) {
			log.debug("IP: " + _agent.ip + " DB Flush failed ", ex);
			retStr = "DB Flush Failed";
			ret = -1;
		} catch (Exception ex) {
			log.debug("IP: " + _agent.ip + " lockVolume ", ex);
			if (ex instanceof AgentException) {
				retStr = "Flush Failed";
				ret = -1;
			} else {
				retVol = null;
				retStr = "Source Not Mount";
			}
		}
		Vector v = new Vector();
		v.add(ret);
		v.add(retVol);
		v.add(retStr);
		return v;
	}
	
	private void unlockVolume(Agent _agent, long batID, String disStr, byte[] vols) throws Exception {
		try {
			SnapshotCmd snap_cmd = new SnapshotCmd(_agent);
			Tool.printDebugMsg("Unlock volume ...");
			// batID packs two 32-bit values. The low half is passed as the second argument and the
			// high half as the third. For example, 0x0000000500000003 passes 3 and 5.
			snap_cmd.unlockVol(disStr,
					(int) (batID & 0x00000000ffffffffL), (int) (batID >> 32), vols);
		} catch (Exception ex) {
			Tool.printDebugMsg("Unlock volume ", ex);
			// Only agent, snapshot and DB flush failures reach the caller; every other exception
			// is logged and swallowed.
			if (ex instanceof AgentException
					|| ex instanceof SnapshotException
					|| ex instanceof DBFlushException)
				throw ex;
		}
	}
	
	private String[] splitWithNullString(String val, String regex) {
		// This compares one character at a time, so the count is only correct when regex is a
		// single character.
		int countRegex = 0;
		for (int i = 0; i < val.length(); i++) {
			if ((val.substring(i, i + 1)).equals(regex))
				countRegex++;
		}

		// The regex is wrapped in a character class, so this splits on the single character.
		// Trailing empty strings are dropped, which the padding below restores for one trailing
		// separator.
		String[] vals = val.split("[" + regex + "]");
		// Only a single trailing separator is restored. For "a,b,", split gives ["a","b"] with
		// count 2, so the result becomes ["a","b",""]. For "a,,", split gives ["a"] with count 2,
		// which does not match, so nothing is padded.
		if (vals.length == countRegex) {
			String[] vals1 = new String[countRegex + 1];
			for (int i = 0; i < vals.length; i++) {
				vals1[i] = vals[i];
			}
			vals1[vals1.length - 1] = "";
			vals = vals1;
		}

		return vals;
	}
	
	public SnapshotCmd initSnapCmd() throws IOException, AgentException {
		Agent _agent = new Agent("localhost", 58632, (byte) 8, false, null, true);
		_agent.login();
		this.agent = _agent;
		snap = new SnapshotCmd(_agent);
		return snap;
	}

	public Agent initInbandSnapCmd(String inbandIP) throws IOException, AgentException {
		Agent _agent = new Agent(inbandIP, 58632, (byte) 8, false, null, true);
		_agent.login();
		return _agent;
	}
	
	public void closeSnapCmd() {
		if (snap != null) {
			snap.close();
		}
	}
	
	/**
	 * i must be a valid index into snapCmd_data, and the array itself must already be allocated.
	 */
	public void closeInbandSnapCmd(int i) {
		if (snapCmd_data[i] != null) {
			snapCmd_data[i].close();
		}
	}

	
	private boolean isMapped(Device device, String BATUid, boolean doInit) throws AgentException, EIException {
		// Init failures are ignored, so the scan runs on whatever channel data is already cached.
		if(doInit) {
			try {
				device.initControllerPagesData();
				device.initAllChannels();
			} catch (AgentException | EIException e) {}
		}
		int chCnt = device.getPage00().getHostChannelCount();
		int i = 0;
		// object type 10 holds the channels
		Iterator kk = device.dataManager.getEIObjects(10).iterator();
		// At most chCnt channels are counted. Channels skipped by the mode check do not advance i.
		while (kk.hasNext() && i < chCnt) {
			Channel ch = (Channel) kk.next();
			// This only accepts channels whose mode has the low bit set.
			if((ch.getChannelMode() & 0x0001) != 1)
				continue;
			int lunCnt = device.getPage61().getCurrentLuns();
			int[] pids = ch.getHostIdList(true);
			int[] sids = ch.getHostIdList(false);
			try {
				for (int j = 0; j < pids.length; j++) {
					for (int k = 0; k < lunCnt; k++) {
						// Both primary and secondary host IDs are scanned across every LUN,
						// looking for a filter whose snapshot volume ID matches BATUid.
						Vector v = device.getHostLun_1(ch.getLogicalChannelNumber(), pids[j], k);
						for (int s = 0; s <  v.size(); s++) {
							if (v.elementAt(s) instanceof filterObject) {
								filterObject filterObj = (filterObject) v
										.elementAt(s);
								if (filterObj.getSnapshotLVolId() == Long
										.parseLong(BATUid))
									return true;
							} 
						}
					}
				}
				for (int j = 0; j < sids.length; j++) {
					for (int k = 0; k < lunCnt; k++) {
						Vector v = device.getHostLun_1(ch.getLogicalChannelNumber(), sids[j], k);
						for (int s = 0; s <  v.size(); s++) {
							if (v.elementAt(s) instanceof filterObject) {
								filterObject filterObj = (filterObject) v
										.elementAt(s);
								if (filterObj.getSnapshotLVolId() == Long
										.parseLong(BATUid))
									return true;
							} 
						}
					}
				}
			} catch (Exception qq) {
				 qq.printStackTrace();
			}
			i++;
		}
		return false;
	}
	
	private void updateSMPData(Device device, long srcSMSUid, long SMPUid, byte[] smpdata) throws AgentException, SnapshotException, EIException {

		// the SMP data follows a 24-byte header
		byte[] rc = new byte[24 + smpdata.length];
		device.getSMPData(0L, srcSMSUid, SMPUid, rc);
		// The stored SMP UID, read at SMP_DATA_SMP_UID past the header, must match the requested
		// SMPUid before smpdata is overwritten. On a mismatch, smpdata is left unchanged.
		if ((Tool.getLong(rc, 24 + SMP_DATA_SMP_UID, 8)) != SMPUid) {
			log.debug("updateSMPData smp id:0x" + Long.toHexString(SMPUid)
					+ " parameter id error:0x"
					+ Long.toHexString((Tool.getLong(rc, 24 + SMP_DATA_SMP_UID, 8))));
			throw new SnapshotException("SMP ID:0x" + Long.toHexString(SMPUid)
					+ " Get Parameter Error!");
		}
		System.arraycopy(rc, 24, smpdata, 0,
				smpdata.length);
	}
}
