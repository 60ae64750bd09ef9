/*
 * Holds one mapping record as plain public fields: channel, SCSI ID, LUN, host ID and mask, with
 * filter, access and priority settings. The constructors differ in which fields they fill. Those
 * without a name set isWildCard, and those without an explicit actual LUN copy lun into actualLun.
 * toString and getPriorityString render the record and its priority code as text.
 */
package tool;

public class MapEntry {
	public int channel = 0;
	public int scsiID = 112;
	public int lun = 0;
	/**
	 * -1 means no actual LUN; toString then prints filterType and accessMode instead of an Actual
	 * Lun value.
	 */
	public int actualLun = -1;
	public String strName = null;
	public String hostID = null;
	public String IDMask = null;
	public int filterType = 0;  //0=include,1=exclude
	public int accessMode = 0;  //0=RW,1=RO
	public int priority = 0;
	public boolean isWildCard = false;
	public int mapto = -1;
	
	@Override
	public MapEntry clone() {
		MapEntry newMap = new MapEntry();
		newMap.channel = this.channel;
		newMap.scsiID = this.scsiID;
		newMap.lun = this.lun;
		newMap.actualLun = this.actualLun;
		newMap.strName = this.strName;
		newMap.hostID = this.hostID;
		newMap.IDMask = this.IDMask;
		newMap.filterType = this.filterType;
		newMap.accessMode = this.accessMode;
		newMap.priority = this.priority;
		newMap.isWildCard = this.isWildCard;
		newMap.mapto = this.mapto;
		
		return newMap;
	}
	
	public MapEntry () {
		
	}
	public MapEntry (int chl, int scsiID, int lun, int actualLun, String name, String id, String idmask, int accessMode, int priority) {
		channel = chl;
		this.scsiID = scsiID;
		this.lun = lun;
		this.actualLun = actualLun;
		strName = name;
		hostID = id;
		IDMask = idmask;
		this.accessMode = accessMode;
		this.priority = priority;
	}
	
	/**
	 * Leaves filterType and accessMode at 0, which toString shows as include and RW.
	 */
	public MapEntry (int chl, int scsiID, int lun, int actualLun, String name, String id, String idmask, int priority) {
		channel = chl;
		this.scsiID = scsiID;
		this.lun = lun;
		this.actualLun = actualLun;
		strName = name;
		hostID = id;
		IDMask = idmask;
		this.priority = priority;
	}
	
	public MapEntry (int chl, int scsiID, int lun, int actualLun, String id, String idmask, int accessMode, int priority) {
		channel = chl;
		this.scsiID = scsiID;
		this.lun = lun;
		this.actualLun = actualLun;
		hostID = id;
		IDMask = idmask;
		this.priority = priority;
		this.accessMode = accessMode;
		isWildCard = true;
	}
	
	/**
	 * Sets actualLun equal to lun, so toString leaves out filterType and accessMode unless lun is
	 * -1.
	 */
	public MapEntry (int chl, int scsiID, int lun, String name, String id, String idmask, int filterType, int accessMode, int priority) {
		channel = chl;
		this.scsiID = scsiID;
		this.lun = lun;
		this.actualLun = lun;
		strName = name;
		hostID = id;
		IDMask = idmask;
		this.filterType = filterType;
		this.accessMode = accessMode;
		this.priority = priority;
	}
	
	public MapEntry (int chl, int scsiID, int lun, String id, String idmask, int filterType, int accessMode, int priority) {
		channel = chl;
		this.scsiID = scsiID;
		this.lun = lun;
		this.actualLun = lun;
		hostID = id;
		IDMask = idmask;
		this.filterType = filterType;
		this.accessMode = accessMode;
		this.priority = priority;
		isWildCard = true;
	}
	
	@Override
	public String toString () {
		StringBuilder ret = new StringBuilder();
		
		ret.append("Channel:");
		ret.append(channel);
		ret.append(",SCSIID:");
		ret.append(scsiID);
		ret.append(",LUN:");
		ret.append(lun);
		
		if (actualLun != -1) {
			ret.append(",Actual Lun:");
			ret.append(actualLun);
		}
		ret.append("\n");
		
		ret.append("name:");
		ret.append(strName);
		ret.append(",id:");
		ret.append(hostID);
		ret.append(",mask:");
		ret.append(IDMask);
		
		if (actualLun == -1) {
			ret.append(",filterType:");
			ret.append(filterType == 0 ? "include" : "exclude");
			ret.append(",accessMode:");
			ret.append(accessMode == 0 ? "RW" : "Read Only");
		}
		
		ret.append(",priority:");
		ret.append(priority);
		
		return ret.toString();
	}
	
	/**
	 * Maps 0 to Default, 1 to High, 2 to Low and 3 to Normal; any other value also gives Default.
	 */
	public String getPriorityString () {
		String ret = "Default";
		
		switch (priority) {
			case 0:
				ret = "Default";
				break;
				
			case 1:
				ret = "High";
				break;
				
			case 2:
				ret = "Low";
				break;
				
			case 3:
				ret = "Normal";
				break;
				
			default:
				ret = "Default";
				break;
		}
		
		return ret;
	}
}
