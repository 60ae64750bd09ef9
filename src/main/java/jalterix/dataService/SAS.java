/*
 * Models one section allocation system (a storage pool) from a device-supplied byte record and
 * answers questions about its capacity, status, members, tiering, statistics and cloud gateway.
 * The constructors and mapping copy counters out of the record through EIObject field lookups.
 * initAttribute then pulls name, comment and data-service attributes from the device, choosing a
 * batched or per-key path by firmware support. Membership queries scan the device data manager's
 * object lists and match on the pool uid. Tiering and cloud settings are cached in lists plus
 * attrKeyToID, which the update methods refresh before a set or clear call sends the current
 * attribute id and generation number.
 */
package jalterix.dataService;

import jalterix.AgentException;
import jalterix.DSCmdException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Disk;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.RemoteMediaExtent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import tool.Tool;

//SectionAllocationSystem
public class SAS extends EIObject {
  /**
   * The fields from here through InodeCount hold the record values as read by the byte-array
   * constructor or the last mapping call. A value of -1 (or the empty id) means the record has not
   * been mapped yet.
   */
  public String  SASId = "";//SectionAllocationSystemUniqueID
  public int     maxMECount = -1; //MaximumMediaExtentCount
  public int     MECount = -1; //ActualMediaExtentCount
  /**
   * In KB, as computed by getDASsize; getPoolSize and the other capacity methods call getDASsize
   * again rather than reading this copy.
   */
  public long    DASSize = -1; //DataAreaSectionSize
  public long    InodeTableSize = -1; //InodeTableEntrySize
  public long    DASCount = -1; //TotalNumberOfDataAreaSections
  public long    DASAllocCount = -1; //NumberOfDataAreaSectionsAlreadyAllocated
  public int     InodeAllocCount = -1; //NumberOfInodesAlreadyAllocated
  public int     InodeCount = -1; //TotalNumberOfInodes
  public boolean hasInSysLBVV = false;
  /**
   * Fetched from the device by getThreshold and null when that fetch fails; getMinThresPercent
   * reads only this cached copy.
   */
  public SpaceThresholdDes spaceThres;
  /**
   * Set only when the record has a non-zero extra-information offset and the pool is on-line;
   * getOpString and getCompletePercentage return neutral values while it is null.
   */
  public MountStatusExtraInfor mountExtraInfor;
  /**
   * delMe sets this before asking the device to delete the pool and puts it back to false if the
   * delete throws.
   */
  public boolean deleting = false;
  //name/comment/ds attribute
  String name = "";
  String comment = "";
  /**
   * A non-empty value is what makes isPool return true.
   */
  private String virtualAttribute = "";
  /**
   * Expected in "id/part" form: getVLvIdString takes the text before the first slash and
   * getVLvPartName the text after it.
   */
  private String sasCreatedByVVAttribute = "";
  private String VLvIndexAttribute = "";
  
  /**
   * Index into dataServiceCode.valueOfPoolDistributeDataSection; -1 means unset, and initAttribute
   * resets it to -1 when the device returns an empty string.
   */
  private int distributeDataSectionIdx = -1;
	private int distributeLDSectionIdx = -1;
  /**
   * Index into dataServiceCode.priority found by exact string match; -1 means no value has been
   * matched yet.
   */
  int migrationPriority = -1;
  
  /**
   * Set by initAttribute when the cloudGateway_Pool[0] attribute is non-empty; providerName is
   * cleared when it is not.
   */
  boolean hasCloudGateway = false;
  public String providerName = "";
  /**
   * Substituted for the [ProviderID] and [BucketID] placeholders in cloud gateway attribute keys;
   * being static, they are shared by every SAS instance.
   */
  public static String providerID = "IFTPIID";
  public static String bucketID = "IFTBIID";
	
  /**
   * Operation codes accepted by canDoOp; an unknown code falls through to STATUS_OK.
   */
  public static int OP_DELETE = 1;
  public static int OP_CREATE_VV = 2;
  public static int OP_DELETE_SAS_ME = 3;
  public static int OP_ADD_SAS_ME = 4;
  
  /**
   * Return values of canDoOp; any non-zero value names the condition that blocks the requested
   * operation.
   */
  public static int STATUS_OK = 0;
  public static int STATUS_MEMBER_UNMOUNTED_OP_IN_PROGRESS = 1;
  public static int STATUS_HAS_VOLUMES = 2;
  public static int STATUS_REACH_MAXIMUM_VOLUME_IN_A_POOL = 3;
  public static int STATUS_HAS_ONLY_ONE_ME = 4;
  public static int STATUS_DELETING_SASME = 5;
  
  public BAT pairSrcBAT = null;
  public BAT pairTarBAT = null;
  /**
   * Copied from device.getUID() only by the constructor that takes a device; the other
   * constructors leave it at 0.
   */
  long DeviceID = 0;
  /**
   * new SAS
   * @param device Device where this SASObj located
   */
  public SAS(byte data[], Device device, boolean initAttribute) throws AgentException, EIException {
    // EIObject parses the record against the dsSAS.def field layout; every getIntValue,
    // getLongValue and getByteValue lookup below depends on that layout.
    super(data, 300, "dsSAS.def", device);
    DeviceID = device.getUID();
    // With initAttribute false the counters are still read and the threshold is still fetched, but
    // no name or attribute queries are sent.
    mapping(initAttribute);
  }
  
  /**
   * Sets source, layout file and data index by hand instead of through the parsing superclass
   * constructor, then repeats the counter reads that mapping performs. It never calls
   * initAttribute, so name, comment and the other attributes stay empty.
   */
  public SAS(byte data[]) throws AgentException, EIException {
    super();
    this.source = data;
    this.defFile = "dsSAS.def";
    this.dataIndex = 300;
    initKeys();
    this.SASId = getSASIdString();
    this.maxMECount = this.getMaxMECount();
    this.MECount = this.getActualMECount();
    this.DASSize = this.getDASsize();
    this.InodeTableSize = this.getInodeTableSize();
    this.DASCount = this.getDataAreaSectionsCountMECombined();
    this.InodeCount = this.getInodesCountMECombined();
    this.InodeAllocCount = this.getInodesCountAllocated();
    this.DASAllocCount = this.getDataAreaSectionsAllocatedCount();
    // getThreshold asks the device, so the fetch is skipped when no device is attached to this
    // object.
    if(device != null){
      this.spaceThres = getThreshold();
    }
	  // A zero offset means the record holds no extra mount-status block. Any failure while
	  // parsing that block is printed and leaves mountExtraInfor as it was.
	  if (getMSEIO() != 0 && isOnline()) { /*Spec: cannot read SASMountStatusExtraInfor if SAS in offline state */
		try {
		  this.mountExtraInfor = new MountStatusExtraInfor(this.getSASMountStatusExtraInfor(), device);
		}
		catch(Exception e) {
		  e.printStackTrace();
		}
	  }
  }
  
  /**
   * Equivalent to the three-argument constructor with attribute loading turned on, so it sends
   * attribute queries to the device.
   */
  public SAS(byte data[], Device device) throws AgentException, EIException {this(data, device, true);}
  
  /**
   * Re-reads every counter from the current source and returns this so calls can be chained.
   * Unlike the byte-array constructor, it fetches the threshold without checking device first, so
   * a device must be attached.
   */
  public SAS mapping(boolean initAttribute) throws AgentException, EIException {
    this.SASId = getSASIdString();
    this.maxMECount = this.getMaxMECount();
    this.MECount = this.getActualMECount();
    this.DASSize = this.getDASsize();
    this.InodeTableSize = this.getInodeTableSize();
    this.DASCount = this.getDataAreaSectionsCountMECombined();
    this.InodeCount = this.getInodesCountMECombined();
    this.InodeAllocCount = this.getInodesCountAllocated();
    this.DASAllocCount = this.getDataAreaSectionsAllocatedCount();
    this.spaceThres = getThreshold();
	  if (getMSEIO() != 0 && isOnline()) { /*Spec: cannot read SASMountStatusExtraInfor if SAS in offline state */
		try {
		  this.mountExtraInfor = new MountStatusExtraInfor(this.getSASMountStatusExtraInfor(), device);
		}
		catch(Exception e) {
		  e.printStackTrace();
		}
	  }
    // initAttribute itself returns at once for an off-line pool, so this step leaves the attribute
    // fields unchanged in that case.
    if(initAttribute){
      initAttribute();
    }
    return this;
  }  
  
  /**
   * Leaves source, layout file and device unset and every counter at its default, so field
   * accessors have nothing to read until those are supplied.
   */
  public SAS() throws AgentException, EIException {
  }
  
  /**
   * Same as mapping(true): the record counters plus every attribute query.
   */
  public SAS mapping() throws AgentException, EIException {
    return mapping(true);
  }
  
  public long getDeviceID() {
    return DeviceID;
  }
  
  //init name/comment attribute
  private void initNameAndComment() throws AgentException, EIException {
    this.name = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[0]);
    this.comment = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[1]);
  }
  
  /**
   * Sent together with a leading "*" in the single batched query that initAttribute uses on
   * firmware with 383Q3 support.
   */
  public static final String wellKnownAttrs[] = {
    "SASName", 
    "SASComment", 
    "SASSpaceUtilThresholds", 
    "SASDistributeAllocatedSections", 
    "SectionAllocationSystemMediaExtentMigrationPriority", 
    "SASDistributeAllocLDSections", "ExtAplSpc"
  };
  	
  /**
   * Loads the cached attribute fields from the device. Firmware with 383Q3 support gets everything
   * in one wildcard query; other multiple-attribute firmware gets an explicit key list; older
   * firmware fetches each key separately, and reads distribution and migration priority only with
   * 371 support. The distribution strings are then turned into table indices at the end.
   */
  public void initAttribute() throws AgentException, EIException {
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
    // Both stay null on older firmware without 371 support; the index conversion at the end then
    // skips them and the index fields keep their previous values.
    String distrubuteDataSection = null;
	String distrubuteLDSection = null;
	  
    if(device.supportMultipleAttributes()){
      HashMap<String, String> map = null;
      if(device.support383Q3FW){
        // The wildcard map is kept and passed to updateAllTieringAttribute below, so the tiering
        // lists are filled without extra per-key round trips.
        ArrayList<String> tmpKeys = new ArrayList<String>();
        tmpKeys.add("*");
        for(int i=0; i<wellKnownAttrs.length; i++){
          tmpKeys.add(wellKnownAttrs[i]);
        }
        String[] keys = tmpKeys.toArray(new String[0]);
        map = device.getDataServiceAttrNew(this, keys);
      }else{
        // Explicit key list for firmware without 383Q3 support; the tiering data is not among
        // these keys, so updateAllTieringAttribute() later queries each tiering key itself.
        String[] keys = 
        {dataServiceCode.virtualObjAttribute[0], 
         dataServiceCode.virtualObjAttribute[1], 
         dataServiceCode.virtualObjAttribute[2],
         dataServiceCode.virtualObjAttribute[22],
         dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(),
         dataServiceCode.preDefinedObjAttribute[7],
         dataServiceCode.preDefinedObjAttribute[11],
         dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey()
        };
        map = device.getDataServiceAttribute(this, keys);
      }
      // getHashMapValue falls back to "" for absent keys, so these fields hold empty strings
      // rather than null after the batched path.
      name = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[0], "");
      comment = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[1], "");
      virtualAttribute = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[2], "");
      sasCreatedByVVAttribute = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[22], "");		 
      VLvIndexAttribute = device.getHashMapValue(map, dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(), "");
	  
      distrubuteDataSection = device.getHashMapValue(map, dataServiceCode.preDefinedObjAttribute[7], "");
      distrubuteLDSection = device.getHashMapValue(map, dataServiceCode.preDefinedObjAttribute[11], "");
      
      // A non-empty first cloud-gateway key marks the pool as having a cloud gateway; the provider
      // name and cached values are then loaded and their attribute ids refreshed one key at a
      // time.
      if(!device.getHashMapValue(map, dataServiceCode.cloudGateway_Pool[0], "").equals("")){
        this.hasCloudGateway = true;
        updateAllCloudGatewayValue(map);
        updateAllCloudProviderAttribute(map);
      }else{
        this.hasCloudGateway = false;
        this.providerName = "";
      }
      
      // The priority string must equal a dataServiceCode.priority entry exactly; with no match,
      // migrationPriority keeps whatever it held before.
      String priVal = device.getHashMapValue(map, dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(), "");
      if(priVal != null && priVal.length()>0){
        for(int i=0; i<dataServiceCode.priority.length; i++){
          if(priVal.equals(dataServiceCode.priority[i])){
            migrationPriority = i;
            break;
          }
        }
      }
	  
      // With 383Q3 support the wildcard map already holds the tiering keys and is handed over;
      // otherwise the no-argument form sends its own query for each tiering key.
      if(device.supportTiering()){
       if(device.support383Q3FW){
    	updateAllTieringAttribute(map);  
       }else{
        updateAllTieringAttribute();
       }
      }
    }else{
      // Per-key path: each attribute costs one device round trip.
      initNameAndComment();
      virtualAttribute = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[2]);
      sasCreatedByVVAttribute = device.getDataServiceAttribute(this,dataServiceCode.virtualObjAttribute[22]);
	  VLvIndexAttribute = device.getDataServiceAttribute(this, dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey());
	  if(device.support371DataService()){
        distrubuteDataSection = device.getDataServiceAttribute(this, dataServiceCode.preDefinedObjAttribute[7]);
		distrubuteLDSection = device.getDataServiceAttribute(this, dataServiceCode.preDefinedObjAttribute[11]);
		initMigrationPriority();
	  }
    }
    // An empty string resets the index to -1. A non-empty string is compared case-insensitively
    // with the table, and a string that matches no entry keeps the previous index.
    if(distrubuteDataSection!=null){
      if(distrubuteDataSection.equals("")){
    	this.distributeDataSectionIdx = -1;
      }else{
    	try {
          for(int i=0; i<dataServiceCode.valueOfPoolDistributeDataSection.length; i++){
            if(distrubuteDataSection.equalsIgnoreCase(dataServiceCode.valueOfPoolDistributeDataSection[i])){
              this.distributeDataSectionIdx = i;
              break;
            }
          }
        }catch(NumberFormatException nex){
          this.distributeDataSectionIdx = -1;
        }
      }  
    }
	  
    // The LD-section setting is looked up in the same valueOfPoolDistributeDataSection table as
    // the data-section setting.
    if(distrubuteLDSection!=null){
      if(distrubuteLDSection.equals("")){
    	this.distributeLDSectionIdx = -1;
      }else{
    	try {
          for(int i=0; i<dataServiceCode.valueOfPoolDistributeDataSection.length; i++){
            if(distrubuteLDSection.equalsIgnoreCase(dataServiceCode.valueOfPoolDistributeDataSection[i])){
              this.distributeLDSectionIdx = i;
              break;
            }
          }
        }catch(NumberFormatException nex){
          this.distributeLDSectionIdx = -1;
        }
      }  
    }
  }
  
  /**
   * Builds a label-to-text map for display, leaving out empty values and unset indices. Tiering
   * entries appear only when the device supports tiering. A read that throws drops just its own
   * entry, so the rest of the map is still returned.
   */
  public HashMap<String, String> getAllAttributesToString(){
    HashMap<String, String> all = new HashMap<String, String>();
    
    if(!getName().equals("")){
      all.put("Name", getName());
    }
    if(!getComment().equals("")){
      all.put("Comment", getComment());
    }
    if(!getVirtualAttribute().equals("")){
      all.put("Virtual", getVirtualAttribute());
    }
    if(!getSasCreatedByVVAttribute().equals("")){
      all.put("Created by Virtual Volume", getSasCreatedByVVAttribute());
    }
    if(!getVLvIndexAttribute().equals("")){
      all.put("Meta-LV Index", getVLvIndexAttribute());
    }
    if(getDistributeLDSectionIdx()>=0){
      all.put("Distributed Data Section", getDistrubuteLDSection());
    }
    if(getMigrationPriority() >= 0){
  	   all.put("Migration Priority", String.valueOf(getMigrationPriority()));
    }
    
    // getThreshold sends a fresh device query here instead of using the cached spaceThres.
    SpaceThresholdDes thresholds = getThreshold();
    if(thresholds!=null && thresholds.getAttributeString().length()>0){
      all.put("Space utilization thresholds", thresholds.getAttributeString());
    }
    
    if(device.supportTiering()){
      try {
        // Entries are joined as "a, b, " with a trailing separator; an empty list adds no map
        // entry because the buffer stays empty.
        ArrayList<dataServiceCode.TierMEListEntry> tiers = getTierMediaExtentGroup();
        if(tiers!=null){
          StringBuffer strTier = new StringBuffer();
          for(Iterator i=tiers.iterator(); i.hasNext();){
            dataServiceCode.TierMEListEntry tier = (dataServiceCode.TierMEListEntry)i.next();
            strTier.append(tier.toAttrString() + ", ");
          }
          if(strTier.length()>0){
            all.put("Tier Groups", strTier.toString());
          }
        }
      } catch (Exception e) {
      }
      
      try {
        ArrayList<dataServiceCode.TierValueEntry> ratios = getReserveRatioForMigrate();
        if(ratios!=null){
          StringBuffer strRatio = new StringBuffer();
          for(Iterator i=ratios.iterator(); i.hasNext();){
            dataServiceCode.TierValueEntry ratio = (dataServiceCode.TierValueEntry)i.next();
            strRatio.append(ratio.toTierRatioString() + ", ");
          }
          if(strRatio.length()>0){
            all.put("Tier Reserved Ratio", strRatio.toString());
          }
        }
      } catch (Exception e) {
      }
      
      try {
        ArrayList<dataServiceCode.TierValueEntry> tierPrior = getTierPriority();
        if(tierPrior!=null){
          StringBuffer strPrior = new StringBuffer();
          for(Iterator i=tierPrior.iterator(); i.hasNext();){
            dataServiceCode.TierValueEntry pri = (dataServiceCode.TierValueEntry)i.next();
            strPrior.append(pri.toTierPriorityString() + ", ");
          }
          if(strPrior.length()>0){
            all.put("Tier Priority", strPrior.toString());
          }
        }
      } catch (Exception e) {
      }
    }
    
    return all;
  }
  
  /**
   * val indexes dataServiceCode.priority, so a value outside the table throws before anything is
   * written. The field is updated once setAttribute returns, including the off-line case where
   * setAttribute writes nothing.
   */
  public void setMigrationPriority(int val) throws AgentException, EIException {
    setAttribute(dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey(), dataServiceCode.priority[val]);
    this.migrationPriority = val;
  }
	  
  /**
   * A null or unmatched value leaves migrationPriority unchanged; the first matching table entry
   * wins.
   */
  private void initMigrationPriority() throws AgentException, EIException {
    String priVal = device.getDataServiceAttribute(this, dataServiceCode.EonstorDSAttribute.SectionAllocationSystemMediaExtentMigrationPriority.getAttributeKey());
	if(priVal != null){
      for(int i=0; i<dataServiceCode.priority.length; i++){
        if(priVal.equals(dataServiceCode.priority[i])){
          migrationPriority = i;
          return;
        }
      }
    }
  }
	  
  public int getMigrationPriority() {
    return migrationPriority;
  }
  
  /**
   * Copies the cached attribute fields from an older instance of the same pool, so a freshly
   * mapped object can show them without new device queries. Cloud and tiering state are not
   * copied.
   */
  public void replaceAttribute(SAS oldSAS){
    this.name = oldSAS.getName();
    this.comment = oldSAS.getComment();
    this.virtualAttribute = oldSAS.getVirtualAttribute();
    this.sasCreatedByVVAttribute = oldSAS.getSasCreatedByVVAttribute();
	this.VLvIndexAttribute = oldSAS.getVLvIndexAttribute();
    this.distributeDataSectionIdx = oldSAS.getDistributeDataSectionIdx();
	this.distributeLDSectionIdx = oldSAS.getDistributeLDSectionIdx();
	this.migrationPriority = oldSAS.getMigrationPriority();
  }
  
  /**
   * Off-line pools are left untouched, field included; on-line, the device is written first and
   * the field is updated only if the write does not throw.
   */
  public void setVirtualAttribute(String val) throws AgentException, EIException {
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
    setAttribute(dataServiceCode.virtualObjAttribute[2], val);
    virtualAttribute = val;
  }
  
  /**
   * Unlike setVirtualAttribute, a failed device write still updates the cached value, so the
   * display can differ from the device until the next initAttribute.
   */
  public void setVirtualAttributeWhatEver(String val){
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
    try {
      setVirtualAttribute(val);
    } catch (Exception ex) {
      virtualAttribute = val;
    } 
  }
	
  /**
   * Off-line pools are left untouched; on-line, the name is cached only after the device write
   * returns.
   */
  public void setName(String val) throws AgentException, EIException {
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
    setAttribute(dataServiceCode.virtualObjAttribute[0], val);
    name = val;
  }
  
  /**
   * Keeps the requested name locally even when the device write throws.
   */
  public void setNameWhatEver(String val){
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
    try {
      setName(val);
    } catch (Exception ex) {
      name = val;
    } 
  }
	
  /**
   * Off-line pools are left untouched; on-line, the comment is cached only after the device write
   * returns.
   */
  public void setComment(String val) throws AgentException, EIException {
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
    setAttribute(dataServiceCode.virtualObjAttribute[1], val);
    comment = val;
  }
  
  /**
   * Keeps the requested comment locally even when the device write throws.
   */
  public void setCommentWhatEver(String val){
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
    try {
        setComment(val);
    } catch (Exception ex) {
        comment = val;
    } 
  }

  /**
   * Does nothing when the pool is off-line or the firmware lacks 371 support. index must be a
   * valid position in valueOfPoolDistributeDataSection, and the cached index changes only after
   * the write returns.
   */
  public void setDistributeDataSection(int index) throws AgentException, EIException {
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
	if(!device.support371DataService()) return;
    setAttribute(dataServiceCode.preDefinedObjAttribute[7], dataServiceCode.valueOfPoolDistributeDataSection[index]);
    distributeDataSectionIdx = index;
  }
  
  /**
   * Same rules as setDistributeDataSection, but for the LD-section attribute key; both use the
   * same value table.
   */
  public void setDistributeLDSection(int index) throws AgentException, EIException {
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
	if(!device.support371DataService()) return;
    setAttribute(dataServiceCode.preDefinedObjAttribute[11], dataServiceCode.valueOfPoolDistributeDataSection[index]);
    distributeLDSectionIdx = index;
  }
	
  public String getVirtualAttribute(){
    return this.virtualAttribute;
  }  
  
  public String getSasCreatedByVVAttribute() {
    return this.sasCreatedByVVAttribute;
  }
  		
  public String getVLvIndexAttribute() {
    return this.VLvIndexAttribute; 
  }
  
  /**
   * Parses the cached VLv index attribute, e.g. "12" gives 12; an empty or non-numeric attribute
   * gives 0.
   */
  public int getVLvIndexValue() {
    int vlvindex = 0;
    try {
	  vlvindex = Integer.parseInt(getVLvIndexAttribute());
	} 
	catch (Exception e) {
	  //falls back to 0
	}
    return vlvindex; 
  }
  
  /**
   * The id part is parsed as hexadecimal, e.g. "1A2B/3" gives "1A2B", which is 6699; a non-hex or
   * empty id gives 0.
   */
  public long getVLvId() {
    try {
      return Long.parseLong(getVLvIdString(), 16 );
    } catch (Exception e) {
      return 0;
    }
  }
  
  /**
   * An attribute with no slash comes back whole, and an empty attribute comes back as "".
   */
  public String getVLvIdString() {
    try {
      return getSasCreatedByVVAttribute().split("[/]")[0];
    } catch (Exception ex) {
      return "0";
    }
  }
  
  /**
   * Returns "" when the attribute has no text after a slash, because reading element 1 then
   * throws.
   */
  public String getVLvPartName() {
    try {
      return getSasCreatedByVVAttribute().split("[/]")[1];
    } catch (Exception ex) {
      return "";
    }
  }
	
  public String getName(){
    return this.name;
  }
  
  public String getComment(){
    return this.comment;
  }
	
  public int getDistributeDataSectionIdx(){
    return this.distributeDataSectionIdx;
  }
	  
  /**
   * Returns "N/A" unless the firmware has 371 support and an index has been set.
   */
  public String getDistrubuteDataSection(){
    if(device.support371DataService() && distributeDataSectionIdx!=-1)return dataServiceCode.valueOfPoolDistributeDataSection[distributeDataSectionIdx];
    else return "N/A";
  }
  	
  public int getDistributeLDSectionIdx(){
    return this.distributeLDSectionIdx;
  }
	  
  public String getDistrubuteLDSection(){
    if(device.support371DataService() && distributeLDSectionIdx!=-1)return dataServiceCode.valueOfPoolDistributeDataSection[distributeLDSectionIdx];
    else return "N/A";
  }
  
  public Boolean hasCloudGateway(){
	return hasCloudGateway;
  }
  
  
  /**
   * Multiplication binds before the shift, so this is (sections x section size) / 1024; e.g. 2048
   * sections of 1024 KB give 2,097,152 >> 10 = 2048, i.e. MB if section size is in KB as
   * getDASsize states.
   */
  public long getPoolSize(){
	return this.DASCount*this.getDASsize()>>10;
  }
  
  /**
   * Same conversion as getPoolSize, but using the record's MaximumSectionCount instead of the
   * current section count.
   */
  public long getMaxSize(){
	return this.getMaximumSectionCount()*this.getDASsize()>>10;
  }
  
  /**
   * Adds up the used size of every virtual volume in the pool and subtracts the allocated-section
   * total, converted as in getPoolSize. E.g. volumes using 3000 with 2000 sections of 1024 KB
   * allocated give 3000 - 2000 = 1000.
   */
  public long getPoolUsedSize(){	
    long size = 0;
    for(Iterator i=this.getBelongVirtualVol().iterator();i.hasNext();){
      BAT vv = (BAT)i.next();
      size += vv.getVVUsedSize();
    }
	size -= (this.DASAllocCount*this.getDASsize()>>10);
    return size;
  }
  
  /*
   * unallocated space in VVs = DataServiceUsedSize
   */
  public long getDataServiceUsedSize(){	
    long size = 0;
    for(Iterator i=this.getBelongVirtualVol().iterator();i.hasNext();){
      BAT vv = (BAT)i.next();
      size += vv.getVVUsedSize();
    }
	size = (this.DASAllocCount*this.getDASsize()>>10)-size;
    return size;
  }
  
  //get data service used size
  public long getDataServiceUsedSizeByMe(){	
    long size = 0;
    for(Iterator i=this.getBelongBAT().iterator();i.hasNext();){
      BAT vv = (BAT)i.next();
      if(vv.isVirtualVolume() || vv.isInternalVolume)size += vv.getBATUsedSize();
    }
	size = this.getAllocSize()-size;
    return size;
  }
  
  //get Snapshot..., metaLV size
  public long getSnapshotVCVMSize(){
    long allocSize = 0;
    //Pool used size = Snapshot size + VC size + VM size
    ArrayList<BAT> batList = this.getBelongBAT();
    for(BAT bat : batList){
      if(!bat.isVirtualVolume() && bat.getActActualTime() > 0){
        allocSize += bat.getBATUsedSize();
      }
    }
    ArrayList<SAS> sasList = this.getBelongSAS();
    for(SAS sas : sasList){
      allocSize += sas.getDataServiceUsedSize();
    }
    return allocSize;
  }
	
  /**
   * Sums the real minimum size of each virtual volume's own BAS.
   */
  public long getMinReserveSize(){
    long size = 0;
    ArrayList vvList = this.getBelongVirtualVol();
    for(Iterator i=vvList.iterator(); i.hasNext();){
      BAT vv = (BAT)i.next();
      size += vv.getOwnBAS().getRealMinVirtualVolSize();
    }
	return size;
  }
	
  /**
   * Each virtual volume counts as the larger of its used size and its BAS real minimum. E.g.
   * minimum 100 and used 40 count 100; minimum 100 and used 150 count 150. A volume without a BAS
   * counts its used size.
   */
  public long getPoolAllCreatedVVSize(){
    //for All Virtual Volume 
	long size = 0;
	for(Iterator i=getBelongVirtualVol().iterator();i.hasNext();){
	  BAT vvi = (BAT)i.next();
	  //Calculate all created volume size including virtual and conventional
	  BAS bas = null;
	  if((bas = vvi.getOwnBAS()) != null && bas.getRealMinVirtualVolSize() > vvi.getVVUsedSize()){
		size += bas.getRealMinVirtualVolSize();
	  }else{
		size += vvi.getVVUsedSize();
	  }
	}
	return size;
  }
  
  private long PoolAvailableSize = -1; //cached available size, -1 when not set
  private static final long specMinFreeSpaceReserve = 4*(1<<10);
  
  /**
   * Starts from the pool size, subtracts the minimum size of every BAS that has no volume yet, the
   * shortfall of each volume below its BAS real minimum, and the allocated-section total. E.g.
   * 2048 - 100 - 60 - 1000 = 888; a negative result is returned as 0.
   */
  public long getPoolAvailableCurrentSize(){
	long subTotal = 0;
	for(Iterator i=this.getBelongBAS().iterator();i.hasNext();){
	  BAS bas = (BAS)i.next();
	  if(bas.getBelongVV().size()==0) subTotal += bas.getMinVirtualVolSize();
	}
	 
	for(Iterator i=this.getBelongBAT().iterator();i.hasNext();){
	  BAT vvi = (BAT)i.next();
	  //Calculate all created volume size including virtual and conventional
	  BAS bas = null;
	  if((bas = vvi.getOwnBAS()) != null){
		if(bas.getRealMinVirtualVolSize() > vvi.getVVUsedSize()){
		  subTotal += bas.getRealMinVirtualVolSize()-vvi.getVVUsedSize();
		}
	  }	
	}
	long ret = this.getPoolSize() - subTotal - ((this.DASAllocCount*this.getDASsize())>>10);
	return ret<0 ? 0 : ret;
  }
  
  /**
   * A value of zero or more set through setPoolAvailableSize is returned as-is until a negative
   * value is stored; otherwise the size is recomputed on every call.
   */
  public long getPoolAvailableSize(){
    if(PoolAvailableSize >= 0)return PoolAvailableSize;
    else return getPoolAvailableCurrentSize();
  }

  public void setPoolAvailableSize(long size){
	this.PoolAvailableSize = size;
  }
	  
  /**
   * true forces a fresh computation; false goes through getPoolAvailableSize and so may use the
   * cached value.
   */
  public int getPoolUsedPercentage(boolean calc){
	if(calc)return Tool.getPercentage(this.getPoolSize()-this.getPoolAvailableCurrentSize(), this.getPoolSize());
	else return Tool.getPercentage(this.getPoolSize()-this.getPoolAvailableSize(), this.getPoolSize());
  }
   
  public int getPoolUsedPercentage(){
    return getPoolUsedPercentage(false);
  }
	  
  /**
   * Pool size minus the allocation of every member media extent, floored at 0.
   */
  public long getAllMEAvailableSize(){
	long allocSum = 0;
	for(SASMediaExtent me : this.getBelongMediaExtent()) {
	  allocSum += me.getAllocSize();
	}
	long ret = this.getPoolSize() - allocSum;
	return  ret<0? 0 : ret;
  }
  
  public byte[] getSource(){return this.source;}
  
  //SectionAllocationSystemUniqueID
  public String getSASIdString(){
    StringBuffer rc = new StringBuffer();
    byte id[] = getByteValue("SectionAllocationSystemUniqueID");
	for (int i = 7; i >= 0; i--) {
	  rc.append(Integer.toHexString((id[i]&0xF0) >> 4));
	  rc.append(Integer.toHexString(id[i]&0x0F));
	}
    return rc.toString().toUpperCase();
  }
  
  /**
   * This numeric uid is what the membership scans below compare against and what equals uses.
   */
  public long getSASUid(){
      return getLongValue("SectionAllocationSystemUniqueID");
  }
  
  /**
   * Returns one two-element Vector [ldlv id, partition index] per member media extent, in list
   * order.
   */
  public ArrayList getLdLvInfo(){
      ArrayList id = new ArrayList();
      List SAS_MEs = Collections.synchronizedList((ArrayList)device.dataManager.getEIObjects(21));
      for(int i = 0; i < SAS_MEs.size(); i++){
          SASMediaExtent ext = (SASMediaExtent)SAS_MEs.get(i);
          if(ext.getSASUid() == this.getSASUid()){
              Vector vec = new Vector();
              vec.add(new Integer(ext.getLdLvId()));
              vec.add(new Integer(ext.getPartitionIndex()));
              id.add(vec);
          }
      }
      return id;
  }
  
  /**
   * The status flag word; isOnline, isInconsistencies, isRecoveredButDataSuspected and
   * getMountState each test bits of it.
   */
  public int getStatus(){
    return getIntValue("SASStatusFlags");
  }
  
  /**
   * Takes the two-byte value at offset 0 of the check extra information and shifts it right by 5:
   * 1 gives "Creating, ", 2 gives "Initializing, ", anything else "". E.g. 0x40 >> 5 = 2 gives
   * "Initializing, ". The trailing separator lets callers append further text.
   */
  public String getOpString(){
    if(!isOnline()) return "";
	  String ret = "";
	  if(mountExtraInfor!=null && (mountExtraInfor==null || mountExtraInfor.checkExtraInfor!=null)){
		  int status = Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(),0,2) >> 5;
		  switch(status){
			  case 0:
			  break;
			  case 1:
			  ret = "Creating, ";
			  break;
			  case 2:
			  ret = "Initializing, ";
			  break;
		  }
		  return ret;
	  }
	  return "";
  }
  
  /**
   * Masks the value Tool.getInt reads from the check extra information at position 2 down to its
   * low byte, so the result lies between 0 and 255; 0 when off-line or without extra information.
   */
  public int getCompletePercentage(){
    if(!isOnline()) return 0;
	  if(mountExtraInfor!=null && (mountExtraInfor==null || mountExtraInfor.checkExtraInfor!=null)){
		  return  (int)Tool.getInt(mountExtraInfor.checkExtraInfor.getSCEI(),2,4)&0xFF;
	  }
	  return 0;
  }
  
  //SASMountStatusExtraInforOffset
  public int getMSEIO(){
    return getIntValue("SASMountStatusExtraInforOffset");
  }
  
  //SASMountStatusExtraInforLength
  public int getSASMSEIL() {
    // Reads two bytes at the extra-block offset as its length field.
    return Tool.getInt(source, this.getMSEIO(), 2);
  }
  
  //MaximumMediaExtentCount
  public int getMaxMECount(){
    return getIntValue("MaximumMediaExtentCount");
  }
  
  //ActualMediaExtentCount
  public int getActualMECount(){
    return getIntValue("ActualMediaExtentCount");
  }
  
  //DataAreaSectionSize is a power of two in 512-byte blocks; result in KB
  public long getDASsize(){
    return (1<<(this.getDataAreaSectionSize()+9-10));
  }
  
  /**
   * Returns 2 raised to the record's InodeTableEntrySize field.
   */
  public long getInodeTableSize(){
    return (1<<this.getInodeTableEntrySize());
  }
  
  public int getDataAreaSectionSize(){
    return getIntValue("DataAreaSectionSize");
  }
  
  public int getInodeTableEntrySize(){
    return getIntValue("InodeTableEntrySize");
  }
  
  public int getInodesCountMECombined(){
	return getIntValue("TotalNumberOfInodes");
  }  
  
  public int getInodesCountAllocated(){	  
	return getIntValue("NumberOfInodesAlreadyAllocated");
  }
  
  public long getDataAreaSectionsCountMECombined(){
    return getLongValue("TotalNumberOfDataAreaSections");
  }
  
  //NumberOfDataAreaSectionsAlreadyAllocated
  public long getDataAreaSectionsAllocatedCount(){
    return getLongValue("NumberOfDataAreaSectionsAlreadyAllocated");
  }
  
  public long getMaximumSectionCount(){
    return getLongValue("MaximumSectionCount");
  }
     
  /**
   * bringOnline, recover and clearSuspectData send the same device command and differ only in the
   * flag value passed as the third argument.
   */
  public void bringOnline() throws AgentException, EIException {
    device.setSAS_Online_Recover_ClearSuspectData(this, 0x8, 0x1, 0);
  }
  
  public void recover() throws AgentException, EIException {
    device.setSAS_Online_Recover_ClearSuspectData(this, 0x8, 0x100, 0);
  }
  
  public void clearSuspectData() throws AgentException, EIException {
    device.setSAS_Online_Recover_ClearSuspectData(this, 0x8, 0x200, 0);
  }
  
  /**
   * The flag is raised before the device call, so it is true while the delete runs; it stays true
   * after success and is reset before a failure is rethrown.
   */
  public void delMe() throws AgentException, EIException {
    deleting = true;
    System.err.println("Del SAS: "+this);
    try{
      device.deleteSAS(this);     
    }catch(AgentException aEx){
      deleting = false;
      throw aEx;
    }catch(EIException eEx){
      deleting = false;
      throw eEx;
    }
  }
  
  //获取属这个SAS的Media Extent
  public ArrayList<SASMediaExtent> getBelongMediaExtent(){
    // The data manager's list is copied first, so changes to it during the scan do not affect the
    // loop; contains uses equals, which compares uids, so duplicates are dropped.
    ArrayList<SASMediaExtent> rc = new ArrayList<SASMediaExtent>();
    ArrayList<SASMediaExtent> SASMElist = new ArrayList<SASMediaExtent>(device.dataManager.getEIObjects(21));
	for(Iterator i = SASMElist.iterator(); i.hasNext(); ) {
	  SASMediaExtent ext = (SASMediaExtent)i.next();
      if(ext.getSASUid() == this.getSASUid() && !rc.contains(ext)) {
        rc.add(ext);
      }
    }
    return rc;
  }
  
  //获取属这个SAS的BAS
  public ArrayList getBelongBAS(){
    // Scans a copy of the BAS list and keeps those with this pool's uid; duplicates are not
    // filtered here.
    ArrayList rc = new ArrayList();
    ArrayList BASs = new ArrayList(device.dataManager.getEIObjects(22));
    for(Iterator i = BASs.iterator(); i.hasNext(); ) {
      BAS bas = (BAS)i.next();
	  if(bas.getSASUid() == this.getSASUid()) {
        rc.add(bas);
      }
    }
    return rc;
  }
  
  //获取属这个SAS的BAT所属的SAS
  public ArrayList getBelongSAS(){
    // Collects the distinct non-null pools that this pool's volumes name as their own; duplicates
    // are detected through equals, i.e. by uid.
    ArrayList rc = new ArrayList();
    ArrayList BATs = getBelongBAT();
    for(Iterator i = BATs.iterator(); i.hasNext(); ) {
	  BAT bat = (BAT)i.next();
	  SAS sas = null;
	  if((sas=bat.getBelongSAS())!=null && !rc.contains(sas)) {
        rc.add(sas);
      }
    }
    return rc;
  }
  
  //获取属这个SAS的BAT
  public ArrayList getBelongBAT(){
    // Scans a copy of the BAT list and keeps those with this pool's uid, in list order.
    ArrayList rc = new ArrayList();
    ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
    for(Iterator i = BATs.iterator(); i.hasNext(); ) {
	  BAT bat = (BAT)i.next();
      if(bat.getSASUid() == this.getSASUid()) {
        rc.add(bat);
      }
    }
    return rc;
  }
  
  //获取属这个SAS的BAT
  public BAT getBelongBATByName(String name){
    // Returns the first volume of this pool whose name matches ignoring case, or null when none
    // does.
    ArrayList BATs = new ArrayList(device.dataManager.getEIObjects(23));
    BAT bat = null;
    for(Iterator i = BATs.iterator(); i.hasNext(); ) {
	  bat = (BAT)i.next();
      if(bat.getSASUid() == this.getSASUid() && bat.getName().equalsIgnoreCase(name)) {
        return bat;
      }
    }
    return null;
  }
  
  //获取属这个SAS的SMS
  public ArrayList<SMS> getBelongSMS(){
    // Keeps the SMS objects with this pool's uid and drops duplicates.
    ArrayList rc = new ArrayList();
    ArrayList SMSs = new ArrayList(device.dataManager.getEIObjects(31));
    for(Iterator i = SMSs.iterator(); i.hasNext(); ) {
	  SMS sms = (SMS)i.next();
      if(sms.getSASUid() == this.getSASUid() && !rc.contains(sms)) {
        rc.add(sms);
      }
    }
    return rc;
  }
  
  //获取属这个SAS的所有SAS对应的所有SMS
  public ArrayList<SMS> getSMSOfBelongSAS(){
    // Union of the SMS lists of every pool returned by getBelongSAS, without duplicates.
    ArrayList belongSAS = getBelongSAS();
    ArrayList ret = new ArrayList();
    for(Iterator i = belongSAS.iterator(); i.hasNext(); ) {
	  SAS sas = (SAS)i.next();
	  for(Iterator j = sas.getBelongSMS().iterator();j.hasNext();){
		SMS sms = (SMS)j.next();
        if(!ret.contains(sms))ret.add(sms);
	  }
    }
    return ret;
  }
  
  //获取属这个SAS的SMP
  public ArrayList getBelongSMP(){
    ArrayList rc = new ArrayList();
    ArrayList SMPs = new ArrayList(device.dataManager.getEIObjects(32));
    for(Iterator i = SMPs.iterator(); i.hasNext(); ) {
	  SMP smp = (SMP)i.next();
	  if(smp.getSASUid() == this.getSASUid()) {
        rc.add(smp);
      }
    }
    return rc;
  }
  
  /*
   * get BASs of virtual volume which created from this pool
   */
  public ArrayList getBelongBASforVirtualVol() {
    // Same uid filter as getBelongBAS, but over the separate BAS list the data manager keeps for
    // virtual volumes.
    ArrayList rc = new ArrayList();
    ArrayList BASs = new ArrayList(device.dataManager.getEIObjects(34));
    for(Iterator i = BASs.iterator(); i.hasNext(); ) {
      BAS bas = (BAS)i.next();
	  if(bas.getSASUid() == this.getSASUid()) {
        rc.add(bas);
      }
    }
    return rc;
  }
  
  /*
   * get BASs of virtual snapshot which created from this pool
   */
  public ArrayList getBelongBASforVirtualSnapshot() {
    // Same uid filter, over the BAS list the data manager keeps for virtual snapshots.
    ArrayList rc = new ArrayList();
    ArrayList BASs = new ArrayList(device.dataManager.getEIObjects(39));
    for(Iterator i = BASs.iterator(); i.hasNext(); ) {
      BAS bas = (BAS)i.next();
	  if(bas.getSASUid() == this.getSASUid()) {
        rc.add(bas);
      }
    }
    return rc;
  }
  
  /*
   * get BATs of virtual volume which created from this pool with specified tier
   */
  public ArrayList<BAT> getBelongVirtualVolByTier(int tier) {
    // Keeps the pool's virtual volumes whose own BAS reports an attribute for the given tier;
    // volumes without a BAS are left out.
    ArrayList<BAT> ret = new ArrayList<BAT>();
    ArrayList<BAT> VVs = getBelongVirtualVol();
    for(Iterator i = VVs.iterator(); i.hasNext(); ) {
      BAT vv = (BAT)i.next();
      BAS bas = vv.getOwnBAS();
      if(bas != null && bas.HasAttriByTier(tier)) {
        ret.add(vv);
      }
    }
    return ret;    
  }
  
  /**
   * Virtual volumes add their size plus 1024 each; other volumes add their used size. E.g. one
   * virtual volume of 10240 and one snapshot using 500 give 11264 + 500 = 11764.
   */
  public long getBelongVirtualVolTotalThinProSize(){
    ArrayList<BAT> VVs = getBelongBAT();
    long total = 0;
    for(BAT vv: VVs) {
      if(vv.isVirtualVolume()) {
        total += vv.getSize();
        total += 1024;
      }else{
    	total += vv.getBATUsedSize();
      }
    }
    return total;
  }
  
  /*
   * get BATs of virtual volume which created from this pool
   */
  public ArrayList getBelongVirtualVol() {
    // Scans the data manager's virtual-volume list and keeps entries that are virtual volumes of
    // this pool, in list order.
    ArrayList rc = new ArrayList();
    ArrayList VVs = new ArrayList(device.dataManager.getEIObjects(35));
    for(Iterator i = VVs.iterator(); i.hasNext(); ) {
      BAT vv = (BAT)i.next();
      if(vv.isVirtualVolume() && vv.getSASUid() == this.getSASUid()) {
        rc.add(vv);
      }
    }
    return rc;
  }
  
  public ArrayList getBelongThinProVirtualVol() {
    // Same filter as getBelongVirtualVol, additionally requiring a BAS and thin provisioning.
    ArrayList rc = new ArrayList();
    ArrayList VVs = new ArrayList(device.dataManager.getEIObjects(35));
    for(Iterator i = VVs.iterator(); i.hasNext(); ) {
      BAT vv = (BAT)i.next();
      if(vv.isVirtualVolume() && vv.getSASUid() == this.getSASUid()) {
    	BAS bas = vv.getOwnBAS();
        if(bas!=null && vv.isThinProvision()) {
          rc.add(vv);
        }
      }
    }
    return rc;
  }
  
  public ArrayList getBelongVirtualSnapshot() {
    // Keeps snapshots from the data manager's snapshot list whose uid matches this pool, dropping
    // duplicates.
    ArrayList rc = new ArrayList();
    ArrayList VVs = new ArrayList(device.dataManager.getEIObjects(36));
    for(Iterator i = VVs.iterator(); i.hasNext(); ) {
      BAT vv = (BAT)i.next();
	  if(vv.getSASUid() == this.getSASUid() && !rc.contains(vv)) {
           rc.add(vv);
      }
    }
    return rc;
  }
  
  public ArrayList getBelongRescueVV() {
    // Keeps this pool's volumes that report themselves as rescue space.
    ArrayList rc = new ArrayList();
    ArrayList VVs = new ArrayList(device.dataManager.getEIObjects(23));
    for(Iterator i = VVs.iterator(); i.hasNext(); ) {
      BAT vv = (BAT)i.next();
	  if(vv.getSASUid() == this.getSASUid() && vv.isRescueSpace()) {
           rc.add(vv);
      }
    }
    return rc;
  }
  
  /**
   * The first pass matches this pool's members on LD/LV id, with partIndex -1 matching any
   * partition. Only when no local logical drive has that id, a second pass compares partition tags
   * instead of indices and does not check which pool a media extent belongs to.
   */
  public boolean containsPartition(int ldlvid, int partIndex){
    boolean rc = false;
    ArrayList SAS_MEs = new ArrayList(device.dataManager.getEIObjects(21));
    for(int i = 0; i < SAS_MEs.size(); i++){
      SASMediaExtent ext = (SASMediaExtent)SAS_MEs.get(i);
	  if(ext.getSASUid() == this.getSASUid() &&
		 ext.getLdLvId() == ldlvid && (partIndex == -1 || ext.getPartitionIndex() == partIndex)) {
        return true;
      }
    }
    
    if(device.getLDObject(ldlvid) == null){
      for(Iterator i = SAS_MEs.iterator(); i.hasNext(); ) {
        SASMediaExtent ext = (SASMediaExtent)i.next();
        if(ext.getLdLvId() == ldlvid && ext.getPartitionTag() == partIndex) {
          return true;
        }
      }
    }
    return rc;
  }
  
  /**
   * Returns the bytes from the extra-block offset up to the end of source.
   */
  public byte[] getSASMountStatusExtraInfor(){
    return Tool.getByte(source, this.getMSEIO(), source.length-this.getMSEIO());
  } 
  
  /**
   * On an off-line pool the call returns silently without writing, and callers cannot tell this
   * apart from a successful write.
   */
  public void setAttribute(String key, String val) throws AgentException, EIException {
    /*Spec:If SAS is off-line, cannot do SAS_Get DataService Attribute command(0x86,0xC8)*/
    if(!isOnline()) return;
    device.setDataServiceObjectLabel(this, key, val);
  }
  
  /**
   * Any failure, including a missing device, is printed and turned into null.
   */
  public SpaceThresholdDes getThreshold() {
    try {
      return device.getSpaceThreadHold(this);
    } catch (Exception e) {e.printStackTrace();}
    return null;
  }
  
  /**
   * A failed fetch or a null threshold object is printed and reported as 0.
   */
  public int getThresholdCount() {
    try {
      return device.getSpaceThreadHold(this).getThresholdCount();
    } catch (Exception e) {e.printStackTrace();}
    return 0;
  }
  
  /**
   * Bit 0 of the status word set means off-line; e.g. status 0x0100 is still on-line.
   */
  public boolean isOnline(){
    if((this.getStatus() & 0x01) != 0x01) return true;
    return false;
  }
  
  public boolean isInconsistencies(){
    if((this.getStatus() & 0x0100) == 0x0100) return true;
    return false;
  }
  
  public boolean isRecoveredButDataSuspected(){
    if((this.getStatus() & 0x0200) == 0x0200) return true;
    return false;
  }
  
  /**
   * E.g. status 0x0101 gives "Off-line, Inconsistencies in repository".
   */
  public String getStatusString() {
    String ret = "";
    if (this.isOnline()) ret += "On-line";
    else ret += "Off-line";
    if (this.isInconsistencies()) ret += ", Inconsistencies in repository";
    if (this.isRecoveredButDataSuspected()) ret += ", Inconsistencies were recovered";
    return ret;
  }
  
  /**
   * Same decisions as getStatusString, but returning message keys instead of text.
   */
  public String getStatusKeyString() {
    String ret = "";
    if (this.isOnline()) ret += "SASStatus_Online";
    else ret += "SASStatus_Offline";
    if (this.isInconsistencies()) ret += ", SASStatus_InconsInRepository";
    if (this.isRecoveredButDataSuspected()) ret += ", SASStatus_InconsRecovered";
    return ret;
  }
  
  /**
   * Returns "OK" whenever the given string contains the on-line key and "Failure" otherwise;
   * "SASStatus_Offline" does not contain that key.
   */
  public String getStatusIcon(String ret) {
    String LVstatusOk = "SASStatus_Online";
    String LVstatusFail = "SASStatus_Offline";
    if (ret.contains(LVstatusOk)) {
        return "OK";
    }
    else {
        return "Failure";
    }
  }
  
  /**
   * Bits 4 and 5 of the status word, so the result is between 0 and 3; e.g. 0x30 gives 3.
   */
  public int getMountState() {
    return (this.getStatus() & 0x30)>>4;
  }
  
  /**
   * Reads the same two status bits as getMountState.
   */
  public int getCreateDeleteState() {
    return (this.getStatus() & 0x30)>>4;
  }
  
  //Mount Result
  public String getMountStateString() {
    // The trailing separator lets callers append further text; a value outside 0 to 3 cannot occur
    // because getMountState masks two bits.
    String ret = "";
    switch (this.getMountState()) {
      case 0:
          ret += "Unmounted or Operation-in-progress, ";
          break;
      case 1:
          ret += "Mount succeeded, ";
          break;
      case 2:
          ret += "Mount failed, ";
          break;
      case 3:
          ret += "Mount succeeded but data may be suspect, ";
          break;        
    }
    return ret;
  }
  
  /**
   * Logical drives are listed first, then logical volumes. An LD or LV is added once per member
   * media extent that uses its id, so it can appear more than once; the member list is rebuilt for
   * every drive and volume checked.
   */
  public ArrayList getBelongLdLvs(){
    ArrayList vols = new ArrayList();
    Iterator i = device.dataManager.getEIObjects(12).iterator();
    for(;i.hasNext();){
      LogicalDrive Ld = (LogicalDrive)i.next();
      Iterator j = getBelongMediaExtent().iterator();
      for(;j.hasNext();){
        SASMediaExtent dME = (SASMediaExtent)j.next();
        if(Ld.getId() == dME.getLdLvId()){
          vols.add(Ld);
        }
      }
    }
    i = device.dataManager.getEIObjects(13).iterator();
    for(;i.hasNext();){
      LogicalVolume Lv = (LogicalVolume)i.next();
      Iterator j = getBelongMediaExtent().iterator();
      for(;j.hasNext();){
        SASMediaExtent dME = (SASMediaExtent)j.next();
        if(Lv.getId() == dME.getLdLvId()){
          vols.add(Lv);
        }
      }
    }
    return vols;
  }
  
  /**
   * The break after the first matching member adds each logical drive at most once.
   */
  public ArrayList getBelongLds(){
    ArrayList vols = new ArrayList();
    Iterator ldIter = device.dataManager.getEIObjects(12).iterator();
    for(;ldIter.hasNext();){
      LogicalDrive Ld = (LogicalDrive)ldIter.next();
      Iterator meIter = getBelongMediaExtent().iterator();
      for(;meIter.hasNext();){
        SASMediaExtent dME = (SASMediaExtent)meIter.next();
        if(Ld.getId() == dME.getLdLvId()){
          vols.add(Ld);
          break;
        }
      }
    }
    return vols;
  }
  /**
   * SAS objects are equal when their SAS uid is equal
   */
  @Override
  public boolean equals(Object obj){
    // Two pools are equal when their uids are equal, whatever else they hold; the contains-based
    // duplicate checks above rely on this.
    if(obj instanceof SAS && this.getSASUid() == ((SAS)obj).getSASUid()){
      return true;
    }
    return false;
  }
  
  /**
   * A null or empty virtual attribute means not a pool.
   */
  public boolean isPool(){
    if(getVirtualAttribute()==null || getVirtualAttribute().length()==0){
      return false;
    }else 
        return true;
  }
  
  /**
   * @return boolean true if SAS contains RemoteDisk object
   */
  public boolean isRemoteSAS(){
    if(this.getRemoteMediaExtent() != null) return true;
    return false;
  }
  
  public RemoteMediaExtent getRemoteMediaExtent(){
    // Returns the first remote media extent whose data-service volume id equals the logical media
    // id of a member, checking members in order, or null.
    ArrayList remoteDriveList = new ArrayList(device.dataManager.getEIObjects(41));
    for(Iterator i=this.getBelongMediaExtent().iterator(); i.hasNext(); ){
      SASMediaExtent me = (SASMediaExtent)i.next();
      for(Iterator j=remoteDriveList.iterator(); j.hasNext(); ){
        RemoteMediaExtent rMe = (RemoteMediaExtent)j.next();
        if(rMe.getDataServiceVolumeID() == me.getLogicalMediaID()){
          return rMe;
        }
      }
    }
   return null;
  }
  
  /**
   * @return boolean true if the SAS was created by the BAT which is pool
   */
  public boolean isSASCreatedByBAT(){
	// Without 371 support this returns false. Otherwise it is true when a member media extent's
	// logical media id equals a local volume uid, or when the remote media extent found for the
	// pool is a volume.
	if(!device.support371DataService())
      return false;
    ArrayList batList = new ArrayList(device.dataManager.getEIObjects(23));
    for(Iterator i=this.getBelongMediaExtent().iterator(); i.hasNext(); ){
      SASMediaExtent me = (SASMediaExtent)i.next();
       for(Iterator j=batList.iterator(); j.hasNext(); ){
         BAT bat = (BAT)j.next();
         if(bat.getBATUid() == me.getLogicalMediaID()){
           return true;
         }
       }
    }
	RemoteMediaExtent rMe = null;
	if((rMe=this.getRemoteMediaExtent())!=null && rMe.isBAT()){
      return true;
    }	
    return false;
  }
  
  /**
   * @return the BAT backing one of the member media extents, or null
   */
  public BAT getOwnBATBySASMe(){
    // Returns the first local volume whose uid equals a member's logical media id, checking
    // members in order, or null.
    if(!device.support371DataService())
      return null;
    BAT tmpbat = null;
    ArrayList batList = new ArrayList(device.dataManager.getEIObjects(23));
    for(Iterator i=this.getBelongMediaExtent().iterator(); i.hasNext(); ){
      SASMediaExtent me = (SASMediaExtent)i.next();
       for(Iterator j=batList.iterator(); j.hasNext(); ){
         BAT bat = (BAT)j.next();
         if(bat.getBATUid() == me.getLogicalMediaID()){
           tmpbat = bat;
           return tmpbat;
         }
       }
    }
    return tmpbat;
  }
  
  public BAT getOwnVVOfSASCreatedByVV() {
    if(!device.support371DataService())
      return null;
    BAT tmpbat = null;
    BAS tmpbas = null;
    ArrayList batList = new ArrayList(device.dataManager.getEIObjects(23));
    // The break exits only the inner loop, so when several members match, the volume found for the
    // last of them is used.
    for(Iterator i = this.getBelongMediaExtent().iterator(); i.hasNext(); ){
      SASMediaExtent me = (SASMediaExtent)i.next();
      for(Iterator j = batList.iterator(); j.hasNext(); ){
        BAT bat = (BAT)j.next();
        if(bat.getBATUid() == me.getLogicalMediaID()){
          tmpbat = bat;
          break;
        }
      }
    }
    if(tmpbat != null && (tmpbas = tmpbat.getOwnBAS())!=null) {
      return tmpbas.getOwnBATOfBASForVVCreateContainer();
    }
    return null;
  }
  
  /**
   * For each member the LD is tried first and the LV with the same id only when no LD exists; the
   * scan does not stop at the first fatal failure.
   */
  public boolean isLDLVFail(){
    boolean ret = false;
    ArrayList meList = this.getBelongMediaExtent();
    for(Iterator i=meList.iterator(); i.hasNext(); ){
      SASMediaExtent me = (SASMediaExtent)i.next();
      LogicalDrive ld=null;
      LogicalVolume lv=null;
      if((ld=device.getLDObject(me.getLdLvId()))!=null){
        if(ld.isFatalFail())ret = true;
      }else if((lv=device.getLVObject(me.getLdLvId()))!=null){
        if(lv.isFatalFail())ret = true;
      }
    }
    return ret;
  }
  
  public boolean isLDFail(){
    boolean ret = false;
    ArrayList meList = this.getBelongMediaExtent();
    for(Iterator i=meList.iterator(); i.hasNext(); ){
      SASMediaExtent me = (SASMediaExtent)i.next();
      LogicalDrive ld=null;
      if((ld=device.getLDObject(me.getLdLvId()))!=null){
        if(ld.isFatalFail())ret = true;
      }
    }
    return ret;
  }
  
  public boolean isLDLVShutdown(){
    boolean ret = false;
    ArrayList meList = this.getBelongMediaExtent();
    for(Iterator i=meList.iterator(); i.hasNext(); ){
      SASMediaExtent me = (SASMediaExtent)i.next();
      LogicalDrive ld=null;
      LogicalVolume lv=null;
      // An LD that exists but is not shut down does not end the check: the LV with the same id is
      // still looked up.
      if((ld=device.getLDObject(me.getLdLvId()))!=null && ld.isShutdown()){
        ret = true;
        continue;
      }
      if((lv=device.getLVObject(me.getLdLvId()))!=null){
        if(lv.isShutdown())ret = true;
      }
    }
    return ret;
  }
  
  //check whether sas contains a remote media extent
  public boolean isSASMERemote() {
    // True as soon as a member's LD/LV id has no logical drive on this device.
    ArrayList SAS_MEs = new ArrayList(device.dataManager.getEIObjects(21));
    for(int i = 0; i < SAS_MEs.size(); i++) {
      SASMediaExtent ext = (SASMediaExtent)SAS_MEs.get(i);
      if(ext.getSASUid() == this.getSASUid()){
        if(device.getLDObject(ext.getLdLvId()) == null)
        return true;
      }
    }
    return false;
  }
  
  public boolean isDeletingSASme() {
      // True when any member media extent of this pool reports an operation in progress.
      ArrayList SAS_MEs = new ArrayList(device.dataManager.getEIObjects(21));
      for(int i = 0; i < SAS_MEs.size(); i++) {
         SASMediaExtent ext = (SASMediaExtent)SAS_MEs.get(i);
		 if(ext.getSASUid() == this.getSASUid()){
           if(ext.isInProgress()) {
             return true; 
           }
         }      
       }
      return false;
  }
  
  /**
   * @param op operation type
   * @return STATUS_OK or the status that prevents the operation
   */
  public int canDoOp(int op) {
    // Pool delete is blocked by virtual volumes; non-pool delete by BAS or SMS objects. Adding a
    // member is blocked while a member is in progress. Removing is blocked when exactly one member
    // remains. Volume creation is blocked once the pool holds the device's maximum, e.g. 64
    // volumes against a maximum of 64.
    int ret = STATUS_OK;
    if(op == OP_DELETE){
      if((isPool() && getBelongVirtualVol().size() != 0) || 
          (!isPool() && (getBelongBAS().size() != 0 || getBelongSMS().size() != 0))){
        return STATUS_HAS_VOLUMES;
      }
    }else if(op == OP_ADD_SAS_ME){
      if(isDeletingSASme()) {
        return STATUS_DELETING_SASME;        
      }
    }else if(op == OP_DELETE_SAS_ME){
      if(getBelongMediaExtent().size() == 1)
        return STATUS_HAS_ONLY_ONE_ME;
    }else if(op == OP_CREATE_VV){
      int belongVVCnt = getBelongVirtualVol().size();
      if(belongVVCnt >= device.getMaxVolumeInAPool())
        return STATUS_REACH_MAXIMUM_VOLUME_IN_A_POOL;
    }
    return ret;
  }
  
  @Override
  public String toString(){
    // Building this string scans device object lists through isSASCreatedByBAT, so each call costs
    // several list walks.
    return "SAS: "+this.getSASIdString()+
    "(Pool: "+this.getVirtualAttribute()+
    ", VLvID: "+this.getVLvIdString()+
      ", created by vv: "+isSASCreatedByBAT()+
      ", isOnline: "+isOnline()+", distrubuteLDSection: "+getDistrubuteLDSection()+", getMaximumSectionCount "+getMaximumSectionCount()+", Migration Priority "+getMigrationPriority()+")";
  }
  
  /*
   * get free partition size(include sas creat by vv)
   */
  public long getPoolFreePartitionSize(long reserve) {
    // Pool size, less the minimum size of every BAS that has no volume yet, less each partition
    // volume's larger of used size and real minimum, less getDataServiceUsedSize and the caller's
    // reserve. E.g. 2048 - 100 - 900 - 48 - 0 = 1000; zero or below gives 0.
    ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
    
    long totalSize = this.getPoolSize();
    
    for(Iterator i=this.getBelongBAS().iterator();i.hasNext();){
      BAS bas = (BAS)i.next();
      if(bas.getBelongVV().size()==0) totalSize -= bas.getMinVirtualVolSize();
    }
    
    Iterator iterBAT = virtualPartVV.iterator();
    while(iterBAT.hasNext()) {
      BAT bat = (BAT)iterBAT.next();
      BAS bas = bat.getOwnBAS();
      totalSize -= bat.getVVUsedSize()>bas.getRealMinVirtualVolSize() ? bat.getVVUsedSize() : bas.getRealMinVirtualVolSize();
    }
    totalSize -= getDataServiceUsedSize();
    totalSize -= reserve;
    if(totalSize>0){
      return totalSize;
    }else{
      return 0;
    }
  }
  
  /*
   * get Virtual Partition Size
   */
  public ArrayList<Long> getVirtualPartitionSize(long reserve) {
    // Returns segment sizes in partition order: one per partition volume (larger of used and real
    // minimum), then the snapshot size if non-zero, then the remaining free space if positive.
    // Unused BAS minimums are not subtracted here, unlike getPoolFreePartitionSize.
    ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
    ArrayList<Long> virtualPartSize = new ArrayList<Long>();
    
    long totalSize = this.getPoolSize();
    
    Iterator iterBAT = virtualPartVV.iterator();
    while(iterBAT.hasNext()) {
      BAT bat = (BAT)iterBAT.next();
      BAS bas = bat.getOwnBAS();
      virtualPartSize.add(bat.getVVUsedSize()>bas.getRealMinVirtualVolSize() ? bat.getVVUsedSize() : bas.getRealMinVirtualVolSize());
      totalSize -= bat.getVVUsedSize()>bas.getRealMinVirtualVolSize() ? bat.getVVUsedSize() : bas.getRealMinVirtualVolSize();
    }
    
    if(this.getSnapshotVCVMSize()!=0)
      virtualPartSize.add(getSnapshotVCVMSize());
    
    totalSize -= getDataServiceUsedSize();
    totalSize -= reserve;
    if(totalSize>0){
      virtualPartSize.add(totalSize);
    }
    return virtualPartSize;
  }
  
  /*
   * get Virtual Partition(SAS created by virtual volume) VV
   */
  public ArrayList<BAT> getVirtualPartitionVV() {
    // Keeps the pool's virtual volumes and sorts them by partition index value, smallest first;
    // Collections.sort is stable, so equal indices keep list order. The position in this list is
    // the partition number used by the methods below.
    ArrayList allBATList = new ArrayList(device.dataManager.getEIObjects(23));
    ArrayList virtualPartVV = new ArrayList();
    Iterator iterBAT = allBATList.iterator();
    while(iterBAT.hasNext()) {
      BAT bat = (BAT)iterBAT.next();
      if(bat.isVirtualVolume() && bat.getSASUid() == this.getSASUid()) {
        virtualPartVV.add(bat);
      }
    }
    Collections.sort(virtualPartVV, new Comparator<BAT>(){
      @Override
      public int compare(BAT o1, BAT o2) {
        if(o1.getVirtualLVPartitionIndexValue() < o2.getVirtualLVPartitionIndexValue()) {
          return -1;
        }else if(o1.getVirtualLVPartitionIndexValue() > o2.getVirtualLVPartitionIndexValue()) {
          return 1;
        }else {
          return 0;
        }
      }
    });
    return virtualPartVV;
  }
  
  /*
   * get Virtual Partition Number
   */
  public int getVirtualPartitionNumber(BAT vv) {
    // Matches on volume uid; -1 when the volume is not a partition of this pool.
    ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
    for(int i=0; i<virtualPartVV.size(); i++) {
      BAT bat = virtualPartVV.get(i);
      if(vv.getBATUid() == bat.getBATUid()) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Returns null for an index outside the sorted list instead of throwing.
   */
  public BAT getVVByPartitionNumber(int index) {
    ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
    if(index<virtualPartVV.size() && index>=0)
      return virtualPartVV.get(index);
    return null;
  }
  
  /**
   * @return partition index attribute of the last virtual partition VV, or the VV count
   */
  public int getCurrentMaxPartitionAttribute() {
    // The last entry of the sorted list has the largest index value; with no partitions this
    // returns 0, and when parsing its attribute fails the count of partitions is returned.
    ArrayList<BAT> virtualPartVV = getVirtualPartitionVV();
    int ret = virtualPartVV.size();
    try {
      if(virtualPartVV.size()>0){
        ret = Integer.parseInt(virtualPartVV.get(virtualPartVV.size()-1).getVirtualLVPartitionIndexAttribute());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  public String getLDMemberString() {
    // E.g. members 0 and 3 give "LD 0,3" after deleteCharAt removes the trailing comma; with no
    // members the space is removed instead, giving "LD".
    StringBuffer LDs = new StringBuffer("LD ");
    ArrayList<SASMediaExtent> SASMElist = new ArrayList<SASMediaExtent>(this.getBelongMediaExtent());
    for(int i=0; i<SASMElist.size(); i++) {
      LDs.append(SASMElist.get(i).getLdLvIdString());
      LDs.append(",");
    }
    return LDs.deleteCharAt(LDs.length()-1).toString();
  }
  
  public boolean isPoolTierMigrateInProgress(){
    // Only virtual volumes and virtual snapshots are checked.
    ArrayList batList = this.getBelongBAT();
    for(Iterator i=batList.iterator(); i.hasNext();){
      BAT bat = (BAT)i.next();
      if((bat.isVirtualVolume() || bat.isVirtualSnapshot()) && bat.isDataTieredMigrationInProgress())return true;
    }
    return false;
  }
  
  public boolean isPoolInMigration(){
    // True when any member is migrating, being created or being deleted.
    ArrayList meList = this.getBelongMediaExtent();
    for(Iterator i=meList.iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      if(me.isMigrating() || me.isCreating() || me.isDeleting()) return true;
    }
    return false;
  }
  
  public boolean isPoolInMigrationPaused(){
    // Paused means a migration is running while migrationPriority equals index 7.
    if(isPoolInMigration() && this.getMigrationPriority() == 7)return true;
    return false;
  }
  
  public boolean isWholePoolInMigration(){
    // True when the count of busy members reaches the member count, which includes a pool with no
    // members (0 >= 0).
    ArrayList meList = this.getBelongMediaExtent();
    int count = 0;
	for(Iterator i=meList.iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      if(me.isMigrating() || me.isCreating() || me.isDeleting()) count++;
    }
	if(count>=meList.size()){
      return true;
    }else{
      return false;
    }
  }
  
  /**
   * Generation number sent with every tiering and cloud write; updateTierGenNum copies it from the
   * device.
   */
  private int tierAttrGenNum = 0;
  /**
   * Attribute key to attribute id, taken from the "<key>.idList" entry of the latest query; 0 when
   * that entry is missing or not numeric. Writes pass the stored id back to the device.
   */
  private HashMap<String,Integer> attrKeyToID = new HashMap<String,Integer>();
  public HashMap<String,Integer> getAttrKeyToID(){
    return attrKeyToID;
  }
  /**
   * Cloud gateway values keyed by their attribute key after placeholder substitution.
   */
  private HashMap<String,String> attrKeyToValue = new HashMap<String,String>();
  public HashMap<String,String> getAttrKeyToValue(){
    return attrKeyToValue;
  }
  
  /*
   * Tiering attribute functions
   */
  private HashMap<Long, Integer> tierMapMEtoID;  
  
  /**
   * Takes the device-wide DSAttrGenNum; the map argument is not consulted.
   */
  public void updateTierGenNum(HashMap<String, String> key2value){
		  	  setTierAttrGenNum(device.DSAttrGenNum);
  }
  
  public long getAllocSizeForVVByTier(int tier) {
    // Resolves each uid listed for the tier through the device and adds its allocation for
    // volumes; uids with no media extent object are skipped.
    long alloc = 0;
    ArrayList<dataServiceCode.TierMEListEntry> group = getTierMediaExtentGroup();
    for(Iterator i=group.iterator(); i.hasNext();){
      dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry)i.next();
      if(entry.getTier() == tier){
		ArrayList<Long> uids = entry.getUidList();
        for(Iterator iUid=uids.iterator(); iUid.hasNext();){
          long meId = (Long)iUid.next();
          SASMediaExtent me = this.device.getSASMeObject(meId);
          if(me != null){
            alloc += me.getAllocSizeForVV();
          }
        }
      }
    }
    return alloc;
  }
  
  public long getAllocSize(){
    // Sums the allocation of every member media extent.
    long alloc = 0;
    ArrayList meList = this.getBelongMediaExtent();
    for(Iterator i=meList.iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      alloc += me.getAllocSize();
    }
    return alloc;
  }
  
  public String getAllocOfTier(){
    // Covers tiers 0 to 3 only; e.g. "Tier:0 size:100, Tier:1 size:0, ..." with a trailing
    // separator.
    String ret = "";
    for(int t=0; t<4; t++){
      ret += "Tier:"+t+" size:"+this.getAllocByTier(t)+", ";
    }
    return ret;
  }
  
  public long getAllocByTier(int tier) {
    // Same walk as getAllocSizeForVVByTier, but adding each media extent's full allocation.
    long alloc = 0;
    ArrayList<dataServiceCode.TierMEListEntry> group = getTierMediaExtentGroup();
    for(Iterator i=group.iterator(); i.hasNext();){
      dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry)i.next();
      if(entry.getTier() == tier){
		ArrayList<Long> uids = entry.getUidList();
        for(Iterator iUid=uids.iterator(); iUid.hasNext();){
          long meId = (Long)iUid.next();
          SASMediaExtent me = this.device.getSASMeObject(meId);
          if(me != null){
            alloc += me.getAllocSize();
          }
        }
      }
    }
    return alloc;
  }
  
  public long getAllocByTierWithoutMetaData(int tier) {
	// Adds each volume's distribution entry for the tier, ignoring zero or negative entries; tier
	// must be a valid index into every volume's distribution array.
	ArrayList<BAT> vvList = this.getBelongVirtualVol();
	long alloc=0;
	for(BAT vv :vvList){
	long[] VVTierSize = vv.getDistOverTier();
      if(VVTierSize[tier]>0)
        alloc += VVTierSize[tier];
    }
	return alloc;
  }
  
  public long[] getDSAllocByAllTier(){
    // Walks the active snapshots of every virtual volume and counts each snapshot BAS once by uid.
    // Non-negative entries are added into four tier slots, so a distribution longer than four
    // entries would overrun the array.
    long[] alloc = new long[4];
    ArrayList<BAT> VVs = this.getBelongVirtualVol();
    for(int i=0; i<alloc.length; i++)alloc[i] = 0;
    ArrayList<Long> basIDs = new ArrayList<Long>();
    for(int x=0; x< VVs.size(); x++) {
      BAT vv=VVs.get(x);
      ArrayList cloneBATList = new ArrayList(vv.device.getActVirtualSnapshotsByVVUid(vv.getBATUid()));
      for(int k=0; k<cloneBATList.size(); k++){
        BAT ss = (BAT)cloneBATList.get(k);
        Long ssBasID = ss.getOwnBAS().getBASUid();
        if(!basIDs.contains(ssBasID)){
          long[] SSTierSize = ss.getDistOverTier();
          for(int i=0; i<SSTierSize.length; i++){
            if(SSTierSize[i]>=0)
              alloc[i] += SSTierSize[i];
          }
          basIDs.add(ssBasID);
        }
      }
    }
    return alloc;
  }
  
  public long getAvailableByTier(int tier) {
    // Same walk as getAllocByTier, adding each media extent's available size.
    long avail = 0;
    ArrayList<dataServiceCode.TierMEListEntry> group = getTierMediaExtentGroup();
    for(Iterator i=group.iterator(); i.hasNext();){
      dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry)i.next();
      if(entry.getTier() == tier){
    	ArrayList<Long> uids = entry.getUidList();
        for(Iterator iUid=uids.iterator(); iUid.hasNext();){
          long meId = (Long)iUid.next();
          SASMediaExtent me = this.device.getSASMeObject(meId);
          if(me != null){
            avail += me.getAvailableSize();
          }
        }
      }
    }
    return avail;
  }
  
  public long getSizeByTier(int tier){
    // The map is keyed by uid, so a media extent listed twice for the tier is counted once, unlike
    // getTierSize.
    long size = 0;
    HashMap<Long, SASMediaExtent> grp = getTierMediaExtentGroupByTier(tier);
    for(Iterator i=grp.values().iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      size += me.getMediaExtentSize();
    }
    return size;
  }
  
  public long getSizeByTierExcludeReserved(int tier){
    // Removes the tier's reserve percentage with integer arithmetic. E.g. 1000 with ratio 20 gives
    // 1000 - 20000 / 100 = 800; a ratio of zero or less keeps the full size.
    long size = 0;
    long fullsize = getSizeByTier(tier);    
    int ratio = getReserveRatioByTier(tier);        
    if(ratio > 0){
      size = fullsize - ((fullsize * ratio) / 100);
    } else {
      size = fullsize;
    }
    return size;
  }
  
  public boolean allElementsOfOneTier(HashMap meList){
    // Finds the first tier entry listing any media extent in meList, then returns true only when
    // meList's keys are exactly that entry's uids. E.g. entry {1,2} with map {1,2} gives true, map
    // {1} gives false. Keys must be Long for the lookups to match.
    ArrayList tmp = new ArrayList();
    outer:
    for(Iterator i=getTierMediaExtentGroup().iterator(); i.hasNext();){
      dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry)i.next();
      ArrayList<Long> uids = entry.getUidList();
      //check the uids consists elements of at least one Tier
      for(Iterator u=uids.iterator(); u.hasNext();){
        long uid = (Long)u.next();
        SASMediaExtent me = (SASMediaExtent)meList.get(uid);
        if(me != null){
          tmp.addAll(uids);
          break outer;
        }
      }
    }
    Tool.printDebugMsg("allElementsOfOneTier, uids "+tmp+", meList "+meList);
    if(meList.size()==tmp.size()){
    //elements in meList are all elements of one Tier
      for(Iterator j=meList.keySet().iterator(); j.hasNext();){
        long meUid = (Long)j.next();
        if(!tmp.contains(meUid)){
          return false;
        }
      }
      return true;
    }else{
      return false;
    }
  }
  
  public HashMap<Long, SASMediaExtent> getTierMediaExtentGroupByTier(int tier){
    // Resolves the uids of the given tier to media extent objects; unresolvable uids are left out.
    HashMap ret = new HashMap();
    for(Iterator i=getTierMediaExtentGroup().iterator(); i.hasNext();){
      dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry)i.next();
      if(entry.getTier() == tier){
        for(Iterator id=entry.getUidList().iterator(); id.hasNext();){
          long uid = (Long)id.next();
          SASMediaExtent me = (SASMediaExtent)this.device.getSASMeObject(uid);
          if(me != null){
            ret.put(uid, me);
          }          
        }
      }
    }
    return ret;
  }
  
  /**
   * One entry per tier, rebuilt by updateTierMediaExtentGroup; the getters hand out a copy of the
   * list, but the entries themselves are shared.
   */
  private ArrayList<dataServiceCode.TierMEListEntry> tierMediaExtentLists = new ArrayList<dataServiceCode.TierMEListEntry>();
  /**
   * Filled by updateTierMEToRemove from the pool-suffixed media-extent-list key.
   */
  private ArrayList<dataServiceCode.TierMEListEntry> tierMEToRemoveLists = new ArrayList<dataServiceCode.TierMEListEntry>();
  
  public ArrayList<dataServiceCode.TierMEListEntry> getTierMediaExtentGroup(){
    return new ArrayList<dataServiceCode.TierMEListEntry>(tierMediaExtentLists);
  }
  
  public ArrayList<dataServiceCode.TierMEListEntry> getTierMEToRemove(){
    return new ArrayList<dataServiceCode.TierMEListEntry>(tierMEToRemoveLists);
  }
  
  public int[] getTierIntValArray(){
    // One tier value per cached entry, in cached order.
    ArrayList<dataServiceCode.TierMEListEntry> tierEntrys = getTierMediaExtentGroup();
    int[] tiers = new int[tierEntrys.size()];
    int i=0;
    for(Iterator it = tierEntrys.iterator();it.hasNext();){
      dataServiceCode.TierMEListEntry tier = (dataServiceCode.TierMEListEntry)it.next();
      tiers[i++] = tier.getTier();
    }
    return tiers;
  }
  
  public ArrayList<Integer> getExistTiers(){
    // Distinct tier values, sorted ascending.
    ArrayList<dataServiceCode.TierMEListEntry> tierEntrys = getTierMediaExtentGroup();
    ArrayList<Integer> tiers = new ArrayList<Integer>();
    for(Iterator it = tierEntrys.iterator();it.hasNext();){
      dataServiceCode.TierMEListEntry ent = (dataServiceCode.TierMEListEntry)it.next();
      if(!tiers.contains(ent.getTier())){
        tiers.add(ent.getTier());
      }
    }
    Collections.sort(tiers);
    return tiers;
  }
  
  public int getFirstTier(){
    // Smallest tier in the cached group, or -1 when the group is empty.
    ArrayList<dataServiceCode.TierMEListEntry> tierEntrys = getTierMediaExtentGroup();
    int first = -1;
    for(Iterator it = tierEntrys.iterator();it.hasNext();){
      dataServiceCode.TierMEListEntry ent = (dataServiceCode.TierMEListEntry)it.next();
      if(first == -1){
        first= ent.getTier();
        continue;
      }
      if(ent.getTier() < first){
        first= ent.getTier();
      }
    }
    return first;
  }
  
  public int getLastTier(){
    // Largest tier in the cached group, or -1 when it is empty.
    ArrayList<dataServiceCode.TierMEListEntry> tierEntrys = getTierMediaExtentGroup();
    int last = -1;
    for(Iterator it = tierEntrys.iterator();it.hasNext();){
      dataServiceCode.TierMEListEntry ent = (dataServiceCode.TierMEListEntry)it.next();
      if(ent.getTier() > last){
        last= ent.getTier();
      }
    }
    return last;
  }
  
  public long getLastTierSize(){
    // Same uid-keyed sum as getSizeByTier, applied to the largest tier.
    long size = 0;
    HashMap<Long, SASMediaExtent> grp = getTierMediaExtentGroupByTier(getLastTier());
    for(Iterator i=grp.values().iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      size += me.getMediaExtentSize();
    }
    return size;
  }
  
  public int getTierGroupCount() {
    return getTierMediaExtentGroup().size();
  }
  
  public void updateTierMEToRemove(HashMap<String, String> key2value) throws AgentException, EIException {
    // The key carries this pool's id as a suffix. The generation is refreshed only when this
    // method runs its own query, not when a map is passed in.
    String key = dataServiceCode.TieringAttribute.POOL_MELIST_FOR_TIER.TieringAttribute()+"."+getSASIdString();
    String[] keys = new String[]{key};
    if(key2value == null){
      key2value = device.getDataServiceAttrNew(this, keys);
      updateTierGenNum(key2value);
    }
    String tmp = key2value.get(key);
    try{
      attrKeyToID.put(key, Integer.valueOf(key2value.get(key+".idList")));
    }catch(Exception e){
      attrKeyToID.put(key, 0);
    }
    tierMEToRemoveLists.clear();
    // Each ';'-separated part becomes an entry; parts with tier -1 are dropped. For a tier already
    // seen, only the first uid of the new part is appended, so later uids of a multi-uid part are
    // not kept.
    if(tmp != null && !tmp.equals("")){
      String[] lists = tmp.split("[;]");
      for(int i=0; i<lists.length; i++){
        dataServiceCode.TierMEListEntry ent = new dataServiceCode.TierMEListEntry(lists[i]);
        if(ent.getTier() != -1){
          boolean tierFound = false;
          for(int k=0; k<tierMEToRemoveLists.size(); k++){
            if(tierMEToRemoveLists.get(k).getTier() == ent.getTier()){
              tierMEToRemoveLists.get(k).getUidList().add(ent.getUidList().get(0));
              tierFound = true;
              break;
            }
          }
          if(!tierFound){
            tierMEToRemoveLists.add(ent);
          }
        }
      }
      Tool.printDebugMsg("Device "+device.uid+", updateTierMEToRemove "+tierMEToRemoveLists);
    }
  }
  
  public void updateTierMediaExtentGroup(HashMap<String, String> key2value) throws AgentException, EIException {
    // The key has no pool suffix, unlike the remove list, and the generation number is refreshed
    // on every call.
    String key = dataServiceCode.TieringAttribute.POOL_MELIST_FOR_TIER.TieringAttribute();
    String[] keys = new String[]{key};
    if(key2value == null){
      key2value = device.getDataServiceAttrNew(this, keys);
    }
    updateTierGenNum(key2value);
    
    String tmp = key2value.get(key);
    String[] tmp2 = new String[]{""};
    // The id list is split on "/" and paired with the ';' parts by position. E.g. parts P0 and P1
    // with ids "5/9" map P0's first uid to 5 and P1's to 9.
    if(tmp != null)tmp2 = key2value.get(key+".idList").split("[/]");
    tierMediaExtentLists.clear();
    if(tierMapMEtoID == null){
      tierMapMEtoID = new HashMap<Long, Integer>();
    }else{
      tierMapMEtoID.clear();
    }
    if(tmp != null && !tmp.equals("")){
      String[] lists = tmp.split("[;]");
      for(int i=0; i<lists.length; i++){
        dataServiceCode.TierMEListEntry ent = new dataServiceCode.TierMEListEntry(lists[i]);
        if(ent.getTier() != -1){
          boolean tierFound = false;
          for(int k=0; k<tierMediaExtentLists.size(); k++){
            if(tierMediaExtentLists.get(k).getTier() == ent.getTier()){
              tierMediaExtentLists.get(k).getUidList().add(ent.getUidList().get(0));
              tierFound = true;
              break;
            }
          }
          if(!tierFound){
            tierMediaExtentLists.add(ent);
          }
          // The position counts every part, including dropped tier -1 parts, so ids stay aligned
          // with the raw list.
          if(tmp2.length>i){
			tierMapMEtoID.put(ent.getUidList().get(0), Integer.valueOf(tmp2[i]));
		  }
        }
      }
      Tool.printDebugMsg("Device "+device.uid+", updateTierMediaExtentGroup "+tierMediaExtentLists);
    }
  }
  
  public boolean clearTierAttr(String key, int attrID){
	// Uses the cached generation number, so an update method should have run first.
	return device.clearTierAttr(this, key, this.getTierAttrGenNum(), attrID);
  }
  
  public boolean clearTierAttr4MediaExtentGroup() {
    // Reloads the cache first, ignoring query failures, so the ids come from the latest state when
    // the query succeeds.
    try {
      updateTierMediaExtentGroup(null);
    } catch (AgentException e) {} catch(EIException e){}
    
    ArrayList<String> valueArr = new ArrayList<String>();
    ArrayList<Integer> idArr = new ArrayList<Integer>();
    for(int j=0; j<tierMediaExtentLists.size(); j++) {
      ArrayList<Long> ArrOld = tierMediaExtentLists.get(j).getUidList();
      for(int m=0; m<ArrOld.size(); m++) {
        valueArr.add("");
        idArr.add(tierMapMEtoID.get(ArrOld.get(m)));
      }
    }
    
    String key = dataServiceCode.TieringAttribute.POOL_MELIST_FOR_TIER.TieringAttribute();
    String[] value = new String[valueArr.size()];
    Integer[] ids = new Integer[idArr.size()];
    
    //clear from the highest attribute id down
    Collections.sort(idArr, new Comparator<Integer>(){
    	@Override
    	public int compare(Integer o1, Integer o2){
    		return o2-o1;
    	}
    });
    
    // Stops at the first failed clear and returns false, leaving the remaining lower ids in place.
    for(int i=0; i<idArr.size(); i++){
      if(!clearTierAttr(key, idArr.get(i))){return false;}
      ids[i] = idArr.get(i);
    }
    
    return true;
  }
  
  public boolean setTierMediaExtentGroup(ArrayList<dataServiceCode.TierMEListEntry> tierLists) throws AgentException, EIException {
  	// Defaults to create mode, where every requested uid is sent as a new entry.
  	return setTierMediaExtentGroup(tierLists, true);
  }  
  
  public boolean setTierMediaExtentGroup(ArrayList<dataServiceCode.TierMEListEntry> tierLists, boolean isCreate) {
    // null gives false and an empty list gives true without any device call.
    if(tierLists == null)return false;
    else if(tierLists.size()<0)return false;
    else if(tierLists.size()==0)return true;
    
    try {
      updateTierMediaExtentGroup(null);
    } catch (AgentException e) {e.printStackTrace();} catch (EIException e) {e.printStackTrace();}
    
    ArrayList<String> valueArr = new ArrayList<String>();
    ArrayList<Integer> idArr = new ArrayList<Integer>();
    for(int i=0; i<tierLists.size(); i++) {
      boolean tFound = false;
      
      // In update mode, cached uids missing from the request are sent as empty values with their
      // existing ids (removal), and new uids as entries with id 0 (addition). E.g. cached tier 1
      // {A,B} and requested {B,C} send ("", id of A) and (tier 1 entry of C, 0). A cached tier
      // absent from the request is left alone.
      if(!isCreate){
        for(int j=0; j<tierMediaExtentLists.size(); j++) {
          if(tierMediaExtentLists.get(j).getTier() == tierLists.get(i).getTier()) {
            tFound = true;
            //Find Equals to remove and append
            ArrayList<Long> ArrOld = tierMediaExtentLists.get(j).getUidList();
            ArrayList<Long> ArrNew = tierLists.get(i).getUidList();
            for(int m=0; m<ArrOld.size(); m++) {
              if(!ArrNew.contains(ArrOld.get(m))) {
                valueArr.add("");
                idArr.add(tierMapMEtoID.get(ArrOld.get(m)));
              }
            }
            for(int n=0; n<ArrNew.size(); n++) {
              if(!ArrOld.contains(ArrNew.get(n))) {
                valueArr.add(new dataServiceCode.TierMEListEntry(tierLists.get(i).getTier(), new long[]{ArrNew.get(n)}).toAttrString());
                idArr.add(0);
              }
            }
          }
        }
      }
      // A tier not in the cache, or any tier in create mode, sends all of its uids as new
      // single-uid entries.
      if(!tFound){
        ArrayList<Long> ArrNew = tierLists.get(i).getUidList();
        for(int n=0; n<ArrNew.size(); n++) {
          valueArr.add(new dataServiceCode.TierMEListEntry(tierLists.get(i).getTier(), new long[]{ArrNew.get(n)}).toAttrString());
          idArr.add(0);
        }
      }
    }
    
    String key = dataServiceCode.TieringAttribute.POOL_MELIST_FOR_TIER.TieringAttribute();
    String[] value = new String[valueArr.size()];
    Integer[] ids = new Integer[idArr.size()];
    for(int i = 0; i < valueArr.size(); i++) value[i] = valueArr.get(i);
    for(int i = 0; i < idArr.size(); i++) ids[i] = idArr.get(i);

    boolean ret;
    try {
      // All additions and removals go to the device in one multi-value write with the current
      // generation.
      ret = device.setDataServiceAttrOneKeyMultiValue(this, key, value, this.getTierAttrGenNum(), ids);
    } catch (AgentException e) {
      e.printStackTrace();
      return false;
    } catch (EIException e) {
      e.printStackTrace();
      return false;
    }
      
    Tool.printDebugMsg("Device "+device.uid+" setTierMediaExtentGroup "+tierLists+", finish ret "+ret);
    return ret;
  }
  
  public Vector[] getSetTierMediaExtentGroupVectors(ArrayList<dataServiceCode.TierMEListEntry> tierLists, boolean isCreate) {
    // Computes the same additions and removals as setTierMediaExtentGroup, but returns three
    // parallel Vectors of keys, values and ids for the caller to send, instead of writing; null or
    // empty input gives null.
    if(tierLists == null)return null;
    else if(tierLists.size()==0)return null;
    
    try {
      updateTierMediaExtentGroup(null);
    } catch (AgentException e) {e.printStackTrace();} catch (EIException e) {e.printStackTrace();}
    
    ArrayList<String> valueArr = new ArrayList<String>();
    ArrayList<Integer> idArr = new ArrayList<Integer>();
    for(int i=0; i<tierLists.size(); i++) {
      boolean tFound = false;
      
      if(!isCreate){
        for(int j=0; j<tierMediaExtentLists.size(); j++) {
          if(tierMediaExtentLists.get(j).getTier() == tierLists.get(i).getTier()) {
            tFound = true;
            //Find Equals to remove and append
            ArrayList<Long> ArrOld = tierMediaExtentLists.get(j).getUidList();
            ArrayList<Long> ArrNew = tierLists.get(i).getUidList();
            for(int m=0; m<ArrOld.size(); m++) {
              if(!ArrNew.contains(ArrOld.get(m))) {
                valueArr.add("");
                idArr.add(tierMapMEtoID.get(ArrOld.get(m)));
              }
            }
            for(int n=0; n<ArrNew.size(); n++) {
              if(!ArrOld.contains(ArrNew.get(n))) {
                valueArr.add(new dataServiceCode.TierMEListEntry(tierLists.get(i).getTier(), new long[]{ArrNew.get(n)}).toAttrString());
                idArr.add(0);
              }
            }
          }
        }
      }
      if(!tFound){
        ArrayList<Long> ArrNew = tierLists.get(i).getUidList();
        for(int n=0; n<ArrNew.size(); n++) {
          valueArr.add(new dataServiceCode.TierMEListEntry(tierLists.get(i).getTier(), new long[]{ArrNew.get(n)}).toAttrString());
          idArr.add(0);
        }
      }
    }
    
    Vector ret[] = new Vector[3];
    for(int i=0; i<ret.length; i++){
      ret[i] = new Vector();
    }
    String key = dataServiceCode.TieringAttribute.POOL_MELIST_FOR_TIER.TieringAttribute();
    for(int i = 0; i < valueArr.size(); i++) {
      ret[0].add(key);
      ret[1].add(valueArr.get(i));
      ret[2].add(idArr.get(i));
    }
    Tool.printDebugMsg("Device "+device.uid+" setTierMediaExtentGroup "+tierLists+", finish ret "+ret);
    return ret;
  }
  
  public int[] getAllTierGroupCount(){
    // Counts the uids listed for tiers 0 to 3; entries for other tiers are ignored.
    int[] tier = new int[4];
    for(int i=0; i<tier.length; i++)tier[i] = 0;
    
    ArrayList<dataServiceCode.TierMEListEntry> entryList = getTierMediaExtentGroup();
    for(Iterator j=entryList.iterator(); j.hasNext();){
      dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry)j.next();
      for(int i=0; i<tier.length; i++){
        if(entry.getTier() == i){
          tier[i] += entry.getUidList().size();
        }
      }
    }
    return tier;
  }
  
  public long getTierSize(int tier){
    // Sums media extent sizes per listed uid without removing duplicates, unlike getSizeByTier.
    long size = 0;
    ArrayList<dataServiceCode.TierMEListEntry> entryList = getTierMediaExtentGroup();
    for(Iterator j=entryList.iterator(); j.hasNext();){
      dataServiceCode.TierMEListEntry entry = (dataServiceCode.TierMEListEntry)j.next();
      if(entry.getTier() == tier){
    	ArrayList<Long> meUids = entry.getUidList();
        for(Iterator i=meUids.iterator(); i.hasNext();){
          Long meUid = (Long)i.next();
          SASMediaExtent me = this.device.getSASMeObject(meUid);
          if(me != null){
            size += me.getMediaExtentSize();
          }
        }
      }
    }
    return  size;
  }
  
  public void updateAllTieringAttribute() throws AgentException, EIException{
    // The no-argument forms pass null, so each method sends its own device query.
    updateAllTieringAttribute(null);
  }
  
  public void updateReserveRatio() throws AgentException, EIException{
    updateReserveRatio(null);
  }
  
  public boolean updateReserveRatioForMigrate() throws AgentException, EIException{
    return updateReserveRatioForMigrate(null);
  }
  
  public void updateTierMediaExtentGroup() throws AgentException, EIException{
    updateTierMediaExtentGroup(null);
  }
  
  public void updateTierPriority() throws AgentException, EIException{
    updateTierPriority(null);
  }
  
  public void updateTiersToRemove() throws AgentException, EIException{
    updateTiersToRemove(null);
  }
  
  public void updateTierMEToRemove() throws AgentException, EIException{
    updateTierMEToRemove(null);
  }
  
  public void updateAllCloudGatewayValue(HashMap<String, String> map)throws AgentException, EIException{
      // Only the provider-name key is used. Its value is cut at the first ':' and its first and
      // last characters are stripped, e.g. "'abc':rest" gives "abc".
      Iterator j = map.keySet().iterator();
        while(j.hasNext()){
            String Attrkey = (String)j.next();
            if(!Attrkey.equalsIgnoreCase("CGA.CP.IFTPIID.PI"))continue;

            providerName = device.getHashMapValue(map, Attrkey, "");
    	    if(!providerName.equals("")){
                providerName = providerName.split(":")[0];
                providerName = providerName.substring(1,providerName.length()-1);
                break;
            }else{
              providerName = "";
            }
        }
    
    String key = "";
    // Keys 0 to 9 except 8 are cached from the given map.
    for(int i=0; i<10; i++) {
        if(i == 8)continue;
        key = dataServiceCode.cloudGateway_Pool[i];
        key = key.replace("[ProviderID]", providerID).replace("[BucketID]", bucketID);
        try{
            attrKeyToValue.put(key, device.getHashMapValue(map, key, ""));
        }catch(Exception e){
            attrKeyToValue.put(key, "");
        }
    }
    
    ArrayList<String> tmpKeys = new ArrayList<String>();
    // Keys 8 to 15 except 9 are fetched in one fresh query and cached, so key 8 comes from the
    // device rather than the passed map.
    for(int i=8; i<16; i++){
        if(i==9)continue;
        key = dataServiceCode.cloudGateway_Pool[i];
        key = key.replace("[ProviderID]", providerID).replace("[BucketID]", bucketID);
    	tmpKeys.add(key);
    }
    String[] keys = tmpKeys.toArray(new String[0]);
	
	map = device.getDataServiceAttrNew(this, keys);
	for(int i=8; i<16; i++){
        if(i==9)continue;
        key = dataServiceCode.cloudGateway_Pool[i];
        key = key.replace("[ProviderID]", providerID).replace("[BucketID]", bucketID);
    	try{
            attrKeyToValue.put(key, device.getHashMapValue(map, key, ""));
        }catch(Exception e){
            attrKeyToValue.put(key, "");
        }        	
	} 
  }
  
  public void updateAllCloudProviderAttribute(HashMap<String, String> map)throws AgentException, EIException{
    // Refreshes the ids of pool keys 0 to 9 and of bucket keys 16 and 17 with one device query per
    // key; the map argument is not read.
    String key = "";
    for(int i=0; i<10; i++) {
      key = dataServiceCode.cloudGateway_Pool[i];
      key = key.replace("[ProviderID]", providerID).replace("[BucketID]", bucketID);
      updateCloudGatewayAttrID(null, key);
    }
    for(int j=16; j<18; j++) {
        key = dataServiceCode.cloudGateway_Pool[j];
        key = key.replace("[BucketID]", bucketID);
        updateCloudGatewayAttrID(null, key);
    }
  }
  
  public void updateAllCloudVolumeAttribute(String BATIdString)  throws AgentException, EIException{
    // Entries 10 and 11 are the firmware and software full-restore keys that
    // checkandsetFullRestoreCache writes for the volume.
    for(int i=10; i<12; i++) {
        String key = dataServiceCode.cloudGateway_CloudVolume[i].replace("[VolumeID]", BATIdString);
        updateCloudGatewayAttrID(null, key);
    }
  }
  
  public void updateCloudGatewayAttrID(HashMap<String, String> key2value, String attrKey) throws AgentException, EIException {
    // Records the attribute id for one key, querying the device when no map is given; a missing or
    // non-numeric id is stored as 0.
    String[] keys = new String[]{attrKey};
    if(key2value == null){
        key2value = device.getDataServiceAttrNew(this, keys);
    }
    updateTierGenNum(key2value);
	
    String tmp = key2value.get(attrKey);
    try{
      attrKeyToID.put(attrKey, Integer.valueOf(key2value.get(attrKey+".idList")));
    }catch(Exception e){
      attrKeyToID.put(attrKey, 0);
    }
  }
  
  public void updateAllTieringAttribute(HashMap<String, String> map) throws AgentException, EIException{
    // Does nothing without tiering support. Each step reads the shared map when one is passed,
    // otherwise queries the device for its own key.
    if(!device.supportTiering()) return;
    
    updateReserveRatio(map);
    updateReserveRatioForMigrate(map);
    updateTierMediaExtentGroup(map);
    updateTierPriority(map);
    updateTierMEToRemove(map); // for remove ME tiering
    updateTiersToRemove(map);
  }
  
  public void setTierAttrGenNum(int tierAttrGenNum){
    this.tierAttrGenNum = tierAttrGenNum;
  }
  
  public int getTierAttrGenNum(){
    return this.tierAttrGenNum;
  }
  
	public boolean isDataTieredMigrationInProgress(){
		  // True when any virtual volume of the pool reports a tiered migration in progress.
		  ArrayList vvList = this.getBelongVirtualVol();
		  for(Iterator i=vvList.iterator(); i.hasNext();){
			BAT vv = (BAT)i.next();
			if(vv.isDataTieredMigrationInProgress()) return true;
		  }
		  return false;
  }
 
  /**
   * Parsed from the comma-separated pool priority attribute by updateTierPriority.
   */
  private ArrayList<dataServiceCode.TierValueEntry> tierPriorityLists = new ArrayList<dataServiceCode.TierValueEntry>();
  /**
   * Tier numbers parsed from the pool tier-to-remove attribute.
   */
  private ArrayList<Integer> tierToRemoveLists = new ArrayList<Integer>();
  
  public ArrayList<dataServiceCode.TierValueEntry> getTierPriority(){
    return new ArrayList<dataServiceCode.TierValueEntry>(tierPriorityLists);
  }
  
  public ArrayList<Integer> getTiersToRemove(){
    return new ArrayList<Integer>(tierToRemoveLists);
  }

  public void updateTiersToRemove(HashMap<String, String> key2value) throws AgentException, EIException {
    // Does nothing without multiple-media-extent migration support, leaving the cached list and id
    // unchanged.
    if(!device.supportMultipleMEmigration()) return;
    
    String key = dataServiceCode.TieringAttribute.POOL_TIER_TO_REMOVE.TieringAttribute();
    String[] keys = new String[]{key};
    if(key2value == null){
        key2value = device.getDataServiceAttrNew(this, keys);
    }
    updateTierGenNum(key2value);

    String tmp = key2value.get(key);
    try{
      attrKeyToID.put(key, Integer.valueOf(key2value.get(key+".idList")));
    }catch(Exception e){
      attrKeyToID.put(key, 0);
    }

    tierToRemoveLists.clear();

    // Parses comma-separated tier numbers and skips parts that are not integers, e.g. "1,x,3"
    // gives [1, 3].
    if(tmp != null && !tmp.equals("")){
      String[] lists = tmp.split("[,]");
      for(int i=0; i<lists.length; i++){
          try{
              tierToRemoveLists.add(Integer.parseInt(lists[i]));
          }catch(Exception e){
            
          }
      }
    }
  }

  public void updateTierPriority(HashMap<String, String> key2value) throws AgentException, EIException {
    // Parses the comma-separated pool priority value into entries, replacing the cached list.
    String key = dataServiceCode.TieringAttribute.POOL_PRIORITY.TieringAttribute();
    String[] keys = new String[]{key};
    if(key2value == null){
        key2value = device.getDataServiceAttrNew(this, keys);
    }
    updateTierGenNum(key2value);

    String tmp = key2value.get(key);
    try{
      attrKeyToID.put(key, Integer.valueOf(key2value.get(key+".idList")));
    }catch(Exception e){
       attrKeyToID.put(key, 0);
    }

    tierPriorityLists.clear();
	
    if(tmp != null && !tmp.equals("")){
      String[] lists = tmp.split("[,]");
      for(int i=0; i<lists.length; i++){
        tierPriorityLists.add(new dataServiceCode.TierValueEntry(lists[i]));
      }
    }
  }
  
  public Vector[] getSetTierPriorityVectors(ArrayList<dataServiceCode.TierValueEntry> priority){
    // Needs at least one entry, because the value is started from element 0. The id is read after
    // updateTierPriority, so it is the one the device reports now.
    if(priority.size()<0)return null;
    String key = dataServiceCode.TieringAttribute.POOL_PRIORITY.TieringAttribute();
    String value = priority.get(0).toTierPriorityString();
    for(int i=1; i<priority.size(); i++){
      value += ","+priority.get(i).toTierPriorityString();
    }
    Vector ret[] = new Vector[3];
    for(int i=0; i<ret.length; i++){
      ret[i] = new Vector();
    }
    try {
      updateTierPriority();
      ret[0].add(key);
      ret[1].add(value);
      ret[2].add(attrKeyToID.get(key));
    } catch (AgentException e) {
      e.printStackTrace();
      return null;
    } catch (EIException e) {
      e.printStackTrace();
      return null;
    }
    return ret;
  }
  
  public Vector[] getSetReserveRatioVectors(ArrayList<dataServiceCode.TierValueEntry> ratio){
    // Same pattern as getSetTierPriorityVectors, for the pool-suffixed reserve-ratio key, with the
    // id refreshed by updateReserveRatio.
    if(ratio.size()<0)return null;
    String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute()+"."+getSASIdString();
    String value = ratio.get(0).toTierRatioString();
    for(int i=1; i<ratio.size(); i++){
      value += ","+ratio.get(i).toTierRatioString();
    }
    Vector ret[] = new Vector[3];
    for(int i=0; i<ret.length; i++){
      ret[i] = new Vector();
    }
    try {
      updateReserveRatio();
      ret[0].add(key);
      ret[1].add(value);
      ret[2].add(attrKeyToID.get(key));
    } catch (AgentException e) {
      e.printStackTrace();
      return null;
    } catch (EIException e) {
      e.printStackTrace();
      return null;
    }
    return ret;
  }

  public boolean clearTiersToRemove(){
    // With null the remaining list is empty, so an empty value is written and every tier is
    // cleared.
    return clearTiersToRemove(null);
  }
  
  /**
   * Returns true without writing when the feature is unsupported or nothing is cached. E.g. cached
   * [1,2,3] and request [2] write "1,3".
   */
  public boolean clearTiersToRemove(ArrayList<Integer> tierToRem){
    if(!device.supportMultipleMEmigration()) return true;
    if(getTiersToRemove().size()==0)return true;

    try {
      String key = dataServiceCode.TieringAttribute.POOL_TIER_TO_REMOVE.TieringAttribute();
      String value = "";
      if(tierToRem != null){
        ArrayList<Integer> oldList = new ArrayList<Integer>(tierToRemoveLists);
        oldList.removeAll(tierToRem);
        if(oldList.size()>0){
          value = oldList.get(0).toString();
          for(int i=1; i<oldList.size(); i++){
            value += ","+oldList.get(i).toString();
          }
        }
      }
      String[] values = new String[1];
      values[0] = value;

      // The id is reloaded only when the cached one is 0.
      if(attrKeyToID.get(key).intValue() == 0) updateTiersToRemove();
      device.setDataServiceAttrOneKeyMultiValue(this, key, values, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
    } catch (AgentException e) {
        e.printStackTrace();
        return false;
    } catch (EIException e1) {
      e1.printStackTrace();
      return false;
    }

    // The local list is emptied after a successful write, even when tiers remain in the written
    // value, until the next updateTiersToRemove.
    tierToRemoveLists.clear();
    return true;
  }

  /**
   * Merges the new tiers into the cached list. updateTiersToRemove is called before the write, so
   * the id used for this key is read again from the device.
   */
  public boolean setTiersToRemove(ArrayList<Integer> tierToRem){
    if(!device.supportMultipleMEmigration()) return true;
	if(tierToRem==null) return true;
    if(tierToRem.size()==0)return true;
	Tool.printDebugMsg("Device "+device.uid+", sas "+getSASIdString()+", setTiersToRemove "+tierToRem);
	// Adds the new tiers after the cached ones without duplicates, e.g. cached [1] and request
	// [3,1] give "1,3".
	ArrayList<Integer> oldList = new ArrayList<Integer>(tierToRemoveLists);
	for(int tier: tierToRem) {
	  if(!oldList.contains(tier)){
        oldList.add(tier);
      }
    }
	String key = dataServiceCode.TieringAttribute.POOL_TIER_TO_REMOVE.TieringAttribute();
    String value = oldList.get(0).toString();
    for(int i=1; i<oldList.size(); i++){
        value += ","+oldList.get(i).toString();
	}
    String[] values = new String[1];
    values[0] = value;
    try {
      updateTiersToRemove();
      device.setDataServiceAttrOneKeyMultiValue(this, key, values, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
      return true;
    } catch (AgentException e) {
      e.printStackTrace();
      return false;
    } catch (EIException e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean clearTierMEToRemove(){
    // Writes a single empty value to the pool-suffixed key, reloading its id first only when the
    // cached one is 0, then empties the local list.
    try {
      String key = dataServiceCode.TieringAttribute.POOL_MELIST_FOR_TIER.TieringAttribute()+"."+getSASIdString();
      if(attrKeyToID.get(key).intValue() == 0) updateTierMEToRemove();
      device.setDataServiceAttrOneKeyMultiValue(this, key, new String[]{""}, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
    } catch (AgentException e) {
        e.printStackTrace();
        return false;
    } catch (EIException e1) {
      e1.printStackTrace();
      return false;
    }
    tierMEToRemoveLists.clear();
    return true;
  }

  public boolean setTierMEToRemove(ArrayList<dataServiceCode.TierMEListEntry> tierLists){
    // An empty list returns true without writing; entries are joined with ';', the separator
    // updateTierMEToRemove splits on.
    if(tierLists.size()==0)return true;
    
	Tool.printDebugMsg("Device "+device.uid+", sas "+getSASIdString()+", setTierMEToRemove "+tierLists);

	String key = dataServiceCode.TieringAttribute.POOL_MELIST_FOR_TIER.TieringAttribute()+"."+getSASIdString();
    String value = tierLists.get(0).toAttrString();
	
	for(int i=1; i<tierLists.size(); i++){
        value += ";"+tierLists.get(i).toAttrString();
	}
	
    String[] values = new String[1];
    values[0] = value;
    try {
      updateTierMEToRemove();
      device.setDataServiceAttrOneKeyMultiValue(this, key, values, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
      return true;
    } catch (AgentException e) {
      e.printStackTrace();
      return false;
    } catch (EIException e) {
      e.printStackTrace();
      return false;
    }
  }
  
  public boolean setTierPriority(ArrayList<dataServiceCode.TierValueEntry> priority){
    // Needs at least one entry; the id is refreshed through updateTierPriority just before the
    // write.
    if(priority.size()<0)return false;
    Tool.printDebugMsg("Device "+device.uid+", sas "+getSASIdString()+", setTierPriority "+priority);
    String key = dataServiceCode.TieringAttribute.POOL_PRIORITY.TieringAttribute();
    String value = priority.get(0).toTierPriorityString();
    for(int i=1; i<priority.size(); i++){
      value += ","+priority.get(i).toTierPriorityString();
    }
    String[] values = new String[1];
    values[0] = value;
    try {
      updateTierPriority();
      device.setDataServiceAttrOneKeyMultiValue(this, key, values, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
      return true;
    } catch (AgentException e) {
      e.printStackTrace();
      return false;
    } catch (EIException e) {
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Reserve ratios from the pool-suffixed reserve-ratio key; getReserveRatioByTier reads this
   * list.
   */
  private ArrayList<dataServiceCode.TierValueEntry> tierReserveRatioLists = new ArrayList<dataServiceCode.TierValueEntry>();
  
  public ArrayList<dataServiceCode.TierValueEntry> getReserveRatio(){
    return new ArrayList<dataServiceCode.TierValueEntry>(tierReserveRatioLists);
  }
  
  /**
   * First entry whose tier matches; 0 when the tier has no entry.
   */
  public int getReserveRatioByTier(int tier){
    for(Iterator i=this.getReserveRatio().iterator(); i.hasNext();){
      dataServiceCode.TierValueEntry entry = (dataServiceCode.TierValueEntry)i.next();
        if(tier == entry.getTier()) return entry.getValue();
    }
    return 0;
  }
  
  public void updateReserveRatio(HashMap<String, String> key2value) throws AgentException, EIException{
    // Parses the comma-separated value of the pool-suffixed key, replacing the cached list.
    String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute()+"."+getSASIdString();
    String[] keys = new String[]{key};
    if(key2value == null){
      key2value = device.getDataServiceAttrNew(this, keys);
    }
    updateTierGenNum(key2value);
    
    String tmp = key2value.get(key);
    try{
      attrKeyToID.put(key, Integer.valueOf(key2value.get(key+".idList")));
    }catch(Exception e){
      attrKeyToID.put(key, 0);
    }
    tierReserveRatioLists.clear();
    if(tmp != null && !tmp.equals("")){
      String[] lists = tmp.split("[,]");
      for(int i=0; i<lists.length; i++){
        tierReserveRatioLists.add(new dataServiceCode.TierValueEntry(lists[i]));
      }
    }
  }
  
  /**
   * Reserve ratios from the unsuffixed key, kept apart from the pool-suffixed list.
   */
  private ArrayList<dataServiceCode.TierValueEntry> tierReserveRatioListsForMigrate = new ArrayList<dataServiceCode.TierValueEntry>();
  
  public ArrayList<dataServiceCode.TierValueEntry> getReserveRatioForMigrate(){
    return new ArrayList<dataServiceCode.TierValueEntry>(tierReserveRatioListsForMigrate);
  }
  
  public boolean updateReserveRatioForMigrate(HashMap<String, String> key2value) throws AgentException, EIException{
    // Returns true only when the unsuffixed value parses into at least one entry.
    String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute();
    String[] keys = new String[]{key};
    if(key2value == null){
      key2value = device.getDataServiceAttrNew(this, keys);
    }
    updateTierGenNum(key2value);
    
    String tmp = key2value.get(key);
    try{
      attrKeyToID.put(key, Integer.valueOf(key2value.get(key+".idList")));
    }catch(Exception e){
      attrKeyToID.put(key, 0);
    }
    tierReserveRatioListsForMigrate.clear();
    if(tmp != null && !tmp.equals("")){
      String[] lists = tmp.split("[,]");
      for(int i=0; i<lists.length; i++){
        tierReserveRatioListsForMigrate.add(new dataServiceCode.TierValueEntry(lists[i]));
      }
      if(tierReserveRatioListsForMigrate.size() > 0) return true;
      else return false;
    } else {
      return false;
    }
  }
  
  public boolean clearTierAttr4Pool(){
	// && stops at the first failed clear, so later groups are skipped, but the cache is reloaded
	// in either case.
	boolean ret = false;
	if(clearTierAttr4ReserveRatioForMigrate() && 
	   clearTierAttr4ReserveRatio() && 
	   clearTierAttr4TierPriority() && 
	   clearTierAttr4MediaExtentGroup()){
      ret = true;
    }
	try {
      updateAllTieringAttribute();
    } catch (AgentException e1) {} catch (EIException e1) {}
	return ret;
  }
  
  public boolean clearTierAttr4TierPriority(){
    // Refreshes first, then clears only when the device reports a non-zero id for the key.
    boolean ret = true;
    try {
	  String key = dataServiceCode.TieringAttribute.POOL_PRIORITY.TieringAttribute();
	  updateTierPriority();
	  if(attrKeyToID.get(key)!=null && attrKeyToID.get(key).intValue() != 0){
        ret = clearTierAttr(key, attrKeyToID.get(key));
      }
	} catch (AgentException e) {ret = false;} catch (EIException e) {ret = false;}
	return ret;
  }
  
  public boolean clearTierAttr4ReserveRatioForMigrate(){
	// Checks the cached id before refreshing: the clear runs only when that id is non-zero and the
	// refreshed value is non-empty, and it uses the refreshed id.
	boolean ret = true;
	try {
      String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute();
      if(attrKeyToID.get(key)!=null && attrKeyToID.get(key).intValue() != 0 && updateReserveRatioForMigrate()){
        ret = clearTierAttr(key, attrKeyToID.get(key));
      }
	} catch (AgentException e1) {ret = false;} catch (EIException e1) {ret = false;}
	return ret;
  }
  
  public boolean clearTierAttr4ReserveRatio(){
	// Refreshes the pool-suffixed key, then clears only when its id is non-zero.
	boolean ret = true;
	try {
      String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute()+"."+getSASIdString();
      updateReserveRatio();
      if(attrKeyToID.get(key)!=null && attrKeyToID.get(key).intValue() != 0){
        ret = clearTierAttr(key, attrKeyToID.get(key));
      }
	} catch (AgentException e1) {ret = false;} catch (EIException e1) {ret = false;}
	return ret;
  }

  public boolean setReserveRatio(ArrayList<dataServiceCode.TierValueEntry> ratio){
    // Needs at least one entry; entries are joined with commas and written with the id just
    // reloaded.
    if(ratio.size()<0)return false;
    String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute()+"."+getSASIdString();
    String value = ratio.get(0).toTierRatioString();
    for(int i=1; i<ratio.size(); i++){
        value += ","+ratio.get(i).toTierRatioString();
    }
    String[] values = new String[1];
    values[0] = value;
    try {
        updateReserveRatio();
        device.setDataServiceAttrOneKeyMultiValue(this, key, values, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
        return true;
    } catch (AgentException e) {
        e.printStackTrace();
        return false;
    } catch (EIException e1) {
        e1.printStackTrace();
        return false;
    }
  }

  public boolean setReserveRatioForMigrate() {
    return setReserveRatioForMigrate(null);
  }

  /**
   * With null, the pool-suffixed ratios are reloaded and copied to the unsuffixed key. The list
   * needs at least one entry, as element 0 starts the value.
   */
  public boolean setReserveRatioForMigrate(ArrayList<dataServiceCode.TierValueEntry> ratio) {
    try {
      if(ratio == null){
        updateReserveRatio();
        ratio = getReserveRatio();
      }

      if(ratio.size()<0)return false;
      String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_RESERVE_RATIO.TieringAttribute();
      String value = ratio.get(0).toTierRatioString();
      for(int i=1; i<ratio.size(); i++){
          value += ","+ratio.get(i).toTierRatioString();
      }
      String[] values = new String[1];
      values[0] = value;
      updateReserveRatioForMigrate();
      device.setDataServiceAttrOneKeyMultiValue(this, key, values, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
      return true;
    } catch (AgentException e) {
        e.printStackTrace();
        return false;
    } catch (EIException e1) {
        e1.printStackTrace();
        return false;
    }
  }

  private String migrationScheduleTime = "";

  public int getMigrationScheduleCalendarTime() throws AgentException, EIException{
	return getMigrationScheduleTime(0);
  }
	  
  public int getMigrationScheduleDurationTime() throws AgentException, EIException{
    return getMigrationScheduleTime(1);
  }
	  
  public int getMigrationSchedulePeriodTime() throws AgentException, EIException{
	return getMigrationScheduleTime(2);
  }
  
  private int getMigrationScheduleTime(int i) throws AgentException, EIException{
    // Expects three '/'-separated parts and strips the first and last characters of the selected
    // part, e.g. "<12>" gives 12. Any other part count gives 0, and a non-numeric part throws
    // NumberFormatException to the caller.
    String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_SCHEDULE_TIME.TieringAttribute()+"."+getSASIdString();
    migrationScheduleTime = device.getDataServiceAttribute(this, key);
    String[] tmpArr = migrationScheduleTime.split("/");
    if(tmpArr.length != 3)return 0;
    return Integer.parseInt(tmpArr[i].substring(1, tmpArr[i].length()-1));
  }

  private String migrationScheduleAttribute = "";

  public boolean setMigrationSchedule(boolean immediately, int calendarTime, int durationTime, int periodTime){
    // Immediate mode writes "<pool id>:OnceImmediately" to the schedule-attribute key; otherwise
    // "calendar/duration/period" goes to the schedule-time key, and only that value is cached
    // after a successful write.
    String key = dataServiceCode.TieringAttribute.POOL_MIGRATION_SCHEDULE_ATTRIBUTE.TieringAttribute()+"."+getSASIdString();
    String value = getSASIdString()+":OnceImmediately";
    if(!immediately){
      key = dataServiceCode.TieringAttribute.POOL_MIGRATION_SCHEDULE_TIME.TieringAttribute()+"."+getSASIdString();
      value = calendarTime+"/"+durationTime+"/"+periodTime;
    }
    String[] values = new String[1];
    values[0] = value;
    try {
	  device.setDataServiceAttrOneKeyMultiValue(this, key, values, false, this.getTierAttrGenNum());
	} catch (AgentException e) {
	  e.printStackTrace();
	  return false;
	} catch (EIException e1) {
	  e1.printStackTrace();
	  return false;
	}
	if(!immediately){
		migrationScheduleTime = value;
	}
	return true;
  }
	  
  public void resetStatistics(){
    // Does nothing when the device lacks data-service statistics; otherwise each virtual volume
    // resets its own counters.
    if(!device.isSupportDataServStatistics()) return;
    ArrayList vvs = getBelongVirtualVol();
    for (Iterator it = vvs.iterator();it.hasNext();){
      BAT vv = (BAT)it.next();
      vv.resetStatistics();
    }
  }
	  
  public void refreshStatistics(){
    // Does nothing without statistics support; otherwise each virtual volume refreshes its own
    // figures.
    if(!device.isSupportDataServStatistics()) return;
    ArrayList vvs = getBelongVirtualVol();
    for (Iterator it = vvs.iterator();it.hasNext();){
      BAT vv = (BAT)it.next();
      vv.refreshStatistics();
    }
  }
	  
  public long getPromotedSizeMBByTier(int tier){
    // Sums the per-volume figures; 0 when statistics are unsupported.
    if(!device.isSupportDataServStatistics()) return 0;
    long mb = 0;
    ArrayList vvs = getBelongVirtualVol();
    for (Iterator it = vvs.iterator();it.hasNext();){
      BAT vv = (BAT)it.next();
      mb += vv.getPromotedSizeMBByTier(tier);
    }
    return mb;
  }
	
  public long getPromotedSizeMBByTier(int biggerTier, int smallerTier){
    if(!device.isSupportDataServStatistics()) return 0;
    // Returns 0 unless biggerTier is strictly greater than smallerTier.
    if(biggerTier<=smallerTier)return 0;
    long mb = 0;
    ArrayList vvs = getBelongVirtualVol();
    for (Iterator it = vvs.iterator();it.hasNext();){
      BAT vv = (BAT)it.next();
      mb += vv.getPromotedSizeMBByTier(biggerTier, smallerTier);
    }
    return mb;
  }
		  
  public long getDemotedSizeMBByTier(int tier){
    if(!device.isSupportDataServStatistics()) return 0;
    long mb = 0;
    ArrayList vvs = getBelongVirtualVol();
    for (Iterator it = vvs.iterator();it.hasNext();){
      BAT vv = (BAT)it.next();
      mb += vv.getDemotedSizeMBByTier(tier);
    }
    return mb;
  }
	
  public long getDemotedSizeMBByTier(int smallerTier, int biggerTier){
    if(!device.isSupportDataServStatistics()) return 0;
    // Returns 0 unless smallerTier is strictly less than biggerTier.
    if(smallerTier>=biggerTier)return 0;
    long mb = 0;
    ArrayList vvs = getBelongVirtualVol();
    for (Iterator it = vvs.iterator();it.hasNext();){
      BAT vv = (BAT)it.next();
      mb += vv.getDemotedSizeMBByTier(smallerTier, biggerTier);
    }
    return mb;
  }
  
  public long getMigrationInSizeMBByTier(int tier)
  {
     // Sums each virtual volume's migration-in size for the tier; 0 without statistics support.
     if(!device.isSupportDataServStatistics()) return 0;
     long mb = 0;
     ArrayList vvs = getBelongVirtualVol();
     for (Iterator it = vvs.iterator();it.hasNext();){
        BAT vv = (BAT)it.next();
        mb += vv.getMigrationInSizeMBByTier(tier);
     }
     return mb;
  }
  
  public double getReadMbps(){
	// The read, write and per-tier figures below follow the same pattern: per-volume values summed
	// over the pool, 0 without statistics support.
	if(!device.isSupportDataServStatistics()) return 0;
	double mbps = 0;
	ArrayList vvs = getBelongVirtualVol();
	for (Iterator it = vvs.iterator();it.hasNext();){
	  BAT vv = (BAT)it.next();
	  mbps += vv.getReadMbps();
	}
	return mbps;
  }
	
  public double getWriteMbps(){
    if(!device.isSupportDataServStatistics()) return 0;
    double mbps = 0;
    ArrayList vvs = getBelongVirtualVol();
    for (Iterator it = vvs.iterator();it.hasNext();){
      BAT vv = (BAT)it.next();
      mbps += vv.getWriteMbps();
    }
    return mbps;
  }
  
  public double getReadIOPS(){
    if(!device.isSupportDataServStatistics()) return 0;
	double iops = 0;
	ArrayList vvs = getBelongVirtualVol();
	for (Iterator it = vvs.iterator();it.hasNext();){
	  BAT vv = (BAT)it.next();
	  iops += vv.getReadIOPS();
	}
	return iops;
  }
	  
  public double getWriteIOPS(){
    if(!device.isSupportDataServStatistics()) return 0;
	double iops = 0;
	ArrayList vvs = getBelongVirtualVol();
	for (Iterator it = vvs.iterator();it.hasNext();){
	  BAT vv = (BAT)it.next();
	  iops += vv.getWriteIOPS();
	}
	return iops;
  }
	
  public long getReadSizeMBByTier(int tier){
    if(!device.isSupportDataServStatistics()) return 0;
	long mb = 0;
	ArrayList vvs = getBelongVirtualVol();
	for (Iterator it = vvs.iterator();it.hasNext();){
	  BAT vv = (BAT)it.next();
	  mb += vv.getReadSizeMBByTier(tier);
	}
	return mb;
  }
	
  public long getWriteNewSizeMBByTier(int tier){
    if(!device.isSupportDataServStatistics()) return 0;
    long mb = 0;
	ArrayList vvs = getBelongVirtualVol();
	for (Iterator it = vvs.iterator();it.hasNext();){
	  BAT vv = (BAT)it.next();
	  mb += vv.getWriteNewSizeMBByTier(tier);
	}
	return mb;
  }
  
  public long getWriteUpdateSizeMBByTier(int tier){
	if(!device.isSupportDataServStatistics()) return 0;
	long mb = 0;
	ArrayList vvs = getBelongVirtualVol();
	for (Iterator it = vvs.iterator();it.hasNext();){
	  BAT vv = (BAT)it.next();
	  mb += vv.getWriteUpdateSizeMBByTier(tier);
	}
	return mb;
  }

  private Vector tierVec = null;	  
	  
  public void setSASToBeMigrated(Vector tierVec){
	 Tool.printDebugMsg("setSASToBeMigrated, SASUid "+Long.toHexString(getSASUid()).toUpperCase()+", tierVec "+tierVec);
	  // Keeps only tiers 0 to 3: the previously stored tiers first, then new ones, each ascending
	  // and without repeats. E.g. stored [2] and new [0,2] give [2, 0]; null clears the set.
	  // contains matches Integer elements only.
	  if(tierVec != null){
		  Vector tmp = new Vector();
		  if(this.tierVec != null){
			for(int i=0; i<4; i++){
			  if(this.tierVec.contains(i) && !tmp.contains(i)){
				  tmp.add(i);
			  }
			} 
		  }
		  for(int i=0; i<4; i++){
			if(tierVec.contains(i) && !tmp.contains(i)){
			  tmp.add(i);
		    }
		  }		  
		  this.tierVec = tmp;
	  }else{
		  this.tierVec = null;
	  }
  }
  
  public Vector getTierToBeMigrated(){
    return tierVec;
  }
  
  public boolean hasInSysLBVV(){
    // Per virtual volume, queries its BAS for the onboard routing attribute. An ESVA device needs
    // the value "enable" in any case; a DS device accepts any non-null value; a failed query
    // yields null and the volume is skipped.
    ArrayList<BAT> batList = this.getBelongVirtualVol();
    for(Iterator i = batList.iterator();i.hasNext();){
      BAT bat = (BAT)i.next();
      BAS bas = bat.getOwnBAS();
      
      String basAttr = null;
      try {
      String key = dataServiceCode.OnboardLBAttribute.VVOnBoardIORoutingAcceleration.getAttributeKey();
      String[] keys = {key};
      HashMap<String, String> map = bas.device.getDataServiceAttrNew(bas, keys);
      basAttr = map.get(key);
      } catch (AgentException e) {
        e.printStackTrace();
      } catch (EIException e) {
        e.printStackTrace();
      }
      if(basAttr != null && bas.device.isESVA() && basAttr.toLowerCase().equals("enable")){
          return true;   
      }
      else if(basAttr != null && bas.device.isDS()){
          return true;
      }
    }
    return false;
  }

  /**
   * True when the pool has a virtual volume that getBelongThinProVirtualVol does not list.
   */
  public boolean hasFullProvisionVV(){
    if(device.isESVA()){
      if(this.getBelongVirtualVol().size() != this.getBelongThinProVirtualVol().size()){       
        return true;
      }
    }else{
      if(this.getBelongVirtualVol().size() != this.getBelongThinProVirtualVol().size()){
        return true;
      }
    }
    return false;
  }
	  
  public boolean isStorageTieringSupport(ArrayList<Device> DevList, boolean LicancseSupport){
    // Requires both the firmware check and the license check to pass.
    return isStorageTieringEISupport(DevList) && isStorageTieringLicenseSupport(DevList, LicancseSupport); 
  }
	  
  /**
   * check member media extents which belong to devices are all support storage tiering EI
   * @param DevList all devices in this connection
   * @return true if all Devices of corresponding member media extents support Storage Tiering
   */
  public boolean isStorageTieringEISupport(ArrayList<Device> DevList){
    // Collects the distinct devices behind the members and behind any remote media extents,
    // logging and skipping devices missing from DevList; every collected device must support
    // tiering, and an empty set passes.
    ArrayList meList = this.getBelongMediaExtent();
    ArrayList<Device> mgrList = new ArrayList<Device>();
    for(Iterator i=meList.iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      Device mgr = QuickFunc.getDeviceByUid(DevList, me.device.uid);
	  if(mgr != null && !mgrList.contains(mgr)){
            mgrList.add(mgr);
      }else if(mgr == null){
	Tool.printDebugMsg("Check StorageTiering, cannot find device: "+me.device.uid);
      }
	  RemoteMediaExtent rDisk = device.getRemoteMeByAffId(me.getLogicalMediaID());
	  if(rDisk != null){
        Device mgr1 = QuickFunc.getDeviceByUid(DevList, rDisk.getDeviceUid());
        if(mgr1 != null && !mgrList.contains(mgr1)){
          mgrList.add(mgr1);
        }else if(mgr1 == null){
          Tool.printDebugMsg("Check StorageTiering, cannot find device: "+rDisk.getDeviceUid());
        }
      }
    }
    for(Device tmp : mgrList){
      if(tmp!=null){
        if(!tmp.supportTiering()) return false;
      }
    }
    return true;
  }
	  
  /**
   * check license which belong to devices are all support storage tiering license
   * @param DevList all devices in this connection
   * @return true all Devices of corresponding member media extents support Storage Tiering
   */
  public boolean isStorageTieringLicenseSupport(ArrayList<Device> DevList, boolean License){
    // Builds the same device set as isStorageTieringEISupport, refreshes each device's license
    // status, then fails on a dummyKeyType of 0 or a missing tiering license.
    ArrayList meList = this.getBelongMediaExtent();
    ArrayList<Device> mgrList = new ArrayList<Device>();
    for(Iterator i=meList.iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      Device mgr = QuickFunc.getDeviceByUid(DevList, me.device.uid);
	  if(mgr != null && !mgrList.contains(mgr)) {
        mgrList.add(mgr);
      }else if(mgr == null){
	      Tool.printDebugMsg("Check StorageTiering, cannot find device: "+me.device.uid);
      }
	  RemoteMediaExtent rDisk = device.getRemoteMeByAffId(me.getLogicalMediaID());
	  if(rDisk != null){
        Device mgr1 = QuickFunc.getDeviceByUid(DevList, rDisk.getDeviceUid());
        if(mgr1 != null && !mgrList.contains(mgr1)){
          mgrList.add(mgr1);
        }else if(mgr1 == null){
          Tool.printDebugMsg("Check StorageTiering, cannot find device: "+rDisk.getDeviceUid());
        }
      }
    }
    for(Iterator i=mgrList.iterator(); i.hasNext();){
      Device tmp = (Device)i.next();
      tmp.getLicenseStatus(License);
      if(tmp.dummyKeyType == 0)return false;
      if(!tmp.isStorageTieringLicenseSupport()) return false;
    }
    return true;
  }
	  
  public void getCapacityAllocOverMes(){
    // The volume and member lists are taken before the device refresh. A failure for one volume is
    // logged and the loop moves on; only a failure in the refresh or final pool update skips the
    // remaining steps.
    ArrayList vvList = this.getBelongVirtualVol();
    ArrayList meList = this.getBelongMediaExtent();
    try{
      device.refreshMediaExtents(this.getSASUid());
      for(Iterator i=vvList.iterator(); i.hasNext();){
        BAT vv = (BAT)i.next();
        try{
    	  Tool.printDebugMsg("updateBAS ");
          device.updateBAS(vv.getOwnBAS(), false);
          Tool.printDebugMsg("updateBAT ");
          device.updateBAT(vv, false);
        }catch(Exception e){
          Tool.printDebugMsg("Exception ", e);
        }
        try{
          Tool.printDebugMsg("updateCatacityDistriOverMe ");
          device.updateCatacityDistriOverMe(vv, meList.size());
        }catch(Exception e){
          Tool.printDebugMsg("updateCatacityDistriOverMe Exception ", e);
        }
      }
      Tool.printDebugMsg("updateSAS ");
      device.updateSAS(this, false);
    }catch(Exception ex){
      Tool.printDebugMsg("refresh alloc exception ", ex);
    }
  }
	  
  /*
   * SAS contains at least one ME to be migrated
   */
  public boolean isAtLeastOneMediaExtentToBeMigrated(ArrayList<Device> DevList){
	// True only when this pool's device is in DevList and at least one tier is marked for
	// migration.
	Device dev = QuickFunc.getDeviceByUid(DevList, device.uid);
	if(dev == null) return false;
	Vector tierVec = getTierToBeMigrated();
	if(tierVec==null)return false;
	if(tierVec.size()==0)return false;
	return true;
  }
	  
  /**
   * @param DevList all devices in this connection
   * @return RAID level of the logical drive found for the member media extents, -1 if none
   */
  public int getSASRaidLevel(ArrayList<Device> DevList){
    // The last member whose LD is found on any device decides the result; -1 when no member's LD
    // is found.
    String ret = "";
    ArrayList meList = new ArrayList(this.getBelongMediaExtent());
    int spareCnt = -1;
    int raidLev = -1;
    for(Iterator i=meList.iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      LogicalDrive ld = null;
      for(Iterator j=DevList.iterator(); j.hasNext();){
        Device dev = (Device)j.next();
	    if((ld=dev.getLDObject(me.getLdLvId()))!=null){
          spareCnt = ld.getSpareDriveCount();
	      raidLev = ld.getRaidLevel();
	      break;
        }
      }
    }
    return raidLev;
  }
	    
  public ArrayList<SAFTEUnit> getPoolElementSafteDevices(ArrayList<Device> DevList){
    // Collects distinct enclosure units of member LDs. The inner loop stops only when a new unit
    // is added, so a member whose unit is already listed keeps searching other devices.
    ArrayList<SAFTEUnit> ret = new ArrayList<SAFTEUnit>();
    ArrayList meList = new ArrayList(this.getBelongMediaExtent());
    Device dev = null;
    ArrayList<SAFTEUnit> JBODs = null;
    ArrayList<SAFTEUnit> units = null;
	LogicalDrive ld = null;
    for(Iterator i=meList.iterator(); i.hasNext();){
      SASMediaExtent me = (SASMediaExtent)i.next();
      for(Iterator j=DevList.iterator(); j.hasNext();){
        dev = (Device)j.next();
	    if((ld=dev.getLDObject(me.getLdLvId()))!=null){
          SAFTEUnit unit = dev.getSAFTEUnitByLogicalDrive(ld);
		  if(unit != null && !ret.contains(unit)){
			ret.add(unit);
			break;
		  }
		}
      }
    }
	return ret;
  }
	  
  /**
   * For each given media extent, adds a single-uid entry for every cached tier that lists it, then
   * writes them through setTierMEToRemove; an empty result returns true without writing.
   */
  public boolean setPoolToRemoveMEAttr(ArrayList<SASMediaExtent> melist){
	  Tool.printDebugMsg("setPoolToRemoveMEAttr SAS:"+getSASIdString()+" ME: "+melist);
	  ArrayList<dataServiceCode.TierMEListEntry> tierME = getTierMediaExtentGroup();
	  ArrayList<dataServiceCode.TierMEListEntry> toRem = new ArrayList<dataServiceCode.TierMEListEntry>();
	  for(int k=0; k<melist.size(); k++){
        SASMediaExtent me = melist.get(k);
        for(int i=0; i<tierME.size(); i++){
          if(tierME.get(i).getUidList().contains(me.getMediaExtentUid())){
            toRem.add(new dataServiceCode.TierMEListEntry(tierME.get(i).getTier(), new long[]{me.getMediaExtentUid()}));
          }
        }
	  }
	  return setTierMEToRemove(toRem);
  }
	  
  /**
   * Clears the optimal-distribution attribute of every virtual volume and snapshot BAS that has
   * one, logging failures, then polls each such BAS. Any exception is turned into DSCmdException.
   */
  public void abortMigrate() throws DSCmdException{
	try{
      int cnt = 0;
      ArrayList batList = this.getBelongBAT();
      for(int i=0; i<batList.size(); i++){
        BAT bat = (BAT)batList.get(i);
        if(bat == null) continue;
        if(bat.isVirtualSnapshot()||bat.isVirtualVolume()){
          BAS bas = bat.getOwnBAS();
          Tool.printDebugMsg("BAS "+bas.getActivedBATCount()+", bas.getTierOptimalDistributionForMigrate()"+bas.getTierOptimalDistributionForMigrate());
          if(bas.getTierOptimalDistributionForMigrate().size()>0){
        	cnt++;  
          }
        }
      }
      int count = 1;
      for(int i=0; i<batList.size(); i++){
        BAT bat = (BAT)batList.get(i);
        if(bat == null) continue;
        if(bat.isVirtualSnapshot()||bat.isVirtualVolume()){
          BAS bas = bat.getOwnBAS();
          Tool.printDebugMsg("BAS "+bas.getActivedBATCount()+", bas.getTierOptimalDistributionForMigrate()"+bas.getTierOptimalDistributionForMigrate());
          if(bas.getTierOptimalDistributionForMigrate().size()>0){
            if(!bas.clearTierOptimalDistributionForMigrate()){
              Tool.printDebugMsg("BAS:"+bas.getBASIdString()+", clearTierOptimalDistribution failed ");
            }
            count++;
          }
        }
      }
      for(int i=0; i<batList.size(); i++){
        BAT bat = (BAT)batList.get(i);
        if(bat == null) continue;
        if(bat.isVirtualSnapshot()||bat.isVirtualVolume()){
          BAS bas = bat.getOwnBAS();
          int p = 5;
          int timeOut = 180;
          boolean breakAgain = false;
          //poll every 3 seconds until the migration ends or times out
          do{
            bas.device.updateBAS(bas, false);
            if(bas.isVVDataTieredMigrationComplete()|| bas.isVVDataTieredMigrationAborted()){
              break;
            }
            if(bas.getBASMSEIO() == 0) break;
            try{Thread.sleep(3000);}catch(Exception ex){}
            timeOut -= 3;
            p+=5;
            if(p>=90)p=90;
          }while(bas.isVVDataTieredMigrating() && timeOut>0);
        }
      }
	}catch(Exception ex){
	  throw new DSCmdException("abortMigrate_abortDataTierMigrateFailed");
	}
  }
	  
	/**
	 * Composes a progress line. E.g. a member at 45% in a tiering-capable pool gives "Data
	 * migrating (45%)", shown at most as "99%". Two volumes tier-migrating at 40% and 60% append
	 * "Tier migrating ( 50 %)". With no migration the result is "--" or the volume text alone.
	 */
	public String getMigrationProgress(ArrayList<Device> deviceList){
    Device dev = this.device;
		int p = 0;
    int tierP = 0;
    int tierMigrationCount = 0;
    boolean migrating = false;
		boolean deleting = false;
		boolean adding = false;
		ArrayList meList = this.getBelongMediaExtent();
		for(Iterator i=meList.iterator(); i.hasNext();){
			SASMediaExtent me = (SASMediaExtent)i.next();
			// The reported percentage comes from the last busy member in list order.
			if((me.getCompletePercentage()<100 && me.getCompletePercentage()>0) || me.isMigrating()){
        if(me.getCreateDeleteState() == 0 && me.isCreating()){adding = true;}
        if(me.getCreateDeleteState() == 0 && me.isDeleting())deleting = true;
				  migrating = true;
				  p = me.getCompletePercentage();
			}
		}
    Vector tierVec = this.getTierToBeMigrated();
    String status = "--";
    
    String vvStatus = "";
    ArrayList vvList = this.getBelongVirtualVol();
	  for(Iterator i = vvList.iterator(); i.hasNext();){
        BAT vv = (BAT)i.next();
        if(vv.isVirtualVolume() && vv.isDataTieredMigrationInProgressIncludeDS()){
          status = "";
          vvStatus = "Tier migrating";
          tierP+=vv.getTieredMigrationPercentageWithDS();
          tierMigrationCount ++;
        }
	  }
    if(!vvStatus.equals("") && tierMigrationCount>0){
      vvStatus += " ( "+tierP/tierMigrationCount+" %)";
    }
		// When a member add is running without a delete, the text reads "Adding"; otherwise a
		// priority of index 7 appends " paused".
		if( QuickFunc.isPoolInMigration(this) || ((tierVec!=null || isPoolInMigration()) && migrating)){
			Tool.printDebugMsg("getConfigPoolPane().getMigrationPercentage() "+p);
      if(!vvStatus.equals(""))vvStatus = ", "+vvStatus;
      if(!this.isStorageTieringEISupport(deviceList)){
        return "Data migrating ("+(p>99?"99%":String.valueOf(p)+"%")+")"+vvStatus;
      }
      status = "Data migrating";
      if(adding && !deleting) {
        status = "Adding";
      }else if(isPoolInMigrationPaused()){
				status += " paused";
			}
			return status + (p>0 ? (" ("+(p>99?"99%":String.valueOf(p)+"%")+")"):"")+vvStatus;
		}else{ 
      return status+vvStatus;
    }
	}
	  
	/**
	 * Fatal when a member's local LD has fatally failed, or when no local LD exists but an
	 * off-line LD is found for it across the given devices.
	 */
	public boolean isPoolElementFatalFail(ArrayList<Device> deviceList){
		ArrayList meList = this.getBelongMediaExtent();
		for(Iterator i=meList.iterator(); i.hasNext();){
			SASMediaExtent me = (SASMediaExtent)i.next();
			LogicalDrive ld;
			if((ld = me.device.getLDObject(me.getLdLvId()))!=null){
				if(ld.isFatalFail()){
					return true;
				}
			}else{
				LogicalDrive offLineLD;
				if((offLineLD = me.getOfflineLD(deviceList)) != null){
					return true;
				}
			}
		}
		return false;
	}
	  
	public boolean isScaleOut(){
		return isSASMERemote();
	}
    
    /**
     * Walks the threshold levels, carrying forward the value of the last non-zero level type and
     * checking even positions only; the smallest positive value wins. E.g. types [1,0,1,0] with
     * values 80 and 70 at positions 0 and 2 give 70; no thresholds give 0.
     */
    public int getMinThresPercent(){
        int minPercent =  0;
        SpaceThresholdDes space;
        if(spaceThres!=null && spaceThres.levType.length != 0 ){
        	space = spaceThres.copy();
        }else{
        	space = null;
        }
        if(space==null){
        	return minPercent;
        }
        int percent=0;
        int rowIndex=0;
    	for(int i=0;i<space.levType.length;i++){
    		if(space.levType[i]!=0)percent = space.levValue[i];
    		if(i%2==0 && percent > 0 && (minPercent > percent || minPercent == 0)) minPercent = percent;
    	}
        return minPercent;
    }

  /**
   * GS devices allow 96 partitions per member LD, counting at least one LD, e.g. 2 LDs give 192;
   * others use the device's per-LV maximum. True once the partition count reaches that limit.
   */
  public boolean checkSpecMaxVLvPartition(){
    int max = 0;
    if (device.isGS()){
      int ldCount = getBelongLds().size();
      if (ldCount == 0) ldCount = 1;
      max = 96 * ldCount;
    }else{
      max = device.getPage00().getMaxPartitionCountPerLV();
    }
    if(getVirtualPartitionVV().size() >= max){
      return true;
    }
    return false;
  }

  /**
   * Defaults to the restore-only mode.
   */
  public int checkandsetFullRestoreCache(BAS BASforVV, BAT BAT, boolean isSI, boolean isPolling) {
    return checkandsetFullRestoreCache(BASforVV, BAT, isSI, isPolling, false);
  }
	
  /**
   * Drives a cloud full restore through the firmware and software restore attributes of
   * target_BAT. Returns 0 when nothing failed, 1 on a write or mode failure, and 2 while polling
   * finds a restore started or running.
   */
  public int checkandsetFullRestoreCache(BAS BASforVV, BAT target_BAT, boolean isSI, boolean isPolling, boolean isDisableCloud) {
	int rc = 0;
	String key1 = dataServiceCode.cloudGateway_CloudVolume[10].replace("[VolumeID]", target_BAT.getBATIdString());
	String key2 = dataServiceCode.cloudGateway_CloudVolume[11].replace("[VolumeID]", target_BAT.getBATIdString());
	String[] status = getFullRestoreProgress(target_BAT);
	String FullRestore_fw = status[0];
	String FullRestore_sw = status[1];

    // While polling, a cloud volume with no restore state in a pool whose bucket is waiting is
    // switched to FullRestoreThenDisable here; the polling branch below then finds an empty
    // firmware status, commences the restore and returns 2.
    if (isPolling && FullRestore_fw.equals("") && FullRestore_sw.equals("") && BASforVV.isCloudVolume() &&  target_BAT.getOwnSAS().getDeleteCloudDataStatus()[1].equals("BucketWaiting")){
        FullRestore_sw = "FullRestoreThenDisable";
        try {
            updateCloudFullRestoreAttrID(null, target_BAT);
            device.setDataServiceAttrOneKeyMultiValue(this, key2, new String[]{"FullRestoreThenDisable"}, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key2)});
        } catch(Exception e){
            e.printStackTrace();
        }
    }
	
    try{
		updateAllCloudVolumeAttribute(target_BAT.getBATIdString());
    }catch(Exception e){
		Tool.printDebugMsg("update SAS cloud attribute and deduplication attribute fail "+e);
    }
	
	BAT targetVV = target_BAT;
    if(isSI && BASforVV.getBelongVV().size()>0){
      targetVV = (BAT)BASforVV.getBelongVV().get(0);
	}

	String[] val = new String[1];		
    val[0] = "CommenceRestore";
    // Start request: the attribute ids are refreshed first so the writes carry current ids.
    if(!isPolling){	
      try{
    	  updateCloudFullRestoreAttrID(null, target_BAT);
          if(BASforVV.getEnableCloudStatus(target_BAT).equals("Ready")){
            if(!isSI && BASforVV.isCloudVolume()){
              String cloudMode = "cache";
              // A cacheMode starting with MinimizeCloudCapacityUtilization selects tier mode;
              // anything else keeps cache mode.
              if(BASforVV.cacheMode.startsWith("MinimizeCloudCapacityUtilization")){
                cloudMode = "tier";
              }
              if(BASforVV.setCloudVolumeMode(target_BAT, cloudMode, true, -1L, true) == 1){
                rc = 1;
              }
            }
            device.setDataServiceAttrOneKeyMultiValue(this, key1, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key1)});
            val[0] = isDisableCloud?"FullRestoreThenDisable":"FullRestoreOnly";
            device.setDataServiceAttrOneKeyMultiValue(this, key2, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key2)});
          }else{
    	    // When cloud enablement is not Ready, only the software mode is written, and only if
    	    // it differs from the current value.
    	    val[0] = isDisableCloud?"FullRestoreThenDisable":"FullRestoreOnly";
            if(!FullRestore_sw.equals(val[0])){
              device.setDataServiceAttrOneKeyMultiValue(this, key2, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key2)});
            }
          }
      }catch(Exception e){
          Tool.printDebugMsg("Exception happened in Setting SAS Attribute..."+key1, e);
          rc = 1;
      }
	}else{
      // Polling acts only when a full restore was requested: completion with ThenDisable disables
      // the cloud volume, clears the cloud snapshot or drops deduplication, while completion with
      // Only clears the request.
      if(FullRestore_sw.startsWith("FullRestore")){
    	try{
          if(FullRestore_fw.startsWith("RestoreComplete")){
            if(FullRestore_sw.equals("FullRestoreThenDisable")){
              if(BASforVV.isCloudVolume()){
                if(target_BAT.isVirtualVolume()){
                  BASforVV.checkAndDisableCloudVolume(target_BAT, true);
                }else if(target_BAT.isVirtualSnapshot()){                	  
                  target_BAT.clearCloudSI();
                }
              }else if(BASforVV.isDeduplicationVolume()){
                BASforVV.disableDeduplicationVolumeAttr(target_BAT);
              }
            }else if(FullRestore_sw.equals("FullRestoreOnly")){
            	updateCloudFullRestoreAttrID(null, target_BAT);
              val[0] = "";		
              device.setDataServiceAttrOneKeyMultiValue(this, key2, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key2)});
            }
          }else if(FullRestore_fw.equals("NotRestored") || FullRestore_fw.equals("")){
        	val[0] = "CommenceRestore";
          	updateCloudFullRestoreAttrID(null, target_BAT);
            device.setDataServiceAttrOneKeyMultiValue(this, key1, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key1)});
            rc = 2;
          }else if(FullRestore_fw.startsWith("RestoreInProgress")){
            rc = 2;
          }
    	}catch(Exception e){
          Tool.printDebugMsg("Exception happened in Setting SAS Attribute..."+key1, e);
          rc = 1;
        }
      }
	}
	  
	return rc;
  }
	
  /**
   * Sends AbortRestore to the firmware key and clears the software key, returning 1 if either
   * write fails. A waiting bucket's software status is then cleared whatever that result.
   */
  public int abortFullRestoreCache(BAT target_BAT){
    int rc = 0;
    String[] val = new String[1];		
	String key1 = dataServiceCode.cloudGateway_CloudVolume[10].replace("[VolumeID]", target_BAT.getBATIdString());
	String key2 = dataServiceCode.cloudGateway_CloudVolume[11].replace("[VolumeID]", target_BAT.getBATIdString());
    val[0] = "AbortRestore";
    try{
      updateCloudFullRestoreAttrID(null, target_BAT);
      device.setDataServiceAttrOneKeyMultiValue(this, key1, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key1)});
      val[0] = "";		
      device.setDataServiceAttrOneKeyMultiValue(this, key2, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key2)});
    }catch(Exception e){
      Tool.printDebugMsg("Exception happened in Setting abort full restore Attribute...", e);
      e.printStackTrace();
      rc = 1;
    }

    String[] delete_status = this.getDeleteCloudDataStatus();
    if(delete_status[1].equals("BucketWaiting")){
      String key = dataServiceCode.cloudGateway_Pool[17].replace("[BucketID]", bucketID);
      val[0] = "";		
      try {
        updateCloudGatewayAttrID(null, key);
        device.setDataServiceAttrOneKeyMultiValue(this, key, new String[]{""}, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
      } catch (Exception e) {
        Tool.printDebugMsg("Exception happened in clean cloud Attribute..."+key, e);
        e.printStackTrace();
      }
    }
    return rc;
  }
	
  public void updateCloudFullRestoreAttrID(HashMap<String, String> key2value, BAT target_BAT) throws AgentException, EIException {
	  // Refreshes both restore-key ids with one device query when no map is given; a missing id is
	  // stored as 0.
	  String key1 = dataServiceCode.cloudGateway_CloudVolume[10].replace("[VolumeID]", target_BAT.getBATIdString());
	  String key2 = dataServiceCode.cloudGateway_CloudVolume[11].replace("[VolumeID]", target_BAT.getBATIdString());
	  String[] keys = new String[]{key1, key2};
	  if(key2value == null){
	      key2value = device.getDataServiceAttrNew(this, keys);
	  }
	  updateTierGenNum(key2value);
	  try{
	      attrKeyToID.put(key1, Integer.valueOf(key2value.get(key1+".idList")));
	  }catch(Exception e){
	     attrKeyToID.put(key1, 0);
	  }
	  try{
	      attrKeyToID.put(key2, Integer.valueOf(key2value.get(key2+".idList")));
	  }catch(Exception e){
		 attrKeyToID.put(key2, 0);
	  }
  }
  
  public void updateSWCommenceRestoreAttrID(HashMap<String, String> key2value, BAT target_BAT) throws AgentException, EIException {
	  // Refreshes only the software restore-key id.
	  String key = dataServiceCode.cloudGateway_CloudVolume[11].replace("[VolumeID]", target_BAT.getBATIdString());
	  String[] keys = new String[]{key};
	  if(key2value == null){
	      key2value = device.getDataServiceAttrNew(this, keys);
	  }
	  updateTierGenNum(key2value);
	  try{
	      attrKeyToID.put(key, Integer.valueOf(key2value.get(key+".idList")));
	  }catch(Exception e){
	     attrKeyToID.put(key, 0);
	  }
  }
    
  /**
   * Advances bucket deletion one step per call and returns "firmware/software" progress text, or
   * "" when there is nothing to report.
   */
  public String checkDeletingBucketStatus(Device dev) {
      String key_fw = dataServiceCode.cloudGateway_Pool[16].replace("[BucketID]", bucketID);
      String key_sw = dataServiceCode.cloudGateway_Pool[17].replace("[BucketID]", bucketID);
      String[] val = new String[1];
      String BucketOpStatus_fw = "";
      String BucketOpStatus_sw = "";
      String progress = "";
      try {
	      String[] delete_status = this.getDeleteCloudDataStatus();
                  
	      BucketOpStatus_fw = delete_status[0];
	      BucketOpStatus_sw = delete_status[1];
              
	      // A requested delete or disable with no firmware status yet is started by writing
	      // CommenceDelete to the firmware key.
	      if(BucketOpStatus_fw.equals("") && (BucketOpStatus_sw.equals("BucketDeleting") || BucketOpStatus_sw.equals("BucketDisabling")) ){
	        val[0] = "CommenceDelete";		
	        updateCloudGatewayAttrID(null, key_fw);
	        dev.setDataServiceAttrOneKeyMultiValue(this, key_fw, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key_fw)});
	        progress = "DeleteInProgress/" + BucketOpStatus_sw;
	      }else if(BucketOpStatus_fw.startsWith("DeleteInProgress")){
	               progress = BucketOpStatus_fw + "/" + BucketOpStatus_sw;
	      }else if(BucketOpStatus_fw.startsWith("DeleteComplete")){
                   if(!BucketOpStatus_sw.equals(""))
                         progress = BucketOpStatus_fw + "/" + BucketOpStatus_sw;
                   
		      // A completed bucket delete also removes the pool and then each of its logical
		      // drives, refreshing their disks afterwards; the drives are gathered before the pool
		      // is deleted.
		      if(BucketOpStatus_sw.equals("BucketDeleting")){
		        try{
                   ArrayList<LogicalDrive> pool_lds  = this.getBelongLds();
                   this.delMe();
                   for(int i = 0; i < pool_lds.size(); i++){
                       LogicalDrive ld = pool_lds.get(i);
                       ArrayList disks = ld.getDiskList();
                       dev.deleteLogicalDrive(ld);
                       for(int k = 0; k < disks.size(); k++){
                           Disk disk = (Disk)disks.get(k);
                           dev.refreshEIObjectData((EIObject)disk);
                       }
                       if (dev.isSupportPowerSaving()){
                          // Retries until the clear call returns true; an exception ends the
                          // retries.
                          try{while(!dev.clearInvalidPowerSavingScheduledTask()){}}catch(Exception e){}
                       }
                   } 
		        }catch(Exception e){
		          e.printStackTrace();
		        }
		        BucketOpStatus_sw = "BucketDeleted";
		      }else{
                            Tool.printDebugMsg("cloud dorin debug " + delete_status.toString());
                            Tool.printDebugMsg("cloud dorin debug " + "BucketOpStatus_fw" + BucketOpStatus_fw);
                            Tool.printDebugMsg("cloud dorin debug " + "BucketOpStatus_fw" + BucketOpStatus_sw);
                           // A completed disable only clears the provider attributes and keeps the
                           // pool.
                           if(BucketOpStatus_sw.equals("BucketDisabling")){
                                 clearCloudProviderAttributes();
                           }
             }
	      }else{
	        // A waiting bucket reports 0% and starts a disable-only delete once no virtual volume
	        // is a cloud volume and no snapshot is backed up to the cloud.
	        if(BucketOpStatus_sw.equals("BucketWaiting")){
	          progress = "DeleteInProgress:0%/BucketDisabling";
	          boolean AllVVisLocal = true;
	          boolean AllSIisLocal = true;
	          ArrayList<BAT> vvList = this.getBelongVirtualVol();			  
	          try{
	            for(BAT vv : vvList){
	              if(vv.getOwnBAS().isCloudVolume())
	                AllVVisLocal = false;
	              ArrayList<BAT> snapshots = device.getVirtualSnapshotsByVVUid(vv.getBATUid());
	              for(BAT si : snapshots){
	                if(si.isBackupToCloudSI())
	                  AllSIisLocal = false;
	              }
	            }
	          } catch(Exception e){
	            e.printStackTrace();
	          }			  
	          if(AllVVisLocal && AllSIisLocal){
	            this.deleteCloudData(true);			  			  
	            if(this.getDeleteCloudDataStatus()[0].startsWith("DeleteComplete")){
	              clearCloudProviderAttributes();
	            }
	          }
	        }
	      }
      } catch(Exception e){
         e.printStackTrace();
      }
      return progress;
  }
  
  /**
   * Writes CommenceDelete to the firmware bucket key, then BucketDisabling or BucketDeleting to
   * the software key. A failure on one key does not skip the other, and any failure gives 1.
   */
  public int deleteCloudData(boolean isDisableOnly) {
    int rc = 0;
    String key = "";
    String[] val = new String[1];
    for(int i=16; i<18; i++) {
      key = dataServiceCode.cloudGateway_Pool[i].replace("[BucketID]", bucketID);
      if(i == 16) val[0] = "CommenceDelete";
      else{
        val[0] = isDisableOnly?"BucketDisabling":"BucketDeleting";						
      }
      try{
        updateCloudGatewayAttrID(null, key);
        device.setDataServiceAttrOneKeyMultiValue(this, key, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
      }catch(Exception e){
          Tool.printDebugMsg("Exception happened in Setting SAS Attribute..."+dataServiceCode.cloudGateway_Pool[i], e);
          e.printStackTrace();
          rc = 1;
      }
    }
    return rc;
  }
  
  /**
   * Returns [firmware, software] restore status. The firmware value is cut at the first ':' unless
   * it reports progress, e.g. "RestoreComplete:x" gives "RestoreComplete"; any query failure gives
   * two empty strings.
   */
  public String[] getFullRestoreProgress(BAT BAT1){
    String[] rc = new String[2];
	String key1 = dataServiceCode.cloudGateway_CloudVolume[10].replace("[VolumeID]", BAT1.getBATIdString());
	String key2 = dataServiceCode.cloudGateway_CloudVolume[11].replace("[VolumeID]", BAT1.getBATIdString());
	HashMap<String, String> map = null;
	String[] val = new String[1];
	String[] keys = new String[]{key1, key2};		
	String FullRestore_fw = "";
	String FullRestore_sw = "";
	try{
	  map = device.getDataServiceAttrNew(this, keys);
	  FullRestore_fw = device.getHashMapValue(map, key1, "");
	  FullRestore_sw = device.getHashMapValue(map, key2, "");
      if (!FullRestore_fw.startsWith("RestoreInProgress") && FullRestore_fw.indexOf(":")!=-1)
		FullRestore_fw =  FullRestore_fw.substring(0, FullRestore_fw.indexOf(":") );
	  rc[0] = FullRestore_fw;
      rc[1] = FullRestore_sw;
	}catch(Exception e){
	  rc[0] = "";
	  rc[1] = "";
	}
	
	return rc;
  }
  
  /**
   * @return String[] [0] firmware bucket deletion status; [1] software bucket deletion status
   */
  public String[] getDeleteCloudDataStatus(){
	String[] rc = new String[2];
	String key_fw = dataServiceCode.cloudGateway_Pool[16].replace("[BucketID]", bucketID);
	String key_sw = dataServiceCode.cloudGateway_Pool[17].replace("[BucketID]", bucketID);
	HashMap<String, String> map = null;
	String[] val = new String[1];
	String[] keys = new String[]{key_fw, key_sw};		
	String BucketOpStatus_fw = "";
	String BucketOpStatus_sw = "";
	try{
	  map = device.getDataServiceAttrNew(this, keys);
	  BucketOpStatus_fw = device.getHashMapValue(map, key_fw, "");
	  BucketOpStatus_sw = device.getHashMapValue(map, key_sw, "");
	  if (!BucketOpStatus_fw.equals("") && !BucketOpStatus_fw.startsWith("DeleteInProgress") && !BucketOpStatus_fw.startsWith("CreateInProgress"))
		  BucketOpStatus_fw =  BucketOpStatus_fw.substring(0, BucketOpStatus_fw.indexOf(":") );
	  rc[0] = BucketOpStatus_fw;
	  rc[1] = BucketOpStatus_sw;
	}catch(Exception e){
	  rc[0] = "";
	  rc[1] = "";
	}
	return rc;
  }
  
  /**
   * Empties pool keys 0 to 9 and the software bucket key, but not the firmware one, then reloads
   * attributes through initAttribute. Returns 1 if any of the first ten writes fails.
   */
  public int clearCloudProviderAttributes(){
    int rc = 0;
    String key = "";
    String[] val = new String[1];
    val[0] = "";
    for(int j=0; j<10; j++){
    key = dataServiceCode.cloudGateway_Pool[j];
    key = key.replace("[ProviderID]", providerID).replace("[BucketID]", bucketID);
    try{
        updateCloudGatewayAttrID(null, key);
        device.setDataServiceAttrOneKeyMultiValue(this, key, val, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
      }catch(Exception e){
          Tool.printDebugMsg("Exception happened in clean cloud Attribute..."+key, e);
          e.printStackTrace();
          rc = 1;
      }				
    }
    
    //clear CloudGateway remove progress 
    key = dataServiceCode.cloudGateway_Pool[17].replace("[BucketID]", bucketID);
    val[0] = "";
    try {
      updateCloudGatewayAttrID(null, key);
      device.setDataServiceAttrOneKeyMultiValue(this, key, new String[]{""}, this.getTierAttrGenNum(), new Integer[]{attrKeyToID.get(key)});
    } catch (Exception e) {
      Tool.printDebugMsg("Exception happened in clean cloud Attribute..."+key, e);
      e.printStackTrace();
    }
    
    try {
        initAttribute();
    } catch (Exception e) {
        e.printStackTrace();
    }
    return rc;
  }	
  
  /*
   * 
   * @return -1 means stop showing when not existing deduplicationVolume
   */
  public long getDeduplicationRatio() {
    long poolUsedSize = this.getPoolSize() - this.getAllMEAvailableSize();
    long dedupVVOriSize = 0;
    long deduplicationSize = 0;
    long deduplicationratio = 0;
    boolean hasDeduplicationVolume = false;
    
    ArrayList allBATList = new ArrayList(device.dataManager.getEIObjects(23));
    ArrayList deduplicationVolumeList = new ArrayList();
    Iterator iterBAT = allBATList.iterator();
    while(iterBAT.hasNext()) {
      BAT bat = (BAT)iterBAT.next();
      if(bat.getSASUid() == this.getSASUid()) {
        if(!bat.isVirtualVolume()) {
          String key = dataServiceCode.deduplication[2];
          String[] keys = {key};
          try {
            HashMap<String, String> datamap = device.getDataServiceAttrNew(bat, keys, false);
            if(device.getHashMapValue(datamap, key, "").equals("True")) {
              deduplicationSize += bat.getBATUsedSize();
            }
            continue;
          } catch(Exception ex) {
            return -1;
          }          
        }
        if(bat.getOwnBAS().isDeduplicationVolume()) {
          String key = dataServiceCode.cloudGateway_CloudVolume[4].replace("[VolumeID]", bat.getBATIdString());
          String[] keys = {key};
          try {
            HashMap<String, String> datamap = device.getDataServiceAttrNew(this, keys);
            String cloudCapacity = "";
            String Reserve = device.getHashMapValue(datamap, key, "");
            if(Reserve !=null && !Reserve.equals("")){
              try{
                cloudCapacity = Reserve.split("/")[0];
              }catch(Exception e){
                cloudCapacity  = "0MB";
              }
              long miniReserve = Tool.getUnitStringSize(cloudCapacity);
              dedupVVOriSize += miniReserve;
            }
            if(!hasDeduplicationVolume) hasDeduplicationVolume = true;
          } catch(Exception e) {
            return -1;
          } 
        }        
      }
    }
    try {
      // E.g. used 400, original 600, deduplicated 0 give 400 * 100 / 1000 = 40 and a result of 100
      // - 40 = 60. A zero divisor is caught as 0, which gives 100.
      deduplicationratio = poolUsedSize * 100 / (dedupVVOriSize + poolUsedSize - deduplicationSize);
    } catch (Exception e) {
      deduplicationratio = 0;
    }
    // Capping at 100 keeps the result from going negative.
    if(deduplicationratio > 100) deduplicationratio = 100;
    deduplicationratio = 100 - deduplicationratio;
    if(hasDeduplicationVolume)
	return deduplicationratio;
    else
	return -1;

  }
  
  /*
   * 
   * @return -1 means stop showing when not existing deduplicationVolume
   */
  public long getAfterDeduplicationSize() {
    boolean hasDeduplicationVolume = false;
    long deduplicationSize = 0;
    
    ArrayList allBATList = new ArrayList(device.dataManager.getEIObjects(23));
    Iterator iterBAT = allBATList.iterator();
    while(iterBAT.hasNext()) {
      BAT bat = (BAT)iterBAT.next();
      if(bat.getSASUid() == this.getSASUid()) {
        if(!bat.isVirtualVolume()) {
          String key = dataServiceCode.deduplication[2];
          String[] keys = {key};
          try {
            HashMap<String, String> datamap = device.getDataServiceAttrNew(bat, keys, false);
            if(device.getHashMapValue(datamap, key, "").equals("True")) {
              deduplicationSize += bat.getBATUsedSize();
            }
            continue;
          } catch(Exception ex) {
            return -1;
          }          
        }
        if(bat.getOwnBAS().isDeduplicationVolume()) {
          if(!hasDeduplicationVolume) hasDeduplicationVolume = true;
        }        
      }
    }
    if(!hasDeduplicationVolume) deduplicationSize = -1;
    return deduplicationSize;
    
  }
  
}
