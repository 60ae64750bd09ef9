/*
 * Holds the plan for one logical drive. The constructor fixes the RAID settings, the disk and
 * spare counts, the capacity per disk and the size after creation. Callers then fill in the
 * channel and ID lists of member and spare disks, and can set the controller, sed and encSpare
 * fields directly.
 */
package jalterix.jobs.object;

import java.util.ArrayList;

public class LdBlueprint {
	public boolean encSpare;
	public int raidLv;
	public int raidLvVar;
	public int raidN;
	public int freeDiskCnt;
	public int spareDiskCnt;
	public long eachCap;
	public long ldSizeAfterCreating;
	/**
	 * Starts at -1, and the constructor leaves it alone, so it stays -1 unless a caller assigns
	 * it.
	 */
	public int assignCtlr = -1;
	public ArrayList<Integer> spareChl = new ArrayList<Integer>();
	public ArrayList<Integer> spareId = new ArrayList<Integer>();
	public ArrayList<Integer> dskChl = new ArrayList<Integer>();
	public ArrayList<Integer> dskId = new ArrayList<Integer>();
	public int type;
	public boolean sed;
	public LdBlueprint( boolean encSpare, 
						int raidLv, 
						int raidLvVar, 
						int raidN, 
						int freeDiskCnt, 
						int spareDiskCnt, 
						long eachCap, 
						long ldSizeAfterCreating, 
						int type) {

		this.encSpare = encSpare;
		this.raidLv = raidLv;
		this.raidLvVar = raidLvVar;
		this.raidN = raidN;
		this.freeDiskCnt = freeDiskCnt;
		this.spareDiskCnt = spareDiskCnt;
		this.eachCap = eachCap;
		this.ldSizeAfterCreating = ldSizeAfterCreating;
		this.type = type;
	}
	
	/**
	 * Only the two ID lists are counted; the channel lists are not consulted, so 3 member IDs plus
	 * 1 spare ID give 4 whatever the channel lists hold.
	 */
	public int getTotalDiskCount(){
		return spareId.size() + dskId.size();
	}
}
