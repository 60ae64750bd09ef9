/*
 * Carries the inputs of one pool-element job: a command type, a name, the LogicalDrive, SAS object
 * and Device it targets, an IP array, an assigned device id and a sed flag. Each setter stores its
 * argument and each getter returns it, with no checks or copies.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;

public class PoolElementParam {
    /**
     * Has no default value here, because the only constructor requires a type; setType can still
     * change it later.
     */
    private int cmdType;
    private String name;
    private LogicalDrive ld;
    private SAS sas;
    private Device device;
    private String[] ips;
    private String assignDevID;
    //for SedEnabledPool
    private boolean sed = false;

    public PoolElementParam(int type) {
        this.cmdType = type;
    }

    public int getType() {
        return cmdType;
    }

    public void setType(int cmdType) {
        this.cmdType = cmdType;
    }

    public String getName() {
        return name;
    }

    public void setName(String string) {
        name = string;
    }
    
    public SAS getSAS() {
        return sas;
    }

    public void setSAS(SAS sas) {
        this.sas = sas;
    }

    public LogicalDrive getLd() {
        return ld;
    }

    public void setLd(LogicalDrive ld) {
        this.ld = ld;
    }

    /**
     * sed starts as false, so isSed reports false unless setSed(true) was called.
     */
    public void setSed(boolean sed) {
    	this.sed = sed;
    }
    
    public boolean isSed() {
    	return sed;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device dev) {
        this.device = dev;
    }

    public String[] getIPs() {
        return ips;
    }

    /**
     * The array is kept by reference, so later changes the caller makes to it show through getIPs.
     */
    public void setIPs(String[] ips) {
        this.ips = ips;
    }

    public String getAssignDevID() {
        return assignDevID;
    }

    public void setAssignDevID(String devID) {
        this.assignDevID = devID;
    }
}
