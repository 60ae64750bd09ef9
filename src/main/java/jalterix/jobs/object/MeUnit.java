/*
 * Captures one SAS media extent as a key of device UID, agent IP and extent UID, together with its
 * size and member-disk count, so it can later be looked up again in a device list and flagged as
 * removed. The disk count comes from the extent's local logical drive. Failing that, it comes from
 * the logical drive behind the matching remote media extent on another device. If neither is
 * found, the count stays 0.
 */
package jalterix.jobs.object;

import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SASMediaExtent;

import java.util.ArrayList;

public class MeUnit {
	private boolean removed = false;
	/**
	 * Key has the form "uid/ip/extentUid"; keys holds those three parts split on "/", which getME
	 * hands to the device lookup, parsing the last one as the extent UID.
	 */
	private String key;
	private String[] keys;
	private int dskCnt = 0; 
	private long meSize = 0;
	private ArrayList<Device> devList;
	
	public MeUnit(ArrayList<Device> devList, SASMediaExtent me) {
		this.devList = devList;
		this.key = new StringBuilder()
						.append(me.device.uid)
						.append("/")
						.append(me.device.getAgent().ip)
						.append("/")
						.append(me.getMediaExtentUid())
						.toString();
		this.keys = key.split("[/]");
		LogicalDrive currentLD = me.getLD(devList);
		// Unlike the key field, this lookup key ends with the logical media ID, because
		// getRemoteMe matches it as an affinity ID.
		RemoteMediaExtent remoteMe = this.getRemoteMe(devList, new String[]{ String.valueOf(me.device.uid), me.device.getAgent().ip, String.valueOf(me.getLogicalMediaID()) }); 
		if(currentLD!=null){
			this.dskCnt = currentLD.getDiskList().size();
		}else if(remoteMe!=null){
			Device remote = QuickFunc.getDeviceByUid(devList, remoteMe.getDeviceUid());
			// The remote device or its logical drive may be missing; the count then stays 0.
			LogicalDrive ld = remote != null ? remote.getLogicalDriveObject((int) remoteMe.getLogicalVolumeID()) : null;
			if(ld!=null){
				this.dskCnt = ld.getMemberDisk().size();
			}
		}
		this.meSize = me.getMediaExtentSize();
	}
	
	public SASMediaExtent getME(){
		SASMediaExtent me = null;
		// Searches the device list given at construction, so the result is null once that device
		// is gone; Long.valueOf throws if the last key part is not numeric.
		Device dev = QuickFunc.getDeviceByKey(devList, keys);
		if(dev!=null){
			me = dev.getSASMeObject( Long.valueOf(keys[keys.length-1]) );
		}
		return me;
	}
	
	public int getMemberDiskCnt(){
		return this.dskCnt;
	}
	
	public long getMediaExtentSize(){
		return this.meSize;
	}
	
	public void setRemoved(boolean removed){
		this.removed = removed;
	}
	
	public boolean isRemoved(){
		return this.removed;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
						.append(key)
						.append(" dskCnt=").append(dskCnt)
						.append(" removed=").append(removed)
						.toString();
	}
	
	//key: {UID,IP,ID}; the last element is the affinity ID of the remote media extent
		public RemoteMediaExtent getRemoteMe(ArrayList<Device> devList, String[] key){
			// An exact key match is tried first, so a device with the same UID and IP wins over
			// the fallback below.
			RemoteMediaExtent me = null;
			Device ret = null;
			ret = QuickFunc.getDeviceByKey(devList, key);
			// Falls back to the first ESVA device whose UID equals key[0], ignoring the IP part.
			if(ret==null){	
				for(Device dev : devList){
					if(dev.isESVA() && dev.uid == Integer.valueOf(key[0])){
						ret = dev;
						break;
					}
				}
			}
			if(ret!=null){
				// When no device matched at all, the result stays null.
				me = ret.getRemoteMeByAffId(Long.valueOf(key[key.length-1]));
			}
			return me;
		}
}
