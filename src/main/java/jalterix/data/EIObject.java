/*
 * Decodes fixed-layout binary records by field name: each instance wraps a byte array and a
 * definition file that maps names to an offset, a length and an optional sub index. Each
 * constructor stores the source, the type number, the definition file name and one owner (device,
 * VDS system, host system or agent), then calls initKeys. initKeys parses the definition once per
 * type number and file name and caches it in a static map. Getters look a name up
 * case-insensitively in keys, take its offset and length from values, and pass that slice of
 * source to Tool to build an int, long, byte array or trimmed string. Setters write back through
 * the same lookup.
 */
package jalterix.data;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.vds.VdsHostSystem;
import jalterix.vds.VdsSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import tool.Tool;

/**
 * one instance of this class just contains one EIObject data
 */

public class EIObject {
  /**
   * EIObject type--I/O Memory Block (Configuration/Status Bytes)
   */
  public final static int PAGE00 = 1;
  /**
   * EIObject type--Controller Parameters
   */
  public final static int PAGE18 = 2;
  public final static int PAGE19 = 18;
  /**
   * Shares the value 220 with PROXY_JOB; the definition cache key also includes the file name, so
   * the two still get separate definitions when their files differ.
   */
  public final static int PAGE110 = 220;
  /**
   * EIObject type--Device Parameter
   */
  public final static int PAGE21 = 3;
  /**
   * EIObject type--Clock
   */
  public final static int PAGE24 = 17;
  /**
   * EIObject type--Peripheral Device Status
   */
  public final static int PAGE31 = 4;
  /**
   * EIObject type--Peripheral Device Parameters
   */
  public final static int PAGE41 = 5;
  /**
   * EIObject type--Device Configuration Parameters
   */
  public final static int PAGE51 = 6;
  /**
   * EIObject type--Redundant Controller
   */
  public final static int PAGE52 = 7;
  /**
   * EIObject type--Host Port Status
   */
  public final static int PAGE61 = 8;
  /**
   * EIObject type--Host Port Configuration
   */
  public final static int PAGE62 = 9;
  /**
   * EIObject type--Power Supply Status
   */
  public final static int PAGE69 = 19;
  /**
   * EIObject type--Channel
   */
  public final static int CHANNEL = 10;
  /**
   * EIObject type--Disk
   */
  public final static int DISK = 11;
  public final static int MEDIA_EXTENT = 30;
  public final static int SCSI_DEVICE = 31;

  /**
   * EIObject type--LD
   */
  public final static int LOGICAL_DRIVE_342 = 12;
  /**
   * EIObject type--LV--xxx347
   */
  public final static int LOGICAL_VOLUME_347 = 13;
  /**
   * EIObject type--Peripheral Device Status
   */
  public final static int PERIPHERAL_DEVICE_STATUS = 14;
  /**
   * EIObject type--LD--xxx347
   */
  public final static int LOGICAL_DRIVE_347 = 15;
  /**
   * EIObject type--RS232 xxx347
   */
  public final static int RS232 = 16;
  /**
   * Version-3 LD/LV definition
   */
  public final static int LOGICAL_VOLUME_349 = 28;

  /**
   * Disk Stat--for the CLI show disk all command
   */
  public final static int DISK381 = 32;
  public final static int DISK1k = 37;
  public final static int MEDIA_EXTENT_1K = 38;
  public final static int SCSI_DEVICE_1K = 39;
  /**
   * keys list for mapping host ID with channel/lun
   */
  public final static int EXTENDED_LUN_MAP_DESCRIPTOR = 20;
  public final static int HOST_WWN_NAME_LABEL_DESCRIPTOR = 21;
  public final static int VALID_VALUE_LIST = 22; //// LUN filter
  public final static int AV_OPTIMIZATION_DESCRIPTOR = 23;
  public final static int HOST_SIDE_VALID_VALUE_LIST = 24; //// host lun mapping
  public final static int HOST_LUN_MAP = 25;
  public final static int LUN_FILTER = 26;
  public final static int WWN= 27;
  public final static int CHIP_ATTRIBUTE_LIST = 29;
  public final static int Readahead_Option_DESCRIPTOR = 33;

  public final static int SCHEDULE_DESCRIPTOR = 51;
  public final static int SCHEDULE_DESCRIPTOR_MEDIA_SCAN = 52;

  /**
   * EIObject numbers for Statistics info
   */
  public final static int STATISTICS_CACHE=61;
  public final static int STATISTICS_HOST_BLOCK_IO_REQUEST_SECTOR_COUNT=62;
  public final static int STATISTICS_DRIVE_REQUEST_SECTOR_COUNT=63;
  public final static int STATISTICS_CONTROLLER_EVENT_COUNT=64;

  /**
   * <code>EIObject</code> type for <code> network config </code>
   */
  public final static int NETWORK_PROTOCAL = 81;

  /**
   * <code>EIObject</code> type for <code> VDS Provider </code>
   */
  public final static int VDS_PROVIDER = 91;

  /**
   * <code>EIObject</code> type for <code> VDS SubSystem </code>
   */
  public final static int VDS_SUB_SYSTEM = 92;

  /**
   * <code>EIObject</code> type for <code> VDS DrivePackage </code>
   */
  public final static int VDS_DRIVE = 93;

  /**
   * <code>EIObject</code> type for <code> VDS SubSystemLun </code>
   */
  public final static int VDS_LUN = 94;

  /**
   * <code>EIObject</code> type for <code> VDS DiskExtent </code>
   */
  public final static int VDS_EXTENT = 95;

  /**
   * <code>EIObject</code> type for <code> VDS LunPlex </code>
   */
  public final static int VDS_LUN_PLEX = 96;

  /**
   * <code>EIObject</code> type for <code> VDS Controller </code>
   */
  public final static int VDS_CONTROLLER =97;

  public final static int VDS_HINT = 98;
  public final static int VDS_PACK = 99;
  public final static int VDS_DISK = 100;
  public final static int VDS_PARTITION = 101;
  public final static int VDS_VOLUME = 102;
  public final static int VDS_VOLUME_PLEX = 103;
  public final static int VDS_DISK_EXTENT = 104;
  public final static int VDS_ISCSI_TARGET = 105;
  public final static int VDS_ISCSI_PORTAL = 106;
  public final static int VDS_ISCSI_PORTAL_GROUP = 107;
  public final static int VDS_CONTROLLER_PORT = 108;
  public final static int VDS_HBA_PORT = 109;
  public final static int SNAP_VOL = 150;
  public final static int SNAP_PART = 151;
  public final static int SNAP_SNAP = 152;

  /**
   * <code>EIObject</code> type for <code>PROXY_ERR_INFO</code>
   */
  public final static int PROXY_ERR_INFO = 200;
  public final static int PROXY_CHANNEL = 201;
  public final static int PROXY_DISK = 202;
  public final static int PROXY_LD = 203;
  public final static int PROXY_FAN = 204;
  public final static int PROXY_POWER = 205;
  public final static int PROXY_TEMPERATURE_SENSOR = 206;
  public final static int PROXY_VOLTAGE_SENSOR = 207;
  public final static int PROXY_REDUNDANT = 208;
  public final static int PROXY_NEW_EVENT = 209;
  public final static int PROXY_BBU = 210;
  public final static int PROXY_LUN = 211;
  public final static int PROXY_CURRENT_EVENT_INDEX = 212;
  public final static int PROXY_FIRST_EVENT_INDEX = 213;
  public final static int PROXY_FIRST_EVENT_CHANGED_INDEX = 214;
  public final static int PROXY_DISK_TOTAL_CAPACITY = 215;
  public final static int PROXY_DISK_TOTAL_USED_CAPACITY = 216;
  public final static int PROXY_ENCLOSURE_COUNT = 217;
  public final static int PROXY_LICENSE_STATUS = 218;
  public final static int PROXY_PARTITION = 219;
  public final static int PROXY_JOB = 220;
  public final static int PROXY_BINARY_APPEND_FILE_ID = 221;
  public final static int PROXY_LV = 222;
  public final static int PROXY_NETWORK = 223;
  public final static int PROXY_PAGE = 224;
  public final static int PROXY_WWN = 225;
  public final static int PROXY_IQN = 226;
  public final static int PROXY_SC = 227;
  public final static int PROXY_ME = 228;
  public final static int PROXY_SS = 229;
  public final static int PROXY_SI = 230;
  public final static int PROXY_POOL = 231;
  public final static int PROXY_VIRTUAL_VOLUME = 232;
  public final static int PROXY_VIRTUAL_SNAPSHOT = 233;
  public final static int PROXY_MEDIA_EXTENT_ID_AND_HOST_INFO = 234;
  public final static int PROXY_POOL_ATTR = 235;
  public final static int PROXY_VIRTUAL_VOLUME_ATTR = 236;
  public final static int PROXY_CHANNEL_GEMINI = 237;
  public final static int PROXY_SAFTE_DEVICE = 238;

  /**
   * These attribute numbers restart at 1, so they overlap type numbers such as PAGE00 and PAGE18;
   * nothing in this class reads them.
   */
  public final static int PROXY_POOL_ATTR_TOTAL_SIZE = 1;
  public final static int PROXY_POOL_ATTR_AVAILABLE_SIZE = 2;

  public final static int PROXY_VIRTUAL_VOLUME_ATTR_TOTAL_SIZE = 1;
  public final static int PROXY_VIRTUAL_VOLUME_ATTR_USED_SIZE = 2;
  public final static int PROXY_VIRTUAL_VOLUME_ATTR_NAME = 3;
  public final static int PROXY_VIRTUAL_VOLUME_ATTR_DESCRIPTION = 4;
  public final static int PROXY_VIRTUAL_VOLUME_ATTR_MINRESERVED_SIZE = 5;
  public final static int PROXY_VIRTUAL_VOLUME_ATTR_SNAPSHOT_COUNT = 6;

  /**
   * <code>EIObject</code> type for Clone Lun DataService
   */
  public final static int DATA_SERVICE_SAS = 300;
  public final static int DATA_SERVICE_SAS_MEDIA_EXTENT = 301;
  public final static int DATA_SERVICE_BAS = 302;
  public final static int DATA_SERVICE_BAT = 303;
  public final static int DATA_SERVICE_MOUNT_STATUS_EXTRA_INFORMATION = 304;
  public final static int DATA_SERVICE_CONSISTENCY_CHECK_EXTRA_INFORMATION = 305;
  public final static int DATA_SERVICE_SMS = 306;
  public final static int DATA_SERVICE_SMP = 307;
  public final static int DATA_SERVICE_STATISTICS_GENERIC = 700;

  /**
   * <code>EIObject</code> type for MediaExtent info
   */
  public final static int MEDIA_EXTENT_ID = 600;
  public final static int MEDIA_EXTENT_HOSTINFO = 601;
  public final static int MEDIA_EXTENT_PARAMETER = 602;

  /**
   * <code>EIObject</code> type for Fru ID
   */
  public final static int SAFTE_FRU_ID = 400;
  public final static int ISCSI_IQN = 410;
  public final static int CONFIG_AGENT = 500;
  public final static int CONFIG_EMAIL = 501;
  public final static int CONFIG_SNMP = 502;
  public final static int CONFIG_RWALL = 503;
  public final static int CONFIG_MSN_NOTIFY = 504;
  public final static int EONPATH_LUN = 550;
  public final static int EONPATH_MD = 551;
  public final static int EONPATH_DEV_STATS = 552;
  public final static int EONPATH_MEMBER_DEV_STATS = 553;
  public static final int AGENT_CHK_REMOTE_LINK_STATUS = 800;

  /**
   * Cache of parsed definitions keyed by dataIndex + "/" + defFile, e.g. 550 with "eonpathLun.def"
   * gives "550/eonpathLun.def". It is static, so initKeys fills it lazily and entries last for the
   * life of the class.
   */
  static HashMap dataDef = new HashMap();

  /**
   * Field names in definition-file order; position i here matches row i of values.
   */
  String[] keys;
  /**
   * One row per key: [0] byte offset into source, [1] byte length, [2] sub index from a '*' prefix
   * (0 when none). Both arrays may be shared with the cache and with other instances.
   */
  int[][] values;
  public Device device; //parent Raid system
  public VdsSystem vds;
  public VdsHostSystem hostSys;
  /**
   * Raw record bytes; every named getter reads, and every setValueOnSource writes, this array in
   * place at the offsets held in values.
   */
  public byte[] source;
  public String defFile;
  public int dataIndex; //describe which kind of EIObject definition
  public Agent proxyAgent;

  /**
   * Leaves keys and values null, so any named getter fails until initKeys runs with dataIndex and
   * defFile set.
   */
  public EIObject() {

  }

  /**
   * The definition is keyed by dataIndex together with defFile, so types that share a number
   * still read their own definition file.
   */
  public EIObject (byte[] source, int dataIndex, String defFile, Device device) {
    this.source = source;
    this.defFile = defFile;
    this.dataIndex = dataIndex;
    this.device = device;
    initKeys();
  }

  /**
   * Records a VDS owner instead of a Device; device stays null, so refreshData needs setDevice
   * first on such an instance.
   */
  public EIObject (byte[] source, int dataIndex, String defFile, VdsSystem vds) {
    this.source = source;
    this.defFile = defFile;
    this.dataIndex = dataIndex;
    this.vds = vds;
    initKeys();
  }

  public EIObject (byte[] source, int dataIndex, String defFile, VdsHostSystem hostSys) {
    this.source = source;
    this.defFile = defFile;
    this.dataIndex = dataIndex;
    this.hostSys = hostSys;
    initKeys();
  }

  /**
   * Agent-owned records; subclasses such as EonPathLun pass their fixed type number and file name
   * through here.
   */
  public EIObject (byte[] source, int dataIndex, String defFile, Agent agent) {
    this.source = source;
    this.dataIndex = dataIndex;
    this.defFile = defFile;
    this.proxyAgent = agent;
    initKeys();
  }

  /**
   * Load data definition file and parse data
   */
  public void initKeys() {
    EIObjectDef def;
    // Parsed definitions are shared by every instance of the same dataIndex and defFile through
    // the static map. Callers must treat keys and values as read-only.
    if ((def = (EIObjectDef) dataDef.get(dataIndex + "/" + defFile)) != null) { //def has been parsed
      keys = def.keys;
      values = def.values;
      return;
    }

    // The temporary buffers hold at most 100 entries, so a definition needs no more than 100 entry
    // lines; the arrays are trimmed to the real count before caching.
    String[] tempKeys = new String[100]; //store names and IndexNo at first ,then
    int[][] tempValues = new int[100][3]; //save them in "keys" and "values"
    String line;
    int offset;
    int len;
    int type;
    String key;
    int sIndex;
    try {
      // Definition files are loaded as class-path resources under def/, relative to this class's
      // package.
      BufferedReader in = new BufferedReader(new InputStreamReader(EIObject.class.getResource("def/" + defFile).openStream()));
      int index = 0;
      StreamTokenizer tokens;
      sIndex = 0;
      while ((line = in.readLine()) != null) {
        // Only lines beginning with // are skipped here; blank lines fall out through the EOF
        // checks below.
        if (line.startsWith("//")) {
          continue;
        }
        tokens = new StreamTokenizer(new StringReader(line));
        tokens.ordinaryChar('*'); //don't parse '*' number
        if ((type = tokens.nextToken()) == StreamTokenizer.TT_EOF) { //read empty line, skip to next line
          continue;
        }
        // Line format is an optional '*' with a sub index, then offset, length and name: "16 4
        // DeviceState" yields offset 16, length 4, sub index 0, and "*2 20 8 Name" yields sub
        // index 2. A line holding only "*2" sets sIndex and is then skipped, so that sub index
        // carries over to the next entry line.
        if (type == '*') { //read subIndex information
          if ((type = tokens.nextToken()) == StreamTokenizer.TT_EOF) { //read Empty line
            continue;
          }
          sIndex = (int) tokens.nval;
        } else {
          tokens.pushBack();
        }
        // A line with fewer than three tokens after the optional prefix is dropped without
        // recording anything.
        if ((type = tokens.nextToken()) == StreamTokenizer.TT_EOF) { //read Empty line
          continue;
        }
        offset = (int) tokens.nval;
        if ((type = tokens.nextToken()) == StreamTokenizer.TT_EOF) { //read Empty line
          continue;
        }
        len = (int) tokens.nval;
        if ((type = tokens.nextToken()) == StreamTokenizer.TT_EOF) { //read Empty line
          continue;
        }
        key = tokens.sval.trim();
        tempKeys[index] = key;
        tempValues[index][0] = offset;
        tempValues[index][1] = len;
        tempValues[index][2] = sIndex;
        index++;
        // Reset so that a '*' sub index applies only to the entry it precedes.
        sIndex = 0;
      }
      keys = new String[index];
      values = new int[index][3];
      System.arraycopy(tempKeys, 0, keys, 0, index);
      System.arraycopy(tempValues, 0, values, 0, index);
      // The definition is cached only after a full read. On IOException nothing is stored, keys
      // and values keep their prior values (null for a new instance), and a later instance retries
      // the load.
      dataDef.put(dataIndex + "/" + defFile, new EIObjectDef(keys, values));
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public int getIntValue(String key) {
    return getIntValue(key, 0);
  }

  public int getSetIndex(String key) {
    // Returns the '*' sub index recorded for the key, or 0 if that line had none. As with the
    // other named getters, an unknown key gives index -1, and values[-1] throws
    // ArrayIndexOutOfBoundsException.
    return values[getKeyIndex(key)][2];
  }

  /**
   * shift is added to the defined offset so one layout can read repeated records: a field at
   * offset 16 read with shift 40 is taken from byte 56. Tool.getInt builds the int from len bytes.
   */
  public int getIntValue(String key, int shift) {
    int rc = 0;
    int index = getKeyIndex(key);
    int offset = values[index][0];
    int len = values[index][1];
    rc = Tool.getInt(source, offset + shift, len);

    return rc;
  }

  public int getIntValue(int offset, int len) {
    int rc = 0;
    rc = Tool.getInt(source, offset, len);
    return rc;
  }

  public long getLongValue(String key) {
    return getLongValue(key, 0);
  }

  public long getDataServiceLogicalVolumeID() {
    return getLongValue("DataServiceLogicalVolumeID");
  }

  /**
   * Same lookup as getIntValue but decoded by Tool.getIntInBig; the definition stores no byte
   * order, so the caller chooses the decoder.
   */
  public int getIntValueInBig(String key, int shift) {
    int rc = 0;
    int index = getKeyIndex(key);
    int offset = values[index][0];
    int len = values[index][1];
    rc = Tool.getIntInBig(source, offset + shift, len);
    return rc;
  }

  public long getLongValueInBig(String key, int shift) {
    long rc = 0;
    int index = getKeyIndex(key);
    int offset = values[index][0];
    int len = values[index][1];
    rc = Tool.getLongInBig(source, offset + shift, len);
    return rc;
  }

  public long getLongValue(String key, int shift) {
    long rc = 0;
    int index = getKeyIndex(key);
    int offset = values[index][0];
    int len = values[index][1];
    rc = Tool.getLong(source, offset + shift, len);
    return rc;
  }

  public byte[] getByteValue(String key) {
    return getByteValue(key, 0);
  }

  public byte[] getByteValue(String key, int shift) {
    byte[] rc = null;
    int index = getKeyIndex(key);
    int offset = values[index][0];
    int len = values[index][1];
    rc = Tool.getByte(source, offset + shift, len);
    return rc;
  }

  public byte[] getByteValue(int offset, int len) {
    byte[] rc = new byte[len];
    rc = Tool.getByte(source, offset, len);
    return rc;
  }

  public String getStringValue(String key) {
    return getStringValue(key, 0);
  }

  /**
   * String(byte[]) decodes with the platform default charset, and trim strips leading and trailing
   * characters up to U+0020, which removes NUL and space padding.
   */
  public String getStringValue(String key, int shift) {
    String rc = null;
    int index = getKeyIndex(key);
    int offset = values[index][0];
    int len = values[index][1];
    rc = new String(Tool.getByte(source, offset + shift, len)).trim();
    return rc;
  }

  public String getStringValue(int offset, int len) {
    // A zero length returns an empty string without reading source.
    if (len == 0) {
      return "";
    }
    String rc = null;
    rc = new String(Tool.getByte(source, offset, len)).trim();
    return rc;
  }

  /**
   * type selects the column: 0 for offset, 1 for length, 2 for sub index; any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getKeyValue(String key, int type) {
    int index = getKeyIndex(key);
    return values[index][type];
  }

  /**
   * Linear, case-insensitive scan that returns the first match or -1; when a definition repeats a
   * name, the earliest line wins.
   */
  public int getKeyIndex(String key) {
    int rc = -1;
    for (int i = 0; i < keys.length; i++) {
      if (keys[i].equalsIgnoreCase(key)) {
        rc = i;
        break;
      }
    }
    return rc;
  }

  public void setValueOnSource(String key, int value) {
    int key_index = getKeyIndex(key);

    // Unlike the getters, an unknown key is ignored here and source is left unchanged.
    if(key_index == -1) return;

    Tool.setValue(source, value, values[key_index][0], values[key_index][1]);
  }

  public void setValueOnSource(String key, long value) {
    int key_index = getKeyIndex(key);

    if(key_index == -1) return;

    Tool.setValue(source, value, values[key_index][0], values[key_index][1]);
  }

  public void setValueOnSource(String key, byte[] value) {
    int key_index = getKeyIndex(key);

    if(key_index == -1) return;

    Tool.setValue(source, value, values[key_index][0], values[key_index][1]);
  }

  public void setDevice(Device dev){
    device = dev;
  }

  /**
   * Delegates to the owning Device and returns whatever object it produces. device is set only by
   * the Device constructor or by setDevice, so objects built for a VDS, a host system or an agent
   * need setDevice first.
   */
  public EIObject refreshData() throws AgentException, EIException{
    return device.refreshEIObjectData(this);
  }

  public Vector toTableVector() {
    // Returns null here; callers must handle a null result.
    return null;
    }
}
