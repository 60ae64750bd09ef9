/*
 * Reads one path-device record through the agent-owned EIObject layout in eonpathLun.def and
 * interprets its fields. The state field is a bit mask: bit 0 marks the device used, bit 1 marks
 * OK versus failure and bit 2 marks passive; isFree, isDeviceUsed and getStateString all test it.
 * getLunSN cuts the serial field, and the result is parsed as hex; a 22-character serial selects
 * the snapshot layout for the LD id and partition index. index and indexInMD start at -1 and are
 * filled by callers, and toString adds a path prefix only once indexInMD is set.
 */
package jalterix.data;

import jalterix.Agent;

import tool.Tool;

public class EonPathLun extends EIObject{
  public int index = -1;
  public int indexInMD = -1;

  /**
   * Fixes the type to EONPATH_LUN and the layout to eonpathLun.def, so all instances share one
   * cached definition.
   */
  public EonPathLun(byte[] source, Agent agent) {
    super(source, EONPATH_LUN, "eonpathLun.def", agent);
  }

  public byte[] getMajorNumber(){
    return getByteValue("DeviceMajorNumber");
  }

  public byte[] getMinorNumber(){
    return getByteValue("DeviceMinorNumber");
  }

  public long getUniqueId() {
    // Minor bytes go first and major bytes after them in an 8-byte buffer, which Tool.getLong then
    // reads whole; the two lengths together must not exceed 8, or arraycopy throws.
    byte[] uniqueid = new byte[8];
    System.arraycopy(getMinorNumber(), 0, uniqueid, 0, getMinorNumber().length);
    System.arraycopy(getMajorNumber(), 0, uniqueid, getMinorNumber().length, getMajorNumber().length);
    return Tool.getLong(uniqueid, 0, 8);
  }

  public int getState() {
    return getIntValue("DeviceState");
  }

  public boolean isFree() {
    if ((getState() & 0x01) == 1) {
      return false;
    } else {
      return true;
    }
  }

  public String getStateString() {
    String ret = "";
    // For example, state 0x05 yields "Device used, Failure, Passive, " and state 0x03 yields
    // "Device used, OK,". Bits 1 and 2 are ignored when bit 0 is clear.
    if ((getState() & 0x01) == 1) {
      ret += "Device used,";
      if ((getState() & 0x02) == 2) {
        ret += " OK,";
      } else {
        ret += " Failure,";
      }
      if ((getState() & 0x04) == 4) {
        ret += " Passive, ";
      }
    } else {
      ret += "Device not used,";
    }
    return ret;
  }

  public boolean isDeviceUsed(){
    if((getState() & 0x01) ==1){
      return true;
    }
    return false;
  }

  public int getDevFailedCount(){
    return getIntValue("DeviceFailedCount");
  }

  public long getDevSize(){
    // Shifting by 20 divides by 1,048,576 and drops the remainder; for example, 3,221,225,472
    // becomes 3072.
    long Size = getLongValue("DeviceSize")>>20;
    return Size;
  }

  public long getLunLDId(){
    // For a 22-character serial such as 0A1B2C000000000000002F, characters 6-11 are zero, so the
    // id comes from characters 14-21 (0x2F = 47). A nonzero 6-11 returns characters 6-21 as one
    // number, and a serial of any other length uses characters 6-13. A serial too short for the
    // chosen range throws StringIndexOutOfBoundsException.
    if(supportSnapshot()){
      long chkVir = Long.valueOf(getLunSN().substring(6,12), 16).longValue();
      if(chkVir == 0){
        return Long.valueOf(getLunSN().substring(14,22), 16).longValue();
      }
      return Long.valueOf(getLunSN().substring(6,22), 16).longValue();
    }
    return Long.valueOf(getLunSN().substring(6,14), 16).longValue();
  }

  public int getLunPartIdx(){
    // The snapshot layout takes the partition from characters 6-13, which overlap the LD id range;
    // the other layout uses characters 14-15.
    if(supportSnapshot()){
      return Integer.valueOf(getLunSN().substring(6,14), 16).intValue();
    }
    return Integer.valueOf(getLunSN().substring(14,16), 16).intValue();
  }

  public int getLunUid(){
    // Characters 0-5 are read as hex; for the serial above, 0x0A1B2C gives 662316.
    return Integer.valueOf(getLunSN().substring(0,6), 16).intValue();
  }

  public boolean supportSnapshot(){
    if(getLunSN().length() == 22){
      return true;
    }
    return false;
  }

  public String getLunSN() {
    String rc = "";
    int index = getKeyIndex("LunSerialNumber");
    int offset = values[index][0];
    int len = values[index][1];
    int temp = 0;
    // Counts steps until Tool.getInt returns zero, passing width i at an offset that advances by
    // one on each step. temp holds the last nonzero step, and the trimmed field string is cut to
    // that many characters.
    for (int i = 1; i <= len; i++) {
      if (Tool.getInt(source,offset++,i) != 0) {
        temp = i;
      }else {
        break;
      }
    }
    rc = String.valueOf(getStringValue("LunSerialNumber")).substring(0,temp);
    return rc;
  }

  public String getDevPathName(){
    String rc = "";
    int index = getKeyIndex("DevicePathName");
    int offset = values[index][0];
    int len = values[index][1];
    int temp = 0;
    // Same cut-off scan as getLunSN, applied to the device path field.
    for (int i = 1; i <= len ; i++) {
      if (Tool.getInt(source,offset++,i) != 0) {
        temp = i;
      }else {
        break;
      }
    }

    rc =String.valueOf(getStringValue("DevicePathName")).substring(0,temp);
    return rc;
  }

  @Override
  public String toString(){
    String msg ="";
    if(indexInMD != -1){
      msg += "Path-" + indexInMD + ",";
    }
    msg += "S/N: 0x" + getLunSN() + ", Dev: " + getDevPathName();
    return msg;
  }

}
