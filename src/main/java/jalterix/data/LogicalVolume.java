/*
 * Models a RAID logical volume as a record decoded by EIObject and adds the volume-level queries
 * that work from the status, state and condition values that subclasses supply. When the device
 * supports 349 firmware, the state predicates test bit masks on those values. Membership and
 * mapping come from the device's dataManager: the logical drives and the LUN map and filter
 * objects are matched by the volume's id. Partition tables are filled by the device into the
 * public arrays, first from the constructor and again on demand when they are still null.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

/**
 * Subclasses decide where the id, size, status and state come from. The concrete checks and list
 * builders here rely only on those abstract getters and on the device.
 */
public abstract class LogicalVolume extends EIObject {
    /**
     * Each row holds three longs, and column 2 is the partition tag used by partIdx2partTag. The
     * array stays null until device.updatePartitionData has filled it.
     */
    public long[][] partitionData = null;
    /**
     * Same row layout as partitionData. getPartitionRawDataList copies its three columns.
     */
    public long[][] partitionRawData = null; // reserve the original Data
    /**
     * One name per partition, indexed like the partition rows. getPartitionCount returns its
     * length.
     */
    public String[] partitionName = null;
   
    /**
     * Write-policy codes for setWritePolicy. LogicalVolume347.getWritePolicy decodes a two-bit
     * field, so its results fall in the range 0 to 3.
     */
    public static final int WRITE_POLICY_DEFAULT=0;
    
    public static final int WRITE_THROUGH=2;
    
    public static final int WRITE_BACK=3;
    
    /**
     * Controller assignment codes for setAssignController. LogicalVolume347.getAssignController
     * returns a single bit, which can only be 0 or 1.
     */
    public static final int ASSIGN_PRIMARY=0;
    
    public static final int ASSIGN_SECONDARY=1;
    
    public LogicalVolume(byte[] source, int dataIndex, String defFile, Device device) {
        super(source, dataIndex, defFile, device);
        try {
            // getId is dispatched to the subclass here, before the subclass constructor body runs,
            // so it must depend only on data set up by EIObject. A failure is printed and
            // swallowed, which can leave the partition arrays null.
            device.updatePartitionData(this, getId());
        } catch (Exception e) {                
                e.printStackTrace(); 
        }
    }
        
    public abstract int getId();
    
    public abstract String getIdString();
    
    public abstract int getLdCount();
    
    public abstract int getMode();
    
    public abstract int getLvRaidLev();
    
    public abstract int getIndex();
    
    public abstract String[] getLdsIdString();
    
    public abstract int[] getLdsId();

    public abstract boolean isLdStringIncluded(String ldIdStr);
    
    public abstract boolean isLdIncluded(int ldId);
    
    public abstract void setWritePolicy(int writePolicy) throws AgentException, EIException;
    
    public abstract void setAssignController(int assign) throws AgentException, EIException;
    
    public abstract void abortRegenerateParity() throws AgentException, EIException;
    
    public abstract void MigrateLDs(int variation, int raidNLevel, ArrayList lds) throws AgentException, EIException;

    public abstract long getExpandableSize();
    
    public abstract int getStatus();
        
    public abstract long getState();
    
    public abstract int getStateConditions();
    
    public abstract long getSize();
    
    public abstract long getNumberOfBlock();
    
    public abstract long getBlockSize();
    
    public abstract void setLogicalVolumeExpand(long expandSize, boolean online) throws AgentException, EIException;
        
    public abstract int getWritePolicy();
    
    public abstract int getAssignController();

    public abstract void setPartition(ArrayList partData) throws AgentException, EIException;
    
    public abstract int partIdx2partTag(int partIdx);
    
    public abstract int partTag2partIdx(int partTag);

    public abstract int getStripeIndex();

    public abstract boolean isShutdown();
    
    public abstract void setRegenerateParity(int variation) throws AgentException, EIException;
    
    public abstract boolean isFatalFail();
    
    @Override
    public abstract String toString();
    
    public abstract void setLogicalVolumeName(String name) throws AgentException, EIException;
    
    public abstract String getLogicalVolumeName() throws AgentException, EIException;
            
    /**
     * Takes the volume offline on the device by its id and returns the device's integer result
     * unchanged.
     */
    public int shutdownLogicalVolume() throws AgentException, EIException{
         return device.setLogicalDriveOffline(getId());
    }
    
    public int restartMe() throws AgentException, EIException{
        return device.setLogicalDriveOnline(getId());
    }
    
    /**
     * A shut-down volume can never be mapped. Otherwise mapping is allowed when any one of the
     * listed predicates holds, and each of them is false without 349 firmware support.
     */
    public boolean canMap() {
        boolean rc = false;
        if(isShutdown()){
          return rc;
        } 
        if(isDrvDegraded()||isGood()||isInitOnline()||isAddDrive()||isMigrateDrive()||isParity()){
           rc =true; 
        }
        return rc; 
    }
    
    public boolean candoShutdown(){
           boolean rc = false;
        int status = this.getStatus();
        // && binds tighter than ||. The result is true when status 0x04 or 0x06 is reported,
        // whether or not the volume is shut down, or when status is 0x00 and the volume is not
        // shut down.
        if(!isShutdown()&&status ==0x00 || status == 0x04 || status == 0x06){
            return true;
        }
        return rc;
    }
        
    public boolean candoRestart(){
        int status = this.getStatus();
        // Status 0x04 or 0x06 blocks a restart even for a shut-down volume.
        if(status == 0x04 || status == 0x06){
            return false;
        }       
        return isShutdown();
    }
    
    public boolean isDrvDegraded() {
           if(!device.support349FW) {return false;}
        // Only the low byte of the status is compared. For example, status 0x0103 counts as
        // degraded.
        if(((this.getStatus())&0x00ff)==0x03){
            return true;
        }
        return false;
    }    
    
    public boolean isExpandOnline(){
            if(!device.support349FW) {return false;}
        // Both state bits 2 and 3 must be set. For example, 0xc and 0x1c qualify, while 0x4 alone
        // does not.
        if(((this.getState())&0xc)==0xc){
            return true;
        }

        return false;
    }
    
    public boolean isExpand(){
            if(!device.support349FW) {return false;}
            if(isExpandOffline()){
            return true;
          }
           // This step is reached only when the offline test failed. It accepts state bit 2 set,
           // or both bits 1 and 4 set together. For example, a state of 0x12 returns true.
           if(((this.getState() & 0x4)==0x4)||((this.getState() & 0x12)==0x12)){                       
           return true;
          }  
         return false;
    }
    
    public boolean isExpandOffline(){
            if(!device.support349FW) {return false;}
        // Bit 2 set with bit 3 clear. For example, a state of 0x4 qualifies, while 0xc does not.
        if(((this.getState())&0xc)==0x4){
            return true;
        }

        return false;
    }
    
    public boolean isInitOnline() {
           if(!device.support349FW) {return false;}
           boolean rc = false;
        // The field formed by state bits 2 and 3, shifted down, must equal 2, which means state &
        // 0xc == 0x8. The status low byte must also be 0x00 or 0x02.
        if((((this.getStatus()&0xff)==0x02)||((this.getStatus()&0xff)==0x00))&&(((this.getState())&0xc)>>2)==0x02){
            rc = true;
        }
        else{
            rc = false;
        }
        return rc;
    } 
    
    public boolean isInitOffline() {
           if(!device.support349FW) {return false;}
           boolean rc =false;
         // When state bits 2 and 3 equal 0x8, the result is false whatever the status is.
         // Otherwise, a status low byte of 0x02 makes the result true.
         if(((this.getState())&0xc)==0x08){
            rc = false;
        } 
        else if(((this.getStatus())&0xff)==0x02){
            rc = true;
        } 
        return rc;
    }
      
    public boolean isGood(){
            if(!device.support349FW) {return false;}
            // && binds tighter than ||. The result is true when the status low byte is 0 and none
            // of the state bits in 0x10003d are set, or independently whenever bit 1 of the state
            // conditions is set.
            if(((this.getStatus() & 0xff) == 0x00) && ((this.getState() & 0x10003d)==0)
                || (this.getStateConditions() & 0x0002)==0x0002){
           return true;
          }         
        return false;
    }
    
    public boolean isRebuild() {
            if(!device.support349FW) {return false;}
        // The status low byte and state bit 0 together separate a rebuild (0x03) from the parity
        // case in isParity (0x00).
        if(((this.getStatus()&0xff)==0x03)&&(((this.getState())&0x1)==0x1)){
            return true;
        }
        return false;
    } 
           
    public boolean isParity() {
            if(!device.support349FW) {return false;}
        if(((this.getStatus()&0xff)==0x00)&&(((this.getState())&0x1)==0x1)){
            return true;
        }
        return false;
    } 
    
    public boolean isAddDrive(){
            if(!device.support349FW) {return false;}
        // Either bit 4 or bit 20 of the state counts as an add-drive operation. The pause flag in
        // isAddDrivePause is bit 20.
        if(((this.getState() & 0x10)>0)||((this.getState() & 0x100000)>0)){ 
            return true;
        }
        return false;
    }
    
    public boolean isAddDrivePause(){
            if(!device.support349FW) {return false;}
        if(((this.getState() & 0x100000)>0) && ((this.getState()&0x10)>0)){ 
            return true;
        }
        // Bit 20 alone is enough, so the combined test above never changes the result.
        if(((this.getState() & 0x100000)>0)){
            return true;
        } 
    
        return false;
    }
       
    public boolean isMigrateDrive(){
            if(!device.support349FW) {return false;}
            if(((this.getState() & 0x20)>0)){ 
            return true;
        }
        return false;
    }
    
    public boolean isMigrateDrivePause(){
           if(!device.support349FW) {return false;}
        if(((this.getState() & 0x100000)>0) && ((this.getState()&0x20)>0)){ 
            return true;
        }
        // Bit 20 alone is enough here too. The result is the same test as in isAddDrivePause.
        if(((this.getState() & 0x100000)>0)){
            return true;
        } 
    
        return false;
    }
    /**
     * Builds one Vector of three Longs per partition row, copying columns 0, 1 and 2 in order. A
     * null table triggers a refresh from the device first.
     */
    public ArrayList getPartitionList() {
        ArrayList tmp = new ArrayList();
        if(partitionData==null){
            try {
                device.updatePartitionData(this, getId());
            } catch (Exception e) {
                Tool.printDebugMsg("LogicalVolume getPartitionList update fail");
                e.printStackTrace();
            }
        }
        
        for(int i=0; i<partitionData.length;i++){
            Vector vect = new Vector();
            vect.add(new Long(partitionData[i][0]));
            vect.add(new Long(partitionData[i][1])); 
            vect.add(new Long(partitionData[i][2])); 
            tmp.add(vect);      
        }
        
        return tmp;
    }
    
    public ArrayList getPartitionRawDataList() {
        ArrayList tmp = new ArrayList();
        if(partitionData==null){
         try {
                device.updatePartitionData(this, getId());
            } catch (Exception e) {
                Tool.printDebugMsg("LogicalVolume getPartitionList update fail");
                e.printStackTrace();
            }
        }
        
        // The loop is bounded by the length of partitionData but reads rows from partitionRawData,
        // so the two arrays are expected to have the same row count.
        for(int i=0; i<partitionData.length;i++){
            Vector vect = new Vector();
            vect.add(new Long(partitionRawData[i][0]));
            vect.add(new Long(partitionRawData[i][1])); 
            vect.add(new Long(partitionRawData[i][2])); 
            tmp.add(vect);      
        }
        return tmp;
    }
    
    /**
     * If the array is null or the index is out of range, the exception is printed and an empty
     * string is returned.
     */
    public String getPartitionName(int i) {
        String rtvalue = "";
        try{
           rtvalue = partitionName[i];
        }
        catch(Exception ee){
            ee.printStackTrace();
            rtvalue = "";
        }
       return rtvalue;
    }
    
    /**
     * Joins member ids as "LD " followed by the ids separated by commas, then deletes the last
     * character. For example, members 1A and 2B produce "LD 1A,2B". With no members, the trailing
     * space is removed, giving "LD".
     */
    public String getLDMemberString() {
        StringBuffer LDs=new StringBuffer("LD ");
               
        for (Iterator i =this.getLDskList().iterator();i.hasNext();) {
            LogicalDrive ld=(LogicalDrive)i.next();
            
            LDs.append(ld.getIdString()+",");   
            }
        	LDs.deleteCharAt(LDs.length()-1);
            return LDs.toString();
         }
    
    /**
     * Every entry from getLDskList already has this volume's id. So this returns the first member
     * when lvId equals getId(), and null otherwise.
     */
    public LogicalDrive getLDMember(int lvId) {
        LogicalDrive ret = null;
        ArrayList memList = getLDskList();

        for (Iterator i=memList.iterator(); i.hasNext();) {
            LogicalDrive ld = (LogicalDrive)(i.next());
            if (ld.getLogicalVolumeID() == lvId) {
                ret = ld;
                break;
            } 
        }
        return ret;
    }
        
    public ArrayList getLDskList() {
        ArrayList retDisks=new ArrayList();
        // Object type 12 holds the logical drives. Membership is decided by each drive's volume
        // id, not by the id list stored in the volume record.
        ArrayList LDs=this.device.dataManager.getEIObjects(12);
        for (Iterator i=LDs.iterator();i.hasNext();){
            LogicalDrive ld=(LogicalDrive)i.next();
            if(ld.getLogicalVolumeID()==this.getId())
                {
                retDisks.add(ld);
                }
        }
        return retDisks;
    }
    
    public int getPartitionCount(){
        return partitionName.length;
    }
   
    /**
     * With no online drives, or a RAID level other than 0x02 or 0x03, the result is 0. For
     * example, a size of 1000 with 4 online drives gives 250 for level 0x02 and 500 for level
     * 0x03.
     */
    public long getUsedSize(){
        long curSize=0;
        this.getLDskList();
        int onlineDisk=this.getIntValue("On-LineSCSIDriveCount");
        if(onlineDisk>0){
        switch(this.getLvRaidLev()){
            case 0x02:
                 if(onlineDisk!=0){
                   curSize = this.getSize()/(onlineDisk);
                 }
                 else{
                    curSize=0;
                 }
                break;
            case 0x03:
                if(onlineDisk!=0){
                curSize = this.getSize()*2/(onlineDisk);
                 }
                else{
                    curSize=0;
                }
                break;
            default:
                break;

        }

        
        }
        return curSize;
    }
    
    /**
     * True as soon as any partition index from 0 to partitionData.length - 1 is mapped.
     * partitionData must already be filled.
     */
    public boolean isMapped(){
        for(int i = 0; i <partitionData.length; i++){
            if(isMapped(i))return true;
        }
        return false;
        
    }
    
    public boolean isMapped(int partitionIdx){
        boolean mapped = false;
        // Host LUN mappings are searched first. The LUN filter list is consulted only when no
        // mapping matched this volume id and partition number.
        ArrayList maps = device.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
        for(Iterator i = maps.iterator(); i.hasNext();){
             lunObject lun = (lunObject)i.next();
            if(lun.getLogicalVolumeId() == this.getId() && lun.getPartitionNo() == partitionIdx){
               mapped = true;
               break;
            }
        }
        if(!mapped){
         maps = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
            for(Iterator i = maps.iterator(); i.hasNext();){
                filterObject lun = (filterObject)i.next();
               if(lun.getLogicalVolumeId() == this.getId() && lun.getPartitionNo() == partitionIdx){
                  mapped = true;
                  break;
               }
           }               
        } 
           return mapped;
    }
    
 
    public String[] getLVStatusString(){
    
        // Slot 0 receives a drive status key, and slot 1 receives "OK", "Warning" or "Failure".
        String[] LVstatus = new String[2];
         
        //Logical Drive OK state
        String[] LVstatusOk = {"LogicalDriveStatus_Good,"};
    
        //Logical Drive Error state
       String[] LVstatusFail = {"LogicalDriveStatus_Deleted",
                                             "LogicalDriveStatus_Dead",
                                             "LogicalDriveStatus_OffLine",
                                             "LogicalDriveStatus_Incomplete"};
    
       //Logical Drive Warning state
       String[] LVstatusWarning = {"LogicalDriveStatus_Shutdown"};
   
       int intLogicalDriveOK = 0;
       
       ArrayList<LogicalDrive> lstLD = this.getLDskList();
       // The outer loop runs over the failure keys, so the first key that any drive matches
       // decides the result. Matching is a case-insensitive substring test.
       for (String strLVstatusFail : LVstatusFail) {
           for (LogicalDrive ld : lstLD) {
               String strLDstatus = ld.getStatusStringKey(true);
                //if a LD is failure
                if ( strLDstatus.toLowerCase().contains(strLVstatusFail.toLowerCase()) ) {
                    LVstatus[0] = ld.getStatusStringKey(true);
                    LVstatus[1] = "Failure";
                    return LVstatus;
                }
            }
       }
    
       for (LogicalDrive ld : lstLD) {
           String strLDstatus = ld.getStatusStringKey(true);   
        //Count OK LD number
           if (strLDstatus.toLowerCase().equalsIgnoreCase(LVstatusOk[0].toLowerCase())) {
                   intLogicalDriveOK++;
           }
            //a LD is shut down
           else if (strLDstatus.toLowerCase().contains(LVstatusWarning[0].toLowerCase())){
                LVstatus[0] = strLDstatus;
                LVstatus[1] = "Warning";
                return LVstatus;
           }
           // When nothing returns early, slot 0 ends up holding the status key of the last drive
           // in the list.
           LVstatus[0] = strLDstatus;
    }
    //if all LDs are  OK then return OK
       if (intLogicalDriveOK == lstLD.size()) {
           LVstatus[1] = "OK";
       } else {
           LVstatus[1] = "Warning";
       }
       return LVstatus;
   }
}
