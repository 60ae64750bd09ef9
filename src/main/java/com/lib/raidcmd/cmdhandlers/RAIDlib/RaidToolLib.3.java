package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LunPackage;
import jalterix.data.PAGE19;
import com.lib.raidcmd.RaidCmd;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Helper routines for network parameters, partitions, disk sizing, LUN mapping
 * and input validation.
 */
public class RaidToolLib {

    public static ArrayList getNetworkParamters(RaidCmd raidcmd,int chl,String assign){
		Device device = raidcmd.m_device;
		Channel[] lans = raidcmd.m_device.getNetworkChannel();
		String[] lanPortParam = new String[23];
		for(int i = 0; i < 23; i++){
			lanPortParam[i] = "";
		}
		ArrayList info = new ArrayList();
		for(int i = 0; i < lans.length; i++){
			if ((int) lans[i].getPhysicalChannelNumber() != chl) {
				continue;
			}
			ArrayList mechList = new ArrayList();
			byte[] IPEntry = null;
			byte[] dynamicIPEntry = null;
			byte[] staticIPEntry = null;
			
			int iptype=0;
			int v6iptype=0;
			if (device.supportNewIPStruc()){
	        	iptype=lans[i].getV6ChannelType()[0];
	        	v6iptype=lans[i].getV6ChannelType()[1];
	        	dynamicIPEntry = lans[i].getV6IPEntry(mechList)[0];
	        	staticIPEntry  = lans[i].getV6IPEntry(mechList)[1];
	        }
			else{
				IPEntry = lans[i].getIPEntry(mechList);
				if (mechList.size() > 1) {
					iptype= 0;
				}
				else if (mechList.size() == 1) {
					int type = ((Integer) mechList.get(0)).intValue();
					if (type == 1) {
						iptype=1;
					} else if (type == 2) {
						iptype=2;
					}else if (type == 3) {
						iptype=3;
					}
				}
			}
			lanPortParam[0] = Integer.toString(iptype);
			lanPortParam[5] = Integer.toString(v6iptype);
			
			if (device.supportNewIPStruc()){
				try{
					// Any failure in this block leaves the address fields as "". The block reads
					// indices 0 and 1, plus 2 and 3 when redundant IP is supported.
					String[] IPs = new String[device.supportRedundantIP()?4:2];
					String[] Masks = new String[device.supportRedundantIP()?4:2];
					String[] Gates = new String[device.supportRedundantIP()?4:2];
					String[] V6IPs = new String[device.supportRedundantIP()?4:2];
					String[] V6Masks = new String[device.supportRedundantIP()?4:2];
					String[] V6Gates = new String[device.supportRedundantIP()?4:2];
					
	                // A type above zero, with a dynamic entry present, selects the dynamic entry.
	                // Otherwise the static entry is used, including when the dynamic entry is
	                // null.
	                IPs = lans[i].getIPStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                Masks = lans[i].getIPMaskStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                Gates = lans[i].getIPGateStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                V6IPs = lans[i].getIPStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                V6Masks = lans[i].getIPMaskStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                V6Gates = lans[i].getIPGateStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
	                
	                // slot A: IPv4 address, subnet, gateway, then IPv6 address, subnet, gateway
	                lanPortParam[11] = IPs[0];
	                lanPortParam[12] = Masks[0];
	                lanPortParam[13] = Gates[0];
	                lanPortParam[14] = V6IPs[1];
	                lanPortParam[15] = V6Masks[1];
	                lanPortParam[16] = V6Gates[1];
	                if (device.supportRedundantIP()){
	                	// slot B, same layout as slot A
	                	lanPortParam[17] = IPs[2];
	                	lanPortParam[18] = Masks[2];
	                	lanPortParam[19] = Gates[2];
	                	lanPortParam[20] = V6IPs[3];
	                	lanPortParam[21] = V6Masks[3];
	                	lanPortParam[22] = V6Gates[3];
	                }
	            } catch (Exception V6IPException) {
	            }
			}
			else{
				try {
					lanPortParam[11] = lans[i].getIPString(IPEntry);
					lanPortParam[12] = lans[i].getIPMaskString(IPEntry);
					lanPortParam[13] = lans[i].getIPGateString(IPEntry);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
            
			lanPortParam[1] = lans[i].getMacHexString();
			lanPortParam[2] = Integer.toString(lans[i].getPhysicalChannelNumber());
			
			String ip="";
			String mask="";
			String gw="";
			String managePort="true";
			if (((int) lans[i].getLogicalChannelNumber()) == 255) {
				lanPortParam[3] = "Management port";
				managePort="true";
			} else {
				lanPortParam[3] = "";
				managePort="false";
			}
			// Fields 17 to 19 are filled only when the new IP structure and redundant IP are both
			// supported. Otherwise slot B returns the "" defaults.
			if (assign.equalsIgnoreCase(ArgString.slotB())) {
				ip=lanPortParam[17];
				mask=lanPortParam[18];
				gw=lanPortParam[19];
			} else {
				ip=lanPortParam[11];
				mask=lanPortParam[12];
				gw=lanPortParam[13];
			}
			info.add(managePort);
			info.add(ip);
			info.add(mask);
			info.add(gw);
			// Only the first LAN whose physical channel equals chl is reported. The list comes
			// back empty when none matches.
			break;
			
		}
		return info;
	}
    public static long  getPartitionOffset(Device dev,long ldid,int partindex) throws Exception{
    	Vector v = dev.getPartitionData(ldid, partindex);
    	return ((Long)v.get(0)).longValue();
    }
    public static long  getPartitionSize(Device dev,long ldid,int partindex) throws Exception{
    	Vector v = dev.getPartitionData(ldid, partindex);
    	return ((Long)v.get(1)).longValue();
    }
    public static String getPartitionName(Device dev,long ldid,int partindex) throws Exception{
    	Vector v = dev.getPartitionData(ldid, partindex);
    	return ((String)v.get(2));
    }

    /**
    * This function is used to check ip isvalid
    *
    * @param strIp String
    * @param isIPv6 boolean
    * @return boolean
    */
   public static boolean isIPValid(String strIp, boolean isIPv6) {
     InetAddress addr = null;
     try {
       // A bare integer is rejected first, because getByName would otherwise accept it as a
       // numeric address.
       Integer.valueOf(strIp);
       return false;
     } catch (Exception e) {
       try {
         addr = InetAddress.getByName(strIp);
         // A null or empty string fails here: getByName has already run on it, and its result is
         // discarded. A zone index (%) is also rejected.
         if(strIp == null || strIp.length() == 0 || strIp.indexOf("%") != -1) return false;
         if(strIp.indexOf(".") != -1){
           String[] fields = strIp.split("[.]");
           // Dotted input needs exactly four fields. This rejects shortened forms such as "10.1"
           // that getByName accepts.
           if(fields.length != 4) return false;
         }
       } catch (Exception ex) {
         return false;
       }
       if (!isIPv6) {
         // An IPv6 result is 16 bytes long, so it is refused when isIPv6 is false.
         if (addr.getAddress().length > 4) {
           return false;
         }
       }
       return true;
     }
   }
   /**
    * The size computation uses integer division. Levels 3, 4, 6 and 7 divide by diskCnt, diskCnt-1
    * or diskCnt-2, so a count of 0, 1 or 2 can throw. Unlisted levels return 0.
    */
   public static long CaculateSingleDiskSize(int raidLevel,long totalSize,int diskCnt){
       long singleDriveSize = 0;
       if (raidLevel == 1) {
           singleDriveSize = totalSize;
       } else if (raidLevel == 2) {
           singleDriveSize = totalSize / 2;
       } else if (raidLevel == 3) {
           singleDriveSize = (totalSize * 2) / diskCnt;
       } else if (raidLevel == 4) {
           singleDriveSize = totalSize / (diskCnt - 1);
       } else if (raidLevel == 6) {
           singleDriveSize = totalSize / (diskCnt - 1);
       } else if (raidLevel == 7) {
           singleDriveSize = totalSize / (diskCnt - 2);
       }
       return singleDriveSize;
  }
    
   /**
    * This version matches CaculateSingleDiskSize but rounds up. Example: level 4 with 100 over 4
    * disks gives ceil(100/3) = 34, where the first version gives 33.
    */
   public static long CaculateSingleDiskSize2(int raidLevel,long totalSize,int diskCnt){
       long singleDriveSize = 0;
       double size=(double)totalSize;
       if (raidLevel == 1) {
           singleDriveSize = (long)totalSize;
       } else if (raidLevel == 2) {
           singleDriveSize = (long)Math.ceil(size / (double)2);
       } else if (raidLevel == 3) {
           singleDriveSize = (long)Math.ceil((size * (double)2) / (double)(diskCnt));
       } else if (raidLevel == 4) {
           singleDriveSize = (long)Math.ceil((size / (double)(diskCnt - 1)));
       } else if (raidLevel == 6) {
           singleDriveSize = (long)Math.ceil(size /(double) (diskCnt - 1));
       } else if (raidLevel == 7) {
           singleDriveSize = (long)Math.ceil(size /(double) (diskCnt - 2));
       }
       return singleDriveSize;
   }
    public static long CaculateSingleDiskSize3(ArrayList disks){
    	// The loop keeps the larger value, so the result is the largest disk size and never less
    	// than 60. An empty list returns 60.
    	long minVal = 60;
    	Disk drv=null;
    	for (int i=0; i<disks.size();i++){
    		drv=(Disk)disks.get(i);
    		minVal =(minVal>drv.getDiskSize())?minVal:drv.getDiskSize();
    	}
    	return minVal;
    }
    /**
     * Treats the byte as unsigned. Example: -1 becomes 255.
     */
    public static int getIntValue(byte b){
        int value = 0;
        if( b >= 0 ){
            value = (int)b;
        }
        else{
            value = 256 + b;
        }
        return value;
    }
    public static boolean IsLdLvMapped(Device realDevice,long id,int partId){
        boolean ret = false;
        try{
           // Scans every host channel. Under each one it checks the primary and then the secondary
           // host IDs across all current LUNs. Any exception counts as not mapped.
           int chCnt = realDevice.getPage00().getHostChannelCount();
           for( int i=0;i<chCnt;i++ ){
              Channel ch = realDevice.getChannelObject(i,1);
              int lunCnt = realDevice.getPage61().getCurrentLuns();
              int[]  pids = ch.getHostIdList(true);
              int[]  sids = ch.getHostIdList(false);
              for(int j=0;j<pids.length;j++){
                 for(int k=0;k<lunCnt;k++){
                     Vector v = realDevice.getHostLun(i,pids[j],k);
                     for(int s=0;s<v.size();s++){
                        LunPackage lun = (LunPackage)v.elementAt(s);
                        if( lun.getLogicalVolumeId() == id && partId==lun.getPartitionNo())
                            return true;
                     }
                 }
              }
              for(int j=0;j<sids.length;j++){
                 for(int k=0;k<lunCnt;k++){
                     Vector v = realDevice.getHostLun(i,sids[j],k);
                     for(int s=0;s<v.size();s++){
                        LunPackage lun = (LunPackage)v.elementAt(s);
                        if( lun.getLogicalVolumeId() == id && partId==lun.getPartitionNo())
                            return true;
                     }
                 }
              }
           }
        }
        catch(Exception E){
           E.printStackTrace();
           ret = false;
        }
        return ret;      
    }

    /**
     * Same scan as above, but it matches on the volume ID alone, whatever the partition.
     */
    public static boolean IsLdLvMapped(Device realDevice,long id){
    boolean ret = false;
    try{
       int chCnt = realDevice.getPage00().getHostChannelCount();
       for( int i=0;i<chCnt;i++ ){
          Channel ch = realDevice.getChannelObject(i,1);
          int lunCnt = realDevice.getPage61().getCurrentLuns();
          int[]  pids = ch.getHostIdList(true);
          int[]  sids = ch.getHostIdList(false);
          for(int j=0;j<pids.length;j++){
             for(int k=0;k<lunCnt;k++){
                 Vector v = realDevice.getHostLun(i,pids[j],k);
                 for(int s=0;s<v.size();s++){
                    LunPackage lun = (LunPackage)v.elementAt(s);
                    if( lun.getLogicalVolumeId() == id )
                        return true;
                 }
             }
          }
          for(int j=0;j<sids.length;j++){
             for(int k=0;k<lunCnt;k++){
                 Vector v = realDevice.getHostLun(i,sids[j],k);
                 for(int s=0;s<v.size();s++){
                    LunPackage lun = (LunPackage)v.elementAt(s);
                    if( lun.getLogicalVolumeId() == id )
                        return true;
                 }
             }
          }
       }
    }
    catch(Exception E){
        ret = false;
    }
    return ret;      
    }
    public static boolean IsLunExist(Device realDevice,int chPhyID,int chScsiID, int lunIdx){
        boolean ret = false;
        try{
           int chCnt = realDevice.getPage00().getHostChannelCount();
           Channel ch = null;
           for( int i=0;i<chCnt;i++ ){
              DataManager dataManager = realDevice.dataManager;
              // Picks the channel whose logical number is i and whose mode has bit 0 set. If none
              // is found, ch stays null, or keeps the previous value when a match failed, and the
              // call below can throw. The catch then returns false.
              ArrayList chls =dataManager.getEIObjects(10);
              Iterator k = chls.iterator(); 
              while( k.hasNext()){
                  Channel tt = (Channel)k.next();
                  if(tt.getLogicalChannelNumber()==i && (tt.getChannelMode()&1)==1){
                      ch = tt;
                      break;
                  }
              }
              if( ch.getPhysicalChannelNumber() ==  chPhyID )
                  break;
              else
                  ch = null;
           }
           boolean bIsFound = false;
           if( ch!=null ){
               int[]  pids = ch.getHostIdList(true);
               for(int i=0;i<pids.length;i++){
                  if( pids[i] == chScsiID ){
                      bIsFound = true;
                      break;
                  }
               }
               if( !bIsFound ){
                   int[] sids = ch.getHostIdList(false);
                   for(int i=0;i<sids.length;i++){
                      if( sids[i] == chScsiID ){
                          bIsFound = true;
                          break;
                      }
                   }
               }
           }
           if( ch!=null && bIsFound){
                 // The LUN is looked up by logical channel number, while the search above matches
                 // on the physical number.
                 Vector v = realDevice.getHostLun(ch.getLogicalChannelNumber(),chScsiID,lunIdx);
                 if(v.size()>0)
                    ret = true;
           }
        }
        catch(Exception E){
           E.printStackTrace();
           ret = false;
        }
        return ret;      
    }
    public static boolean CheckFwVersion(String checkedFw,Device device){
    	PAGE19 page19 = device.getPage19();
    	// Plain string comparison, so versions compare character by character. Example: "10" sorts
    	// before "9".
    	if( page19.getExFwVersion().compareTo(checkedFw)>=0 )
    		return true;
    	return false;
    }
    public static ArrayList mergePart( ArrayList<Vector> parts, int idx ){
    	ArrayList<Vector> tmp=new ArrayList<Vector>();
    	Vector vect=null;
    	if( idx==-1 ){
            // Collapse to one partition: it starts at 0 and its size is the end of the last entry
            // (its offset plus its size). Throws on an empty list.
            long size=(Long)parts.get(parts.size()-1).get(0)+(Long)parts.get(parts.size()-1).get(1);
            vect=new Vector();
            vect.add(new Long(0));
            vect.add(size);
    		tmp.add(vect);
            return tmp;    		
    	}
       	// Each entry is a Vector of {offset, size} as Longs. Entries that are kept are reused as
       	// they are, not copied.
       	for(int i=0; i<parts.size();i++){
            if( idx==0 && i==1){// index 1 is merged into 0
              continue;
          	}  
           	if( (i+1)==idx ){
           		continue;
           	}
           	vect=new Vector();
           	if( i==idx ){
               if( idx==0){
                   // With idx 0, entries 0 and 1 become one partition from offset 0 to the end of
                   // entry 1. Example: {0,100},{100,50} gives {0,150}.
                   long newsize= (Long)parts.get(1).get(0)+(Long)parts.get(1).get(1);
                   vect.add(new Long(0));
                   vect.add(newsize);
           		}
                else{	
               		// Merges entry idx into the one before it: the merged entry keeps the offset
               		// of idx-1 and takes the sum of both sizes. Entry idx-1 is skipped by the
               		// (i+1)==idx check, so the result lands at position idx. Example:
               		// {0,100},{100,50} with idx 1 gives {0,150}.
               		long newsize= (Long)parts.get(idx-1).get(1)+(Long)parts.get(idx).get(1);
               		vect.add((Long)parts.get(idx-1).get(0));
               		vect.add(newsize);
                }
           	}
           	else{
           		vect=parts.get(i);
           	}
        	tmp.add(vect);
       	}
       	return tmp;
	}
    public static ArrayList spilitPart( ArrayList<Vector> parts,int idx,long partSize){
        ArrayList<Vector> tmp=new ArrayList<Vector>();
        Vector vect=null;
        long newsize=0;
        for(int i=0; i<parts.size();i++){
           vect=new Vector();
           if( i==idx ){
                   // A split has to leave a remainder of at least one unit. A partSize equal to or
                   // larger than the entry returns null instead of a list.
                   if( (Long)parts.get(idx).get(1)-partSize<=0 )
                      return null;
                   newsize=(Long)parts.get(idx).get(1)-partSize;
                   vect.add((Long)parts.get(idx).get(0));
                   vect.add(partSize);
                   tmp.add(vect);
                   vect=new Vector();
                   // The second piece starts where the first ends. Example: {200,100} split at 30
                   // gives {200,30} and {230,70}. The list grows by one entry.
                   vect.add((Long)parts.get(idx).get(0)+partSize);
                   vect.add(newsize);
           }
           else{
        	   vect=parts.get(i);
           }
           tmp.add(vect);                
        }
        return tmp;
    }
    
    public static int setLDLVPartition(RaidCmd raidcmd,int ldlvID,ArrayList parts) {
    	return setLDLVPartition(raidcmd,ldlvID,parts,true);
    }
    public static int setLDLVPartition(RaidCmd raidcmd,int ldlvID,ArrayList parts,boolean verbose) {
    	// An ID of 0 is always treated as a failure, without calling the device.
    	if( ldlvID!=0){
    		try{
    	    	raidcmd.m_device.setPartition(ldlvID,parts);
    	    	if( verbose ){
    				raidcmd.stdOP.setValues("", 1,
    						0, "",
                            null, null,null);
    				raidcmd.println(raidcmd.stdOP.getOutput());
    	    	}
    	    	return 0;
    		}
    		catch(Exception e){
    			if( verbose ){
    				raidcmd.stdOP.setValues("", 1,
    						1, "command_fail_to_perform_operation_of_pool",
                       null, null,null);
    				raidcmd.println(raidcmd.stdOP.getOutput());
    			}
    			return 1;
    		}
    	}
    	else{
    		if( verbose ){
    			raidcmd.stdOP.setValues("", 1,
    					1, "command_fail_to_perform_operation_of_pool",
                   null, null,null);
    			raidcmd.println(raidcmd.stdOP.getOutput());
    		}    	
    		return 1;		
    	}
    }

    public static boolean checkIsValidFilterHexID(String id) {
        boolean ret = true;

        for (int i = 0; i < id.length(); i++) {
            // Accepts 0-9, A-F and a-f. An empty string passes.
            if (id.charAt(i) < '0' || id.charAt(i) > '9') {
                // not 0~9
                if (!(id.charAt(i) >= 'A' && id.charAt(i) <= 'F')) {
                    // not A~F
                    if (!(id.charAt(i) >= 'a' && id.charAt(i) <= 'f')) {
                        // not a~f
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    public static boolean CheckIsValidFilterHexID( String id , int base ) {
        boolean ret = true;
        for (int i = 0; i < id.length(); i++) {
          try{
            // Each character is parsed on its own in the given base. An empty string passes.
            Byte.parseByte( id.substring(i,i+1) , base );
          } catch(java.lang.NumberFormatException nfe) {
            ret = false;
            break;
          }
        }
        return ret;
    }
    public static boolean isFilterEnabled(RaidCmd raidcmd) {
        boolean ret = false;

        ret = raidcmd.m_device.isCustomizedActive("supportLunFilter");


        return ret;
    }
    public static ArrayList  sortingDiskList(Device device, LogicalDrive ld, ArrayList migrateList){
		// Disks are returned in the order the logical drive reports them. Any that match no member
		// keep their original order at the end. On error, the list is returned with the rest
		// appended.
		ArrayList tmpList=new ArrayList(migrateList);
		ArrayList retDisks=new ArrayList();		

		try{
			int[][] dd=device.getSCSIDriveDeviceList(
					255, 0, ld.getLogicalDriveID());
			for(int i=0; i<dd.length;i++){
				Device m_device=device;
				Disk disk=m_device.getDiskObject(dd[i][0], dd[i][1]);
				Disk mDisk;
				for( int j=0;j<tmpList.size();j++ ){
					mDisk=(Disk)tmpList.get(j);
					if(disk.getLogicalChannelNumber()==mDisk.getLogicalChannelNumber() &&
							disk.getScsiID()==mDisk.getScsiID() &&
							disk.getScsiLun()==mDisk.getScsiLun() ){
						retDisks.add((Disk)tmpList.get(j));
						tmpList.remove((Disk)tmpList.get(j));
						break;
					}
				}
			}
		}catch(Exception e){}
		retDisks.addAll(tmpList);
		return retDisks;
	}
	public static int authenticateFailed(
			RaidCmd raidcmd ) {
		return authenticateFailed(raidcmd,"",null);
	}
	public static int authenticateFailed(
			RaidCmd raidcmd , String des , String[] param ) {
		raidcmd.stdOP.setValues("",
                1,
                10, des, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        // Return code 10 matches the status passed to setValues.
        return 10;
	}
		public static int unknownParamter(
			RaidCmd raidcmd) {
		return unknownParamter(raidcmd,"general_avail_cmd_not_exist",null,null);
	}
}
