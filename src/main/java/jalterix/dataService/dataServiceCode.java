/*
 * Shared constants and small value types for a data-service command layer: numeric operation and
 * object-type codes, attribute key strings and lists of them, enums that map names to attribute
 * keys, and two entry classes for tier-tagged attribute text. The entry classes parse text of the
 * form "T<tier>:<payload>" and write that shape back out through their string methods. The only
 * state is the per-instance fields of those two entry classes.
 */
package jalterix.dataService;

import java.util.ArrayList;

public interface dataServiceCode {
    int MAX_ATTRIBUTE_LEN=1023;
    
    /**
     * Values repeat across groups: 0x0001 is used by General_Object_Manipulation, GET_NEXT,
     * OBJ_SAS and GET_ME_ID_LIST. A code therefore cannot be identified by its value alone.
     */
    int General_Object_Manipulation=0x0001;
    int GET_NEXT=0x0001;
    
    /**
     * The 0x001x codes come in get/set pairs: each odd value reads an item and the next even value
     * writes the same item.
     */
    int GET_OBJECT_PARM=0x0011;
    int SET_OBJECT_PARM=0x0012;
    int GET_OBJECT_ATTRI=0x0013;
    int SET_OBJECT_ATTRI=0x0014;
    int GET_OBJECT_STATISTICS=0x0015;
    int SET_OBJECT_STATISTICS=0x0016;
    
    int CREATE_OBJECT=0x0021;
    int DELETE_OBJECT=0x0022;
    int EXTEND_OBJECT=0x0023;
    //IR
    int IR_CREATE_OBJECT=0x00A1;
    /**
     * The IR codes keep the low digit of DELETE_OBJECT and EXTEND_OBJECT but put 0xA0 in place of
     * 0x20, so 0x22 becomes 0xA2 and 0x23 becomes 0xA3.
     */
    int IR_DELETE_OBJECT=0x00A2;
    int IR_EXTEND_OBJECT=0x00A3;
    //IR
    int ACTIVE_OBJECT=0x0025;
    int DELETE_ALL_OBJECT=0x00AA;
    int DELETE_MULTIPLE_OBJECT=0x00AA;
    /**
     * Both tier limits are 4.
     */
    int MAX_TIER_VOLUME_RESIDED=0x0004;
    int MAX_TIER_LEVEL=0x0004;

    /**
     * Object type codes are grouped by their upper digit: 0x000x, 0x001x and 0x002x each hold two
     * related types.
     */
    int OBJ_SAS=0x0001;
    int OBJ_ME=0x0002;
    
    int OBJ_BAS=0x0011;
    int OBJ_BAT=0x0012;
    
    int OBJ_SMS=0x0021;
    int OBJ_SMP=0x0022;
    
    /**
     * ME request codes restart at 0x0001, so they overlap the operation and object-type values
     * above.
     */
    int GET_ME_ID_LIST=0x0001;
    int GET_ME_PARAMS=0x0002;
    int GET_ME_HOST_ACCESSIBILITY_MANIPULATION=0x0003;
    int ME_HANDLE_MANIPULATION=0x0004;
    
    
    int SET_DIRECT_ME_ACCESS_VAILDITY_CHECK_DATA=0x0011;

    String DataService_Object_Interface_Identifier="Infortrend Data Services";
    String MediaExtentService_Access_Identifier="Media Extent Access Services";
    
//storagepool attribute
    String DataService_Key_BAS_Backup_Schedule="BASBackupSchedule";
    String DataService_Key_BAT_Prune_Group="BATPruneGroup";
    String DataService_Key_SAS_Space_Util_Thresholds="SASSpaceUtilThresholds";
    String DataService_Key_BAS_Space_Alloc_Thresholds="BASSpaceAllocThresholds";
//volumn attribute
    String DataService_Key_SMP_Sync_Priority="SplitMirrorPairVolumeSyncPriority";
//global attribute
    String DataService_Global_Attribute_Class_Id="ActivatableFeatures";
    /**
     * This holds the same string as Global_Attribute_VolumeCopySupportLevel, so both constants
     * name one key.
     */
    String DataService_Global_Attribute_VC="VolumeCopySplitMirrorSupportLevel";

    String DataService_Global_Attribute_Compatibility_Param="DataServicesCompatibilityParameters";

    String DataService_Rescue_Volume="BATRescueVolume";
    String Global_Attribute_DataServicesSupportLevel="DataServicesSupportLevel";
    String Global_Attribute_VolumeCopySupportLevel="VolumeCopySplitMirrorSupportLevel";
    String Global_Attribute_RemoteReplicationSupport="RemoteReplicationSupport";
    String Global_Attribute_VitualVolumeSupportLevel="VirtualVolumeSupportLevel";
    /**
     * Twelve global keys. DataServicesSupportLevel, RemoteReplicationSupport and
     * VirtualVolumeSupportLevel also exist as the single constants above, with the same text.
     */
    String [] GlobalAttribute={"DataServicesSupportLevel","MaxBlkAssocTablesPerBlkAssocSet",
                               "MaxBlkAssocTablesPerSystem","MaxBlkAssocTableMapsPerSystem","MaxSourceVolumes",
                               "SnapshotSchedulingSupport","BlkAssocTablePruningSupport","BlkAssocTablePurgingSupport",
                               "RCRoutingMode","SectAllocSysExtendSupport","RemoteReplicationSupport"
                                 ,"VirtualVolumeSupportLevel"};
    
    //virtual property 
    
    String [] preDefinedObjAttribute={"ExtAplSpc","BASName","BASComment","BATName","BATComment","SplitMirrorPairVolumeSyncPriority",
                       "BASMaxSectionCount","SASDistributeAllocatedSections","BASReservedSectionCount","BASMaxSectionCountold",
                       "VVBASSpaceAllocThresholds","SASDistributeAllocLDSections","BASPreallocateBlocks","SMPRemoteDataExchAttr.DataComp",
                       "BASReservedDataSectionCount","BATsScheduleUid"};
    
    /**
     * Keys shared by SMP objects.
     */
    String [] SMPObjCommonAttribute={"LocalSMP","SRACommandStage"};
    String [] virtualObjAttribute={"SASName","SASComment","VirtualSAS","VirtualSASMediaExtent","BASForVirtualVolume",
                               "BASForVirtualSnapshot","VirtualVolumeBAT","VirtualSnapshotBAT","VirtualSMS","VirtualSMP",
                               "BASForAsync","SourceBASForVolPairAsync","SMPName","SMPComment","BASForAsyncTakeSI",
                               "TargetBASForVolPairAsync","TargetBASForTakeSI","BATForAsync","SourceBATForVolPairAsync",
                               "TargetBATForVolPairAsync","SMPScheduleType","DstSMSSubsystemUid","VVBATContainer",
                               "BASForVVCreateContainer","RemoteTargetVVUId","TargetSnapshotForVolPair","BATForTargetSnapshot"};
    
    /**
     * Allowed values for a pool's section-distribution setting, in fixed order.
     */
    String [] valueOfPoolDistributeDataSection={"Disable","Enable","Default","NotSpecified"};
    /**
     * Eight display levels, index-parallel with tierpriority. Index 0 is "Very-Low" in one array
     * and ExecPriVeryLow in the other, and index 7 is "Pause" in both.
     */
    String [] priority={"Very-Low","Low","Medium-Low","Medium","Medium-High","High","Very-High","Pause"};   
    String [] tierpriority={"ScheduleGroup:ExecPriVeryLow","ScheduleGroup:ExecPriLow","ScheduleGroup:ExecPriMediumLow","ScheduleGroup:ExecPriMedium",
            "ScheduleGroup:ExecPriMediumHigh","ScheduleGroup:ExecPriHigh","ScheduleGroup:ExecPriVeryHigh","ScheduleGroup:ExecPriPause"};
    /**
     * Six timeout choices; the last one, "None", carries no number.
     */
    String [] adaptiveSplitTimeout={"10s","30s","60s","90s","120s","None"};
    
    //cloudGateway
    String [] cloudGateway_Pool={"CGA.VP.CBA","CGA.CP.[ProviderID].PI","CGA.CP.[ProviderID].ALI","CGA.CI.[ProviderID].SSLC","CGA.CB.[BucketID].DBS",
            "CGA.CB.[BucketID].DEK","CGA.CB.[BucketID].DEE","CGA.CB.[BucketID].DCE","CGA.CB.[BucketID].RI",
            "CGA.CB.[BucketID].CBI","CGA.CI.[ProviderID].CS","CGA.CP.[ProviderID].CU","CGA.CB.[BucketID].CU",
            "CGA.CB.[BucketID].CIORS","CGA.CB.[BucketID].OCR","CGA.CB.[BucketID].ODR","CGA.CB.[BucketID].BOS",
            "Delete.Bucket.[BucketID].SW"            
    };
    String [] cloudGateway_Volume={"CGA.VV.CPS","CGA.VV.CCA"};
    /**
     * Bracketed segments such as [VolumeID] appear literally in these key templates. Nothing in
     * this code substitutes them.
     */
    String [] cloudGateway_CloudVolume={"CGA.CV.[VolumeID].VS.S","CGA.CV.[VolumeID].VS.G","CGA.CV.[VolumeID].CCMIOC",
            "CGA.CV.[VolumeID].CIORS","CGA.CV.[VolumeID].CU","CGA.CV.[VolumeID].AVI","CGA.CV.[VolumeID].VA.NS",
            "CGA.CV.[VolumeID].VA.VC","CGA.CV.[VolumeID].VA.AT","CGA.CV.[VolumeID].STCS.G","CGA.CV.[VolumeID].RFCS"
            ,"Full.Restore.[VolumeID].SW"
    };

    String [] cloudGateway_Snapshot={"CGA.SI.BTC","CGA.SI.SIGA","CGA.SIC.SIGI","CGA.SIC.SIGA.[SIGroupID]","CGA.AS.[ScheduleGroupName]"
                                    ,"CGA.SIC.DSITCSOA.[SIGroupID]"
                                    };
    String [] cloudGateway_DR_Get={"CGA.LP","CGA.LB.[ProviderID]","CGA.LCV.[BucketID]"};
    /**
     * Five of these six keys also appear in cloudGateway_Pool (PI, ALI, SSLC, RI and CBI); only
     * BATAliasID is unique to this list.
     */
    String [] cloudGateway_DR_Set={"BATAliasID","CGA.CP.[ProviderID].PI","CGA.CP.[ProviderID].ALI","CGA.CI.[ProviderID].SSLC"
            ,"CGA.CB.[BucketID].RI","CGA.CB.[BucketID].CBI"};
    
    // Internal VV OID 
    String [] internalBASandBAT={"TierCacheVolumeType","SpecificVVOwner"};
    /**
     * One entry, CGA.CV.[VolumeID].DDE, uses the cloud-volume key shape rather than the DDA
     * prefix.
     */
    String [] deduplication={"DDA.DBS","DDA.VVD","DedupInternalVV","DDA.BDIT","DDA.BDSOA","CGA.CV.[VolumeID].DDE"
            ,"DDA.VVC"};
    
    /**
     * Maps each constant to the exact attribute key string stored for it.
     */
    public enum CompatibilityParamAttribute {
        OverallCompatibilityMajorVer  ( "OverallCompatibilityMajorVersion" ),
        OverallCompatibilityMinorVer("OverallCompatibilityMinorVersion");         

        private String attributeKey;
        
        private CompatibilityParamAttribute( String key ) {
           
            attributeKey = key;
           
        }
         public String getAttributeKey(){
             return attributeKey;
         }         
    }
    /**
     * Each constant derives a pair of keys from one name instead of storing a single key.
     */
    public enum CompatibilityParamType {
        Overall ( "Overall" ),
        ExternalInterface("ExternalInterfaceFunctionality"),        
        SplitMirrorPair( "SplitMirrorPairFunctionality"),
        ScaleOut("ScaleOutFunctionality");
         
        private String attributeKeyMaj;

        private String attributeKeyMin;
        
        public static final int MAJOR=0;
        public static final int MINOR=1;
        
        private CompatibilityParamType( String key ) {
           
            // For SplitMirrorPair this yields
            // "CompatibilityVersion.SplitMirrorPairFunctionality.Major" and the matching ".Minor"
            // key.
            attributeKeyMaj = "CompatibilityVersion."+key+".Major";
            attributeKeyMin = "CompatibilityVersion."+key+".Minor";
         
        }
         /**
          * Any type other than MAJOR or MINOR falls through to the major key, so
          * getAttributeKey(5) returns the same key as getAttributeKey(MAJOR).
          */
         public String getAttributeKey(int type){
             switch(type){
                 case  MAJOR:
                    return attributeKeyMaj; 
                 case MINOR:
                    return attributeKeyMin;
                 default:
                    return attributeKeyMaj;
             }
         }         
    }
    /**
     * Here each key string is identical to its constant's name.
     */
    public enum EonstorDSAttribute{
        
        VLvPartitionIndex("VLvPartitionIndex"),    
        VLvIndex("VLvIndex"),
        roleSwitchSyncTimes("roleSwitchSyncTimes"),
        flushInformation("flushInformation"),
        maximumSizeOfPool("maximumSizeOfPool"),
        SectionAllocationSystemMediaExtentMigrationPriority("SectionAllocationSystemMediaExtentMigrationPriority"),
        SplitMirrorPairSyncMirrorDestinationResponseTimeout("SplitMirrorPairSyncMirrorDestinationResponseTimeout"),
        VVForSC("VVForSC"),
        SrcBASForVV("SrcBASForVV");
        
      private String attributeKey;
              
        private EonstorDSAttribute( String key ) {
           
            this.attributeKey = key;
           
        }
         public String getAttributeKey(){
             return this.attributeKey;
         }
    }
    public enum EonstorFSAttribute{
        
        FS_SYS("FS_SYS"),    
        FS_SYS_STATUS("FS_SYS_STATUS"),        
        FS_SYS_MOUNT("FS_SYS_MOUNT");
        
      private String attributeKey;
              
        private EonstorFSAttribute( String key ) {
           
            this.attributeKey = key;
           
        }
         public String getAttributeKey(){
             return this.attributeKey;
         }
    }
    public enum OnboardLBAttribute{
        
        VVOnBoardIORoutingAcceleration("VVOnBoardIORoutingAcceleration"),
        /**
         * These keys use dotted paths, so the stored key differs from the constant's name.
         */
        DataDistributionOverMediaExtents("VVDataDistributionOptimization.DataDistributionOverMediaExtents"),
        IOAccessRouting("VVDataDistributionOptimization.IOAccessRouting");
        
        private String attributeKey;
        
        private OnboardLBAttribute( String key ) {
           
            attributeKey = key;
           
        }
         public String getAttributeKey(){
             return attributeKey;
         }  
    }
    /**
     * VV_MIGRATION_SCHEDULE_ATTRIBUTE and VV_SETTIERPRIORITY map to the same key,
     * VVDataTier.TierAttrSchedOfAppl.
     */
    public enum TieringAttribute{
        POOL_MELIST_FOR_TIER("VPDataTier.GlobalMETierGroup"),
        POOL_PRIORITY("VPDataTier.GlobalTierPriority"),
        POOL_MIGRATION_RESERVE_RATIO("VPDataTier.PostMigrateAvailSpc"),
        POOL_MIGRATION_SCHEDULE_TIME("VPDataTier.ApplSched"),
        POOL_MIGRATION_SCHEDULE_ATTRIBUTE("VPDataTier.TierAttrSchedOfAppl"),
        POOL_TIER_TO_REMOVE("VPTierCustom.TierToRemove"),
        VV_OPTIMAL_DISTRIBUTION("VVDataTier.OptDataDistOnTier"),
        VV_MAX_TIER_SPACE("VVDataTier.MaxSpcOccupOnTier"),
        VV_PRIORITY("VVDataTier.LocalTierPriority"),
        VV_MIGRATION_SCHEDULE_TIME("VVDataTier.ApplSched"),
        VV_MIGRATION_SCHEDULE_ATTRIBUTE("VVDataTier.TierAttrSchedOfAppl"),
        VV_AUTO_TIER_RATIO("VVTierCustom.AutoRatio"),
        VV_SCHEDULE_GROUP("VVDataTier.ApplSched.ScheduleGroup"),
        VV_SETTIERPRIORITY("VVDataTier.TierAttrSchedOfAppl");
        
      private String attributeKey;
              
        private TieringAttribute( String key ) {
           
            this.attributeKey = key;
           
        }
         /**
          * Although it shares the enum's name, this is an ordinary instance method, since it has a
          * return type. It returns the key string.
          */
         public String TieringAttribute(){
             return this.attributeKey;
         }
    }
    /**
     * Classes nested in an interface are implicitly static, so entries are created without an
     * enclosing instance. An entry holds either a number in value or text in value2; a non-empty
     * value2 takes precedence in every getter.
     */
    public class TierValueEntry{

        int tier;
        int value;
        /**
         * This keeps 100 unless the three-argument constructor sets it.
         */
        int init=100;
        /**
         * An empty string marks the entry as numeric; any text here overrides value.
         */
        String value2="";

 
        public TierValueEntry(int t,int v,int i){
            this.tier=t;
            this.value=v;
            this.init=i;
        }
        public TierValueEntry(int t, int v){
            this.tier=t;
            this.value=v;
        }
        public TierValueEntry(int t, String v2){
            this.tier=t;
            this.value2=v2;
        }
        // Parses "T<tier>:<value>"; a decimal value is stored as hundredths, a long one is kept as text
        public TierValueEntry(String str){
           

            try{
                // The tier is read between the leading character and the colon, so "T2:50" gives
                // tier 2. Only NumberFormatException is caught below.
                this.tier=Integer.parseInt(str.substring(1,str.indexOf(":")));
                if (str.indexOf(".")<0){
                    // A plain payload shorter than three characters becomes the number: "T2:50"
                    // stores value 50. Longer text is kept as is: "T1:100" stores value2 "100" and
                    // sets value to 0.
                    if (str.substring(str.indexOf(":")+1).length()<3){
                        this.value=Integer.parseInt(str.substring(str.indexOf(":")+1));
                        this.value2="";
                    }else{
                            this.value2=str.substring(str.indexOf(":")+1);
                            this.value=0;
                    }
                            
                 }else{
                    // The dot check looks at the whole string. A decimal payload is scaled to
                    // hundredths and rounded, so "T1:0.35" stores value 35.
                    this.value=(int)Math.round(Double.parseDouble(str.substring(str.indexOf(":")+1))*100);
                    this.value2="";
                }
                 
             }
            catch (NumberFormatException e){
               // A numeric parse failure marks the entry with -1 for tier and value. value2 keeps
               // its empty initial text and init stays 100.
               this.tier=-1;
               this.value=-1;
            }
               
        }
        public int getTier(){
            return this.tier;
        }
        public int getInitValue(){
            return this.init;
        }

        public int getValue(){
            // Text in value2 is parsed on each call, so "100" returns 100.
            if (this.value2.length()>0) return Integer.parseInt(this.value2);
            return this.value;
        }
        public void setValue(int v){
            this.value=v;
        }
        public String percentValueToFloating(){
            if (this.value2.length()>0) return this.value2;
            // value counts hundredths. For 35 the parts are 0, 3 and 5; for 150 they are 1, 5 and
            // 0.
            int intPart=this.value / 100;
            int fracPartFirst=this.value %100 /10;
            int fracPartSecond=this.value % 10;

            
            // A zero second fraction digit is dropped: 35 gives "0.35", 30 gives "0.3", 100 gives
            // "1.0" and 5 gives "0.05".
            return intPart+"."+fracPartFirst+((fracPartSecond==0)?"":(Integer)fracPartSecond);
        }
        public String percentValue(){
            if (this.value2.length()>0) return this.value2;
            
            String [] p=percentValueToFloating().split("[.]");
           
            String ret="";
            // Any whole part of 1 yields "100", so both "1.0" and "1.5" give "100".
            if (Integer.parseInt(p[0])==1){
               ret="100";
            }else{
               ret=p[1];
                // The fraction is padded to two digits: "0.3" gives "30", while "0.05" gives "05".
                if(ret.length()==1) ret=ret+"0";
            }
            return ret;
        }
        public String toTierRatioString(){
            // For value 35 this produces "T2:0.35", the same decimal form the string constructor
            // accepts.
            if (this.value2.length()>0) return "T"+this.tier+":"+this.value2;
            return "T"+this.tier+":"+percentValueToFloating();
        }
        public String toTierPriorityString(){
            if (this.value2.length()>0) return "T"+this.tier+":"+this.value2;
            // This writes the raw stored integer, so value 35 gives "T2:35" rather than the
            // decimal form.
            return "T"+this.tier+":"+this.value;
        }
        
        @Override
        public String toString(){
            return toTierPriorityString();
        }
        @Override
        public boolean equals(Object obj) {

          // Equality compares tier and getValue(). A text "100" and a stored number 100 on the
          // same tier are therefore equal.
          if (obj instanceof TierValueEntry)
            return (((this.getTier() == ((TierValueEntry)obj).getTier())&&(this.getValue() == ((TierValueEntry)obj).getValue())));
 
          return false;
         
        }
    }
   
    /**
     * Holds a tier number and a list of unsigned-looking uids that are written and read as
     * hexadecimal.
     */
    public class TierMEListEntry{
        private int tier;
        private ArrayList<Long> value;
        
        public TierMEListEntry(int t,ArrayList<SASMediaExtent> v){
            this.tier=t;
            // The field is still null when a constructor runs, so each entry always gets its own
            // new list.
            if (this.value==null) this.value=new ArrayList<Long>();
            this.value.clear();
            for (int i=0;i<v.size();i++){
                // Only each extent's uid is kept, not the extent object.
                this.value.add(v.get(i).getMediaExtentUid());
            }
        }
        public TierMEListEntry(int t, long [] v){
            this.tier=t;
            if (this.value==null) this.value=new ArrayList<Long>();
            this.value.clear();
            for (int i=0;i<v.length;i++){
                this.value.add(v[i]);
            }
        }
        public TierMEListEntry(String str){
            
            this.value=new ArrayList<Long>();
            // Null or empty text yields tier -1 and an empty list without attempting to parse.
            if(str==null) {this.tier=-1;this.value.clear();return;}
            if (str.length()==0) {this.tier=-1;this.value.clear();return;}
            try{
                this.tier=Integer.parseInt(str.substring(1,str.indexOf(":")));
                String [] tmp=str.substring(str.indexOf(":")+1).split("[,]");
                for (int i=0;i<tmp.length;i++){
                    // Each comma-separated item is parsed as hexadecimal, so "T1:1a,ff" gives tier
                    // 1 and the uids 26 and 255.
                    this.value.add(Long.parseLong(tmp[i],16));
                }
                
            }
            catch (NumberFormatException e){
               // If any item fails to parse, every uid already added is discarded along with the
               // tier.
               this.tier=-1;
               this.value.clear();
            }
               
        }
        public int getTier(){
            return this.tier;
        }
        public ArrayList<Long> getUidList(){
            // This returns the entry's own list, so changes made by the caller show up in later
            // calls to toAttrString.
            return this.value;
        }

        public String toAttrString(){
            String rc;
            if(this.value==null) return "";
            else{
                // An empty list writes nothing, not even the tier, so the text does not round-trip
                // for an entry with no uids.
                if (this.value.size()<=0) return "";
                
                rc="T"+this.tier+":";
                for(int i=0;i<this.value.size();i++){
                    // Uids are written in lowercase hexadecimal, with a comma between items and
                    // none after the last, which matches what the string constructor splits.
                    rc=rc+Long.toHexString(this.value.get(i));
                    if (i+1!=this.value.size()) rc=rc+",";
                }

            }
          return rc;  
        }
        
        @Override
        public String toString(){
            return toAttrString();
        }

    }
}
