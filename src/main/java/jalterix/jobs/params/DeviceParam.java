/*
 * Carries the inputs of a device-level job, identified by the command type given at construction.
 * These are the target device, a host board index and type, the devices and pools to shut down,
 * and the isolateBASs, invMaps and isoLDs lists. Every setter stores the passed list or value as
 * is, and every getter returns it without copying.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;

import java.util.ArrayList;

public class DeviceParam {
	private Device device;
	private int cmdType;
	private int HostBoardIdx;
	private int HostBoardtype;
	private ArrayList<Device> shutdevices;
	private ArrayList<Device> devices;
	private ArrayList<SAS> shutPools;
	/**
	 * These three lists start empty, while shutdevices, devices and shutPools stay null until
	 * their setters are called.
	 */
	private ArrayList<BAS> isolateBASs = new ArrayList<BAS>();
	private ArrayList<filterObject> invMaps = new ArrayList<filterObject>();
	private ArrayList<LogicalDrive> isoLDs = new ArrayList<LogicalDrive>();
	
	public DeviceParam(int type) {
		this.cmdType = type;
	}
	
	public int getType() {
		return this.cmdType;
	}
	
	public ArrayList<Device> getShutDevices(){
		return this.shutdevices;
	}
	
	public void setShutDevices(ArrayList<Device> devices){
		this.shutdevices = devices;
	}
	
	public ArrayList<SAS> getShutPools(){
		return this.shutPools;
	}
	
	public void setShutPools(ArrayList<SAS> shutPools){
		this.shutPools = shutPools;
	}
	
	public ArrayList<Device> getDevices(){
		return this.devices;
	}
	
	public void setDevices(ArrayList<Device> devices){
		this.devices = devices;
	}
	
	public ArrayList<BAS> getIsolateBAS() {
		return isolateBASs;
	}

	public void setIsolateBAS(ArrayList<BAS> BASs) {
		this.isolateBASs = BASs;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device dev) {
		this.device = dev;
	}
	
	/**
	 * Paired with setHostBoardTypeIdx, this reads the HostBoardtype field, which is separate from
	 * HostBoardIdx.
	 */
	public int getHostBoardTypeIdx() {
		return HostBoardtype;
	}

	public void setHostBoardTypeIdx(int HostBoardtype) {
		this.HostBoardtype = HostBoardtype;
	}
	
	public int getHostBoardIdx() {
		return HostBoardIdx;
	}

	public void setHostBoardIdx(int HostBoardIdx) {
		this.HostBoardIdx = HostBoardIdx;
	}

	/**
	 * A null passed here replaces the initial empty list, so later getInvMaps calls return null.
	 */
	public void setInvMaps(ArrayList<filterObject> invMaps) {
		this.invMaps = invMaps;
	}

	public ArrayList<filterObject> getInvMaps() {
		return invMaps;
	}

	public void setIsoLDs(ArrayList<LogicalDrive> isoLDs) {
		this.isoLDs = isoLDs;
	}

	public ArrayList<LogicalDrive> getIsoLDs() {
		return isoLDs;
	}

	
	
}
