package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobProgress;
import jalterix.jobs.object.EncUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import tool.Tool;

public class PoolJobs extends MyObservable implements Runnable {
    public BAT executeQCreateVV(SAS mediaExtent,Device dev,Vector vvInfo,boolean isSupportTiering,ArrayList<dataServiceCode.TierValueEntry> optRatioList,boolean applyToAll,JobProgress prg) throws AgentException, EIException, DSCmdException
    {       
        String name = (String)vvInfo.get(0);      
        String desc = "";        
        // The size may arrive in a decimal form, so it is parsed as a double and truncated.
        long size = (long)Double.parseDouble(vvInfo.get(1).toString());
        boolean thinProv = Boolean.parseBoolean(vvInfo.get(2).toString());
        boolean Lock = Boolean.parseBoolean(vvInfo.get(3).toString());
        boolean formate = Boolean.parseBoolean(vvInfo.get(4).toString());
        String ratio = "";
        // The ratio string sits at index 5 only when tiering is supported, and an empty string
        // falls back to optRatioList.
        if(isSupportTiering)
            ratio = vvInfo.get(5).toString();
        ArrayList<dataServiceCode.TierValueEntry> realRatio;
        boolean isAutoRatio=false;
        if(ratio.isEmpty())
            realRatio = optRatioList;
        else
        {
            realRatio = getVVTierSettingFromTierString(mediaExtent.getAllTierGroupCount(),ratio);
            if(ratio.equalsIgnoreCase("All"))
                isAutoRatio = true;
        }
        BAT bat=null;
        try
        {
            updateProg(prg.setJobKey("job_createVV"));
            // A thin volume passes 0 as its minimum size, and a thick one reserves its full size.
            bat = QuickFunc.createVVforOnboardLB(mediaExtent.device,mediaExtent.getSASUid(), size, thinProv?0:size, formate, name, isSupportTiering, realRatio, isAutoRatio, true, applyToAll,this,prg,true);
            if(thinProv)
            {
                // Thin volumes need a pool threshold, so a default one is created when the pool
                // has none.
                if(!QuickFunc.isOwnPoolWithThreshold(mediaExtent))
                {
                    boolean success = QuickFunc.createDefaultThreshold(mediaExtent);
                    if(!success)
                        throw new DSCmdException("Snapshot_CreateSI_Msg_createThresholdFail");
                }
            }
            updateProg(prg.completeItem());
            if(!desc.equals(""))
            {
                try
                {
                    Tool.printDebugMsg("set VV Description ");
                    updateProg(prg.setJobKey("job_setDescription"));
                    bat.setComment(desc);
                }
                catch(Exception ee)
                {
                    Tool.printDebugMsg("", ee);
                    // Status 7 maps to the description-failure message in the handler below. The
                    // cast assumes setComment failed with an EIException.
                    throw new DSCmdException(((EIException)ee).opcode,7);
                }
            }
            
            if(mediaExtent.device != null)
                mediaExtent.device.setNeedStoreNVRam(true);
            updateProg(prg.completeItem());
        }
        catch(Exception ee)
        {
            Tool.printDebugMsg("createVV exception ", ee);
            if(ee instanceof DSCmdException)
            {
                String msg = "";
                int status = ((DSCmdException)ee).status;
               switch(status)
                {
                    case 1:
                        msg = "createPool_msg_operationIsInProgress";
                        break;
                    case 2:
                        msg = "createVV_msg_createVVFailed";
                        break;
                    case 4:
                        msg = "createVV_msg_createVVFailed";
                        break;
                    case 5:
                        msg = "createVV_msg_purgePolicyFailed";
                        break;
                    case 6:
                        msg = "createVV_msg_setMinVirtualVolSizeFail";
                        break;
                    case 7:
                        msg = "createVV_msg_setVirtualVolDescFail";
                        break;
                    default:
                        break;
                }
                // Only known statuses are rethrown as message keys. Any other failure is
                // swallowed, and the bat built so far is returned, which may be null.
                if(!msg.equals(""))
                {
                    bat = null;
                    throw new DSCmdException(msg);
                }
            }
        }
        return bat;
    }
    public ArrayList<dataServiceCode.TierValueEntry> getVVTierSettingFromTierString(int[] poolTiers,String tierStr)
    {
        ArrayList<dataServiceCode.TierValueEntry> realRatio = new ArrayList<dataServiceCode.TierValueEntry>();
        if(tierStr.equalsIgnoreCase("All"))//ALL tier
        {
            int cnt=0;
            for(int i=0;i<poolTiers.length;i++)
            {
                if(poolTiers[i] > 0)
                    cnt++;
            }
            // Spreads 100 percent evenly over tiers with a nonzero count, and the last such tier
            // takes the remainder so the total is exactly 100. Example: three populated tiers give
            // 33, 33 and 34. A pool with no populated tier makes cnt zero, and this division
            // throws ArithmeticException.
            int portion = 100/cnt;
            int tt=0;
            for(int i=0;i<poolTiers.length;i++)
            {
                if(poolTiers[i] > 0)
                {
                    cnt--;
                    if(cnt > 0)
                    {
                        realRatio.add(new dataServiceCode.TierValueEntry(i,portion));
                        tt+=portion;
                    }
                    else if(cnt == 0)
                        realRatio.add(new dataServiceCode.TierValueEntry(i,100-tt));
                }
            }           
        }
        else
        {
            // A single-tier string matches only "T0" to "T3", case-insensitively, and puts 100
            // percent on that tier. Any other string leaves the list empty.
            for(int i=0;i<4;i++)
            {
                if(tierStr.equalsIgnoreCase("T"+i))
                {
                    realRatio.add(new dataServiceCode.TierValueEntry(i,100));
                }
            }
        }
        return realRatio;
    }
    public LinkedHashMap<EncUnit,SAFTEUnit> getCustomEncUnits(LinkedHashMap<EncUnit,SAFTEUnit> encMap,boolean isMasterJBOD)
    {
        LinkedHashMap<EncUnit,SAFTEUnit> workMap = new LinkedHashMap<EncUnit,SAFTEUnit>();
        Iterator<EncUnit> it = encMap.keySet().iterator();
        while(it.hasNext()){
            EncUnit obj = it.next();
            SAFTEUnit sf = obj.getSAFTEUnit();
            // A master JBOD is included only when isMasterJBOD is set or its master is not
            // selected. Children use the parent's SAFTE unit.
            if (obj.ldSetting != null && (isMasterJBOD || !obj.mater.isSelected())) {//add raid/mater JBOD
                        workMap.put(obj, sf);   
            }               
            Iterator<EncUnit> itc = obj.childs.iterator();
            while(itc.hasNext()){
                EncUnit child = itc.next();
                if (child.ldSetting != null) {
                    workMap.put(child, sf);   
                }
            }
        }
        return workMap;
    }    
    public Vector<ArrayList<Disk>> getDiskGroupBySafteUnits(int RAIDLevel,ArrayList<SAFTEUnit> enclosures, int ldEncCount,boolean isUseSpare,int type)
    {
        //grps : 0:encSpare, others:member disks
        Vector<ArrayList<Disk>> grps = new Vector<ArrayList<Disk>>();
        ArrayList<Disk> spares = new ArrayList<Disk>();
        // Returns an empty vector, with no spare slot at index 0, when there is nothing to group.
        // When it is not empty, index 0 always holds the spare list.
        if(enclosures == null || enclosures.size() == 0 || ldEncCount <= 0)
            return grps;
        Device devMaster = enclosures.get(0).device;
        grps.add(spares);
        boolean encSpr=isUseSpare;
        int encSprCnt = 0;
        int raidLdEncCnt = 0;
        HashMap<Device, ArrayList<SAFTEUnit>> sets = splitSafteUnitsByDevice(enclosures);
        Iterator iSets = sets.keySet().iterator();
        while(iSets.hasNext())
        {
            // RAIDLevel 1 and 2 never reserve an enclosure spare, and once cleared the flag stays
            // off for the remaining devices.
            if(RAIDLevel == 1 || RAIDLevel == 2)// no enclosure spare for these RAID levels
             encSpr=false;        
            encSprCnt = encSpr?1:0;
            raidLdEncCnt = ldEncCount;
            Device dev = (Device)iSets.next();            
            ArrayList<SAFTEUnit> units = sets.get(dev);            
            SAFTEUnit raidUnt = null;
            ArrayList<SAFTEUnit> jbodUnits = new ArrayList<SAFTEUnit>();
            for(int u=0;u<units.size();u++)
            {
                SAFTEUnit unt = units.get(u);
                if(dev.isRaidSafteUnit(unt))
                    raidUnt = unt;
                else
                    jbodUnits.add(unt);
            }
            if(raidUnt != null && jbodUnits.size() == 0 )//RAID enclosure without JBODs
            {
                ArrayList<Disk> disks = raidUnt.getDrivesForCreateLd();
                ArrayList<SAFTEDevice> slots = raidUnt.getSlots();
                int ghostDisk = 0;
                int acualMemCntForZeroGhost = 0;
                long ldSize = 0;
                int oldNewType = 0;
                ldSize = LogicalDrive.getLdMaxSizeByMemberDisks(RAIDLevel,disks,0);
                // The estimated logical-drive size picks the layout. Above 134217728 the enclosure
                // is split into 4 drives, above 67108864 into 2, and below that the caller's type
                // decides.
                if(ldSize > 134217728L)
                    oldNewType = 5;
                else if(ldSize > 67108864L)
                    oldNewType = 4;
                else
                    oldNewType = type;

                switch(oldNewType)
                {
                    case 3:
                        if(disks.size() < slots.size())//no empty slot don't use ghost grid 
                        {
                            if(raidUnt.getEncSpareCount() > 0)
                                encSprCnt = 0;
                            else if(dev.getLogicalDrivesBySafteUnit(raidUnt).size() > 0)
                                encSprCnt = 1;
                            else
                                encSprCnt = 0;
                            // Layout 3 plans one drive from half the slots, less the enclosure
                            // spare. Example: 24 slots and one spare give 24/2-1 = 11 members.
                            acualMemCntForZeroGhost = (slots.size()/2-encSprCnt);//slot number is spares also
                            raidLdEncCnt = 1;
                            ghostDisk = (acualMemCntForZeroGhost)/raidLdEncCnt;
                        }
                        break;
                    case 4:
                        if(raidUnt.getEncSpareCount() > 0)
                            encSprCnt = 0;
                        else if(dev.getLogicalDrivesBySafteUnit(raidUnt).size() > 0)
                            encSprCnt = 1;
                        else
                            encSprCnt = 0;
                        raidLdEncCnt = 2;
                        // Member counts come from slot count, not from present disks, so slots
                        // that are still empty are planned for too. Example: 24 slots and 2 drives
                        // give 24/2-0 = 12 members per drive.
                        acualMemCntForZeroGhost = (slots.size()/raidLdEncCnt-encSprCnt);//slot number is spares also
                        ghostDisk = acualMemCntForZeroGhost;
                        break;
                    case 5:
                        if(raidUnt.getEncSpareCount() > 0)
                            encSprCnt = 0;
                        else if(dev.getLogicalDrivesBySafteUnit(raidUnt).size() > 0)
                            encSprCnt = 1;
                        else
                            encSprCnt = 0;
                        raidLdEncCnt = 4;
                        acualMemCntForZeroGhost = (slots.size()/raidLdEncCnt-encSprCnt);//slot number is spares also
                        ghostDisk = acualMemCntForZeroGhost;
                        break;
                }                
                // When no slot-based count was set (layout 3 with no empty slot, or a type other
                // than 3 to 5), the count falls back to the present disks less the spare, divided
                // by the number of drives.
                if(ghostDisk == 0)
                {
                    acualMemCntForZeroGhost = disks.size()-encSprCnt;
                    ghostDisk = (acualMemCntForZeroGhost)/raidLdEncCnt;
                }
                // RAIDLevel 3 needs an even member count, so an odd count is rounded down.
                // Example: 7 becomes 6.
                if(RAIDLevel==3 && ghostDisk%2 != 0)
                {
                    int tt=ghostDisk/2;
                    ghostDisk = tt*2;
                }
                // An enclosure that cannot supply the minimum members for the RAID level adds no
                // group.
                if(ghostDisk < LogicalDrive.getMinMemberCntByRaidLv(RAIDLevel))
                    continue;
                
                int acualMemCnt = acualMemCntForZeroGhost;
                
                // The disks left after every drive gets ghostDisk members are given out one per
                // drive in order, or two at a time for RAIDLevel 3.
                int freeDisks = acualMemCnt-raidLdEncCnt*ghostDisk;
                ArrayList<Disk> members;
                Disk member;
                for(int d=0;d<encSprCnt;d++)
                {
                    // The spare is taken first, as the largest good disk, so it can stand in for
                    // any member.
                    Disk spare = getMaxSizeDisk(disks);
                    disks.remove(spare);
                    spares.add(spare);
                }
                dev = raidUnt.device;
                for(int l=0;l<raidLdEncCnt;l++)
                {
                    members = new ArrayList<Disk>();
                    for(int c=0;c<ghostDisk;c++)
                    {
                        member = getMaxSizeDisk(disks);
                        disks.remove(member);
                        members.add(member);
                    }     
                    if(freeDisks > 0)
                    {
                        if(RAIDLevel==3)
                        {
                            if(freeDisks >= 2 && disks.size() >= 2)
                            {                               
                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);

                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);
                                freeDisks-=2;
                            }
                        }
                        else
                        {
                            if(disks.size() >= 1)
                            {
                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);
                                freeDisks-=1;
                            }
                        }
                    }
                    // A member set whose computed size is 0 is dropped rather than returned as a
                    // group.
                    if(LogicalDrive.getLdMaxSizeByMemberDisks(RAIDLevel, members,0)!=0)
                        grps.add(members);
                }
            }
            else if(raidUnt != null)
                jbodUnits = units;
            
            for(int j=0;j<jbodUnits.size();j++)
            {
                SAFTEUnit jbod = jbodUnits.get(j);
                ArrayList<Disk> disks = jbod.getDrivesForCreateLd();
                ArrayList<SAFTEDevice> slots = jbod.getSlots();
                int oldNewType = 0;
                int ghostDisk = 0;
                int acualMemCntForZeroGhost = 0;
                long ldSize = LogicalDrive.getLdMaxSizeByMemberDisks(RAIDLevel,disks,0);
                if(ldSize > 134217728L)
                    oldNewType = 5;
                else if(ldSize > 67108864L)
                    oldNewType = 4;
                else
                    oldNewType = type;
                switch(oldNewType)
                {
                    case 3:
                        if(disks.size() < slots.size())//no empty slot don't use ghost grid 
                        {
                            if(jbod.getEncSpareCount() > 0)
                                encSprCnt = 0;
                            else if(dev.getLogicalDrivesBySafteUnit(jbod).size() > 0)
                                encSprCnt = 1;
                            else
                                encSprCnt = 0;
                            acualMemCntForZeroGhost = (slots.size()/2-encSprCnt);//slot number is spares also
                            raidLdEncCnt = 1;
                            ghostDisk = (acualMemCntForZeroGhost)/raidLdEncCnt;
                        }
                        break;
                    case 4:
                        if(jbod.getEncSpareCount() > 0)
                            encSprCnt = 0;
                        else if(dev.getLogicalDrivesBySafteUnit(jbod).size() > 0)
                            encSprCnt = 1;
                        else
                            encSprCnt = 0;
                        raidLdEncCnt = 2;
                        acualMemCntForZeroGhost = (slots.size()/raidLdEncCnt-encSprCnt);//slot number is spares also
                        ghostDisk = acualMemCntForZeroGhost;
                        break;
                    case 5:
                        if(jbod.getEncSpareCount() > 0)
                            encSprCnt = 0;
                        else if(dev.getLogicalDrivesBySafteUnit(jbod).size() > 0)
                            encSprCnt = 1;
                        else
                            encSprCnt = 0;
                        raidLdEncCnt = 4;
                        acualMemCntForZeroGhost = (slots.size()/raidLdEncCnt-encSprCnt);//slot number is spares also
                        ghostDisk = acualMemCntForZeroGhost;
                        break;
                }                
                if(ghostDisk == 0)
                {
                    acualMemCntForZeroGhost = disks.size()-encSprCnt;
                    ghostDisk = (acualMemCntForZeroGhost)/raidLdEncCnt;
                }
                // Unlike the RAID-enclosure branch, this rounds and checks the total usable count,
                // not the per-drive count.
                if(RAIDLevel==3 && acualMemCntForZeroGhost%2 != 0)
                {
                    int tt=acualMemCntForZeroGhost/2;
                    acualMemCntForZeroGhost = tt*2;
                }
                
                if(acualMemCntForZeroGhost < LogicalDrive.getMinMemberCntByRaidLv(RAIDLevel))
                    continue;
                
                int freeDisks = acualMemCntForZeroGhost-raidLdEncCnt*ghostDisk;
                ArrayList<Disk> members;
                Disk member;
                for(int d=0;d<encSprCnt;d++)
                {
                    Disk spare = getMaxSizeDisk(disks);
                    disks.remove(spare);
                    spares.add(spare);
                }
                for(int l=0;l<raidLdEncCnt;l++)
                {
                    members = new ArrayList<Disk>();
                    for(int c=0;c<ghostDisk;c++)
                    {
                        member = getMaxSizeDisk(disks);
                        disks.remove(member);
                        members.add(member);
                    }     
                    if(freeDisks > 0)
                    {
                        if(RAIDLevel==3)
                        {
                            if(freeDisks >= 2 && disks.size() >= 2)
                            {                               
                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);

                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);
                                freeDisks-=2;
                            }
                        }
                        else
                        {
                            if(disks.size() >= 1)
                            {
                                member = getMaxSizeDisk(disks);
                                disks.remove(member);
                                members.add(member);
                                freeDisks-=1;
                            }
                        }
                    }
                    if(LogicalDrive.getLdMaxSizeByMemberDisks(RAIDLevel, members,0)!=0)
                        grps.add(members);
                }
            }
        }
        //move grps master to first
        Vector<ArrayList<Disk>> grps2 = new Vector<ArrayList<Disk>>();      
        ArrayList<Disk> s2 = grps.get(0);
        grps2.add(s2);
        grps.remove(s2);
        ArrayList<Disk> m2=null;
        Device devCur=devMaster;
        do
        {//change order
            for(int g=0;g<grps.size();g++)
            {
                m2 = grps.get(g);
                // The loop moves every group whose first disk sits on devCur into grps2 and resets
                // g to 0, though the g++ that follows resumes the scan at index 1. A group that
                // slides into index 0 is picked up on a later pass instead, since the outer loop
                // then takes grps.get(0) as the next device and it matches on the first check.
                if(m2.get(0).device.equals(devCur))
                {
                    grps2.add(m2);
                    grps.remove(m2);
                    g=0;
                }
            }
            if(grps.size() > 0)
            {
                m2 = grps.get(0);
                devCur = m2.get(0).device;
            }
        }while(grps.size() > 0);
        grps = grps2;
        return grps;
    }
    public HashMap<Device, ArrayList<SAFTEUnit>> splitSafteUnitsByDevice(ArrayList<SAFTEUnit> units)
    {
        HashMap<Device,ArrayList<SAFTEUnit>> devs = new HashMap<Device,ArrayList<SAFTEUnit>>();
        Iterator iUnits = units.iterator();
        while(iUnits.hasNext())
        {
            SAFTEUnit unit = (SAFTEUnit)iUnits.next();
            Device dev = unit.device;
            ArrayList<SAFTEUnit> vUnits = devs.get(dev);
            if (vUnits == null)
            {
                vUnits = new ArrayList<SAFTEUnit>();
            }
            vUnits.add(unit);
            // The list is put back even if it already exists, which is harmless, and HashMap gives
            // no device order.
            devs.put(dev, vUnits);
        }
        return devs;
    }   
    public Disk getMaxSizeDisk(ArrayList<Disk> disks)
    {
        Disk disk=null;
        long size=0;
        for(int d=0;d<disks.size();d++)
        {
            Disk dsk = disks.get(d);
            // Only good disks are considered, and ties keep the first. The result is null when no
            // good disk has a positive size.
            if(dsk.isGood() && dsk.getDiskSize() > size)
            {
                disk = dsk;
                size = disk.getDiskSize();
            }
        }
        return disk;
    }
    public ArrayList<Disk> getLdSettingDisks(ArrayList<Integer> chls,ArrayList<Integer> ids,SAFTEUnit unit)
    {
        ArrayList<Disk> members = new ArrayList<Disk>();
        ArrayList<Disk> disks = unit.device.getDrivesBySafteUnit(unit);
        // Entries in chls and ids pair up by index. A pair with no matching disk is skipped, so
        // the result can be shorter.
        for(int i=0;i<chls.size();i++)
        {
            int chl = chls.get(i);
            int id = ids.get(i);        
            for(int j=0;j<disks.size();j++)
            {
                Disk dsk = disks.get(j);
                if(dsk.getPhysicalChannelNumber() == chl && dsk.getScsiID() == id)
                {
                    members.add(dsk);
                    break;
                }
            }
        }
        Tool.printDebugMsg(unit+" getLdSettingDisks() chls "+chls+", ids "+ids);
        return members;
    }
    public SAS createPool(Device dev,LogicalDrive ld,int maxSizeIndex,String poolName,String comment,boolean distribution,JobProgress prg)
    {
        SAS sas=null;
        try
        {
            try
            {
                sas = dev.createAndGetSAS(0,0,ld.getLogicalDriveID(),0, 0, ld.getSize(), 0, Device.maxSectionCount[maxSizeIndex][0],poolName);
                Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
                // Polls every 250 ms while the create state is 0 and reports progress from the
                // completion percentage.
                while(sas.getCreateDeleteState() == 0)
                {
                    updateProg(prg.setItemProg(sas.getCompletePercentage()));
                    try
                    {
                        Thread.sleep(250);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    dev.updateSAS(sas, false);
                    Tool.printDebugMsg("sas " + sas + ", sas.getCreateDeleteState() " + sas.getCreateDeleteState() + ", sas.getCompletePercentage() " + sas.getCompletePercentage());
                }                
                Tool.printDebugMsg("SASs " + new ArrayList(dev.dataManager.getEIObjects(20)));

                for(Iterator i = sas.getBelongMediaExtent().iterator();i.hasNext();)
                {
                    SASMediaExtent me = (SASMediaExtent)i.next();
                    try
                    {
                        // A failed refresh is ignored so pool creation can go on.
                        me.refreshData();
                    }
                    catch(Exception e){}
                }
                sas.setVirtualAttribute(sas.getSASIdString());
            }            
            catch (Exception ee)
            {
                Tool.printDebugMsg("", ee);
                throw new DSCmdException("createPool_msg_createPoolFailed");
            }
            // Polling until the SAS is mounted.
            do
            {
                try
                {
                    Thread.sleep(250);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                try {
                    dev.refreshEIObjectData(sas);
                } catch (AgentException e) {
                    e.printStackTrace();
                } catch (EIException e) {
                    e.printStackTrace();
                }
            } while (sas.getMountState() != 1);
            try
            {
                // A failure to set the space threshold is logged only, and the pool is kept.
                dev.setSpaceThreadHold(sas);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(0 != comment.length())
            {
                try
                {
                    sas.setComment(comment);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    throw new DSCmdException("createPool_msg_setPoolDescFail");
                }
            }
            sas.setDistributeDataSection(distribution?1:0);
            sas.setAttribute(dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(),"Default");
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return sas;
    }
}
