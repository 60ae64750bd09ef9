package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.ValidValueList;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import tool.Tool;

public class QuickFunc{

    public enum Xssa_raid_type{
    	XSSA_RAID_DEFAULT(-1, 1),
    	XSSA_RAID1(3, 16),
    	XSSA_RAID5(6, 128),
    	XSSA_RAID6(7, 256);
    	
    	private final int raidLev;
    	private final int index;
    	
    	Xssa_raid_type(int raidLev,int index){
    		this.raidLev = raidLev;
    		this.index = index;
    	}
    	
    	public int getRaidLev(){
    		return this.raidLev;
    	}
    	
    	public int getIndex(){
    		return this.index;
    	}

    }
    
    /**
     * Group the disks of the given SAFTE units for LD creation.
     * The first group holds the enclosure spare disks.
     * @param policy : 3 = if a unit is not fully populated, use half of its disk slots for one LD;
     * 				 policy 3 is also used when the LD size would exceed 67108864.
     * @return disk groups ordered by device, starting with the spare group
     */
	public static Vector<ArrayList<Disk>> getDiskGroupBySafteUnits(int raidLv, ArrayList<SAFTEUnit> enclosures, 
			int ldCntOfNoJbodRaid, boolean encSpr, int policy){
		ArrayList<Disk> group; 		
		Vector<ArrayList<Disk>> grps = new Vector<ArrayList<Disk>>();
		ArrayList<Disk> spares = new ArrayList<Disk>(); 
		
		if(enclosures==null || enclosures.size()==0 || ldCntOfNoJbodRaid<=0) {
			return grps;
		}
		
		Device devMaster = enclosures.get(0).device;
		
		grps.add(spares);
		int encSprCnt = encSpr ? 1 : 0; // set spare disk
		int raidLdEncCnt = ldCntOfNoJbodRaid; // LD count on a RAID unit without JBODs
		
		HashMap<Device, ArrayList<SAFTEUnit>> sets = 
				QuickFunc.splitSafteUnitsByDevice(enclosures);
		Device dev;
		Iterator iSets = sets.keySet().iterator();
		while(iSets.hasNext()){
			
			// RAID levels 1 and 2 never take an enclosure spare; other levels take one spare per
			// device when encSpr is set.
			if(raidLv!=1 && raidLv!=2){
				encSprCnt = encSpr ? 1 : 0;
			} else{
				encSprCnt = 0;
			}
			// Reset per device because policy 3 below overwrites it with 1.
			raidLdEncCnt = ldCntOfNoJbodRaid; 
			
			dev = (Device)iSets.next();
			ArrayList<SAFTEUnit> units = sets.get(dev);
			SAFTEUnit raid=null;
			ArrayList<SAFTEUnit> jbods = new ArrayList<SAFTEUnit>();
			for(int u=0; u<units.size(); u++){
				SAFTEUnit unit = units.get(u);
				if(dev.isRaidSafteUnit(unit)) {
					raid = unit;
				}
				else{
					jbods.add(unit);
				}
			}
			// A device whose RAID unit has JBODs attached skips this branch and treats all its
			// units, the RAID unit included, as JBODs below.
			if(raid!=null && jbods.size()==0){
				ArrayList<Disk> disks = raid.device.getDrivesForCreateLdBySafteUnit(raid);
				ArrayList<SAFTEDevice> slots = QuickFunc.getSlotsBySafteUnit(raid);
                
				int memCnt = 0;
				int memCntPerLd = 0;		
                
				int jbodPolicy = policy;
				
				long ldSize = 
						LogicalDrive.getLdMaxSizeByMemberDisks(raidLv, disks, 0);
				// 1024*1024*64 = 67108864, compared with the value getLdMaxSizeByMemberDisks
				// returns for all usable disks of the unit.
				if(ldSize > (1024*1024*64)){
					jbodPolicy = 3;
				}
				
				switch (jbodPolicy) {
				case 3: // to create an LD with half of the disk slots
					
					// Only a partly populated unit is limited to half its slots; for example 16
					// slots, 10 disks and one spare give memCnt = 16/2 - 1 = 7 in a single LD.
					if(disks.size()<slots.size()){
						if(getEncSpareCountBySafteUnit(raid) > 0){ // if RAID unit have enclosure spare disk, don't use this logic.
							encSprCnt = 0;
						}else if(dev.getLogicalDrivesBySafteUnit(raid).size()>0){
							encSprCnt = 1;
						}else{
							encSprCnt = 0;
						}
						memCnt = (slots.size()/2)-encSprCnt;
						raidLdEncCnt = 1;
						memCntPerLd = memCnt/raidLdEncCnt;
					}
					break;
				default:
					break;
				}
				// Without policy 3 every usable disk except the spare becomes a member, split
				// evenly over raidLdEncCnt LDs; for example 13 disks, one spare and 2 LDs give 6
				// per LD with freeCnt 0.
				if(memCnt==0){
					memCnt = disks.size()-encSprCnt;
					memCntPerLd = memCnt/raidLdEncCnt;
				}
				
				// raid level 3 only allows an even number of members
				if(raidLv==3 && memCntPerLd%2!=0){
					int pair = memCntPerLd/2;
					memCntPerLd = pair*2;
				}
				// A device with too few members contributes no groups and also gives no spare,
				// because this check comes before the spare is taken.
				if(memCntPerLd < LogicalDrive.getMinMemberCntByRaidLv(raidLv)){
					continue;
				}
				// Remainder from the integer division; each LD takes at most one extra disk (two
				// at level 3) while any remain.
				int freeCnt = memCnt-raidLdEncCnt*memCntPerLd;

				Disk diskSpare;
				Disk diskMember;
				for(int d=0; d<encSprCnt; d++){
					// The largest good disk becomes the spare so it can replace any member;
					// getMaxSizeDisk returns null if no good disk is left, and that null is added
					// as it stands.
					diskSpare = getMaxSizeDisk(disks);
					disks.remove(diskSpare);
					spares.add(diskSpare);
				}
				
				dev = raid.device;			 
				for(int l=0; l<raidLdEncCnt; l++){
					ArrayList<Disk> members = new ArrayList<Disk>();
					for(int c=0; c<memCntPerLd; c++){
						diskMember = getMaxSizeDisk(disks);
						disks.remove(diskMember);
						members.add(diskMember);
					}
					
					if(freeCnt > 0){
						if(raidLv==3){
							if(freeCnt>=2 && disks.size()>=2){
								diskMember = getMaxSizeDisk(disks);
								disks.remove(diskMember);
								members.add(diskMember);
								
								diskMember = getMaxSizeDisk(disks);
								disks.remove(diskMember);
								members.add(diskMember);
								
								freeCnt-=2;
							}
						}else{
							if(disks.size() >= 1){
								diskMember = getMaxSizeDisk(disks);
								disks.remove(diskMember);
								members.add(diskMember);
								
								freeCnt--;
							}
						}
					}
					// Groups whose computed max size is 0 are dropped, so fewer LDs than
					// raidLdEncCnt may be returned.
					if(LogicalDrive.getLdMaxSizeByMemberDisks(raidLv, members, 0) != 0){
						grps.add(members);
					}
				}
			}else if(raid!=null){
				jbods = units;
			}
			for(int j=0; j<jbods.size(); j++){
				SAFTEUnit jbod = jbods.get(j);
				ArrayList<Disk> disks = jbod.device.getDrivesForCreateLdBySafteUnit(jbod);
				ArrayList<SAFTEDevice> slots = QuickFunc.getSlotsBySafteUnit(jbod);
                
				int memCnt = 0;
				int memCntPerLd = 0;		
                
				// encSprCnt and raidLdEncCnt carry over from the RAID unit and from earlier JBODs
				// of the same device, because they are only reset once per device.
				int jbodPolicy = policy;
				
				long ldSize = 
						LogicalDrive.getLdMaxSizeByMemberDisks(raidLv, disks, 0);
				if(ldSize > (1024*1024*64)){
					jbodPolicy = 3;
				}
				
				switch (jbodPolicy) {
				case 3: // to create an LD with half of the disk slots
					
					if(disks.size()<slots.size()){
						if(getEncSpareCountBySafteUnit(jbod) > 0){ // if the unit has an enclosure spare disk, don't use this logic.
							encSprCnt = 0;
						}else if(dev.getLogicalDrivesBySafteUnit(jbod).size()>0){
							encSprCnt = 1;
						}else{
							encSprCnt = 0;
						}
						memCnt = (slots.size()/2)-encSprCnt;
						raidLdEncCnt = 1;
						memCntPerLd = memCnt/raidLdEncCnt;
					}
					break;
				default:
					break;
				}
				if(memCnt==0){
					memCnt = disks.size()-encSprCnt;
					memCntPerLd = memCnt/raidLdEncCnt;
				}
				
				// raid level 3 only allows an even number of members
				if(raidLv==3 && memCnt%2!=0){
					int pair = memCnt/2;
					memCnt = pair*2;
				}
				if(memCnt < LogicalDrive.getMinMemberCntByRaidLv(raidLv)){
					continue;
				}
				
				ArrayList<Disk> members = new ArrayList<Disk>();		
				
				Disk diskSpare;
				Disk diskMember;
				
				for(int d=0; d<encSprCnt; d++){
					diskSpare = getMaxSizeDisk(disks);
					disks.remove(diskSpare);
					spares.add(diskSpare);
				}
				for(int c=0; c<memCnt; c++){
					diskMember = getMaxSizeDisk(disks);
					disks.remove(diskMember);
					members.add(diskMember);
				}
				if(LogicalDrive.getLdMaxSizeByMemberDisks(raidLv, members, 0) != 0){
					grps.add(members);
				}
			}
		}
		
		Vector<ArrayList<Disk>> ordered = new Vector<ArrayList<Disk>>();
		
		// re-sorting
		ArrayList<Disk> firstGroup = (ArrayList<Disk>)grps.get(0);

		ordered.add(firstGroup);  // spare group
		grps.remove(firstGroup);
		
		Disk firstDsk;
		
		group = null;
		
		// Member groups are emitted device by device, starting with the device of the first
		// enclosure, then the device of whichever group is left first; one device's groups keep
		// their relative order.
		Device devCur = devMaster;
		do{		
			for(int g=0; g<grps.size(); g++){
				group = grps.get(g);
				firstDsk = group.get(0);
				if(firstDsk.device.equals(devCur)){
					ordered.add(group);
					grps.remove(group);

					// Removing shifts later groups down, and the loop's g++ then makes this resume
					// at index 1, so the group that slid into index 0 is only caught on the next
					// pass of the do loop.
					g=0; // for re-start due to re-index

				}
			}
			
			// Every member group holds at least one disk because a group is only added when its
			// size is nonzero, so get(0) here and above does not hit an empty list.
			if(grps.size()>0){
				group = grps.get(0);		
				firstDsk = group.get(0);
				devCur = firstDsk.device;
			}
			
		}while(grps.size()>0);
		
		return ordered;
	}

	/**
	 * Returns the first good disk with the strictly largest size, or null when the list has no
	 * good disk with a size above 0.
	 */
	public static Disk getMaxSizeDisk(ArrayList<Disk> disks){
		Disk disk = null;
		long size = 0;

		Disk dsk;
		for(int d=0; d<disks.size(); d++){
			dsk = disks.get(d);
			if(dsk.isGood() && dsk.getDiskSize()>size){
				disk = dsk;
				size = disk.getDiskSize();
			}
		}
		
		return disk;
	}
	
	public static int getEncSpareCountBySafteUnit(SAFTEUnit raid){
		int count = 0;

		ArrayList<Disk> disks =
				raid.device.getDrivesBySafteUnit(raid);
		
		Disk dsk;
		for(int i=0; i<disks.size(); i++){
			dsk = disks.get(i);
			// Spare pool id 1 marks an enclosure spare.
			if(dsk.getSparePoolId() == 1){ // enclosure spare
				count++;
			}
		}
		return count;
	}
	
	public static ArrayList<SAFTEDevice> getSlotsBySafteUnit(SAFTEUnit unit){
		ArrayList<SAFTEDevice> slots = new ArrayList<SAFTEDevice>();

		// Returns an empty list for a null unit, a unit without a device, or a unit with no SAFTE
		// device list.
		if(unit==null || unit.device==null){
			return slots;
		}
		
		Device device = unit.device;
		// The map is copied before the lookup so the device's own map is not read directly during
		// iteration.
		HashMap<SAFTEUnit, CopyOnWriteArrayList> vals = 
				new HashMap<SAFTEUnit, CopyOnWriteArrayList>(device.SAFTEDevices);
		
		CopyOnWriteArrayList devs = 
				vals.get(unit);
		if(devs == null){
			return slots;
		}
		
		for(int d=0; d<devs.size(); d++){
			SAFTEDevice dev = (SAFTEDevice)devs.get(d);
			// Only elements of type code 0x11 count as disk slots.
			if(dev.typeCode == 0x11){ // disk slot
				slots.add(dev);
			}
		}
		
		return slots;
	}
	
	/**
	 * Groups units by their device; a HashMap keeps no order, so the order in which devices are
	 * visited is not defined.
	 */
	public static HashMap<Device, ArrayList<SAFTEUnit>> splitSafteUnitsByDevice(ArrayList<SAFTEUnit> units){
		HashMap<Device, ArrayList<SAFTEUnit>> devs = 
				new HashMap<Device, ArrayList<SAFTEUnit>>();
		
		Device dev;
		SAFTEUnit unit;
		ArrayList<SAFTEUnit> vUnits;
		
		Iterator iUnits = units.iterator();
		while(iUnits.hasNext()){
			unit = (SAFTEUnit)iUnits.next();
			dev = unit.device;
			vUnits = (ArrayList<SAFTEUnit>)devs.get(dev);
			if(vUnits==null){
				vUnits = new ArrayList<SAFTEUnit>();
			}
			vUnits.add(unit);
			
			devs.put(dev, vUnits);
		}
		
		return devs;
	}
	
	/**
	 * Returns 0 when controller 0 holds no more LDs than the others, else 1; LDs assigned to
	 * controller 2 are not counted, and a null device gives 0.
	 */
	public static int getDeviceNextLdAssignment(Device device){
		if(device==null){
			return 0;
		}
		int cntA=0;
		int cntB=0;
		
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>(device.dataManager.getEIObjects(12));
		
		LogicalDrive ld;
		for(int l=0; l<lds.size(); l++){
			ld = lds.get(l);
			if(ld.getAssignController()==0){
				cntA++;
			}else if(ld.getAssignController()==2){
				; // skip
			}else{
				cntB++;
			}
		}
		
		return cntA<=cntB? 0 : 1;
	}
	
	/*
	 *	Create a pool from the drive enclosures of the device.
	 */
	public static SAS createPool(Device device, String name, int raidLv,
			long capacity, int provType, int options) throws DSCmdException{
		SAS sas;

		// raid
		int raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID6.getRaidLev();
		if(raidLv == QuickFunc.Xssa_raid_type.XSSA_RAID6.getIndex()){
			raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID6.getRaidLev();
		}else if(raidLv == QuickFunc.Xssa_raid_type.XSSA_RAID5.getIndex()){
			raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID5.getRaidLev();
		}else if(raidLv == QuickFunc.Xssa_raid_type.XSSA_RAID1.getIndex()){
			raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID1.getRaidLev();
		}else if(raidLv == QuickFunc.Xssa_raid_type.XSSA_RAID_DEFAULT.getIndex()){
			if(device.isDrvChlSATA()){
				raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID6.getRaidLev();
			}else{
				raidLevel = QuickFunc.Xssa_raid_type.XSSA_RAID5.getRaidLev();
			}
		}
		
		SAFTEUnit master = null;
		
		// collect valid enclosures
		ArrayList<SAFTEUnit> encList = new ArrayList<SAFTEUnit>();
		
		ArrayList<SAFTEUnit> units = 
				new ArrayList<SAFTEUnit>(device.SAFTEDevices.keySet());
		SAFTEUnit unit;

		Iterator i = units.iterator();
		while(i.hasNext()){
			unit = (SAFTEUnit)i.next();
			
			// Only units of type code 0x03 or 0x04 are collected; the last RAID unit found becomes
			// master.
			if(unit.typeCode == 0x03 ||
					unit.typeCode == 0x04){
				
				if(device.isRaidSafteUnit(unit)){
					master = unit;
				}
				
				encList.add(unit);
			}
		}
		
		int defaultIdx = 0;
		
		if(raidLevel > 1){
			ValidValueList[] valueLists;
			ValidValueList valueList;
			try{ 
				valueLists=device.getLogicalDriveStripeValueList();
				// The stripe list is indexed from RAID level 2, so RAID6 (level 7) reads element
				// 5; a missing entry is reported as error 33/56.
				valueList = valueLists[raidLevel-2];
			}catch(Exception e){
					throw new DSCmdException(33, 56); 
			}
			
			defaultIdx = valueList.getDefaultIndex();
		}
		
		boolean encSpr = true;
		
		ArrayList<SAFTEUnit> allUnits = new ArrayList<SAFTEUnit>();

		// master is also in encList, so it is listed twice; splitSafteUnitsByDevice then sees it
		// twice for its device.
		allUnits.add(master);
		allUnits.addAll(encList);
		
		Vector<ArrayList<Disk>> cases = null;
		
		int policy = 3;
		int encSprCnt = 2;
		
		int ldCnt = encSprCnt; 
		
		// create reasonable combination
		cases = QuickFunc.getDiskGroupBySafteUnits(
				raidLevel, allUnits, ldCnt, encSpr, policy);
		
		ArrayList<Disk> dsks;
		Disk dsk;
		for(int c=0; c<cases.size(); c++){
			dsks = (ArrayList<Disk>)cases.get(c);
            // Walks backwards so removals do not skip elements; remove(null) drops the first null,
            // which is null at this point.
            for (int idx=(dsks.size()-1); idx>=0; idx--) {
                dsk = (Disk)dsks.get(idx);
            	if(dsk == null){
            		dsks.remove(dsk);
            	}
            }
		}
		
		boolean chkRaidLv;
		
		// With only the spare group present nothing is validated or removed, and cases.get(0)
		// below is that spare group.
		if(cases.size()>1){
			
			// check the member count of each group against the RAID level
			ArrayList<Disk> mem;
			int count;
			
			for(int idx=1; idx<cases.size(); idx++){
				mem = cases.get(idx);
				
				chkRaidLv = true;
				
				// One disk of each group is left out of the count, so RAID5 (6) needs at least 4
				// disks and RAID6 (7) at least 5.
				count = mem.size()-1;
				if(raidLv == 3){
					if(count%2 != 0 || count<2){ // only an even number of members is allowed
						chkRaidLv = false;
					}
				}else if(raidLv == 6){
					if(count < 3){
						chkRaidLv = false;
					}
				}else if(raidLv == 7){
					if(count < 4){
						chkRaidLv = false;
					}
				}
				if(!chkRaidLv){
					throw new DSCmdException(33, 53); 
				}
			}
			
			mem = cases.get(0);
			for(int idx=0; idx<mem.size(); idx++){
				dsk = mem.get(idx);
				
				try{ 
					dsk.setEnclosureSpare();
				}catch(Exception e){
					Tool.printDebugMsg("Disk setEnclosureSpare() exception", e);
					throw new DSCmdException(33, 55); 
					
				}
			}

			cases.remove(0);
		}
		
		Tool.printDebugMsg(cases);	
		
		// The first member group becomes the pool's base LD; the other groups are added later by
		// expansion.
		LogicalDrive ld = createLd(device, raidLevel, defaultIdx, cases.get(0), 0, false, 0, false);
		Object ret = null;
		try { 
			ret = QuickFunc.assignLdToRemote(device, ld.device, ld);
			if(ret == null){
				throw new DSCmdException(33, 57);  
			}
		} catch (EIException e) {
			Tool.printDebugMsg("assignLdToRemote() exception", e);
			throw new DSCmdException(33, 57);	
		} catch (AgentException e) {
			Tool.printDebugMsg("assignLdToRemote() exception", e);
			throw new DSCmdException(33, 57);	
		}
		
		try{ 
			sas = device.createAndGetSAS(0L, 
					0L, 
					ld.getLogicalDriveID(), 
					0, 
					0L, 
					ld.getSize(), 
					0, 
					Device.maxSectionCount[2][0], 
					name);
			
			Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + 
					sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
			
			// wait while the SAS is still being created
			while(sas.getCreateDeleteState() == 0){
				try { Thread.sleep(250); } catch (InterruptedException e1) { e1.printStackTrace(); }
				device.updateSAS(sas, false);
				Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + 
						sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
			}
			try{ 
				device.refreshMediaExtents(sas.getSASUid()); 
			}catch(Exception e){
				// ignored
			}
			sas.setVirtualAttribute(sas.getSASIdString());
		}catch(Exception e){ 
			Tool.printDebugMsg("",e);
			throw new DSCmdException(161, 61); 
		}
		
		// wait until the SAS is mounted
		do{
			try { Thread.sleep(250); } catch (InterruptedException e1) { e1.printStackTrace(); }
			try {
				device.refreshEIObjectData(sas);
			} catch (AgentException e1) {
				e1.printStackTrace();
			} catch (EIException e1) {
				e1.printStackTrace();
			}
		}while(sas.getMountState() != 1);
		
		sas.spaceThres = new SpaceThresholdDes(9);
		int val= 70;
		// 16 thresholds: indices 0-1 at 70, 2-3 at 80, 4-5 at 90, then 95, 95, 96, 96, 97, 97, 98,
		// 98, 99, 99, 100; the first four use type 1 and the rest type 2, alternating the last
		// argument 0 and 1.
		for(int idx=0; idx<16; idx++){
			sas.spaceThres.createNew(val, 
					1, 
					(idx<4 ? 1 : 2), 
					idx%2);
			if(idx==1){
				val=80;
			}else if(idx==3){
				val=90;
			}else if(idx==5){
				val = 95;
			}else if(idx>5){
				if(idx%2 == 1){
					val+=1;
				}
			}
		}
		
		try {
			device.setSpaceThreadHold(sas);
			sas.setDistributeDataSection(1); // default on
			sas.setAttribute(dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(), "Default");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// expand the pool with the remaining groups
		for(int idx=1; cases!=null && idx<cases.size(); idx++){
			ArrayList<Disk> mem = cases.get(idx);
			if(mem.size() > 0 &&
					createLdThenExpandPool(device, raidLevel, mem, 
					QuickFunc.getDeviceNextLdAssignment(device), 
					false, 0, sas, false) == null){
				throw new DSCmdException(161, 62); 
			}
		}

		try {
			device.updateSAS(sas, false);
		} catch (Exception e1) {
			Tool.printDebugMsg("create rescue space failed");
		}
		
		return sas;
	}
	
	/*
	 *  Unassign LD
	 */
	public static void unAssignLd(LogicalDrive ld) throws AgentException, EIException{
		boolean unAssignDone=false;
		
		Device device = ld.device;
		// MediaExtentId objects are refreshed before reading data type 42 so the LD's current
		// extents are seen.
		device.initAllMediaExtentId();
		ArrayList<MediaExtentId> mes = new ArrayList<MediaExtentId>(device.dataManager.getEIObjects(42));

		Iterator iMes = mes.iterator();
		MediaExtentId meId;
		while(iMes.hasNext()){
			meId = (MediaExtentId)iMes.next();
			// Only the first extent of this LD is unmapped; once one succeeds the search stops.
			if(meId.getLdLvId()!= ld.getLogicalDriveID()){
				continue;
			}
			try{
				device.unSetMediaExtendedHostInfo(meId.source);
				unAssignDone = true;
				break;
			}catch(Exception e){
				;
			}
		}
		
		if(unAssignDone){
			// Checks every 20 s for up to 3 minutes until the LD's extent has no host info.
			int timeout = 3*60*1000; // 3 min
			do{
				try{
					mes = new ArrayList<MediaExtentId>(device.dataManager.getEIObjects(42));
					
					meId = null;
					boolean foundAssign=false;
					iMes = mes.iterator();
					while(iMes.hasNext()){
						meId = (MediaExtentId)iMes.next();
						if(meId.getLdLvId()!= ld.getLogicalDriveID()){
							continue;
						}
						ArrayList<ExtendedHostInfo> exHostInfos = meId.getMeHostInfo();
						if(exHostInfos!=null && exHostInfos.size()!=0){
							foundAssign=true;
						}
						break;
					}
					if(!foundAssign){
						break;
					}
					
					try { 
						Thread.sleep(1000*20);
					} catch (Exception e) { 
						; 
					}
					device.initAllMediaExtentId();
	
				}catch(Exception e){
					;
				}finally{
					timeout-=1000*20;
				}
			}while(timeout > 0);
		}
	}
	
    public static boolean delPoolProcess(SAS sas) throws Exception{	
    	ArrayList<SASMediaExtent> mes = sas.getBelongMediaExtent();
    	
    	LogicalDrive ld;
    	ArrayList lds = new ArrayList();

    	for(SASMediaExtent me : mes){
    		// The LDs are collected before the pool is deleted, because the pool's extents are
    		// needed to find them.
    		ld = sas.device.getLDObject(me.getLdLvId());
    		if(ld!=null && !lds.contains(ld)){
    			lds.add(ld);
    		}
    	}

		try {
			deleteRescueVV(sas.device, sas);
		} catch (Exception e1) {
			throw e1;
		} 
		
		sas.delMe();
		
		int retry = 5;
    	boolean unassignOk;
        boolean delLdOk;
        boolean delRemoteLDOk;
        boolean delPowSavingOk;
        while(retry>0){
        	retry--;
        	
        	unassignOk = true;
            delLdOk = true;
            delRemoteLDOk = true;
            delPowSavingOk = true;
        	
        	boolean foundLocalLD=false;
        	boolean foundRemoteLD=false;
			// Each retry repeats unassign and delete on every LD, even those deleted earlier.
			for(int i=0; i<lds.size(); i++){    				
				ld = (LogicalDrive)lds.get(i);
				if(ld != null){
					unAssignLd(ld);
					try {
						ld.device.deleteLogicalDrive(ld);
					} catch (Exception e1) {
						delLdOk = false;
					} 
					
					try{
						while(!ld.device.clearInvalidPowerSavingScheduledTask()){
							// repeat until the invalid scheduled tasks are cleared
						}
					}catch(Exception e){
						delPowSavingOk = false;
					}
				}
			}

            try { Thread.sleep(1500); } catch (Exception e) {  }

            if(unassignOk && delLdOk && delPowSavingOk){
                return true;
            }
        }

        // Returns true even when all 5 retries fail.
        return true;
	}
    
 }
