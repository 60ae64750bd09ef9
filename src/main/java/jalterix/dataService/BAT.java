/*
 * Wraps one BAT record, a byte buffer parsed through the EIObject layout with index 303 and the
 * dsBAT.def definition, and answers questions about it for one device: ids, sizes, operation
 * state, times, mappings, links to BAS, SAS, SMS and SMP objects, reclaim state and statistics.
 * The device constructors call mapping, which reads the three ids, optionally loads the string
 * attributes from the device, and then caches the owning BAS and the BAT that BAS points at. Most
 * relationship queries scan the device's dataManager lists by numeric category and compare uids,
 * so their results follow whatever the device last loaded. getCodeOfCanDoOp folds many of these
 * checks into one allow-or-block code before an operation. refreshStatistics fills the sample
 * caches that the rate and per-tier statistics getters read.
 */
package jalterix.dataService;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.EIObject;
import jalterix.data.filterObject;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import tool.Tool;

/**
 * Holds cached attribute strings next to the parsed record. The caches change only through
 * initAttribute, the init and set methods, replaceAttribute and the WhatEver setters, so they can
 * lag the device until one of those runs.
 */
public class BAT extends EIObject
{
    /**
     * Set by mapOwnVol to the BAT named by the owning BAS's affiliated logical media id;
     * getOwnVirtualVol returns it whenever it is non-null.
     */
    public BAT ownVV;       //physical image
    /**
     * Result of device.getBASObject for this record's BAS uid; while it is null, getOwnBAS does a
     * fresh lookup on every call instead.
     */
    public BAS ownBAS;      //own BAS
    /**
     * Upper-case hex forms of the three 8-byte ids, filled by the byte-array constructor and by
     * mapping.
     */
    String SASid="", BASid="", BATid="";
    int IndexOfBAT;
    public ArrayList backups = new ArrayList();
    String sraLabel="";
    String batName="";
    String batComment="";
    String groupLabel="";
    private String virtualVolumeAttribute="";
    private String volPairAsyncAttribute="";
    private String targetSnapshotAttribute="";
    private String virtualLVPartitionIndexAttribute="";
    private String flushInformation="";
    private String srcBASForVV="";
    private int tierAttrGenNum=0;
    /**
     * Maps an attribute key to the id parsed from its ".idList" entry. updateCloudBTCattr stores 0
     * when that entry is missing or not a number, and clearCloudSI sends the stored id back with
     * its write.
     */
    public HashMap<String,Integer> attrKeyToID = new HashMap<String,Integer>();
    
    
    
    private  ArrayList<HashMap> flushAgentList = null;
    
    /**
     * The position of a name in this array is the number that parsePlatform returns for it.
     */
    public static final String[] platform={"Windows","Solaris","Linux","MacOS"
    ,"IBM AIX","HP-UX"};
    
    /**
     * Only the multi-attribute path of initAttribute sets this, and only for a SAS with a cloud
     * gateway; nothing in this class sets it back to false.
     */
    boolean isCloudSIbyFW=false; //true means the Cloud SI by FW is exist
    /**
     * True only when the deduplication[2] attribute reads exactly "True", compared
     * case-sensitively; toString prints it.
     */
    boolean isInternalVolume=false;
    
    //code for doOperation
    public static final int CODE_ALLOW = 1;
    /**
     * Result codes of getCodeOfCanDoOp. The numbers are not consecutive, and the STATUS_ entries
     * share the same number space as the CODE_ entries.
     */
    public static final int CODE_MAPPED = 2;
    public static final int CODE_ACTIVATED = 3;
    public static final int CODE_REACH_MAX_BAT_CNT = 4;
    public static final int CODE_HAS_ACTIVATED_BAT_MEMBER = 5;
    public static final int CODE_ROLLBACK_IN_PROGRESS = 6;
    public static final int CODE_ROLLBACK_TARGET_MAPPED = 7;
    public static final int CODE_ROLLBACK_BATS_UNMAP = 8;
    public static final int CODE_ROLLBACK_BAS_SRC_SMS =9;
    public static final int CODE_ROLLBACK_BAS_TARGET_SMS = 16;
    public static final int CODE_SRC_VOL_OF_VIRTUAL_PAIR = 17;
    public static final int CODE_TAR_VOL_OF_VIRTUAL_PAIR = 10;
    public static final int CODE_PAIR_NOT_SPLIT = 11;
    public static final int CODE_SRC_VOL_OF_SMP = 18;
    public static final int CODE_VIRTUAL_VOL_DEST_SMS_NOT_SPLIT = 19;
    public static final int CODE_VIRTUAL_VOL_ASSIGN_REMOTE = 20;
    public static final int CODE_POOL_LDLV_FATAL_FAIL = 21;
    public static final int CODE_SAS_OFFLINE = 22;
    public static final int CODE_VV_ASSIGNED_REMOTE=23;
    public static final int CODE_REACHED_MAX_BAT_CNT_IN_A_POOL = 24;
    public static final int STATUS_REACHED_MAX_SRC_VOL_LIMIT_IN_A_POOL = 25;
    public static final int STATUS_REACHED_MAX_PAIR_LIMIT_IN_A_POOL = 32;
    public static final int STATUS_SRC_TO_DEST_LIMIT = 33;
    public static final int STATUS_VOL_PAIR_NEED_DEL = 34;
    public static final int CODE_ROLLBACK_VV_EXPANDED= 35;
    
    
    /**
     * getCodeOfCanDoOp never returns this value; its blocking results are the specific codes
     * above.
     */
    public static final int CODE_DENY =255;

    //operation type for doOperation
    public static final int OP_DELETE_VIRTUAL_VOL = 1;
    /**
     * Values for the op argument of getCodeOfCanDoOp. OP_SI_ROLLBACK has no branch there, so
     * passing it yields CODE_ALLOW.
     */
    public static final int OP_DELETE_VIRTUAL_SNAPSHOT = 2;
    public static final int OP_SI_ROLLBACK = 3;
    public static final int OP_VV_ROLLBACK = 4;
    public static final int OP_VV_MAP = 5;
    public static final int OP_VV_TAKE_SI = 6;

    
    //Operation Status
    public static final int OP_TYPE_NOOPERATION=0;
    /**
     * getStatus returns these values. It also returns 2 when the current-performed code is 2, and
     * 4 for an extend that is in progress.
     */
    public static final int OP_TYPE_CREATE=1;
    public static final int OP_TYPE_DELETE=2;
    public static final int OP_TYPE_EXTEND = 3;
    
    /**
     * Values of the status field that getOperationStatus extracts from OperationStatus.
     */
    public static final int OP_STATUS_INPROGRESS=0;
    public static final int OP_STATUS_COMPLETED=1;
    public static final int OP_STATUS_FAILED =2;
    
    /**
     * Values of the field read by getOperationCodeCurrentPerformed. isCreatingOrDeleting tests for
     * 1; getStatus and getOpString test for 2.
     */
    public static final int OP_CODE_CURRENT_CREATE_DELETE =1;
    public static final int OP_CODE_CURRENT_INIT_MERGE =2;
    
    /**
     * Capacity per media-extent uid. getCapaDistriOverMes seeds it with a zero for every extent of
     * the SAS while it is empty. The >>10 conversions in getMetaData, getDistOverTier and
     * getVVExileTierSize read these values as KB.
     */
    private HashMap<Long,Long> CapaDistriOverMes=new HashMap();
    
    
    /**
     * Asks the device for this uid's activated virtual snapshots and counts those that still pass
     * isVirtualSnapshot. That check scans the SMP list on each call, so an entry returned by the
     * device can still be rejected here.
     */
    public  boolean hasSI()
    {
          ArrayList siList= device.getActVirtualSnapshotsByVVUid(getBATUid());
          int virtualSi = 0;
          BAT sn = null;
          for(Iterator it=siList.iterator();it.hasNext();)
          {
              sn = (BAT)it.next();
              if(sn.isVirtualSnapshot()){virtualSi++;}
          }
          if(virtualSi > 0){return true;}
          else{return false;}
    }
    
    /**
     * vvRollbackInProgress writes this from the rollback pair's sync percentage, and resets it to
     * 0 when it finds a pair that is not syncing. It stays 0 until that method runs.
     */
    int syncPercentage = 0;
    public void setSyncPercentage(int percentage)
    {
        this.syncPercentage = percentage;
    }
    
    public int getSyncPercentage()
    {
        return syncPercentage;
    }

    /**
     * Parses the record with layout 303 through EIObject, records the device uid, then runs
     * mapping so the ids and the own BAS and BAT caches are ready. Passing false skips the
     * attribute round trips to the device.
     */
    public BAT(byte[] source, Device device,boolean initAttribute) throws AgentException, EIException
    {
        super(source, 303, "dsBAT.def", device);
        DeviceID=device.getUID();
        mapping(initAttribute);
    }
    public BAT(byte[] source, Device device) throws AgentException, EIException
    {
        this(source,device,true);
    }
    /**
     * Sets the buffer and layout directly and computes the ids and the index. It does not set
     * device, DeviceID, the attribute caches or the own BAS and BAT caches, so device-backed
     * methods need those set by other means first.
     */
    public BAT(byte[] source) throws AgentException, EIException {

        this.source = source;
        defFile = "dsBAT.def";
        dataIndex = 303;        
        initKeys();
        SASid = getSASIdString();
        BASid = getBASIdString();
        BATid = getBATIdString();
        IndexOfBAT = getIndexOfBAT();

    }
    
    /**
     * Refreshes the id strings and the index, optionally reloads the attributes, then caches the
     * own BAS before the own BAT. mapOwnVol reads the BAS to find the affiliated media id, so the
     * BAS must be cached first. Returns this so calls can be chained.
     */
    public BAT mapping(boolean initAttribute) throws AgentException, EIException
    {
        SASid = getSASIdString();
        BASid = getBASIdString();
        BATid = getBATIdString();
        IndexOfBAT = getIndexOfBAT();
        if(initAttribute)
        {
            initAttribute();
        }
        mapOwnBAS();
        mapOwnVol();
        return this;
    }
    public BAT mapping() throws AgentException, EIException
    {
        return mapping(true);
    }
    private void mapOwnBAS()
    {
        // Cleared before the lookup, so that if the lookup throws, no stale BAS from an earlier
        // mapping stays cached.
        ownBAS = null;
        ownBAS = device.getBASObject(getBASUid());
        
    }
    private void mapOwnVol()
    {
        ownVV = null;
        // Goes through getOwnBAS rather than the field, so a fresh lookup still happens when the
        // BAS cache is null.
        BAS ownBAS = getOwnBAS();
        if (ownBAS != null)
         ownVV = device.getBATObject(ownBAS.getAffLogicalMediaId());
    }
    long DeviceID;
     public long getDeviceID()
    {
        return DeviceID;
    }
    /**
     * Flags any difference between the BAT-entry count and the filled data-block count. For
     * example, 100 BAT entries with 98 data blocks gives true, and equal counts give false.
     */
    public boolean isBATBadBlock()
    {
       
        if ((getNumOfBATFilled()-getNumOfDataBlockFilled()) != 0)
            return true;
        return false;
    }
    /**
     * Scans every category-23 object as a BAT. Returns true if any BAT that shares this BAS uid,
     * including this record itself, has a mismatch between its BAT-entry and data-block counts.
     */
    public boolean showBADonGUI()
    {
        ArrayList batList = new ArrayList(device.dataManager.getEIObjects(23));
        for (int i=0;i<batList.size();i++)
        {
            BAT bat = (BAT)batList.get(i);
            if ((bat.getBASUid()==getBASUid()) && (bat.isBATBadBlock()))
                return true;
        }
        return false;
    }
    public byte[] getSource()
    {
        return source;
    }
    /**
     * Returns an empty string while an operation is in progress, without asking the device. Unlike
     * getGroupLabelAttribute, it makes a device call every time it runs.
     */
    public String getGroupLabel() throws AgentException, EIException
    {
        if (!isOpInProgress())
        return device.getBATGroupLabel(this);
        else
        {
            return "";
        }
    }
    /**
     * Name and comment come from the same device call, with true selecting the name and false the
     * comment. During an operation both cached values are left as they are.
     */
    public void initNameAndComment() throws AgentException, EIException {
        if (!isOpInProgress())
        {
            batName=device.getBASorBATLabel(this, true);
            batComment = device.getBASorBATLabel(this, false);
        }
    }
    /**
     * Keys that initAttribute requests by name alongside the "*" wildcard. Entry 4 is read back
     * into sraLabel.
     */
    public final static String[] wellKnownAttrs = {
        "BATName", "BATComment", "BATPruneGroup", "ExtAplSpc", "VMware.SRA"
    };
    /**
     * Does nothing while an operation is in progress, so the cached strings keep their earlier
     * values. Devices with multiple-attribute support deliver all values in one map; other devices
     * fall back to one device call per attribute.
     */
    public void initAttribute() throws AgentException, EIException
    {
        if (isOpInProgress())
            return;
        
        if (device.supportMultipleAttributes())
        {
            HashMap<String, String> map = null;
            // With support383Q3FW, the request is "*" plus every well-known key. Otherwise only
            // the listed keys are fetched through getDataServiceAttribute.
            if (device.support383Q3FW) {
                ArrayList<String> tmpKeys = new ArrayList<String>();
                tmpKeys.add("*");
                if (device.support383Q3FW) {
                    for (int i=0; i<wellKnownAttrs.length; i++) {
                        tmpKeys.add(wellKnownAttrs[i]);
                    }
                }
                String[] keys = tmpKeys.toArray(new String[0]);
                map = device.getDataServiceAttrNew(this, keys);
            }
            else {
                // virtualObjAttribute[26] is in this key list so that targetSnapshotAttribute is
                // read from it below.
                String[] keys = {
                    dataServiceCode.preDefinedObjAttribute[0],
                    dataServiceCode.preDefinedObjAttribute[3],
                    dataServiceCode.preDefinedObjAttribute[4],
                    dataServiceCode.virtualObjAttribute[6],
                    dataServiceCode.virtualObjAttribute[17],
                    dataServiceCode.virtualObjAttribute[26],
                    dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(),
                    dataServiceCode.EonstorDSAttribute.flushInformation.getAttributeKey(),
                    dataServiceCode.EonstorDSAttribute.SrcBASForVV.getAttributeKey(),
                };
                map = device.getDataServiceAttribute(this, keys);       
            }
            // Each lookup passes an empty-string default, so a key that is missing from the reply
            // leaves that cached field empty rather than keeping an older value.
            groupLabel = device.getHashMapValue(map, dataServiceCode.preDefinedObjAttribute[0], "");
            batName=device.getHashMapValue(map, dataServiceCode.preDefinedObjAttribute[3], "");
            batComment = device.getHashMapValue(map, dataServiceCode.preDefinedObjAttribute[4], "");
            virtualVolumeAttribute = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[6], "");
            volPairAsyncAttribute = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[17], "");
            targetSnapshotAttribute = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[26], "");
            virtualLVPartitionIndexAttribute = device.getHashMapValue(map, dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(), "");
            flushInformation = device.getHashMapValue(map, dataServiceCode.EonstorDSAttribute.flushInformation.getAttributeKey(), "");
            srcBASForVV = device.getHashMapValue(map, dataServiceCode.EonstorDSAttribute.SrcBASForVV.getAttributeKey(), "");
            // The two role flags are computed only after the strings are stored, because
            // chkVirtualVolume reads virtualVolumeAttribute and getOwnBAS.
            isVirtualVolume = chkVirtualVolume() ? 1 : 0;
            isVirtualSnapshot = chkVirtualSnapshot() ? 1 : 0;
            sraLabel = device.getHashMapValue(map, wellKnownAttrs[4], "");
            
            // Cloud attributes are read only when the own SAS has a cloud gateway. A non-empty
            // snapshot-group value, cloudGateway_Snapshot[1], sets isCloudSIbyFW.
            if(getOwnSAS().hasCloudGateway){
                String SIGroupID="";
                SIGroupID=device.getHashMapValue(map, dataServiceCode.cloudGateway_Snapshot[1], "");
                if(!SIGroupID.equals(""))
                {isCloudSIbyFW=true;}
                updateAllCloudAttribute(map);
            }
          
            isInternalVolume = device.getHashMapValue(map, dataServiceCode.deduplication[2], "").equals("True");
         
        }
        else
        {
            // The per-attribute fallback makes one device call per value. The group label and the
            // name and comment are fetched through their own methods, which also skip during an
            // operation.
            groupLabel = getGroupLabel();
            initNameAndComment();
            // virtualVolumeAttribute is fetched only when isVirtualVolume is false. That value
            // comes from the previous cache, or, on the first call, from chkVirtualVolume run
            // against the still-empty attribute.
            if(!isVirtualVolume())
                virtualVolumeAttribute = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[6]);
            volPairAsyncAttribute=device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[17]);
            targetSnapshotAttribute = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[26]);
            virtualLVPartitionIndexAttribute = device.getDataServiceAttribute(this,dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey());
            flushInformation = device.getDataServiceAttribute(this,dataServiceCode.EonstorDSAttribute.flushInformation.getAttributeKey());
            srcBASForVV = device.getDataServiceAttribute(this,dataServiceCode.EonstorDSAttribute.SrcBASForVV.getAttributeKey());
            isVirtualVolume = chkVirtualVolume()?1:0;
            isVirtualSnapshot = chkVirtualSnapshot()?1:0;
            isInternalVolume=  device.getDataServiceAttribute(this, dataServiceCode.deduplication[2]).equals("True");
        }
                
    }
    /**
     * Does nothing unless the device supports tiering. Otherwise it refreshes the cloud
     * attribute's id and generation number from the given map.
     */
    public void updateAllCloudAttribute(HashMap<String, String> map) throws AgentException, EIException{
       if(!device.supportTiering()){return;}
       updateCloudBTCattr(map);
    }

    /**
     * Builds a display map containing only non-empty cached strings and true flags, then adds
     * load-balance entries read live from the owning BAS. If that read throws, the stack trace is
     * printed and no load-balance entry is added.
     */
    public HashMap<String, String> getAllAttributesToString()
    {
        HashMap<String, String> all = new HashMap<String, String>();
        if(!getName().equals("")) all.put("Name",getName());
        if(!getComment().equals("")) all.put("Comment",getComment());
        if(!getGroupLabelAttribute().equals("")) all.put("Group",getGroupLabelAttribute());
        if(isVirtualVolume()) all.put("Virtual Volume",String.valueOf(isVirtualVolume()));
        if(isVirtualSnapshot()) all.put("Virtual Snapshot",String.valueOf(isVirtualSnapshot()));
        if(!getVirtualVolumeAttribute().equals("")) all.put("Virtual Volume Attribute",getVirtualVolumeAttribute());
        if(!getVolPairAsyncAttribute().equals("")) all.put("For Asynchronize Pair",getVolPairAsyncAttribute());
        if(!getVirtualLVPartitionIndexAttribute().equals("")) all.put("Meta-Partition Index",getVirtualLVPartitionIndexAttribute());
        if(!getFlushInformationAttribute().equals("")) all.put("Flush Information",getFlushInformationAttribute());
        if(!getSrcBASForVVAttribute().equals("")) all.put("For Container",getSrcBASForVVAttribute());

        if(device.supportOnboardLoadBalanceVirVol()){
            BAS bas = this.getOwnBAS();
            String[] keys = {
                dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey(),
                dataServiceCode.OnboardLBAttribute.DataDistributionOverMediaExtents.getAttributeKey(),
                dataServiceCode.OnboardLBAttribute.IOAccessRouting.getAttributeKey()
            };
            try {
                HashMap<String,String> dicOnboardLBAttr = bas.device.getDataServiceAttrNew(bas, keys);
                
                // An empty reply is shown as "Disable" rather than being left out, so the map
                // always carries some load-balance entry after a successful read.
                if(dicOnboardLBAttr.size()!=0){
                    for(String key: dicOnboardLBAttr.keySet())
                    {
                        all.put("On-board Load Balance - "+ key, dicOnboardLBAttr.get(key));    
                    }
                }
                else{
                all.put("On-board Load Balance", "Disable");
                }              
            }
            catch (AgentException ex) {
                ex.printStackTrace();
            }
            catch (EIException ex) {
                ex.printStackTrace();
            }
        }
        else{
            all.put("On-board Load Balance", "Not supported");
        }


        return all;
    }
    
    /**
     * Copies the cached attribute strings from an older object, so a refreshed record can keep
     * them without new device calls. The role flags, sraLabel and the cloud fields are not copied.
     */
    public void replaceAttribute(BAT oldBAT)
    {
        groupLabel = oldBAT.getGroupLabelAttribute();
        batName = oldBAT.getName();
        batComment = oldBAT.getComment();
        virtualVolumeAttribute = oldBAT.getVirtualVolumeAttribute();
        volPairAsyncAttribute = oldBAT.getVolPairAsyncAttribute();
        targetSnapshotAttribute = oldBAT.getTargetSnapshotAttribute();
        virtualLVPartitionIndexAttribute = oldBAT.getVirtualLVPartitionIndexAttribute();
        flushInformation = oldBAT.getFlushInformationAttribute();
        srcBASForVV = oldBAT.getSrcBASForVVAttribute();
        
    }
    
    public void initName() throws AgentException, EIException {
        if (!isOpInProgress()) {
            batName=device.getBASorBATLabel(this, true);
        }
    }
    public void initComment() throws AgentException, EIException {
        if (!isOpInProgress()) {
            batComment = device.getBASorBATLabel(this, false);
        }
    }
    /**
     * Writes one key, then reloads every attribute and re-caches the own BAS and BAT, so the
     * caller sees the write reflected locally. Nothing is written while an operation is in
     * progress.
     */
    public void setAttribute(String key,String value) throws AgentException, EIException
    {
        if (!isOpInProgress())
        {
            device.setDataServiceObjectLabel(this,key,value);
            initAttribute();
            mapOwnBAS();
            mapOwnVol();
        }

    }
    /**
     * Writes the label, then reads it back, so batName ends up holding what the device returns
     * rather than val itself.
     */
    public void setName(String val) throws AgentException, EIException {
        if (isOpInProgress())
           return;
        device.setBASorBATLabel(this, true, val);
        initName();
    }
    /**
     * Sets batName to val even when setName returned early because an operation was in progress.
     * Any exception clears the cached name instead of being passed on to the caller.
     */
    public void setNameWhatEver(String val) 
    {
        try {
            setName(val);
            batName=val;
        }
        catch (Exception ex) {
            batName="";
        }
    }
    /**
     * Same write-then-reread sequence as setName, using false to select the comment label.
     */
    public void setComment(String val) throws AgentException, EIException {
       if (isOpInProgress())
           return;
       device.setBASorBATLabel(this, false, val);
       initComment();
    }

    /**
     * Same as setNameWhatEver, but for the comment: a thrown exception empties batComment.
     */
    public void setCommentWhatEver(String val)
    {
        try{
            setComment(val);
            batComment = val;
        }
        catch (Exception ex)
        {
            batComment = "";
        }
    }
    public String getGroupLabelAttribute() {
        return groupLabel;
    }

    public String getVirtualVolumeAttribute()
    {
        return virtualVolumeAttribute;
    }

    public String getVolPairAsyncAttribute()
    {
        return volPairAsyncAttribute;
    }
    public String getTargetSnapshotAttribute()
    {
        return targetSnapshotAttribute;
    }
    public String getVirtualLVPartitionIndexAttribute(){
        return virtualLVPartitionIndexAttribute;
    }
    public String getFlushInformationAttribute(){
        return flushInformation;
    }
    public String getSrcBASForVVAttribute(){
        return srcBASForVV;
    }
    /**
     * Returns 0 when the attribute is empty or is not an integer, so a stored 0 cannot be told
     * apart from a missing value.
     */
    public int getVirtualLVPartitionIndexValue(){
        try{
            return Integer.parseInt(virtualLVPartitionIndexAttribute);
        }catch(Exception e){return 0;}
    }
    /**
     * Splits on ';'. An empty attribute yields a one-element array holding an empty string, not an
     * empty array.
     */
    public String[] getFlushInformation(){
        return getFlushInformationAttribute().split("[;]");
    }
    /**
     * Exact, case-sensitive match against the platform array. For example, "Linux" gives 2, while
     * "linux" or an unknown name gives -1.
     */
    public static int parsePlatform(String platform){
        for(int i=0;i<BAT.platform.length;i++){
            if(platform.equals(BAT.platform[i]))
                return i;
        }
        return -1;
    }
    /**
     * Joins the entries with ';' and no trailing separator, so {"a","b"} becomes "a;b". It writes
     * only when the joined text differs from the cached value, which saves the write and the full
     * reload that setAttribute performs.
     */
    public void setFlushInformation(String[] flushData) throws AgentException, EIException
    {
        String val="";
        for(int i=0;i<flushData.length;i++) {
        val=val+ flushData[i];
        if( i!=flushData.length-1 )
            val=val+";";
        }
        if (!val.equals(getFlushInformationAttribute())){            
            setAttribute(dataServiceCode.EonstorDSAttribute.flushInformation.getAttributeKey(), val);
        }
    }
  
    public String getName() {
        return batName;
    }

    public String getComment() {
        return batComment;
    }
    /**
     * Prints the 8-byte id as 16 upper-case hex digits, reading from byte 7 down to byte 0 so the
     * last stored byte comes first. Each nibble is printed on its own to keep leading zeros. For
     * example, byte 7 = 0x01 and byte 0 = 0xAB, with zeros elsewhere, gives "01000000000000AB".
     */
    public String getSASIdString() {
        StringBuffer rc = new StringBuffer();
        byte[] id = getByteValue("SectionAllocationSystemUniqueID");
        for (int i=7;i>=0;i--)
        {
            rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
            rc.append(Integer.toHexString(id[i] & 0x0f));
        }
        return rc.toString().toUpperCase();
    }
    public long getSASUid()
    {
        return getLongValue("SectionAllocationSystemUniqueID");
    }
    /**
     * Returns the fixed text "bat" whatever the record holds.
     */
    public String getBATLabel()
    {
        String ret ="bat";

        return ret;
    }
    /**
     * Same reversed-byte hex formatting as getSASIdString, applied to the BAS id.
     */
    public String getBASIdString() {
        StringBuffer rc = new StringBuffer();
        byte[] id = getByteValue("BlockAssociationSystemUniqueID");
        for (int i=7;i>=0;i--)
        {
            rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
            rc.append(Integer.toHexString(id[i] & 0x0f));
        }
        return rc.toString().toUpperCase();
    }
    public long getBASUid()
    {
        return getLongValue("BlockAssociationSystemUniqueID");
    }
    /**
     * Same reversed-byte hex formatting, applied to the BAT id; the relationship scans compare
     * other objects' attributes against this string.
     */
    public String getBATIdString() {
        StringBuffer rc = new StringBuffer();
        byte[] id = getByteValue("BlockAssociationTableUniqueID");
        for (int i=7;i>=0;i--)
        {
            rc.append(Integer.toHexString((id[i] & 0xf0) >> 4));
            rc.append(Integer.toHexString(id[i] & 0x0f));
        }
        return rc.toString().toUpperCase();
    }
    public long getBATUid() 
    {
        return getLongValue("BlockAssociationTableUniqueID");
    }
    public int getIndexOfBAT()
    {
        return getIntValue("IndexOfBATInSetOfBATs");
    }
    public long getTotalDataBlockEntrySize()
    {
        return getLongValue("TotalNumberOfDataBlockEntries");
    }
    public long getNumOfDataBlockFilled()
    {
        return getLongValue("NumberOfDataBlockEntries");
    }
    public long getNumOfBATFilled()
    {
        return getLongValue("NumberOfBATEntries");
    }
    public long getTotalVolumeCapacity()
    {
        return getLongValue("TotalVolumeCapacity");
    }
    /**
     * Records longer than 88 bytes carry the OperationStatus field. Shorter ones go through the
     * older creation-time and modification-time encoding in getStatus, getOpString and
     * getCompletePercentage.
     */
    public boolean isSupportNewDataStructure(){
        if ((source.length > 88)) return true;
        return false;
    }
    /**
     * Reclaim requires the volume to be mapped and not preallocated. A missing own BAS does not
     * block it.
     */
    public boolean supportReclaim(){
        if(!isMapped()) return false;

        if ((this.getOwnBAS()!=null)) {
            if(this.getOwnBAS().isPreallocate())
                return false;
            
        }
        return true;
    }
    /**
     * Set from outside this class and by getReclaimVolStatus. getReclaimPercentage computes a
     * percentage only while this flag is set.
     */
    boolean isReclaiming = false;
    /**
     * The last reclaim reply: element 0 is the total, 1 the freed amount, 2 the size and 3 the
     * status, as read by getReclaimPercentage and setReclaimInfo.
     */
    Vector val = null;

    public static final int RECLAIM_STATUS_OK = 0;
    public static final int RECLAIM_STATUS_INITIALING =1;
    public static final int RECLAIM_STATUS_PAUSED = 2;
    public static final int RECLAIM_STATUS_COMPLETED = 3;
    /**
     * The reclaim statuses below are 16-bit values; the trailing comments give their decimal
     * forms. RECLAIM_STATUS_ERROR has no case of its own in getReclaimStatusString.
     */
    public static final int RECLAIM_STATUS_ERROR = (int)0xff9c;
    public static final int RECLAIM_STATUS_NOT_FOUND_OBJ =(int)0xffff; //65535
    public static final int RECLAIM_STATUS_VOL_NOT_FOUND =(int)0xfffe; //65534
    public static final int RECLAIM_STATUS_CLUSTER_FOUND = (int)0xfffd; //65533
    public static final int RECLAIM_STATUS_INTERRUPTED =(int)0xfffc; //65532
     public static final int RECLAIM_STATUS_OPEN_FILE_FAILED =(int)0xfffb; //65531
    public static final int RECLAIM_STATUS_RECLAIM_OPEN_FILE_FAILED =(int)0xfffa; //65530
    public static final int RECLAIM_STATUS_GET_DISK_EXTENDS_FAILED =(int)0xfff9; //65529
    public static final int RECLAIM_STATUS_NO_EXTENTS =(int)0xfff8; // 65528
    public static final int RECLAIM_STATUS_GET_CLUSTER_BYTE_ERR = (int)0xfff7; //65527
    public static final int RECLAIM_STATUS_GET_VOL_INFO_FAILED = (int)0xfff5; //65525
    public static final int RECLAIM_STATUS_COMMAND_NOT_SUPPORT = (int)0xfff6; //65526
    public static final int RECLAIM_STATUS_VOLUME_IN_COPY = (int)0xfff4; //65524
    public static final int RECLAIM_STATUS_LINUX_UNMOUNT_FIRST = (int) 0xfff3; //65523
    public static final int RECLAIM_STATUS_FS_NOT_SUPPORT = (int) 0xfff2; //65522


    public void setReclaiming(boolean b){
        isReclaiming = b;
    }
    /**
     * True when the flag is set or the percentage lies between 1 and 100. Since
     * getReclaimPercentage only computes while the flag is set, the flag decides the result in
     * practice.
     */
    public boolean isReclaiming(){
        int percentage = getReclaimPercentage();
        if(isReclaiming || (percentage > 0 && percentage <= 100))
            return true;        
        return false;
    }

    /**
     * Passes (freed, total) from the stored reply to Tool.getPercentage, but only while the flag
     * is set and a non-empty reply exists; otherwise the result is 0.
     */
    public int getReclaimPercentage(){
        int percentage = 0;
        if(isReclaiming && val!=null && val.size() >0){
        long val1 = Long.parseLong(val.elementAt(0 ).toString()); //total
        long val2 = Long.parseLong(val.elementAt(1).toString()); //freed
        percentage = Tool.getPercentage(val2, val1);
        }
        return percentage;
    }

    /**
     * Element 3 of the vector, parsed as a long and cast to int, becomes the reclaim status. A
     * null vector clears the stored reply but keeps the old status.
     */
    public void setReclaimInfo(Vector v){
        val = v;
        if(val !=null)
            setReclaimStatus( (int) Long.parseLong(val.elementAt(3).toString())  );
    }
    /**
     * Starts at 0xFFFF, the not-found status, so getReclaimStatusString returns an empty string
     * until some status is set.
     */
    int reclaimStatus = 0x0000FFFF;
    /**
     * Maps the stored status to display text, adding the percentage when it is in range. OK and
     * PAUSED accept 0%, while the error cases need 1 to 100. Statuses with no case fall to the
     * default branch, which prints the value in upper-case hex; for example, 0xff9c gives "General
     * error (0xFF9C)".
     */
    public String getReclaimStatusString(){
        String ret = "";
        int percent = getReclaimPercentage();
        switch (this.reclaimStatus){
            case RECLAIM_STATUS_NOT_FOUND_OBJ: ret = ""; break;
            case RECLAIM_STATUS_OK: 
                if(percent >= 0 && percent <=100)
                    ret = "Space reclaiming ("+percent+" %)";
                break;
            case RECLAIM_STATUS_INITIALING: ret = "Prepare for the reclaim command..."; break;
            case RECLAIM_STATUS_COMMAND_NOT_SUPPORT: ret = ""; break;
            case RECLAIM_STATUS_PAUSED: ret = "Reclaim command has been paused"; if(percent >=0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_COMPLETED: ret = ""; break;
            case RECLAIM_STATUS_VOL_NOT_FOUND: ret = "The volume for reclaim was not found in host! Please check mapping settings of the volume."; if(percent >0 && percent <=100){ ret += " ("+percent+" %)";} break;
            case RECLAIM_STATUS_INTERRUPTED: ret = "Volume reclaim operation was interrupted by user!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_OPEN_FILE_FAILED: ret = "Reclaim failed! Kernel file open error occurred!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_RECLAIM_OPEN_FILE_FAILED: ret = "Reclaim failed! System file open error occurred!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_GET_DISK_EXTENDS_FAILED: ret = "Reclaim failed! Disk I/O control error occurred!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_NO_EXTENTS: ret = "Reclaim failed! No partition was found in the disk!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_GET_CLUSTER_BYTE_ERR: ret = "Reclaim failed! Host failed to get the disk attributes!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_GET_VOL_INFO_FAILED: ret = "Reclaim failed! Host failed to get the disk information!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_VOLUME_IN_COPY: ret = "The volume is member of a volume copy pair! Please reclaim it after the copy operation accomplished!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_LINUX_UNMOUNT_FIRST : ret = "The volume was mounted! Please un-mount it before engage the reclaim operation."; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
            case RECLAIM_STATUS_FS_NOT_SUPPORT : ret = "Reclaim failed! The file system type was not supported for reclaim."; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break; 
            default:ret =  "Reclaim failed! General error (0x"+Long.toHexString(this.reclaimStatus).toUpperCase()+") occurred!"; if(percent >0 && percent <=100){ ret += " ("+percent+" %)"; } break;
        }


        return ret;

    }
    public void setReclaimStatus(int sts){
        this.reclaimStatus = sts;
    }
    public int getReclaimStatus(){
        return this.reclaimStatus;
    }
    public long getTotalVolumeCapacityAfterOP()
    {
        return getLongValue("TotalVolumeCapacityAfterOP");
    }
    public int getOperationStatusMap(){
        return getIntValue("OperationStatus");
    }
    /**
     * An operation counts as in progress only when the identifier field is non-zero and the status
     * field is 0. A zero identifier means no operation, even though its status also reads 0.
     */
    public boolean isOpInProgress()
    {
        if ((getOperationIdentifier() != 0) && (getOperationStatus()==OP_STATUS_INPROGRESS))
        {
            return true;
        }
            return false;

    }
    public boolean isOpCompleted()
    {
        if (getOperationStatus() == OP_STATUS_COMPLETED)
            return true;
        return false;
    }
    public boolean isOpFailed()
    {
        if (getOperationStatus()==OP_STATUS_FAILED)
            return true;
        return false;
    }
    /**
     * Each of these getters reads one range of OperationStatus through Tool.getBitValue: the
     * identifier from positions 0–1, the status from 4–7, the percentage from 8–15, the sub-code
     * from 16–20 and the current-performed code from 21–23.
     */
    public int getOperationIdentifier(){
        return Tool.getBitValue(getOperationStatusMap(),0,1);
    }
    public int getOperationStatus(){
        return Tool.getBitValue(getOperationStatusMap(), 4,7);
    }
    public int getOperationCompletionPercentage(){
        return Tool.getBitValue(getOperationStatusMap(), 8,15);
    }
    public int getOperationSubCode(){
        return Tool.getBitValue(getOperationStatusMap(), 16, 20);
    }
    public int getOperationCodeCurrentPerformed(){
        return Tool.getBitValue(getOperationStatusMap(), 21, 23);
    }
    /**
     * Used size for a virtual volume on a device with 371 data-service support: filled data blocks
     * times the BAS block size, shifted right by 20. For example, 512 blocks times 4194304 gives
     * 2048. Any other record reports 0.
     */
    public long getVVUsedSize(){
         if(device.support371DataService()){
             if(isVirtualVolume()){
                 return getNumOfDataBlockFilled()*getOwnBAS().dataBlockSize>>20;
         }
         
         }
        return 0;
    }
    /**
     * For a deduplication volume, adds to the block-based size the part of the reserved cloud
     * capacity that is not covered locally, that is max(first part minus second part, 0). Any
     * exception in that path drops through to the final return of 0. Non-deduplication volumes use
     * the plain block arithmetic.
     */
    public long getDedupVVUsedSize(){
        if(device.support371DataService()){
             if(isVirtualVolume()){
                 if( getOwnBAS().isDeduplicationVolume()){//is a de-duplication UV
                   try{
                        HashMap<String,String> datamap=null;
                        // The [VolumeID] placeholder in the key template is replaced with this
                        // record's hex id, and the attribute is read from the own SAS, not from
                        // this BAT.
                        String key = dataServiceCode.cloudGateway_CloudVolume[4].replace("[VolumeID]", getBATIdString());
                        String keys[] = {key};

                        datamap =  device.getDataServiceAttrNew(this.getOwnSAS(), keys);
                        String cloudCapacity="",localCapacity="";
                        String Reserve = device.getHashMapValue(datamap, key,"");

                        if ((Reserve!=null) && (!Reserve.equals("")))
                        {
                            // A reply without '/' throws when index 1 is read, and both parts are
                            // then reset to "0MB"; each part is sized with Tool.getUnitStringSize.
                            try{
                            cloudCapacity = Reserve.split("/")[0];
                            localCapacity = Reserve.split("/")[1];
                            }catch(Exception e){cloudCapacity="0MB";localCapacity="0MB";}
                        }
                        long miniReserve= Tool.getUnitStringSize(cloudCapacity);
                        long localReserve = Tool.getUnitStringSize(localCapacity);

                        long cacheReserve = Math.max(miniReserve-localReserve, 0);
                         return cacheReserve +
                            (( getNumOfDataBlockFilled()  * getOwnBAS().dataBlockSize)>> 20);
                        }catch(Exception e){}
                 }else{// is not a de-duplication UV
                  return getNumOfDataBlockFilled()  * getOwnBAS().dataBlockSize >> 20;
                 }
             }
             }
        return 0;
    }
    /**
     * Same block arithmetic as getVVUsedSize, with no support or role checks.
     */
    public long getBATUsedSize(){
        return (getNumOfDataBlockFilled() * getOwnBAS().dataBlockSize) >>20;
    }
    /**
     * Sums the per-extent capacity map, shifts the sum right by 10 and subtracts the used size,
     * with a floor of 0. For example, a total of 3145728 gives 3072, and with 2048 used the result
     * is 1024.
     */
    public long getMetaData(){
        HashMap<Long,Long> map = getCapaDistriOverMes();
        long alloc = 0 ;
        for (Iterator im = map.values().iterator();im.hasNext();){
                        alloc += (Long)im.next();}

        return (alloc>>10)- getBATUsedSize() < 0  ? 0 : (alloc>>10)- getBATUsedSize();
    }
    /**
     * Capacity field times 512, shifted right by 20; for example, 4194304 gives 2048. Returns 0
     * for non-virtual volumes and for devices without 371 support.
     */
    public long getVVSize(){
        if(device.support371DataService())
            if(this.isVirtualVolume())
                return (getTotalVolumeCapacity() * 512) >> 20;
        return 0;
    }
    /**
     * Filled BAT entries times the SAS's DAS size, shifted right by 10.
     */
    public long getTotalFilledSize(){
        return  ((getNumOfBATFilled()*getOwnSAS().getDASsize())>>10);
    }
    /**
     * Same *512 >> 20 conversion as getVVSize, without the support or role checks.
     */
    public long getSize()
    {
        return (getTotalVolumeCapacity() * 512) >> 20;
    }
    /**
     * Same conversions as getVVSize and getSize, applied to the capacity field the record reports
     * after its operation.
     */
    public long getVVSizeAfterOP(){
        if(device.support371DataService())
            if(this.isVirtualVolume())
                return (getTotalVolumeCapacityAfterOP() * 512) >> 20;
        return 0;
    }
    public long getSizeAfterOP()
    {
        return (getTotalVolumeCapacityAfterOP() * 512) >> 20;
    }
    /**
     * Asks the device to expand this BAT to mb, addressing it by its SAS, BAS and BAT uids.
     * Without 371 support it returns without doing anything.
     */
    public void setVirtualVolumeSize(long mb) throws AgentException, EIException
    {
        if(!device.support371DataService())
            return;
        device.expandBAT(getSASUid(),getBASUid(),getBATUid(),mb);
    }
    public int getActSeqNum() {
        return getIntValue("ActivationSequenceNumber");
    }
    /**
     * If the decimal text holds '+' after its first character, the last character is dropped
     * before parsing. Times of zero or below show "Not Created". Positive times are offset by
     * Device.BASETIME and multiplied by 1000 for Date; for example, 100 becomes (100 + BASETIME) *
     * 1000 milliseconds.
     */
    public String getCreateTimeString() {
        boolean schedule = false;
        String str = String.valueOf(getCreateTime());
        long time;
        if (str.indexOf("+")>0) {
            time = Long.parseLong(str.substring(0,str.length()-1));
            schedule = true;
        }
        else
            time = Long.parseLong(str);
        String ret;
        if (time > 0) {
            time=(time + Device.BASETIME) * 1000;
            Date d = new Date(time);
            if (schedule)
                ret = device.DATE_FMT.format(d);
            else
                ret = device.DATE_FMT.format(d);
        }
        else {
            ret = "Not Created";
        }
        return ret;
    }
    public long getCreateTime() {
        return getLongValue("BATCreationTime");
    }
    /**
     * Newer records are checked in this order: create in progress (1), delete in progress (2),
     * current-performed code 2 (2), extend in progress (4), else 0. Older records with a create
     * time of 0 use bits 5–7 of the modification time, so 0x40 gives 2. A create time of -1 with
     * that field at 1 gives 3.
     */
    public int getStatus() {
        if (isSupportNewDataStructure())
        {
            if  (isCreateInProgress())
                return BAT.OP_TYPE_CREATE;
            if (isDeleteInProgress())
                return BAT.OP_TYPE_DELETE;
            if (getOperationCodeCurrentPerformed()==2)
               return 2;
            if((getOperationIdentifier()==3) &&(getOperationStatus()==0)) // extend
                return 4;
            else return OP_TYPE_NOOPERATION;
        }
        else
        {
            if (this.getCreateTime()==0)
               return (int)((getLastModifyTime()&0xe0)>>5);
        
            if ((this.getCreateTime()==-1) && ((getLastModifyTime()&0xe0)>>5)==1)
                return 3;
            else
                return 0;
        }
    }
    /**
     * The older-record branch of getStatus on its own, applied whatever the record length.
     */
    public int getStatus_364() {
    if (getCreateTime() == 0)
        return (int)((getLastModifyTime() & 0xe0)  >> 5);
    if ((getCreateTime() == -1) && ((getLastModifyTime() & 0xe0)  >> 5) == 1 )
        return 3;
    return 0;
    }
    /**
     * Builds the progress prefix that appears before a percentage; create selects the wording for
     * code 2. In the older encoding, the low 32 bits of the modification time are compared
     * directly with 1 and 2.
     */
    public String getOpString(boolean create)
    {
        int status = 0;
        String ret = "";
        long creation = getCreateTime();
        if (isSupportNewDataStructure())
        {
            
            if (isCreateInProgress())
            {
                ret = "Creating, ";
            }
            else
            if (isDeleteInProgress())
            {
                ret = "Deleting, ";

            }
            else
            if (getOperationCodeCurrentPerformed()==2)
            {
                ret =create?   "Initializing, ":"Merging, ";
            }
            else
            if ((getOperationIdentifier() ==3) &&(getOperationStatus()==0))
            {
                ret = "Extending, ";
            }
        }
        else
        {
            if (creation==0)
            {
                status =  (int)(0 | getLastModifyTime());
                switch (status){
                    case 0x01: ret=(create)? "Creating, ":"Deleting, ";break;
                    case 0x02: ret=create?   "Initializing, ":"Merging, ";break;
                    default:
                }
            }
        }
        return ret;
    }
    /**
     * True for a current-performed code of 1, or for a create or delete that is still in progress.
     */
    public boolean isCreatingOrDeleting()
    {
        if ((getOperationCodeCurrentPerformed()==1) || (isCreateInProgress()) || (isDeleteInProgress()))
            return true;
        return false;
    }
    /**
     * These tests pair the identifier field (1 create, 2 delete, 3 extend) with status 0 for in
     * progress or 1 for completed.
     */
    public boolean isCreateInProgress()
    {
        if ((getOperationIdentifier()==1) && (getOperationStatus()==0))
            return true;
        return false;
    }
    public boolean isCreateComplete()
    {
       if ((getOperationIdentifier() == 1) && (getOperationStatus() ==1))
           return true;
       return false;
    }
    public boolean isDeleteInProgress()
    {
        if ((getOperationIdentifier() == 2) && (getOperationStatus()==0))
            return true;
        return false;
    }
    public boolean isDeleteComplete()
    {
        if ((getOperationIdentifier() ==2) && (getOperationStatus() ==OP_STATUS_COMPLETED))
        {
            return true;
        }
        return false;
    }
    public boolean isExpandComplete(){
        if ((getOperationIdentifier() ==3) && (getOperationStatus() ==OP_STATUS_COMPLETED))
        {
            return true;
        }
        return false;
    }
    /**
     * Newer records report the percentage field only while an operation is in progress. Older
     * records read bits 16–23 of the modification time when the create time is 0 or -1; for
     * example, 0x00320000 gives 50.
     */
    public int getCompletePercentage(){
        int percentage = 0;
        long creation = getCreateTime();
        if (isSupportNewDataStructure())
        {
            if (isOpInProgress())
            percentage = getOperationCompletionPercentage();
        }
        else
        if ((creation == 0) || (creation==-1))
            percentage = (int)((getLastModifyTime()&0x00ff0000)>>16);
        return percentage;
    }
    public String getActActualTimeString() 
    {
        return getActActualTimeString(device.DATE_FMT );
    }
    /**
     * Adds Device.BASETIME to the activation time, multiplies by 1000 and formats the result with
     * the given format. A value of zero or below shows "Not Actived".
     */
    public String getActActualTimeString(SimpleDateFormat DATE_FMT) 
    {
        long time = getActActualTime();
        String ret;
        if (time > 0) {
            time= (time+Device.BASETIME ) * 1000;
            Date d = new Date(time);
            ret =  DATE_FMT.format(d);
        }
        else {
            ret = "Not Actived";
        }
        return ret;
    }
    public long getActActualTime() {
        return getLongValue("BATActivationActualTime");
    }
    /**
     * Formatted like the actual activation time, with " (Scheduled)" appended.
     */
    public String getActScheduleTimeString() {
        long time = getActScheduleTime();
        String ret;
        if (time > 0) {
            time = (time+Device.BASETIME) * 1000;
            Date d = new Date(time);
            ret =  device.DATE_FMT.format(d)+" (Scheduled)";
        }
        else {
            ret = "Not Actived";
        }
        return ret;
    }
    public long getActScheduleTime() 
    {
        return getLongValue("BATActivationScheduleTime");
    }
    /**
     * Same offset and format as the activation times; a value of zero or below shows "No
     * Modified".
     */
    public String getLastModifyTimeString() {
        long time = getLastModifyTime();
        String ret;
        if (time > 0) {
            time= (time+Device.BASETIME ) * 1000;
            Date d = new Date(time);
            ret =  device.DATE_FMT.format(d);
        }
        else {
            ret = "No Modified";
        }
        return ret;
    }
    public long getLastModifyTime() {
        return getLongValue("BATLastModificationTime");
    }
    /**
     * Finds the lowest index among the own BAS's BATs that are neither active nor ever activated,
     * and allows only this record, and only if it is itself one of them. For example, with
     * unactivated siblings at indexes 3 and 5, only index 3 may be activated.
     */
    public boolean canDoActive(int maxActCnt)
    {
        boolean rc = false;
        BAS ownBAS = getOwnBAS();
        ArrayList bats = ownBAS.getBelongBAT();
        
        // The search starts at 28, so a BAT whose index is above 28 can never equal smallIndex and
        // is refused.
        int smallIndex = 28;
        for (Iterator i = bats.iterator();i.hasNext();) {
            BAT bat = (BAT)i.next();
            if (bat.isActive() == false && 
                bat.getActActualTime()==0 &&
                bat.getIndexOfBAT()<smallIndex)
                smallIndex = bat.getIndexOfBAT();
        }
        if (isActive() == false && 
            getActActualTime()==0 &&
            getIndexOfBAT()==smallIndex) rc = true;
        // Once the BAS holds maxActCnt tables, activation is not allowed.
        if (rc && bats.size()>=maxActCnt) rc = false;
        return rc;
    }
    /**
     * The LD/LV id, the partition tag and the partition index are all delegated to the owning BAS.
     */
    public int getLdLvId() 
    {
        return getOwnBAS().getLdLvId();
    }
    public int getPartitionTag() 
    {
        return getOwnBAS().getPartitionTag();
    }
    public int getPartitionIndex() 
    {
        return getOwnBAS().getPartitionIndex();
    }
    /**
     * Looks the SAS up by uid on every call; nothing is cached.
     */
    public SAS getOwnSAS() {
        return device.getSASObject(getSASUid());
    }
    /**
     * Returns the first BAT, in list order, whose own BAS names this record's hex id in its
     * VV-for-create-SAS attribute. BATs that fail isBATForVVCreateSAS or have no BAS are skipped.
     */
    public BAT getBelongBATForCreateSAS(){
        ArrayList batList = new ArrayList(device.dataManager.getEIObjects(23));
        for(Iterator i = batList.iterator();i.hasNext();) {
            BAT bat = (BAT)i.next();
            BAS bas = null;
            if (bat.isBATForVVCreateSAS() == false) continue;
            if ((bas=bat.getOwnBAS())==null) continue;
            if( bas.getVVForCreateSASAttribute().equals(getBATIdString()) ) {
                return bat;

            }
        }
        return null;

    }
    /**
     * Returns the first category-22 BAS whose VV-for-create-SAS attribute equals this record's hex
     * id.
     */
    public BAS getBelongBASForCreateSAS(){
        ArrayList basList = new ArrayList(device.dataManager.getEIObjects(22));
        for(Iterator i = basList.iterator();i.hasNext();) {
            BAS bas = (BAS)i.next();
            if( bas.getVVForCreateSASAttribute().equals(getBATIdString()) ) {
                return bas;
            }
        }
        return null;
    }
    /**
     * Prefers the BAS of an async BAT that points back at this record. Otherwise returns the first
     * BAS marked for async pairs whose affiliated media id is this uid.
     */
    public BAS getBelongBASForVolPairAsync()
    {
    	BAT batForAsync =null;
    	if((batForAsync=getBelongBATForVolPairAsync())!=null) 
    	return batForAsync.getOwnBAS();
    	
        ArrayList basList = new ArrayList(device.dataManager.getEIObjects(22));
        for(Iterator i = basList.iterator();i.hasNext();) {
            BAS bas = (BAS)i.next();
            if( (bas.isBASForVolPairAsync())&&
                (bas.getAffLogicalMediaId() == this.getBATUid())) {
                return bas;
            }
        }
        return null;
    }
    /**
     * Returns the first BAT with a non-empty async attribute whose own virtual volume has this
     * uid.
     */
    public BAT getBelongBATForVolPairAsync()
    {
        ArrayList batList = new ArrayList(device.dataManager.getEIObjects(23));
        for(Iterator i = batList.iterator();i.hasNext();) {
            BAT bat = (BAT)i.next();
            if( (bat.isBATForAsync())&&
                (bat.getOwnVirtualVol().getBATUid() == this.getBATUid())) {
                return bat;
            }
        }
        return null;
    }
    /**
     * Picks the lookup by role, in this order: virtual volume; create-SAS BAT, either directly or
     * through its BAS's removal flag; virtual snapshot, through its own volume. Any other record
     * has no belonging SAS.
     */
    public SAS getBelongSAS(){
        if (isVirtualVolume())
        return getBelongSASOfVV();
        else if(isBATForVVCreateSAS()||(getOwnBAS()!=null && getOwnBAS().isRemoveBASForVVCreaateSAS()))
            return getBelongSASOfBATForCreateSAS();
        else if(isVirtualSnapshot())
              return getOwnVirtualVol().getBelongSASOfVV();
        else return null;
    }

     /**
      * Returns the SAS of the first media extent whose logical media id equals this uid.
      */
     public SAS getBelongSASOfBATForCreateSAS(){
        ArrayList meList = new ArrayList(device.dataManager.getEIObjects(21));

        for(Iterator i = meList.iterator();i.hasNext();) {
            SASMediaExtent me = (SASMediaExtent)i.next();
            if (me.getLogicalMediaID()!=this.getBATUid()) continue;
            return me.getOwnSAS();
        }
        return null;
     }
    /**
     * Works in two steps: find the create-SAS BAT tied to this volume, then find the media extent
     * whose logical id is that BAT's uid, and look its SAS up by uid.
     */
    private SAS getBelongSASOfVV()
    {
        BAT belongBAT = getBelongBATForCreateSAS();
        if (belongBAT==null) return null;
        ArrayList meList = new ArrayList(device.dataManager.getEIObjects(21));
        for(Iterator i = meList.iterator();i.hasNext();) {
            SASMediaExtent me = (SASMediaExtent)i.next();
            if (me.getLogicalMediaID()!=belongBAT.getBATUid()) continue;
            return device.getSASObject(me.getSASUid());
        }
        return null;
    }
    public boolean isPreallocate()
    {
        return getOwnBAS().isPreallocate();
    }
    /**
     * Returns the cached BAS when one is set; otherwise looks it up without storing the result.
     */
    public BAS getOwnBAS() {
        if (ownBAS == null)
            return device.getBASObject(getBASUid());
        else
            return ownBAS;
    }
    /**
     * Returns the first category-39 BAS with the same BAS uid as this record.
     */
    public BAS getOwnBASForVirtualSnapshot() 
    {
        ArrayList BASs = null;
        BASs = device.dataManager.getEIObjects(39);
        for (Iterator iBASs=BASs.iterator();iBASs.hasNext();) {
            BAS bas = (BAS)iBASs.next();
            if (bas.getBASUid()==getBASUid()) return bas;
        }
        return null;
    }
   
    /**
     * Searches the category-34 BAS objects for this record's BAS uid.
     */
    public BAS getOwnBASForVirtualVol() 
    {
        ArrayList BASs = null;
        BASs = device.dataManager.getEIObjects(34);
        for (Iterator iBASs=BASs.iterator();iBASs.hasNext();) {
            BAS bas = (BAS)iBASs.next();
            if (bas.getBASUid()==getBASUid()) return bas;
            // The own VV's BAS is compared for every candidate; an unresolved VV is skipped.
            if (getOwnVirtualVol()!=null && bas.getBASUid()==getOwnVirtualVol().getOwnBAS().getBASUid()) return bas;
        }
        return null;
    }
    /**
     * Like getOwnBAS, prefers the cache and otherwise resolves the BAT named by the own BAS's
     * affiliated media id.
     */
    public BAT getOwnVirtualVol() {
        if (ownVV == null)
        return device.getBATObject(getOwnBAS().getAffLogicalMediaId());
        else
        return ownVV;
    }
    /**
     * True when the own BAS names this uid as its currently active BAT. Any exception, such as one
     * from a missing BAS, yields false.
     */
    public boolean isActive() 
    {
        try{
            if (getOwnBAS().getCurrentlyActiveBATUid() == getBATUid())
                return true;
        }catch(Exception e){
            return false;
        }
            return false;
    }
    /**
     * Makes the same test against a caller-supplied BAS list instead of a device lookup.
     */
    public boolean isActive(ArrayList BASs) {
        for (Iterator i = BASs.iterator();i.hasNext();) {
            BAS bas = (BAS)i.next();
            if (bas.getBASUid()==getBASUid() &&
                bas.getCurrentlyActiveBATUid()== getBATUid() ) { return true; }
        }
        return false;
    }
    /**
     * Valid only when both the activation time and the creation time are positive.
     */
    public boolean isValidActive() {
        if ((getActActualTime() > 0) && (getCreateTime() > 0)) return true;
        return false;
    }
    /**
     * Logs the record to standard error, then asks the device to delete it.
     */
    public void delMe() throws AgentException, EIException {
        System.err.println("Del BAT: "+this);
        device.deleteBAT(this);
    }
   
    /**
     * Equality compares only the BAT uid, so two objects parsed from different buffers with the
     * same uid are equal.
     */
    public boolean equals(Object obj) {
        if ((obj instanceof BAT) && getBATUid()==((BAT)obj).getBATUid())
            return true;
        else return false;
    }
    /**
     * A virtual volume counts as thin when its BAS is not preallocated; non-virtual records are
     * never thin.
     */
    public boolean isThinProvision()
    {
         if(isVirtualVolume())
         {
           if (getOwnBAS().isPreallocate())
            return false;
           return true;
         }
           return false;
    }
    /**
     * Scans the LUN filter list. Any filter whose snapshot logical-volume id equals this uid
     * counts as a mapping.
     */
    public boolean isMapped()
    {
        ArrayList filters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
        for (int i=0;i<filters.size();i++)
        {
            if ( ((filterObject)filters.get(i)).getSnapshotLVolId() == getBATUid())
            {
                return true;
            }
        }
        return false;
    }
    /**
     * True when some filter maps this uid to a host id that differs from both targetWWN and
     * "0000000000000000".
     */
    public boolean isMappedToAnotherWWN(String targetWWN) {
        ArrayList filters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
        for(int i=0;i<filters.size();i++) {
            filterObject filter = (filterObject)filters.get(i);
            String hostID = filter.getHostId();
            if(filter.getSnapshotLVolId()==this.getBATUid()) {
                if( (!filter.getHostId().equals("0000000000000000")) &&
                    (!filter.getHostId().equals(targetWWN))
                  )
                    return true;
            }
        }
        return false;
    }
    /**
     * Collects every LUN filter for this uid, in list order.
     */
    public ArrayList getMapInfo() {
        ArrayList filterArray = new ArrayList();
        ArrayList filters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
        for(int i=0;i<filters.size();i++) {
            filterObject filter = (filterObject)filters.get(i);
            if(filter.getSnapshotLVolId()==this.getBATUid())
                 filterArray.add(filter);
        }
        return filterArray;
    }
    /**
     * Only virtual volumes are asked about remote assignment; every other record gives false.
     */
    public boolean isVVAssignedRemote(){
        if(!isVirtualVolume()) return false;
        return device.isVVAssignedRemote(this.getBATUid());
    }

    /**
     * Deletes every host LUN mapped to this uid, addressed by channel, SCSI id and LUN. A failed
     * delete is ignored and the loop moves on.
     */
    public void setAllUnmap(){
        ArrayList filters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
        for(int i=0;i<filters.size();i++) {
            filterObject filterobj = (filterObject)filters.get(i);
            if(filterobj.getSnapshotLVolId()==this.getBATUid()) {
                try {
                    device.deleteHostLun(filterobj.getChannelNum(), filterobj.getScsiID(), filterobj.getLunNum());
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * True when the own BAS exists and its affiliated media id is 0.
     */
    public boolean isVirtualVolumeByBASMediaId() 
    {
        BAS bas = null;
        if ( ((bas = getOwnBAS())!=null) && (bas.getAffLogicalMediaId() == (long)0x0000000000000000l))
            return true;
        return false;
    }
   /**
    * Three-state cache: -1 means not yet computed, and 1 or 0 is stored by initAttribute. While it
    * is -1, isVirtualVolume runs chkVirtualVolume on every call.
    */
   private int isVirtualVolume = -1;
    public boolean isVirtualVolume() 
    {
        if(isVirtualVolume == -1) return chkVirtualVolume();
        if(isVirtualVolume == 1) return true;
        else return false;
    }
    
    /**
     * A created record (positive create time) that is active or was once activated counts as a
     * virtual volume when its own attribute is non-empty. It also counts when its BAS has
     * affiliated media id 0 and a non-empty virtual-volume attribute.
     */
    public boolean chkVirtualVolume() 
    {
        if (((isActive() || getActActualTime()>0) && (getCreateTime() > 0) &&
        (getVirtualVolumeAttribute() != null) &&
        (getVirtualVolumeAttribute().length()!=0)))
            return true;
        else
        {
            BAS ownbas = getOwnBAS();
            if (((isActive() || getActActualTime()>0)) && (getCreateTime()>0) &&
                (ownbas!= null) && 
                (ownbas.getAffLogicalMediaId() == 0x0000000000000000l) &&
                (ownbas.getVirtualVolumeAttribute() != null) &&
                (ownbas.getVirtualVolumeAttribute().length() !=0))
                return true;

            return false;
        }
    }
    /**
     * Depends only on the own BAS: affiliated media id 0 and a non-empty VV-for-create-SAS
     * attribute.
     */
    public boolean isBATForVVCreateSAS(){
            BAS ownbas = getOwnBAS();
            if (
                (ownbas!= null) && 
                (ownbas.getAffLogicalMediaId() == 0x0000000000000000l) &&
                (ownbas.getVVForCreateSASAttribute() != null) &&
                (ownbas.getVVForCreateSASAttribute().length() !=0))
                return true;
            return false;
        }
    /**
     * Applies the first condition of chkVirtualVolume against a supplied BAS list. The fallback
     * through the BAS attribute is not tried.
     */
    public boolean isVirtualVolume(ArrayList BASs) {
        if (((isActive(BASs) || getActActualTime()>0) && (getCreateTime() > 0) &&
        (getVirtualVolumeAttribute() != null) &&
        (getVirtualVolumeAttribute().length()!=0)))
            return true;
        else
            return false;
    }
    /**
     * A non-empty async attribute marks a BAT that is used for async pairs.
     */
    public boolean isBATForAsync() {
        if( (getVolPairAsyncAttribute() != null)
            && (getVolPairAsyncAttribute().length()!= 0) )
            return true;
        return false;
    }
    /**
     * initAttribute stores this, but isVirtualSnapshot does not read it and recomputes on every
     * call.
     */
    private int isVirtualSnapshot = -1;
    public boolean isVirtualSnapshot() 
    { 
       return chkVirtualSnapshot();
    }
    /**
     * A virtual snapshot that also has a non-empty target-snapshot attribute.
     */
    public boolean isTargetSnapshot()
    {
        if(isVirtualSnapshot() && !getTargetSnapshotAttribute().equals(""))
            return true;
        return false;
    }
    /**
     * First scans every SMP. If any names this BAS's hex id as its async source BAS, this record
     * is the source side and is not a virtual snapshot. Otherwise, a created record that is active
     * or was once activated qualifies when its BAS is marked for virtual snapshots or for async
     * pairs.
     */
    public boolean chkVirtualSnapshot() 
    {
        BAS bas=null;
        boolean sourceSide = false;
        ArrayList smps = new ArrayList(device.dataManager.getEIObjects(32));
        for (Iterator i = smps.iterator();i.hasNext();)
        {
            SMP smp = (SMP)i.next();
            if (smp.getSourceBASForAsyncAttribute().equals(getBASIdString()))
            {
                sourceSide=true;
                break;
            }
        }     
        if (((isActive() || getActActualTime()>0) && (getCreateTime() > 0) && 
        (device != null) && ((bas = getOwnBAS())!= null) &&
        (bas.isBASForVirtualSnapshot() ||bas.isBASForVolPairAsync())&&(!sourceSide)
        ))
            return true;
        return false;
    }
    /**
     * Case-insensitive match on the name RESCUE_SPACE, limited to records that are neither virtual
     * volumes nor virtual snapshots.
     */
    public boolean isRescueSpace(){
        if(!isVirtualVolume() && !isVirtualSnapshot() && getName().equalsIgnoreCase("RESCUE_SPACE"))
            return true;
        return false;
        
    }
    /**
     * Debug text. Building it runs the role checks and the SAS and BAT lookups, each of which
     * scans device lists.
     */
    public String toString() {
        return "BAT: "+getBATIdString()+", code "+hashCode()
                +"(SAS: "+getSASIdString()+", BAS: "+getBASIdString()+
                ", isInternalVolume: "+isInternalVolume+", isVV: "+isVirtualVolume()+", isVirtualSI: "+isVirtualSnapshot()+", isBATForVVCreateSAS: "+isBATForVVCreateSAS()+", isBATForAsync: "+isBATForAsync()+
                ", OpStatus: "+getOperationStatusMap()+", size: "+getSize()+
                ", Act: "+(isActive() || getActActualTime()>0)
                +", belongSASObj: "+getBelongSAS()
                +(isVirtualVolume()&&getBelongBATForCreateSAS()!= null?", belongBAT: "+getBelongBATForCreateSAS().getBATIdString():"")
                +")";
    }
    
    
 
    /**
     * Changes only the cached group label; nothing is written to the device.
     */
    public void setGroupLableWhatEver(String val) {
        groupLabel=val;
    }
    /**
     * Writes the attribute, then forces the cache to value after the reload that setAttribute
     * performs.
     */
    public void setVirtualVolumeAttributeWhatEver(String value) throws AgentException, EIException {
       if (isOpInProgress())
           return;
       
       setAttribute(dataServiceCode.virtualObjAttribute[6], value);
       virtualVolumeAttribute = value;
    }
    /**
     * True if any SMP's source SMS has this uid as its affiliated media id.
     */
    public boolean isSrcVolumeOfVP()
    {
       ArrayList smpList = new ArrayList(device.dataManager.getEIObjects(32));
       for (Iterator i = smpList.iterator();i.hasNext();) {
            SMP smp = (SMP)i.next();
            SMS srcSMS = smp.getSrcSMS();
           if (
                ((srcSMS.getAffLogicalMediaId() == getBATUid()))         
           )
               return true;
       }
             return false;
    }
    /**
     * Same test as isSrcVolumeOfVP, limited to virtual SMPs and skipping pairs with no source SMS.
     */
    public boolean isSrcVolumeOfVirtualPair() {
        ArrayList smpList = new ArrayList(device.dataManager.getEIObjects(32));
        for (Iterator i = smpList.iterator();i.hasNext();) {
            SMP smp = (SMP)i.next();
            if (!smp.isVirtualSMP()) {
                continue;
            }
            SMS srcSMS = smp.getSrcSMS();
            if (srcSMS == null) {
                continue;
            }
            if (srcSMS.getAffLogicalMediaId() == getBATUid()) {
                return true;
            }
        }
        return false;
    }
   /**
    * True if any SMP's destination SMS points at this uid; pairs without a destination are
    * skipped.
    */
   public boolean isTargetVolumeOfVP() {
        ArrayList smpList = new ArrayList(device.dataManager.getEIObjects(32));
        for (Iterator i = smpList.iterator();i.hasNext();) {
            SMP smp = (SMP)i.next();
            SMS dstSMS = smp.getDestSMS();
            if (dstSMS == null) continue;
            if (dstSMS.getAffLogicalMediaId() == getBATUid()) return true;
        }
        return false;
    }
   public String getSRALabel(){
       return this.sraLabel;
   }
    /**
     * Returns the category-31 SMS objects affiliated with this uid, each added once.
     */
    public ArrayList getBelongSMSs()
    {
        ArrayList rc = new ArrayList();
        ArrayList SMSs = null;
        SMSs = new ArrayList(device.dataManager.getEIObjects(31));
        if (SMSs.size() == 0) return rc;
        for (Iterator iSMSs = SMSs.iterator();iSMSs.hasNext();){
             SMS sms = (SMS)iSMSs.next();
             if (sms.getAffLogicalMediaId()==getBATUid()&&
                (!rc.contains(sms))        ) 
                 rc.add(sms);
        }
        return rc;
    }
    /**
     * Same as getBelongSMSs, but empty unless this record is a virtual volume.
     */
    public ArrayList getBelongSMSsForVV() 
    {
        ArrayList rc = new ArrayList();
        if(!isVirtualVolume()) return rc;
        ArrayList SMSs = null;
        SMSs = new ArrayList(device.dataManager.getEIObjects(31));
        if (SMSs.size()==0) return rc;
        for (Iterator iSMSs = SMSs.iterator();iSMSs.hasNext();) 
        {
            SMS sms = (SMS)iSMSs.next();
            if ((sms.getAffLogicalMediaId()==getBATUid() )&&
                (!rc.contains(sms))        ) rc.add(sms);
        }
        return rc;
    }
    /**
     * Returns the category-22 BAS objects whose affiliated media id is this uid, each added once.
     */
    public ArrayList getBelongBASs()
    {
        ArrayList rc = new ArrayList();
        ArrayList BASs = null;
        BASs = new ArrayList(device.dataManager.getEIObjects(22));
        if (BASs.size()==0) return rc;
        for (Iterator iBASs = BASs.iterator();iBASs.hasNext();) {
            BAS bas = (BAS)iBASs.next();
            if ((bas.getAffLogicalMediaId()==getBATUid())&&
                (!rc.contains(bas))        ) rc.add(bas);

        }
        return rc;
    }
    /**
     * Same as getBelongBASs, but empty unless this record is a virtual volume.
     */
    public ArrayList getBelongBASsForVV() 
    {
        ArrayList rc = new ArrayList();
         if(!isVirtualVolume()) return rc;
        ArrayList BASs = null;
        
        BASs = new ArrayList(device.dataManager.getEIObjects(22));
        
        if (BASs.size()==0) return rc;
        for (Iterator iBASs = BASs.iterator();iBASs.hasNext();) {
            BAS bas = (BAS)iBASs.next();
            if ((bas.getAffLogicalMediaId()==getBATUid()) &&
               (!rc.contains(bas))       )
                    rc.add(bas);
        }
        return rc;
    }
    /**
     * Returns the first BAS affiliated with this virtual volume that is marked for async take-SI.
     */
    public BAS getBelongBASForAsyncTakeSI() {
        BAS ret = null;
        if(!isVirtualVolume()) {
            return ret;
        }
        ArrayList BASs = new ArrayList(device.dataManager.getEIObjects(22));
        for (Iterator iBASs = BASs.iterator();iBASs.hasNext();) {
            BAS bas = (BAS)iBASs.next();
            if ((bas.getAffLogicalMediaId()==this.getBATUid()) && (bas.isBASForAsyncTakeSI())) {
                return bas;
            }
        }
        return null;
    }
    /**
     * Walks every category-35 BAT and its virtual snapshots, and returns the hex id of the one
     * that lists this uid. Returns "0" when none does.
     */
    public String getOwnVirtualVolumeUID(){
        ArrayList tmpVVs = new ArrayList(device.dataManager.getEIObjects(35));
        for(int i=0;i<tmpVVs.size();i++){
            BAT vv=(BAT)tmpVVs.get(i);

            for(int j=0;j<vv.getBelongVirtualSnapshot().size();j++){
                BAT si = (BAT)vv.getBelongVirtualSnapshot().get(j);
                if(si.getBATUid()==getBATUid())
                    return vv.getBATIdString();
            }
                
        }
        return "0";
    }
    /**
     * Returns the BAS objects that are marked for virtual snapshots and affiliated with this
     * virtual volume.
     */
    public ArrayList getBelongBASForVirtualSnapshot() 
    {
        ArrayList rc = new ArrayList();

        if(!isVirtualVolume()) return rc;
        ArrayList BASs = null;
        
        BASs = new ArrayList(device.dataManager.getEIObjects(22));
            
        if(BASs==null||BASs.size()==0) return rc;
        for (Iterator iBASs = BASs.iterator();iBASs.hasNext();) {
            BAS bas = (BAS)iBASs.next();
            if ((bas.isBASForVirtualSnapshot()) &&
                (bas.getAffLogicalMediaId()==getBATUid()) &&
               (!rc.contains(bas))       )
                    rc.add(bas);
            
        }
        return rc;
    }
    /**
     * Returns the BATs whose own BAS is affiliated with this uid; BATs without a BAS are skipped.
     */
    public ArrayList getBelongBATs()
    {
        ArrayList rc = new ArrayList();
        ArrayList BATs = null;
        
        BATs = new ArrayList(device.dataManager.getEIObjects(23));
        if (BATs == null||BATs.size()==0) return rc;
        for (Iterator ibat = BATs.iterator();ibat.hasNext();) {
            BAT bat = (BAT)ibat.next();
            BAS bas = null;
            if ((bas=bat.getOwnBAS())!=null)
                if ((bas.getAffLogicalMediaId()==getBATUid())&&
                    (!rc.contains(bat))        ) rc.add(bat);
        }
        return rc;
    }
     /**
      * Same as getBelongBATs, but empty unless this record is a virtual volume.
      */
     public ArrayList getBelongBATsForVV()
    {
        ArrayList rc = new ArrayList();
         if(!isVirtualVolume()) return rc;
        ArrayList BATs = null;
        BATs = new ArrayList(device.dataManager.getEIObjects(23));
        if (BATs == null||BATs.size()==0) return rc;
        for (Iterator ibat = BATs.iterator();ibat.hasNext();) {
            BAT bat = (BAT)ibat.next();
            BAS bas = null;
            if ((bas=bat.getOwnBAS())!=null)
                if ((bas.getAffLogicalMediaId()==getBATUid()) &&
                    (!rc.contains(bat))       ) rc.add(bat);
        }
        return rc;
    }
   /**
    * Returns the same set as getBelongSMSs, with no early return on an empty list.
    */
   public ArrayList getSMSList(){
       ArrayList rc = new ArrayList();
        ArrayList SMSs = null;
        SMSs = new ArrayList(device.dataManager.getEIObjects(31));
        if (SMSs == null||SMSs.size()==0) return rc;
        for (Iterator isms = SMSs.iterator();isms.hasNext();) {
            SMS sms = (SMS)isms.next();
            if ( (sms.getAffLogicalMediaId() == getBATUid()) &&
                 (!rc.contains(sms)))   
                rc.add(sms);
        }
        return rc;
   }
    
    /**
     * Delegates to the device for a virtual volume; any other record gets a new empty list.
     */
    public ArrayList getBelongVirtualSnapshot()
    {
        ArrayList rc = new ArrayList();
        if(!isVirtualVolume()) return rc;
        return device.getVirtualSnapshotsByVVUid(getBATUid());
    }
    
    /**
     * Keeps only those BATs from getBelongBATs that are virtual snapshots with a target-snapshot
     * attribute.
     */
    public ArrayList getBelongTargetSnapshot(){
    	ArrayList rc = new ArrayList();
		if(!isVirtualVolume()) return rc;
		ArrayList<BAT> belongBATs = getBelongBATs();
		for(BAT bat : belongBATs){
			if(bat.isVirtualSnapshot() && bat.isTargetSnapshot())
				rc.add(bat);
		}
		return rc;
    }
    
    /**
     * Counts this volume's virtual snapshots that are active or were ever activated;
     * getCodeOfCanDoOp compares this count with the BAS's maximum.
     */
    public int getActivedBATCount()
    {
        int cnt = 0;
        ArrayList belongBATs = this.getBelongVirtualSnapshot();
        for (int i=0;i<belongBATs.size();i++)
        {
            BAT bat = (BAT)belongBATs.get(i);
            if (bat.isActive() || (bat.getActActualTime()>0))
                cnt++;
        }
        return cnt;
        
    }
    /**
     * Collects the SMPs whose source or destination SMS is affiliated with this uid.
     */
    public ArrayList getVolPairs()
    {
        ArrayList ret = new ArrayList();
        ArrayList smpList = new ArrayList(device.dataManager.getEIObjects(32));
        for (Iterator i = smpList.iterator();i.hasNext();) {
            SMP smp = (SMP)i.next();
            SMS srcSMS = smp.getSrcSMS();
            SMS dstSMS = smp.getDestSMS();
            if (((srcSMS!=null) && (srcSMS.getAffLogicalMediaId() == getBATUid())) ||
                ((dstSMS!=null) && (dstSMS.getAffLogicalMediaId()==getBATUid())
                 )&&(!ret.contains(smp)) )
                 ret.add(smp);

        }
        return ret;
    }
    /**
     * For a virtual volume, finds the first SMP whose destination is this volume and whose source
     * BAT belongs to this volume's BAS. For a virtual snapshot, finds a rollback pair sourced from
     * this uid. Either way, the result is true only while that pair is split, is a volume copy and
     * is syncing.
     */
    public boolean vvRollbackInProgress() {
        SMP smp = null;
        boolean inProg = false;
        ArrayList smpList = new ArrayList(device.dataManager.getEIObjects(32));
        if (this.isVirtualVolume()) {
            for (Iterator i = smpList.iterator();i.hasNext();) {

                SMP pair = (SMP)i.next();
                SMS dstSMS = pair.destinationSMS;
                SMS srcSMS = pair.sourceSMS;
                BAT srcVol = null;
                if (dstSMS==null) continue;
                if (dstSMS.getAffLogicalMediaId() != getBATUid()) continue;
                if (srcSMS==null) continue;
                if ((srcVol=device.getBATObject(srcSMS.getAffLogicalMediaId()))==null) continue;
                if (srcVol.getOwnBAS().getAffLogicalMediaId()!=getBATUid()) continue;
                smp = pair;
                break;
            }    
            // When no pair matches, the method returns false and leaves syncPercentage untouched.
            if (smp==null)
                return inProg;
            if ((smp!=null) && (smp.isVolSplit()) && (smp.isVolumeCopy()) && (smp.syncIsInProgress()))
            {
                inProg = true;             
                setSyncPercentage(smp.getSyncCompletePercentage());
                return inProg;
            }
            else{             
                setSyncPercentage(0);
                return false;
            }
        }
        else if (this.isVirtualSnapshot())
        {
            for (Iterator i = smpList.iterator();i.hasNext();) {
                SMP pair = (SMP)i.next();
                SMS srcSMS = pair.getSrcSMS();
                if (srcSMS==null) continue;
                if (srcSMS.getAffLogicalMediaId() == this.getBATUid()) {         
                    if (pair.isRollBack())
                    {
                      smp = pair;
                      break;
                    }
                    else continue;
                }
            }
            if ((smp!=null) && (smp.isVolSplit()) && (smp.isVolumeCopy()) && (smp.syncIsInProgress())){
            inProg = true;
            return inProg;
            }
            else inProg = false;
       
   }
        return inProg;
    }
     /**
     *
     * @param op is operation type, check before doOperation
     * @return return the CODE_ALLOW or other value inside.
     */
    public int getCodeOfCanDoOp(int op)
    {
        // Checks run in a fixed order for each operation, and most of them return at the first
        // failure. The delete-snapshot branch and the unmap step of rollback instead set code and
        // continue, so a later return can replace that value.
        int code = CODE_ALLOW;
        if (op == OP_DELETE_VIRTUAL_SNAPSHOT)
        {
            // Mapping is checked before rollback, and rollback before pairs, so a mapped snapshot
            // reports CODE_MAPPED even if it also has pairs.
            if (isMapped())
                code = CODE_MAPPED;
            else 
                if (this.getOwnVirtualVol().vvRollbackInProgress())
                    code = this.CODE_ROLLBACK_IN_PROGRESS;
            else if(this.getVolPairs().size()>0)
                code = STATUS_VOL_PAIR_NEED_DEL;
        }
        else if (op == OP_DELETE_VIRTUAL_VOL)
        {
            // Volume delete checks, in order: mapped, rollback, activated snapshots, source pair,
            // target pair, then remote assignment and mapped snapshots. The first hit is returned.
            if (isMapped())
                return CODE_MAPPED;
            if (vvRollbackInProgress())
                return CODE_ROLLBACK_IN_PROGRESS;
            if (getBelongVirtualSnapshot().size()!=0)
            {
                int cnt = 0;
                for (Iterator i = getBelongVirtualSnapshot().iterator();i.hasNext();)
                {
                    BAT bat = (BAT)i.next();
                    // Snapshots on an async-pair BAS are not counted. For example, two activated
                    // snapshots of which one is async gives a count of 1, which still blocks the
                    // delete.
                    if (bat.getOwnBAS().isBASForVolPairAsync())
                        continue;//skip take SI Async
                    if (bat.isActive() || (bat.getActActualTime()>0))
                        cnt++;
                }    
               if (cnt > 0)
                return CODE_HAS_ACTIVATED_BAT_MEMBER;
            }
            if (isSrcVolumeOfVirtualPair())
                    return CODE_SRC_VOL_OF_VIRTUAL_PAIR;
            if (isTargetVolumeOfVP())
                    return CODE_TAR_VOL_OF_VIRTUAL_PAIR;
            
            // The snapshots are checked only when neither the volume nor its LD partition is
            // assigned remotely; otherwise the result is CODE_VV_ASSIGNED_REMOTE.
            if (   (!device.isVVAssignedRemote(this.getBATUid()))
                    && (!device.isLDAssignedRemote(this.getLdLvId(),this.getPartitionTag()))
                    )
            {
                
                for (int i=0; i<this.getBelongVirtualSnapshot().size();i++)
                {
                    BAT dBAT = (BAT)this.getBelongVirtualSnapshot().get(i);
                    int ret = -1;
                    // The last snapshot is skipped once it has been activated. Only CODE_MAPPED
                    // from a snapshot stops the loop; any other code from a snapshot is ignored.
                    if (i==this.getBelongVirtualSnapshot().size()-1 )
                    {
                        if (dBAT.getActActualTime()!=0)
                            break;
                    }                    
                    ret = dBAT.getCodeOfCanDoOp(OP_DELETE_VIRTUAL_SNAPSHOT);
                    if (ret == CODE_MAPPED)
                    {
                        return ret;
                    }
                    else
                    {                        
                        continue;
                    }                    
                }                
            } 
            else
                code = this.CODE_VV_ASSIGNED_REMOTE;
           
        }
        else if (op == this.OP_VV_ROLLBACK)
        {
            BAT vv=null;
            SMS dSMS =null;
            
            // Rollback first requires the own virtual volume to be unmapped. A mapped BAT of the
            // same BAS with a higher index then sets CODE_ROLLBACK_BATS_UNMAP.
            if ( (vv=this.getOwnVirtualVol())!=null && vv.isMapped()) return CODE_ROLLBACK_TARGET_MAPPED;
            ArrayList batList = device.getBATObjectsByBASUid(this.getBASUid());
            for (Iterator i=batList.iterator();i.hasNext();)
            {
                BAT bat = (BAT)i.next();
                if ((bat.getIndexOfBAT()>this.getIndexOfBAT())&&bat.isMapped())
                {
                    code = CODE_ROLLBACK_BATS_UNMAP;
                    break;
                }
            }
            
            // An SMS on the volume blocks rollback when it is a source SMS, or when it is a
            // destination SMS and the device lacks target-snapshot support.
            if ( (dSMS=device.getSMSByBATUid(vv.getBATUid()))!=null)             
            { 
                if (dSMS.isSrcSMS())
                    return  CODE_ROLLBACK_BAS_SRC_SMS;
                else
                if (!device.supportTargetSnapshot() && dSMS.isDestSMS())
                    return this.CODE_ROLLBACK_BAS_TARGET_SMS;
            }
            BAT ownVV = null;
            // A virtual snapshot whose volume is assigned remotely returns the same code as the
            // target-SMS case.
            if (this.isVirtualSnapshot() && 
                (ownVV=this.getOwnVirtualVol())!=null && 
                device.isVVAssignedRemote(ownVV.getBATUid()))
            return this.CODE_ROLLBACK_BAS_TARGET_SMS;
            
            if(device.supportTargetSnapshot() )
            {
                // Only the first pair that has this volume as its destination is checked for being
                // split.
                ArrayList smps =device.getSMPsByDstBATUid(vv.getBATUid());
                if (smps.size()>0)
                {
                    SMP smp =(SMP)smps.get(0);
                    if (!smp.isVolSplit())
                    return CODE_PAIR_NOT_SPLIT;
                }
            }
            if (vv.vvRollbackInProgress())
            {
                return CODE_ROLLBACK_IN_PROGRESS;
            }
            // A volume with more data-block entries than this snapshot is reported as expanded;
            // for example, 2048 entries against 1024 gives CODE_ROLLBACK_VV_EXPANDED.
            if (vv.getTotalDataBlockEntrySize() > getTotalDataBlockEntrySize())
            {
                return this.CODE_ROLLBACK_VV_EXPANDED;
            }
            // count source volumes and pairs of this pool
            ArrayList srcsmps = new ArrayList();
            // Both counts cover the whole SAS. For example, with a device pair limit of 8 and 8
            // pairs already present, the result is STATUS_REACHED_MAX_PAIR_LIMIT_IN_A_POOL.
            ArrayList smplist = new ArrayList(device.dataManager.getEIObjects(32));
            SMS srcSMS = device.getSMSByBATUid(this.getBATUid());
            int pairCntInAPool = 0;
            for (Iterator i=smplist.iterator();i.hasNext();)
            {
                SMP dSMP = (SMP)i.next();
                if (srcSMS!=null && dSMP.getSrcSMSUid()==srcSMS.getSMSUid())
                    srcsmps.add(dSMP);
                if (dSMP.getSASUid()==this.getSASUid())
                    pairCntInAPool++;
            }
            int srcSMSCnt = 0;
            ArrayList smsList = new ArrayList(device.dataManager.getEIObjects(31));
            for (Iterator i=smsList.iterator();i.hasNext();)
            {
                SMS sms = (SMS)i.next();
                if (sms.isSrcSMS() && sms.getSASUid()==this.getSASUid())
                    srcSMSCnt++;
            }
            // Pool limits return their own status codes.
            if (srcSMSCnt >= device.getMaxSourceVolumeInAPoolForReplication())
                return STATUS_REACHED_MAX_SRC_VOL_LIMIT_IN_A_POOL;
            if (pairCntInAPool >= device.getMaxConcurrentPairOfAPool())
                return STATUS_REACHED_MAX_PAIR_LIMIT_IN_A_POOL;
        }
        else if (op == this.OP_VV_MAP)
        {
            // Only virtual volumes and virtual snapshots are checked for mapping; any other record
            // is allowed.
            int status = this.CODE_ALLOW;
            SMS sms = null;
        if (isVirtualVolume())
        {
            if (device.isBATMapped(this.getBATUid()))
                return CODE_MAPPED;
            if ((sms=device.getSMSByBATUid(this.getBATUid()))!=null)
            {
                // A result of 4 from sms.canDoOp(1) is reported as
                // CODE_VIRTUAL_VOL_DEST_SMS_NOT_SPLIT.
                status = sms.canDoOp(1);
                if (status==4)
                    return CODE_VIRTUAL_VOL_DEST_SMS_NOT_SPLIT;
            }
            if (device.isVVAssignedRemote(this.getBATUid()))
                return CODE_VIRTUAL_VOL_ASSIGN_REMOTE;
            if (this.vvRollbackInProgress())
                return CODE_ROLLBACK_IN_PROGRESS;
        }
        else
            if (this.isVirtualSnapshot()){
                BAT myOwnVV = null;
                if (this.isVirtualSnapshot() && 
                (myOwnVV=this.getOwnVirtualVol())!=null &&                 
                myOwnVV.vvRollbackInProgress())
                    return CODE_ROLLBACK_IN_PROGRESS;
            }
        }
        else if (op == this.OP_VV_TAKE_SI)
        {
            // Take-SI is blocked during a rollback, when sas.isLDLVFail() is true, when activated
            // snapshots reach the BAS's global maximum, or when the SAS's snapshot BAS count
            // reaches the device limit. For example, a maximum of 4 with 4 activated gives
            // CODE_REACH_MAX_BAT_CNT.
            if (vvRollbackInProgress())
                return CODE_ROLLBACK_IN_PROGRESS;
            SAS sas = device.getSASObject(this.getSASUid());
            if (sas.isLDLVFail())
                return CODE_POOL_LDLV_FATAL_FAIL;
            int canActiveCount = this.getOwnBAS().getGlobalMaxActBATCount();
            int belongActivatedBATCnt = getActivedBATCount();
            if (belongActivatedBATCnt >= canActiveCount)
                return CODE_REACH_MAX_BAT_CNT;
            if(sas.getBelongBASforVirtualSnapshot().size() >= device.getMaxSnapshotImagesInAPool())
                return CODE_REACHED_MAX_BAT_CNT_IN_A_POOL;

        }
        return code;
    }
    /**
     * Reflects only the own BAS's migration flag.
     */
    public boolean isDataTieredMigrationInProgress(){
        BAS bas=this.getOwnBAS();
           if(bas!=null && bas.isVVDataTieredMigrating())
               return true;
           return false;
    }
    /**
     * Also true when any snapshot BAS of this volume is migrating. For non-virtual records the
     * snapshot list is empty, so only the own BAS counts.
     */
    public boolean isDataTieredMigrationInProgressIncludeDS(){
        BAS bas=this.getOwnBAS();
        if(bas!=null && bas.isVVDataTieredMigrating()) // VV in Tier migration
            return true;
        
            ArrayList sibas=this.getBelongBASForVirtualSnapshot();
            for(int i=0;i<sibas.size();i++)
            {
                BAS basForSI=(BAS)sibas.get(i);
                if(basForSI!=null && basForSI.isVVDataTieredMigrating())
                    return true;
            }
        
        return false;
    }
    /**
     * Same scan as the migrating check, testing the aborted flag instead.
     */
    public boolean isDataTieredMigrationAbortedIncludeDS(){
        BAS bas=this.getOwnBAS();
        if(bas!=null && bas.isVVDataTieredMigrationAborted()) // VV Tier migration aborted
            return true;
        
            ArrayList sibas=this.getBelongBASForVirtualSnapshot();
            for(int i=0;i<sibas.size();i++)
            {
                BAS basForSI=(BAS)sibas.get(i);
                if(basForSI!=null && basForSI.isVVDataTieredMigrationAborted())
                    return true;
            }
        
        return false;
    }
    /**
     * Holds the last schedule-time text that was read or written: three fields separated by '/'.
     */
    private String migrationScheduleTime="";
    public int getMigrationScheduleCalendarTime() throws AgentException, EIException {
        return getMigrationScheduleTime(0);
    }
    public int getMigrationScheduleDurationTime() throws AgentException, EIException {
        return getMigrationScheduleTime(1);
    }
    public int getMigrationSchedulePeriodTime() throws AgentException, EIException {
        return getMigrationScheduleTime(2);
    }
    /**
     * Reads the schedule-time attribute into the cache on every call, then returns the requested
     * field with its first and last characters removed. For example, a stored "(10)/(60)/(7)"
     * gives 60 for index 1. Text without exactly three fields gives 0.
     */
    private int getMigrationScheduleTime(int index) throws AgentException, EIException {
        
    {
        String key=dataServiceCode.TieringAttribute.VV_MIGRATION_SCHEDULE_TIME.TieringAttribute()+"."+this.getBATIdString();
        migrationScheduleTime=device.getDataServiceAttribute(this,key);
    }
    String[] tmpArr=migrationScheduleTime.split("/");
    if (tmpArr.length!=3)
        return 0;
    else
    return Integer.parseInt(tmpArr[index].substring(1,tmpArr[index].length()-1));
    
    }
    private String migrationScheduleAttribute="";
    /**
     * An immediate run writes "<hex id>:OnceImmediately" to the schedule-attribute key. A
     * scheduled run writes "calendar/duration/period" to the schedule-time key and caches it. A
     * write that throws prints its stack trace and returns false.
     */
    public boolean setMigrationSchedule(boolean immediately,int calendarTime, int durationTime, int periodTime) {
        String key=dataServiceCode.TieringAttribute.VV_MIGRATION_SCHEDULE_ATTRIBUTE.TieringAttribute()+"."+this.getBATIdString();
        String value=this.getBATIdString()+":OnceImmediately";
        if(!immediately)
        {
            key=dataServiceCode.TieringAttribute.VV_MIGRATION_SCHEDULE_TIME.TieringAttribute()+"."+this.getBATIdString();
            value=calendarTime+"/"+durationTime+"/"+periodTime;
        }
         try {
           setAttribute(key, value);
            } catch (AgentException e) {
            e.printStackTrace();
            return false;
        } catch (EIException e) {
            e.printStackTrace();
            return false;
        }
        if(!immediately)
        migrationScheduleTime=value;
         return true;
    }
    /**
     * Paused when the cached schedule attribute contains ":SuppressImmediately"; an empty or null
     * value means not paused.
     */
    public boolean isTieredMigrationPaused(){
        if(migrationScheduleAttribute==null||migrationScheduleAttribute.equals(""))
           return false;
        else if(migrationScheduleAttribute.indexOf(":SuppressImmediately")!=-1)
            return true;
        
        return false;
    }
    /**
     * Replaces the whole map rather than merging into it, so extents missing from the new map
     * disappear.
     */
    public void setCapaDistriOverMes(HashMap<Long,Long> map){
    this.CapaDistriOverMes.clear();
    this.CapaDistriOverMes.putAll(map);
    }
    /**
     * An empty map is filled with a zero for every media extent of the own SAS, so callers see
     * every extent key even before setCapaDistriOverMes runs.
     */
    public HashMap<Long,Long> getCapaDistriOverMes(){
        if(this.CapaDistriOverMes.size()==0){//初始CapaDistriOverMes
            ArrayList meList = this.getOwnSAS().getBelongMediaExtent();
            for(Iterator i = meList.iterator();i.hasNext();) {
                SASMediaExtent me = (SASMediaExtent)i.next();
                CapaDistriOverMes.put(me.getMediaExtentUid(), (long)0);
            }   
        }
        return this.CapaDistriOverMes;
    }
    public long getVVExileTierSize(){
        return getVVExileTierSizeByKB() >> 10;
    }
    /**
     * Sums the capacity held on extents that appear in no tier group of the SAS. For example, with
     * extents A, B and C where only A and B are tiered, the result is C's value.
     */
    public long getVVExileTierSizeByKB(){
        long VVExileTierSize=0;
        SAS pool = this.getOwnSAS();
        if(pool==null) return 0;
        ArrayList<dataServiceCode.TierMEListEntry> tierGrps = pool.getTierMediaExtentGroup();
        HashMap<Long,Long> distOverME =this.getCapaDistriOverMes();
        ArrayList<Long> exileMEs=new ArrayList<Long>();
        exileMEs.addAll(distOverME.keySet());
        for ( int i=0; i<tierGrps.size(); i++){            
            for (int k=0;k<tierGrps.get(i).getUidList().size(); k++){
                Long size = distOverME.get(tierGrps.get(i).getUidList().get(k));            
                if (size!=null){exileMEs.remove(tierGrps.get(i).getUidList().get(k));}
            }       
        }
        for ( int i=0; i<exileMEs.size(); i++){VVExileTierSize+=distOverME.get(exileMEs.get(i));}
        return VVExileTierSize;
    }
    /**
     * Returns the own BAS's completion percentage while it is migrating, else 0.
     */
    public int getTieredMigrationPercentage()
{BAS bas=this.getOwnBAS();
       if((bas!=null) && (bas.isVVDataTieredMigrating())){
           return bas.getCompletePercentage();}
       return 0;
          }
/**
 * Averages over the volume's BAS (counted as 100 once its migration has completed) and each
 * migrating snapshot BAS, using integer division. For example, 100 and 50 give 75; with nothing
 * counted the result is 0.
 */
public int getTieredMigrationPercentageWithDS()
{        
    int total=0;
    int count=0;
    BAS bas=this.getOwnBAS();
       if((bas!=null) && (bas.isVVDataTieredMigrating())){
           count++;total+=bas.getCompletePercentage();       
       }else if(bas!=null && bas.isVVDataTieredMigrationComplete()){
          count++;total+=100; 
       }
       
       try{
       ArrayList<BAS> sibas=this.getBelongBASForVirtualSnapshot();
        for(int i=0;i<sibas.size();i++)
        {
            BAS basForSI=(BAS)sibas.get(i);
            if(basForSI!=null && basForSI.isVVDataTieredMigrating())
            {count++;total+=basForSI.getCompletePercentage();}
        }}catch(Exception e){e.printStackTrace();}
        if(count>0)
            return total/count;
    return 0;
    
}
    

    
    
    
//for stats
    HashMap<Long,VirtualVolume_GetStatistics_OutputData> statGeneric = new HashMap<Long,VirtualVolume_GetStatistics_OutputData>();
     
    /**
     * Only refreshStatistics writes this map, just before it overwrites the matching entry in
     * statGeneric.
     */
    HashMap<Long,VirtualVolume_GetStatistics_OutputData> oldStatGeneric = new HashMap<Long,VirtualVolume_GetStatistics_OutputData>();
    /**
     * Replaced as a whole on each refresh; the promoted and demoted getters scan it for matching
     * extent pairs.
     */
    ArrayList statMigration = new ArrayList();
    /**
     * Resets the device counters with page 1 for the volume, then page 2 once per extent, and
     * empties the local caches. If the first step fails, statGeneric is not cleared. A failure
     * inside the loop skips the remaining extents and leaves statMigration as it was.
     */
    public void resetStatistics(){
        if(!device.isSupportDataServStatistics()) return;
         //get MEUids
        SAS pool =this.getOwnSAS();
        ArrayList mes=pool.getBelongMediaExtent(); 
        long[] meIds = new long[mes.size()];
        int i=0;
        for(Iterator it=mes.iterator();it.hasNext();)
        {SASMediaExtent me =(SASMediaExtent)it.next();
        meIds[i++]=me.getMediaExtentUid();
        }
        try{
        device.setDataServObjectStatistics( this,1,false,true,false,true,true,true,0L,0L);
        statGeneric.clear();
        } catch (AgentException e) {
            e.printStackTrace();
        } catch (EIException e) {
            e.printStackTrace();
        }
       
        try{
        for(int from=0;from<meIds.length;from++)
        {
            long fromId = meIds[from];
            
            device.setDataServObjectStatistics( this,2,false,true,false,true,true,true,fromId,0L);
        }
        
        statMigration.clear();
        } catch (AgentException e) {
            e.printStackTrace();
        } catch (EIException e) {
            e.printStackTrace();
        }
        
    }
    /**
     * The previous generic sample is kept as the baseline for the rate getters; each extent's
     * generic sample is kept under its extent id. Migration stats
     * are collected for each unordered pair of extents (from < to) as {fromId, toId, stat}.
     */
    public void refreshStatistics(){
        // Without statistics support on the device, nothing is refreshed and every cache keeps its
        // contents.
        if(!device.isSupportDataServStatistics()) return;
        
        //get MEUids
        SAS pool =this.getOwnSAS();
        ArrayList mes=pool.getBelongMediaExtent(); 
        long[] meIds = new long[mes.size()];
        int i=0;
        for(Iterator it=mes.iterator();it.hasNext();)
        {SASMediaExtent me =(SASMediaExtent)it.next();
        meIds[i++]=me.getMediaExtentUid();
        }         
        
        try{
        // Generic samples are taken only for mapped volumes, so an unmapped volume keeps its older
        // generic entries. Migration samples are refreshed either way.
        if(this.isMapped())
        {long fromId = meIds[0];//use the first MEID            
        VirtualVolume_GetStatistics_OutputData stat=device.getDataServObjectStatistics(this,1,true,false,false,false,DataServiceStatistics.VirVol_GenericPage.getDataQualifiers(),fromId,0L);
        // The sample from the previous refresh becomes the baseline before it is overwritten. On
        // the first refresh the baseline is null, so the rate getters return 0.
        VirtualVolume_GetStatistics_OutputData oldStat=statGeneric.get(this.getBATUid());
        oldStatGeneric.put(this.getBATUid(), oldStat);
        statGeneric.put(this.getBATUid(), stat);
        // Each extent's own sample is kept under its extent id for the per-tier sizes.
        statGeneric.put(fromId, stat);
        for(int m=1;m<meIds.length;m++)
            statGeneric.put(meIds[m], device.getDataServObjectStatistics(this,1,true,false,false,false,DataServiceStatistics.VirVol_GenericPage.getDataQualifiers(),meIds[m],0L));
        }
            } catch (AgentException e) {
            e.printStackTrace();
        } catch (EIException e) {
            e.printStackTrace();
        }
        VirtualVolume_GetStatistics_OutputData stat;
        ArrayList stats =new ArrayList();
        // n extents give n*(n-1)/2 migration queries; for example, 4 extents give 6. A failed
        // query skips only that pair.
        for(int from=0;from<meIds.length-1;from++)
            for(int to =from+1;to<meIds.length;to++)
            {
                
                long fromId = meIds[from]; 
                long toId = meIds[to];         
                try{
                stat=device.getDataServObjectStatistics(this,2,true,false,false,false,DataServiceStatistics.VirVol_MigrationPage.getDataQualifiers(),fromId,toId);
                Object[] ret = new Object[3];
                ret[0]= new Long(fromId);
                ret[1]= new Long(toId);
                ret[2]=stat;
             stats.add(ret);
                } catch (AgentException e) {
                    e.printStackTrace();
                } catch (EIException e) {
                    e.printStackTrace();
                }
            }
              statMigration.clear();
              statMigration=stats;        
    }
    /**
     * Sums getPromotedSizeMBByTier(tier, t) over every tier number t of the SAS that is below
     * tier.
     */
    public long getPromotedSizeMBByTier(int tier){
        if(!device.isSupportDataServStatistics()) return 0;
        if(!device.isStorageTieringSupport()) return 0;
       long mb=0;
       SAS pool = this.getOwnSAS();
       int[] tiers = pool.getTierIntValArray();
       for (int i=0;i<tiers.length;i++){
          if(tier>tiers[i]){
              long promoted= this.getPromotedSizeMBByTier(tier,  tiers[i]);
              mb+=promoted;
          }
       }
       return mb;
    }
    /**
     * For each pair of extents, one in each tier, adds statistic 7 from a sample taken in the
     * bigger-then-smaller order and statistic 8 from one taken in the other order, since each
     * extent pair is sampled in only one order. Sectors convert as *512/1024/1024; for example,
     * 6144 gives 3. A tier with no extents yields 0.
     */
    public long getPromotedSizeMBByTier(int biggerTier,int smallerTier){
        if(!device.isSupportDataServStatistics()) return 0;
        if(!device.isStorageTieringSupport()) return 0;
       if(biggerTier<=smallerTier) return 0;
       long sector=0,mb=0;       
       SAS pool = this.getOwnSAS();
       HashMap mesB=pool.getTierMediaExtentGroupByTier(biggerTier); 
       HashMap mesS=pool.getTierMediaExtentGroupByTier(smallerTier); 


   if(mesB.size()!=0 && mesS.size() !=0)
   {ArrayList<Long> mesBigger=new ArrayList<Long>(mesB.keySet());
    ArrayList<Long> mesSmaller=new ArrayList<Long>(mesS.keySet());
    long me,alter;

    for (int i=0;i<mesBigger.size();i++ )//me
        for(int j=0;j<mesSmaller.size();j++)//alter
       {
        for(Iterator it=statMigration.iterator();it.hasNext();)
           {Object[] stats= (Object[])it.next();
            me= ((Long)stats[0]).longValue();
            alter=((Long)stats[1]).longValue();
            VirtualVolume_GetStatistics_OutputData stat=(VirtualVolume_GetStatistics_OutputData)stats[2];
            if(me==mesBigger.get(i) && alter==mesSmaller.get(j)){
               sector+=stat.getStatisticsLongValueByIndex(7);
            }else if(me==mesSmaller.get(j) && alter==mesBigger.get(i)){
              sector+=stat.getStatisticsLongValueByIndex(8);
            }
            }
    }
     mb=sector*512/1024/1024;
    return mb;
   }
    return 0;
    }
     /**
      * Sums getDemotedSizeMBByTier(tier, t) over every tier number t of the SAS that is above
      * tier.
      */
     public long getDemotedSizeMBByTier(int tier){
        if(!device.isSupportDataServStatistics()) return 0;
        if(!device.isStorageTieringSupport()) return 0;
       long mb=0;
       SAS pool = this.getOwnSAS();
       int[] tiers = pool.getTierIntValArray();
       for (int i=0;i<tiers.length;i++){
          if(tier<tiers[i] ){
              long demoted= this.getDemotedSizeMBByTier(tier /*smallerTier*/,  tiers[i]/*biggerTier*/);
              mb+=demoted;
          }
       }
       return mb;
    }
    /**
     * Mirrors the promoted calculation: statistic 7 when the sample runs from the smaller tier to
     * the bigger, and 8 when it runs the other way.
     */
    public long getDemotedSizeMBByTier(int smallerTier,int biggerTier){
        if(!device.isSupportDataServStatistics()) return 0;
        if(!device.isStorageTieringSupport()) return 0;
       if(smallerTier>=biggerTier) return 0;
       long sector=0,mb=0;

       SAS pool = this.getOwnSAS();
       HashMap mesB=pool.getTierMediaExtentGroupByTier(biggerTier);
       HashMap mesS=pool.getTierMediaExtentGroupByTier(smallerTier);


   if(mesB.size()!=0 && mesS.size() !=0)
   {ArrayList<Long> mesBigger=new ArrayList<Long>(mesB.keySet());
    ArrayList<Long> mesSmaller=new ArrayList<Long>(mesS.keySet());
    long me,alter;

    for (int i=0;i<mesBigger.size();i++ )
        for(int j=0;j<mesSmaller.size();j++)
       { 
        for(Iterator it=statMigration.iterator();it.hasNext();)
           {Object[] stats= (Object[])it.next();
            me= ((Long)stats[0]).longValue();
            alter=((Long)stats[1]).longValue();
            VirtualVolume_GetStatistics_OutputData stat=(VirtualVolume_GetStatistics_OutputData)stats[2];
            if(me==mesSmaller.get(j) && alter==mesBigger.get(i)){
               sector+=stat.getStatisticsLongValueByIndex(7);
            }else if(me==mesBigger.get(i) && alter==mesSmaller.get(j)){
              sector+=stat.getStatisticsLongValueByIndex(8);
            }
            }
    }
     mb=sector*512/1024/1024;
    return mb;
   }
    return 0;
    }
    /**
     * For each higher tier t, adds getPromotedSizeMBByTier(t, tier); for each lower tier t, adds
     * getDemotedSizeMBByTier(t, tier). Tiers equal to tier add nothing.
     */
    public long getMigrationInSizeMBByTier(int tier){
        if(!device.isSupportDataServStatistics()) return 0;
        if(!device.isStorageTieringSupport()) return 0;
       long mb=0;
       SAS pool = this.getOwnSAS();
       int[] tiers = pool.getTierIntValArray();
       for (int i=0;i<tiers.length;i++){
           long moved =0;
          if(tier<tiers[i] ){
              moved = this.getPromotedSizeMBByTier( tiers[i], tier);
              mb+=moved;
          }else if(tier>tiers[i]){
              moved = this.getDemotedSizeMBByTier(tiers[i], tier);
              mb+=moved;
          }
       }
       return mb;
    }
    /**
     * Divides the difference in statistic 17 between the latest and the baseline sample by 2048
     * (integer division), then by the tick period and by the difference in statistic 0. The tick
     * period is the low 25 bits of the clock field plus 0x2000000, over 0x1FFFFFF, times 2 to the
     * power of the bits from 26 up. A field of 0 gives just over 1.
     */
    public double getReadMbps(){
            int period= device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
            float tickPeriod=(float)((period &0x01FFFFFF) + 0x2000000)/0x1FFFFFF*(float)Math.pow(2, (period >> 26));
        //get statistics
        if(!device.isSupportDataServStatistics()) return 0;        
        double mbps=0;
        VirtualVolume_GetStatistics_OutputData stat=statGeneric.get(this.getBATUid());
        VirtualVolume_GetStatistics_OutputData oldStat=oldStatGeneric.get(this.getBATUid());
        if(stat!=null && oldStatGeneric.get(this.getBATUid())!=null)
        {long value=stat.getStatisticsLongValueByIndex(17)-oldStat.getStatisticsLongValueByIndex(17);
        long tick=stat.getStatisticsLongValueByIndex(0)-oldStat.getStatisticsLongValueByIndex(0);
          mbps+=(double)((value/2048L)/tickPeriod/tick);
         } 
        return mbps;
    }
    /**
     * Same calculation as getReadMbps, using statistic 18.
     */
    public double getWriteMbps(){
        int period= device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
            float tickPeriod=(float)((period &0x01FFFFFF) + 0x2000000)/0x1FFFFFF*(float)Math.pow(2, (period >> 26));
        //get statistics
        if(!device.isSupportDataServStatistics()) return 0;        
        double mbps=0;
        VirtualVolume_GetStatistics_OutputData stat=statGeneric.get(this.getBATUid());
        VirtualVolume_GetStatistics_OutputData oldStat=oldStatGeneric.get(this.getBATUid());
        if(stat!=null && oldStatGeneric.get(this.getBATUid())!=null)
        {long value=stat.getStatisticsLongValueByIndex(18)-oldStat.getStatisticsLongValueByIndex(18);
         long tick=stat.getStatisticsLongValueByIndex(0)-oldStat.getStatisticsLongValueByIndex(0);
          mbps+=(double)((value/2048L)/tickPeriod/tick);
         } 
        return mbps;
    }
    /**
     * Same difference over tick period and tick count, using statistic 9 and without the division
     * by 2048.
     */
    public double getReadIOPS(){
        int period= device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
            float tickPeriod=(float)((period &0x01FFFFFF) + 0x2000000)/0x1FFFFFF*(float)Math.pow(2, (period >> 26));
            
        //get statistics
        if(!device.isSupportDataServStatistics()) return 0;        
        double iops=0;
        VirtualVolume_GetStatistics_OutputData stat=statGeneric.get(this.getBATUid());
        VirtualVolume_GetStatistics_OutputData oldStat=oldStatGeneric.get(this.getBATUid());
        if(stat!=null && oldStatGeneric.get(this.getBATUid())!=null)
        {long value=stat.getStatisticsLongValueByIndex(9)-oldStat.getStatisticsLongValueByIndex(9);
          long tick= stat.getStatisticsLongValueByIndex(0)-oldStat.getStatisticsLongValueByIndex(0);
          iops+=(double)(value/tickPeriod/tick);
         } 
        return iops;
    }
    /**
     * Same calculation as getReadIOPS, using statistic 10.
     */
    public double getWriteIOPS(){
        int period= device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
            float tickPeriod=(float)((period &0x01FFFFFF) + 0x2000000)/0x1FFFFFF*(float)Math.pow(2, (period >> 26));
            
        //get statistics
        if(!device.isSupportDataServStatistics()) return 0;        
        double iops=0;
        VirtualVolume_GetStatistics_OutputData stat=statGeneric.get(this.getBATUid());
        VirtualVolume_GetStatistics_OutputData oldStat=oldStatGeneric.get(this.getBATUid());
        if(stat!=null && oldStatGeneric.get(this.getBATUid())!=null)
        {long value=stat.getStatisticsLongValueByIndex(10)-oldStat.getStatisticsLongValueByIndex(10);
          long tick= stat.getStatisticsLongValueByIndex(0)-oldStat.getStatisticsLongValueByIndex(0);
          iops+=(double)(value/tickPeriod/tick);
         } 
        return iops;
    }
    /**
     * Sums statistic 17 from the per-extent samples of every extent in the tier and converts the
     * sectors to MB. Extents without a sample add nothing.
     */
    public long getReadSizeMBByTier(int tier){//read size
        if(!device.isSupportDataServStatistics()) return 0;
        long sector=0;

        SAS pool = this.getOwnSAS();
       HashMap mes=pool.getTierMediaExtentGroupByTier(tier); 
       for(Iterator i=mes.keySet().iterator();i.hasNext();)
       {Long meId=(Long)i.next();
            // refreshStatistics keeps each extent's sample under its extent id.
            VirtualVolume_GetStatistics_OutputData   stat=statGeneric.get(meId);
        if(stat!=null)
         {long value=stat.getStatisticsLongValueByIndex(17);
          sector+=value;
         }         
       }
     long mb=sector*512/1024/1024;
    return mb;
      }
     
    /**
     * Same per-extent sum as getReadSizeMBByTier, using statistic 19.
     */
    public long getWriteNewSizeMBByTier(int tier){//write new size
        if(!device.isSupportDataServStatistics()) return 0;
        long sector=0;

        SAS pool = this.getOwnSAS();
       HashMap mes=pool.getTierMediaExtentGroupByTier(tier); 
       for(Iterator i=mes.keySet().iterator();i.hasNext();)
       {Long meId=(Long)i.next();
            VirtualVolume_GetStatistics_OutputData   stat=statGeneric.get(meId);
        if(stat!=null)
         {long value=stat.getStatisticsLongValueByIndex(19);
          sector+=value;
         }
         
       }
     long mb=sector*512/1024/1024;
    return mb;
     
     
    }
    /**
     * Adds statistic 18 minus statistic 19 for each extent. For example, 10240 and 4096 give 6144
     * sectors, which is 3 MB.
     */
    public long getWriteUpdateSizeMBByTier(int tier){//write update size
       if(!device.isSupportDataServStatistics()) return 0;
        long sector=0,written,newWritten;

        SAS pool = this.getOwnSAS();
       HashMap mes=pool.getTierMediaExtentGroupByTier(tier); 
       for(Iterator i=mes.keySet().iterator();i.hasNext();)
       {Long meId=(Long)i.next();
            VirtualVolume_GetStatistics_OutputData   stat=statGeneric.get(meId);
        if(stat!=null)
         {written = stat.getStatisticsLongValueByIndex(18);
          newWritten = stat.getStatisticsLongValueByIndex(19);
           sector+=written-newWritten;
         }         
       }
     long mb=sector*512/1024/1024;
    return mb;
    }
    /**
     * Builds a four-slot array indexed by each group's tier number. Every slot starts at -1 and
     * becomes 0 once an extent uid of that tier is seen, then gains each extent's capacity from
     * the map, so a tier with no group stays -1.
     */
    public long[] getDistOverTierByKB()
    {
        long[] VVTierSize=new long[4];
        //get VV dist over Pool;
        ArrayList<dataServiceCode.TierMEListEntry> tierGrps = this.getOwnSAS().getTierMediaExtentGroup();
        HashMap<Long,Long> distOverME =this.getCapaDistriOverMes();
        int i=0;
        //initial vv size
        for (i=0;i<VVTierSize.length ;i++ )VVTierSize[i]=-1;
        for ( i=0; i<tierGrps.size(); i++){
             for (int k=0;k<tierGrps.get(i).getUidList().size(); k++){                
                 if (VVTierSize[tierGrps.get(i).getTier()]==-1)VVTierSize[tierGrps.get(i).getTier()]=0;
                 Long size = distOverME.get(tierGrps.get(i).getUidList().get(k));            
                 if (size!=null)VVTierSize[tierGrps.get(i).getTier()]+=size;
             }       
          }
          return VVTierSize;
    }
    /**
     * Shifts positive slots right by 10 and leaves 0 and -1 unchanged; for example, 3072 becomes
     * 3.
     */
    public long[] getDistOverTier(){
        long[] VVTierSize=getDistOverTierByKB();
        for(int i=0;i<VVTierSize.length ;i++ )
       {VVTierSize[i] = VVTierSize[i]>0?(VVTierSize[i]>>=10):VVTierSize[i]; } 
        
        return VVTierSize;
    }
    /**
     * Adds the per-tier sizes of this volume's activated snapshots, counting each snapshot BAS
     * only once and skipping -1 slots.
     */
    public long[] getDSAllocByAllTier(){
        long[] alloc = new long[4];
        for(int i=0;i<alloc.length;i++ )alloc[i]=0;
        ArrayList<Long> basIDs=new ArrayList<Long>();
        ArrayList cloneBATList =new ArrayList (device.getActVirtualSnapshotsByVVUid(this.getBATUid()));
        for(int k=0;k<cloneBATList.size();k++){
            BAT ss = (BAT)cloneBATList.get(k);
            Long ssBasID=ss.getOwnBAS().getBASUid();
            if(!basIDs.contains(ssBasID))
            {
                long[] SSTierSize =ss.getDistOverTier();
                for(int i=0;i<SSTierSize.length ;i++ )
                {
                    if (SSTierSize[i]>=0)alloc[i]+=SSTierSize[i];
                }
                basIDs.add(ssBasID);

            }
        }
               
       return alloc;
    }
    
    /**
     * Only a virtual volume with an own BAS can report the auto-ratio setting.
     */
    public boolean isTierAutoRatioEnabled(){
        if(!this.isVirtualVolume()) return false;
       BAS bas = this.getOwnBAS();
       if (bas==null) return false;
       return bas.isTierAutoRatioEnabled();
    }
    /**
     * Reads the routing-acceleration attribute from the own BAS; a failed read leaves it null,
     * which yields false. With bas.device.isESVA() the value must equal "enable" ignoring case;
     * with isDS() any non-null value counts.
     */
    public boolean isInSysLBVV(){
        BAS bas = this.getOwnBAS();
        String basAttr=null;
        try {
                String key = dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey();
                String[] keys = {key};
                basAttr = (String) bas.device.getDataServiceAttrNew(bas, keys).get(key);
                //get sys LB attr on/off
            } catch (AgentException e) {
                e.printStackTrace();
            } catch (EIException e) {
                e.printStackTrace();
            }
        if(basAttr !=null && bas.device.isESVA() && basAttr.toLowerCase().equals("enable")) return true;
        if(basAttr !=null && bas.device.isDS()) return true;
        return false;
    }
    /**
     * Returns early when already enabled. Otherwise clears all three load-balance keys before
     * setting Enable, Stripe and SinglePortal.
     */
    public void enableInSysLB(){
        if (this.isInSysLBVV()) return ;
        BAS bas = this.getOwnBAS();
        String[] keys = { dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey(),
                            dataServiceCode.OnboardLBAttribute.DataDistributionOverMediaExtents.getAttributeKey(),
                            dataServiceCode.OnboardLBAttribute.IOAccessRouting.getAttributeKey()};
        bas.clearTierAttr(keys[0]);
        bas.clearTierAttr(keys[1]);
        bas.clearTierAttr(keys[2]);
        bas.setSingleAttr(keys[0],"Enable");
        bas.setSingleAttr(keys[1],"Stripe");
        bas.setSingleAttr(keys[2],"SinglePortal");
    }
    /**
     * Returns early only when the volume is not enabled and the attribute could be read. Otherwise
     * it resets all three keys to Default, so a failed read still forces the reset.
     */
    public void disableInSysLB(){
        
        BAS bas = this.getOwnBAS();
        String basAttr=null;
        try {
                String key = dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey();
                String[] keys = {key};
                basAttr = (String) bas.device.getDataServiceAttrNew(bas, keys).get(key);
                //get sys LB attr on/off
            } catch (AgentException e) {
                e.printStackTrace();
            } catch (EIException e) {
                e.printStackTrace();
            }
        if (!this.isInSysLBVV() && basAttr != null) return ;
        
        String[] keys = { dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey(),
                            dataServiceCode.OnboardLBAttribute.DataDistributionOverMediaExtents.getAttributeKey(),
                            dataServiceCode.OnboardLBAttribute.IOAccessRouting.getAttributeKey()};
        bas.clearTierAttr(keys[0]);
        bas.clearTierAttr(keys[1]);
        bas.clearTierAttr(keys[2]);
        bas.setSingleAttr(keys[0],"Default");
        bas.setSingleAttr(keys[1],"Default");
        bas.setSingleAttr(keys[2],"Default");
            
    }
    /**
     * In-band, returns the agent of every in-band device that also knows this BAT uid.
     * Out-of-band, the first field of each flush entry keys agentListForFlush. A missing agent is
     * created with the fixed arguments shown, logged in, loaded and stored there, so reusing the
     * map avoids new logins. With neither, the list is empty.
     */
    public ArrayList getAgentList(ArrayList<Device> devList,Map agentListForFlush)throws Exception{
        ArrayList ret=new ArrayList();
        //1.inband
        if(this.device.getAgent().inband){//logic:return Agents which has VV mapping
            for(Iterator i=devList.iterator();i.hasNext();){
                Device dev=(Device)i.next();
                if(dev.getAgent().inband==true &&  dev.getBATObject(this.getBATUid())!=null)
                     ret.add(dev.getAgent());
            }
            return ret;
        }else if(!this.device.getAgent().inband &&  !getFlushInformationAttribute().equals("")){
        //2.outband
        //FlushInfo : hostname,mac,platform;hostname,mac,platform;
            String[] flushData = getFlushInformation();
            for(int i=0;i<flushData.length;i++){
                String[] args = QuickFunc.splitWithNullString(flushData[i],",");
                Agent agent = (Agent)agentListForFlush.get(args[0]);
                if(agent==null){
                    agent=new Agent(args[0], 58632, (byte) 4, false, false,false);
                    Tool.printDebugMsg("InitAgentSwingWorker init Agent");
                    agent.login();
                    agent.getAllComm();
                    agentListForFlush.put(args[0], agent);
                }
                 if(agent!=null )
                    ret.add(agent);
            }
            return ret;
        }
        return ret;
    }
    /**
     * Asks each agent in turn and returns the first usable reply after storing it. A
     * SnapshotException records any non-zero status and moves on to the next agent. A reply with
     * -1 in total, freed or size counts as no information. With no usable reply, an empty vector
     * is returned.
     */
    public Vector getReclaimVolStatus(ArrayList<Device> devList,Map agentListForFlush)throws AgentException, IOException, Exception
    {
        ArrayList agentList = getAgentList(devList,agentListForFlush);
        for(Iterator i=agentList.iterator();i.hasNext();){
            Agent agent = (Agent)i.next();
            SnapshotCmd snap_cmd = new SnapshotCmd(agent);
             Vector val = null;
             Tool.printDebugMsg(this +", get reclaim_info ...");
            val = new Vector();
            try{
                val = snap_cmd.reclaim_info(null,this.getBATUid());
            }catch(SnapshotException ee){
                int sts = ee.status;
                if(sts!=0) setReclaimStatus(sts);
                
                this.setReclaiming(false);
                continue;
            }
            if (val.size() > 0) {
                long val1 = Long.parseLong(val.elementAt(0).toString()); //total
                long val2 = Long.parseLong(val.elementAt(1).toString()); //freed
                long val3 = Long.parseLong(val.elementAt(2).toString()); //size
                long val4 = Long.parseLong(val.elementAt(3).toString()); //status
                Tool.printDebugMsg(this+": "+this.getBATIdString()+", val1 "+val1 +", val2 "+val2 +", val3 "+val3 +", status " + val4);
                if ( val1 != -1 && val2 != -1 && val3 != -1) { //have info...
                    if (val4 == RECLAIM_STATUS_PAUSED || val4 == RECLAIM_STATUS_COMPLETED) { //paused or complete...
                        this.setReclaiming(false);
                        this.setReclaimInfo(val);
                        return val;                        
                    } else {                        
                        this.setReclaiming(true);
                        this.setReclaimInfo(val);
                        return val;
                    }
                } else { //no reclaim info...
                    this.setReclaiming(false);
                    continue;
                }
            } else { //no reclaim info...
                this.setReclaiming(false);
            }
        }
        return new Vector();
    }

    /**
     * For a preallocated volume, true when the size in MB is not a multiple of the DAS size
     * shifted right by 10. For example, 1000 with a DAS size of 262144 (256 after the shift)
     * leaves 232.
     */
    public boolean isFPAndSizeModDASNotZero(){
        if(this.getOwnBAS().getPreallocate() && (this.getSize())%(this.getOwnSAS().getDASsize()>>10)!=0){
            return true;
        }
        return false;
    }

    /**
     * For a preallocated volume, true when the total and filled data-block entry counts differ.
     */
    public boolean isFPAndTotalSectionCountNotEqualAllocated(){
        if(this.getOwnBAS().getPreallocate() && (this.getTotalDataBlockEntrySize())!= this.getNumOfDataBlockFilled())
            return true;
        return false;

    }
    /**
     * Returns the LUN of the first internal filter mapped to this uid, or -1. Without
     * supportGS111iFW the physical channel is compared with Channel.Internal29; with it, the
     * filter's isInternalForNAS decides.
     */
    public int getChannelLunNumber(){
        ArrayList filters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
        for (int i=0;i<filters.size();i++)
        {
            boolean isInternalForNAS = (!device.supportGS111iFW)? ((filterObject)filters.get(i)).getPhisycalChannelNum()==Channel.Internal29 :((filterObject)filters.get(i)).isInternalForNAS();
            if (isInternalForNAS && (((filterObject)filters.get(i)).getSnapshotLVolId() == getBATUid()))
            {
                return ((filterObject)filters.get(i)).getLunNum();
            }
        }
        return -1;
    }
    
    /**
     * Writes BATID to the first DR key and, for internal volumes, the shared BAS.SIGroupID to the
     * snapshot-group key. Each failure is logged and sets the result to 1, and the second write is
     * still tried after the first fails.
     */
    public int setOriginalBATIDforDR(String BATID, boolean isInternal){
         int rc = 0;
        String key = dataServiceCode.cloudGateway_DR_Set[0];
        String[] val=new String[1];
        val[0]=BATID;
        try{
                device.setDataServiceAttrOneKeyMultiValue(this, key, val);
            }catch(Exception e)
            {
                Tool.printDebugMsg("Exception happened in Setting BAT Attribute(BATAliasID)...",e);
                e.printStackTrace();
                rc = 1;
            }
        if(isInternal){
            key = dataServiceCode.cloudGateway_Snapshot[1];
            val[0]=BAS.SIGroupID;
            try{
                device.setDataServiceAttrOneKeyMultiValue(this, key, val);
            }catch(Exception e)
            {
                Tool.printDebugMsg("Exception happened in Setting BAT Attribute(CGA.SI.SIGA)...",e);
                e.printStackTrace();
                rc = 1;
            }

        }


        return rc;
    }
    private ArrayList<dataServiceCode.TierValueEntry> cloudBTCattrLists=new ArrayList<dataServiceCode.TierValueEntry>();
    /**
     * Ignores its map and copies the device's current DSAttrGenNum, which clearCloudSI later sends
     * with its writes.
     */
    public void updateTierGenNum(HashMap<String, String> key2value){
        setTierAttrGenNum(device.DSAttrGenNum);
    }
    public void setTierAttrGenNum(int tierAttrGenNum){
      this.tierAttrGenNum=tierAttrGenNum;
    }
    public int getTierAttrGenNum(){
      return this.tierAttrGenNum;
    }
    public void updateCloudBTCattr() throws AgentException, EIException {updateCloudBTCattr(null);}
    /**
     * Fetches the cloudGateway_Snapshot[0] key when no map is passed, records the generation
     * number, and stores the id from key + ".idList". It falls back to 0 when that entry is absent
     * or not a number.
     */
    public void updateCloudBTCattr(HashMap<String, String> key2value) throws AgentException, EIException {
        String key=dataServiceCode.cloudGateway_Snapshot[0];
        String[] keys = new String[1];
        keys[0]=key;
        if(key2value==null)
            key2value = device.getDataServiceAttrNew(this, keys);
        updateTierGenNum(key2value);
        String tmp=key2value.get(key);
        try {
            attrKeyToID.put(key, Integer.valueOf(key2value.get(key+".idList")));
        } catch (Exception e) {
            attrKeyToID.put(key, 0);
        }
    }
    /**
     * Returns the snapshot-group value, or "" when the map lacks the key. It fetches from the
     * device when no map is passed.
     */
    public String getCloudSIGAvalue(HashMap<String, String> key2value) throws AgentException, EIException {
        String rc = "";
        String key=dataServiceCode.cloudGateway_Snapshot[1];
        String[] keys = new String[1];
        keys[0]=key;
        if(key2value==null)
            key2value = device.getDataServiceAttrNew(this, keys);
        updateTierGenNum(key2value);
        String tmp=key2value.get(key);
        try {
            rc = (key2value.containsKey(key))? key2value.get(key) : "";
        } catch (Exception e) {
            rc = "";
        }
        return rc;
    }
    public HashMap<String, Integer> getAttrKeyToID() {
        return attrKeyToID;
    }
    public boolean isCloudSIbyFW(){
        return this.isCloudSIbyFW;
    }
    /**
     * True only when the cloudGateway_Snapshot[0] attribute reads "true" ignoring case; any read
     * error yields false.
     */
    public boolean isBackupToCloudSI(){
        boolean rc = false;
        ArrayList<String> tmpKeys = new ArrayList<String>();
        String key = dataServiceCode.cloudGateway_Snapshot[0];
        tmpKeys.add(key);
        String[] keys = tmpKeys.toArray(new String[0]);
        HashMap<String, String> map = null;
        try {
            map = device.getDataServiceAttrNew(this, keys, false);
            String status = device.getHashMapValue(map, key, "");
            if ( status.equalsIgnoreCase("true"))
                rc = true;
        } catch(Exception ex) {
            rc = false;
        }
        return rc;
    }
    /**
     * Refreshes the attribute id and generation number first, because the write sends both, then
     * sets the flag to "False". The second step blanks the SAS-level restore-point attribute for
     * this volume's id after the SAS refreshes that id. Each step logs and swallows its own
     * failure.
     */
    public void clearCloudSI(){
        String key = dataServiceCode.cloudGateway_Snapshot[0];
        String[] val = new String[1];
        val[0] = "False";
        try {
            this.updateCloudBTCattr();
            device.setDataServiceAttrOneKeyMultiValue(this, key, val, getTierAttrGenNum(), new Integer[]{this.attrKeyToID.get(key)});
        } catch(Exception e) {
            Tool.printDebugMsg("Exception happened in Deleting BAT Attribute(CGA.SI.BTC)...",e);
            e.printStackTrace();
        }
        // also clear the full restore point attribute of the pool
        try {
                this.getOwnSAS().updateCloudFullRestoreAttrID(null,this);
                String key2 = dataServiceCode.cloudGateway_CloudVolume[11].replace("[VolumeID]", this.getBATIdString());
                val[0] = "";
                device.setDataServiceAttrOneKeyMultiValue(this.getOwnSAS(), key2, val, getTierAttrGenNum(), new Integer[]{(Integer) this.getOwnSAS().getAttrKeyToID().get(key2)});
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns true without deleting anything while a rollback is still syncing. Otherwise deletes
     * each rollback pair whose sync is complete, followed by its source and destination SMS. The
     * first exception stops the loop and returns false, leaving later pairs in place.
     */
    public boolean deleteRollbackSMP(){

        if (vvRollbackInProgress())
            return true; //in progress

                ArrayList<SMP> smpList = getVolPairs();

                SMS srcSMS;
                SMS destSMS;

                try{
                        for (SMP smp : smpList) {
                                if(smp.isRollBack()&&smp.syncComplete()){
                                        srcSMS = smp.getSrcSMS();
                                        destSMS = smp.getDestSMS();
                                        QuickFunc.delSMPProcess(smp);
                                        if (srcSMS != null){QuickFunc.delSMSProcess(srcSMS, device);}
                                        if (destSMS !=  null){QuickFunc.delSMSProcess(destSMS, device);}
                                }

                        }

                        return true;
                }catch(Exception e){
                        Tool.printDebugMsg("Failed to delete rollback SMP", e);
                        return false;                
                }
        
        
    }

}
