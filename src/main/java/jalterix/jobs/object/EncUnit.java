/*
 * Models one enclosure (a RAID controller or JBOD of a device) for the setup wizard and customize
 * dialog, holding its free disks, its media extents and any child units. Each constructor builds
 * the device key, flags whether the unit is RAID or a JBOD and records the disk type, then fills
 * either the free-disk list or the ME list. getSAFTEUnit later finds the live unit again from the
 * key parts and JBOD index. The new-unit checks look at configured and ldSetting on this unit and
 * its direct children.
 */
package jalterix.jobs.object;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class EncUnit {
	public final int ROLE_NONE = -1;
	public final int ROLE_MASTER = 0;
	public final int ROLE_SLAVE = 1;
	DskUnitCollator collator = new DskUnitCollator();
	/**
	 * Selection state of this radio button is the master flag read by isMaster and written by
	 * setMaster.
	 */
	public JRadioButton mater = new JRadioButton();

	public LdBlueprint ldSetting = null;
	public boolean isChild = false;
	public ArrayList<EncUnit> childs = new ArrayList<EncUnit>();

	public boolean raid = false;
	/**
	 * Stays -1 for RAID units; only JBOD units take the enclosure ID.
	 */
	public int jbodIdx = -1;
	public String key = "";
	private String keys[];
	public int dskType = -1;
	public boolean disabled = false;//Check the ME/JBOD is selectable
	public boolean dskTypeDisabled = false;//Check the ME/JBOD is disabled due to disk type.
	public boolean childDisabled = false;
	
	//RAID controller(ID 0) ME role
	public int role = -1;
	
	
	public ArrayList<Long> sasIds = new ArrayList<Long>();
	/**
	 * Returned by reference from getFreeDisks, addDisks and removeDisks, so callers see and change
	 * this live list.
	 */
	private ArrayList<Disk> encDisks = new ArrayList<Disk>();
	public ArrayList<MeUnit> MEs = new ArrayList<MeUnit>();
	public boolean configured = false;
	
	private ArrayList<Device> devList = null;

	//@Constructor for Setup wizard
	public EncUnit(ArrayList<Device> devList, SAFTEUnit unit, ArrayList<Disk> disks, LdBlueprint ldSetting) {
		this.devList = devList;
		// Throws if the device has no agent; keys splits the result at every slash for later
		// lookups in getSAFTEUnit.
		this.key = unit.device.uid + "/" + unit.device.getAgent().ip;
		keys = key.split("[/]");
		this.mater.setHorizontalAlignment(SwingConstants.CENTER);
		this.ldSetting = ldSetting;
		if (unit.hasLd()) {
			isChild = true;
			// Role is only detected for units that already hold a logical drive; otherwise it
			// stays -1.
			role = detectSafteunitRole(unit,this.sasIds,null);
		}

		this.raid = unit.device.isRaidSafteUnit(unit);

		if (!raid) {
			jbodIdx = unit.enclosureID;
		}
		this.dskType = unit.getDiskType();
		// With no disks given, the unit's own create/expand candidates are used.
		setFreeDisks(disks == null ? unit.getDisksForCreateExpand() : disks);
	}

	//@Constructor for Customize dialog
	public EncUnit(ArrayList<Device> devList, SAS belongPool, SAFTEUnit unit) {
		this.devList = devList;
		this.key = unit.device.uid + "/" + unit.device.getAgent().ip;
		keys = key.split("[/]");
		this.mater.setHorizontalAlignment(SwingConstants.CENTER);
		
		this.raid = unit.device.isRaidSafteUnit(unit);
		if (!this.raid) {
			jbodIdx = unit.enclosureID;
		}
		this.dskType = unit.getDiskType();
		// Passes null rather than belongPool, so every pool on every ESVA device is scanned and
		// sasIds collects their uids.
		this.role = detectSafteunitRole(unit,this.sasIds,null);
		// Only a unit tied to a pool counts as configured, and each of its pool extents is wrapped
		// in an MeUnit.
		if (belongPool != null) {
			this.configured = true;
			ArrayList<SASMediaExtent> mes = unit.getPoolElement(belongPool);
			Iterator<SASMediaExtent> it = mes.iterator();
			while (it.hasNext()) {
				SASMediaExtent me = it.next();
				MeUnit meUnit = new MeUnit(this.devList,me);
				this.MEs.add(meUnit);
			}
		}
	}

	public SAFTEUnit getSAFTEUnit() {
		Device dev = QuickFunc.getDeviceByKey(this.devList, keys);
		return QuickFunc.getSafteUnit(dev, jbodIdx);
	}

	public boolean isMaster() {
		return mater.isSelected();
	}

	public void setMaster(boolean master) {
		this.mater.setSelected(master);
	}

	@Override
	public String toString() {
		return "Configured: " + configured + ", RAID:" + raid + ", dsk type:" + dskType + ", JBOD ID:" + this.jbodIdx + ", key:" + key + ", MEs size "+MEs.size()+", ldSetting "+ldSetting;
	}

	// Disk part.说明: 在SetupWizard中, Expand方式configure时此unit并不含disks.
	public void setFreeDisks(ArrayList<Disk> disks) {
		// Replaces the list without sorting, unlike addDisks.
		this.encDisks.clear();
		this.encDisks.addAll(disks);
	}

	public ArrayList<Disk> addDisks(ArrayList<Disk> disks) {
		this.encDisks.addAll(disks);
		Collections.sort(this.encDisks, this.collator);
		return this.encDisks;
	}

	public ArrayList<Disk> removeDisks(ArrayList<Disk> disks) {
		this.encDisks.removeAll(disks);
		return this.encDisks;
	}

	/**
	 * chls and ids are parallel lists: index i names the disk on channel chls[i] with SCSI ID
	 * ids[i]. For chls [0,1] and ids [3,3], a disk on channel 1 with ID 3 matches at i = 1.
	 */
	public ArrayList<Disk> removeDisks(ArrayList<Integer> chls, ArrayList<Integer> ids) {
		ArrayList<Disk> remDsks = new ArrayList<Disk>();
		Iterator<Disk> it = this.encDisks.iterator();
		while (it.hasNext()) {
			Disk dsk = it.next();
			int id = dsk.getScsiID();
			int chl = dsk.getPhysicalChannelNumber();
			for (int i = 0; i < chls.size(); i++) {
				if (chls.get(i) != chl)
					continue;
				if (ids.get(i) != id)
					continue;
				remDsks.add(dsk);
				break;
			}
		}

		// Matches are collected first and removed afterwards, since removing while iterating
		// encDisks would break the iterator.
		this.encDisks.removeAll(remDsks);
		return this.encDisks;
	}

	public ArrayList<Disk> getFreeDisks() {
		return this.encDisks;
	}

	class DskUnitCollator extends Collator {

		@Override
		public int compare(String source, String target) {
			return 0;
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			// Orders disks by ascending SCSI ID, used by addDisks; IDs 5 and 2 give 1, so ID 2
			// sorts first.
			Disk dsk1 = (Disk) obj1;
			Disk dsk2 = (Disk) obj2;

			int dsk1Id = dsk1.getScsiID();
			int dsk2Id = dsk2.getScsiID();
			if (dsk1Id == dsk2Id) {
				return 0;
			} else if (dsk1Id > dsk2Id) {
				return 1;
			} else {
				return -1;
			}
		}

		@Override
		public CollationKey getCollationKey(String source) {
			return null;
		}

		@Override
		public int hashCode() {
			return 0;
		}

	}

	private int detectSafteunitRole(SAFTEUnit unit, ArrayList<Long> involvedSASId, SAS belongPool) {
		ArrayList<SAS> pools = new ArrayList<SAS>();
		if (belongPool == null) {
			for (Device dev : this.devList) {
				if (!dev.isESVA()) {
					continue;
				}
				// Copies the device list of type-20 objects so the scan works on a snapshot.
				ArrayList<SAS> cloneSASList = new ArrayList<SAS>((Collection<? extends SAS>) dev.dataManager.getEIObjects(20));
				for (Iterator j = cloneSASList.iterator(); j.hasNext();) {
					SAS sas = (SAS) j.next();
					// skip online entries that are not pools
					if (!sas.isPool() && sas.isOnline()) {
						continue;
					}
					pools.add(sas);
				}
			}
		} else {
			pools.add(belongPool);
		}
		int masterCnt = 0;
		int slaveCnt = 0;

		for (int cnt = 0; cnt < pools.size(); cnt++) {
			SAS sas = pools.get(cnt);
			if (sas == null) {
				continue;
			}
			ArrayList<SASMediaExtent> meList = new ArrayList<SASMediaExtent>(sas.getBelongMediaExtent());
			LogicalDrive ld = null;
			for (int i = 0; i < meList.size(); i++) {
				SASMediaExtent me = meList.get(i);
				for (Device dev : this.devList) {
					if (!dev.isESVA()) {
						continue;
					}
					ld = dev.getLDObject(me.getLdLvId());
					if (ld == null) {
						continue;
					}
					SAFTEUnit u = dev.getSAFTEUnitByLogicalDrive(ld);
					if (u == null) {
						continue;
					} else if (!u.equals(unit)) { // search one controller/JBOD pair only.
						continue;
					}
					// Each matching pool's SAS uid is added once to the caller's list.
					if (involvedSASId != null && !involvedSASId.contains(sas.getSASUid())) {
						involvedSASId.add(sas.getSASUid());
					}
					if (i == 0) {
						masterCnt++;
					} else {
						slaveCnt++;
					}
				}// end for dev in devs
			}// end for i in me
		}
		return ROLE_NONE;
	}

	/**
	 * 移除该SAFTE Unit中的所有container(ME).
	 * @param removed
	 */
	public void setAllMeRemoved(boolean removed) {
		Iterator<MeUnit> it = this.MEs.iterator();
		while (it.hasNext()) {
			MeUnit me = it.next();
			me.setRemoved(removed);
		}
	}
	//移除本单元内所有ME后,判断它是否为一个空盒子.空盒子也应该从界面中清除.
	public boolean isAllMeRemoved() {
		int count = 0;
		Iterator<MeUnit> it = this.MEs.iterator();
		while (it.hasNext()) {
			MeUnit me = it.next();
			if (me.isRemoved()) {
				count++;
			}
		}
		// With no MEs and no children this is also true, since 0 equals 0.
		if (count == MEs.size() && this.childs.size() == 0)
			return true;

		return false;
	}

	public boolean isContainNewWizardUnit() {
		// A new wizard unit is unconfigured and has no LD settings; only this unit and its direct
		// children are checked.
		if (!this.configured && this.ldSetting == null){
			return true;
		}
		Iterator<EncUnit> it = this.childs.iterator();
		while (it.hasNext()) {
			EncUnit u = it.next();
			if (!u.configured && u.ldSetting == null) {
				return true;
			}
		}
		return false;
	}

	public boolean isContainNewCustomizeUnit() {
		// A new customize unit is unconfigured but carries LD settings.
		if (!this.configured && this.ldSetting != null){
			return true;
		}
		Iterator<EncUnit> it = this.childs.iterator();
		while (it.hasNext()) {
			EncUnit u = it.next();
			if (!u.configured && u.ldSetting != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares key, RAID flag and JBOD index only.
	 * */
	public boolean weakEquals(EncUnit obj){
		// MEs, disks, configured and ldSetting are ignored, so two units for the same enclosure
		// match even in different states.
		if (!obj.key.equals(key)) {
			return false;
		}
		if (obj.raid != raid) {
			return false;
		}
		if (obj.jbodIdx != jbodIdx) {
			return false;
		}		
		return true;
	}
}
