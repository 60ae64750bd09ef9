/*
 * Gives read access to one remote link check entry, which EIObject decodes from raw bytes using
 * the type code 0x320 and its definition file. Most getters return one named field. Others pick
 * single bits out of State and Mode. Counters added in entry revision 0.1 (latency, transfer
 * bytes, min/max time) return -1 when the entry's Major.Minor is below 0.1.
 */
package jalterix.data;

import jalterix.Device;

public class AgentChkRemoteLinkEntry extends EIObject {

	byte[] source = null;
	public AgentChkRemoteLinkEntry(byte[] source, Device device) {
		super(source, 0x320, "AgentChkRemoteLinkEntry.def", device);
	}
	
	public int getMajor() {
		return getIntValue("Major");
	}
	
	public int getMinor() {
		return getIntValue("Minor");
	}
	
	public int getSourcePhysicalChlNumber() {
		return getIntValue("SourceChlPhysicalNumber");
	}
	
	public int getTargetLogicalChlNumber() {
		return getIntValue("TargetChlLogicalNumber");
	}
	
	/**
	 * Maps the stored logical channel number to a physical one through the target device's host
	 * channel; a null target gives -1.
	 */
	public int getTargetPhysicalChlNumber(Device target) {
		if(target != null) {
			int log = getIntValue("TargetChlLogicalNumber");
			Channel chl = target.getChannelObject(log, Channel.HOST);
			return chl.getPhysicalChannelNumber();
		} else {
			return -1;
		}
	}
	
	public int getState() {
		return getIntValue("State");
	}
	
	public boolean isCheckCompleted() {
		int state = getState();
		// Bit 0 of State marks the check as finished.
		return (state & 0x01) > 0;
	}
	
	public int getMode() {
		return getIntValue("Mode");
	}
	
	public boolean isContinueChkWhenFail() {
		// Mode bit 0 means keep checking after a failure, bit 1 marks the source as primary and
		// bit 2 the target; Mode 6 sets both primaries but not continue.
		int mode = getMode();
		return (mode & 0x01) > 0;
	}
	
	public boolean isSourcePrimary() {
		int mode = getMode() >> 1;
		return (mode & 0x01) > 0;
	}
	
	public boolean isTargetPrimary() {
		int mode = getMode() >> 2;
		return (mode & 0x01) > 0;
	}
	
	public int getTimeoutOfSec() {
		return getIntValue("TimeoutOfSec");
	}
	
	public int getTestCount() {
		return getIntValue("TestCount");
	}
	
	public int getOutstandCount() {
		return getIntValue("OutstandCount");
	}
	
	public int getFinishCount() {
		return getIntValue("FinishCount");
	}
	
	public int getTimeSpentOfUsec() {
		return getIntValue("TimeSpentOfUsec");
	}
	
	public int getMaxTimeSpentOfUsec() {
		// The test means revision 0.1 or later: 0.0 returns -1, while 0.1 or 1.0 read the field.
		if( (getMajor() > 0 ) || ((getMajor() == 0) && (getMinor() >= 1)) ) {
			return getIntValue("MaxTimeSpentOfUsec");
		} else {
			return -1;
		}
	}
	
	public int getMinTimeSpentOfUsec() {
		if( (getMajor() > 0 ) || ((getMajor() == 0) && (getMinor() >= 1)) ) {
			return getIntValue("MinTimeSpentOfUsec");
		} else {
			return -1;
		}
	}
	
	public int getXferByteCount() {
		if( (getMajor() > 0 ) || ((getMajor() == 0) && (getMinor() >= 1)) ) {
			return getIntValue("XferByteCount");
		} else {
			return -1;
		}
	}
	
	public int getXferByteLostCount() {
		if( (getMajor() > 0 ) || ((getMajor() == 0) && (getMinor() >= 1)) ) {
			return getIntValue("XferByteLostCount");
		} else {
			return -1;
		}
	}
	
	public int getAverageLatencyOfMsec() {
		if( (getMajor() > 0 ) || ((getMajor() == 0) && (getMinor() >= 1)) ) {
			return getIntValue("AverageLatencyOfMsec");
		} else {
			return -1;
		}
	}
}
