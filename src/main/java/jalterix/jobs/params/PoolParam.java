/*
 * Carries the inputs and outcome of one pool command as a mutable holder. The command type is
 * fixed at construction. The target device or devices, pool name, description, RAID level, tier
 * and load-balance flags, enclosure maps and selected lists are then set through plain setters. No
 * method validates or derives anything: each getter returns exactly the value or reference last
 * stored. Collection fields stay null until set, except the threshold list, which
 * setThresholdParams fills one entry at a time. The outcome is kept apart from the inputs and
 * recorded through setSuccess and setErrKey.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;
import jalterix.jobs.object.EncUnit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

public class PoolParam {
    /**
     * Set by the constructor, but setType can still replace it later, so readers should not assume
     * it stays as first given.
     */
    private int cmdType;
    private ArrayList<Device> devList = null;
    private Device device = null;
    private String poolName = "";
    private String description = "";
    private boolean isTierEnabled = false;
    private int raidLV = 0;
    /**
     * Defaults to 2 when setMaxSize is never called, and nothing here bounds the value.
     */
    private int maxSize = 2;
    private SAFTEUnit masterSAFTEUnit = null;
    private EncUnit masterEUnit = null;
    /**
     * LinkedHashMap keeps enclosure entries in insertion order, so iteration follows the order the
     * caller put them in; addedMap and removeMap below share this ordering.
     */
    private LinkedHashMap<EncUnit, SAFTEUnit> encMap = null;
    /**
     * Raw ArrayList with no element type, so callers must cast what they read from it.
     */
    private ArrayList vvList = null;
    private boolean isInSysLBEnabled = false;
    private Vector tierData = null;
    private Vector meListForTier = null;
    private SAS pool = null;
    private ArrayList<Integer> tierNumList = null;
    private boolean ifSupportTier = false;
    private ArrayList<BAS> basList = null;
    private boolean migrateDS = false;


    /**
     * Two maps kept apart from encMap, each null until its setter runs; getAddedMap and
     * getRemovedMap hand back the stored reference itself.
     */
    private LinkedHashMap<EncUnit, SAFTEUnit> addedMap = null;
    private LinkedHashMap<EncUnit, SAFTEUnit> removeMap = null;


    /**
     * Primitive fields from here down default to 0 or false until set, so an unset value cannot be
     * told apart from an explicit zero or false.
     */
    private long poolSize;


    private int priority;


    private boolean isNoRedistribution;


    private boolean isBlockIRCmd;


    private boolean isSEDEnabled;


    private int canEditRowCount;


    private boolean enableDiffMigrationExecTogether;
    /**
     * Outcome fields, separate from the request inputs above; isSuccessful starts false and errKey
     * null until their setters run.
     */
    private boolean isSuccessful;
    private String errKey;
    private boolean needSetDefaultThres = false;
    /**
     * Created eagerly, unlike the other collections, so getThresParams never returns null and
     * setThresholdParams can append without a null check.
     */
    private ArrayList<ThresholdParam> thresParams = new ArrayList<ThresholdParam>();
    private ArrayList<Integer> ldList;


    /**
     * Only the command type is set; every other field keeps its declared default until the
     * matching setter is called.
     */
    public PoolParam(int type) {
        this.cmdType = type;
    }


    public void setEnableDiffMigrationExecTogether(boolean isEanble) {
        this.enableDiffMigrationExecTogether = isEanble;
    }


    public boolean getEnableDiffMigrationExecTogether() {
        return this.enableDiffMigrationExecTogether;
    }


    public int getType() {
        return this.cmdType;
    }


    public void setType(int cmdType) {
        this.cmdType = cmdType;
    }


    /**
     * Returns null until setErrKey is called.
     */
    public String gerErrKey() {
        return errKey;
    }


    public void setErrKey(String errKey) {
        this.errKey = errKey;
    }


    public boolean isSuccessful() {
        return isSuccessful;
    }


    public void setSuccess(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }


    public boolean isBlockIRCmd() {
        return this.isBlockIRCmd;
    }


    public void setBlockIRCmd(boolean isBlockIRCmd) {
        this.isBlockIRCmd = isBlockIRCmd;
    }


    public boolean isSEDEnabled() {
        return this.isSEDEnabled;
    }


    public void setSEDEnabled(boolean isSEDEnabled) {
        this.isSEDEnabled = isSEDEnabled;
    }


    public long getPoolSize() {
        return this.poolSize;
    }


    public void setPoolSize(long poolSize) {
        this.poolSize = poolSize;
    }


    /**
     * Returns the stored map itself, so changes the caller makes to it are seen by this object
     * too.
     */
    public LinkedHashMap<EncUnit, SAFTEUnit> getAddedMap() {
        return this.addedMap;
    }


    public void setAddedMap(LinkedHashMap<EncUnit, SAFTEUnit> addedMap) {
        this.addedMap = addedMap;
    }


    public LinkedHashMap<EncUnit, SAFTEUnit> getRemovedMap() {
        return this.removeMap;
    }


    public void setRemovedMap(LinkedHashMap<EncUnit, SAFTEUnit> removeMap) {
        this.removeMap = removeMap;
    }


    public int getPriority() {
        return this.priority;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }


    public boolean isNoRedistribution() {
        return this.isNoRedistribution;
    }


    public void setNoRedistribution(boolean isNoRedistribution) {
        this.isNoRedistribution = isNoRedistribution;
    }


    public ArrayList<Device> getDeviceList() {
        return devList;
    }


    public void setDeviceList(ArrayList<Device> devList) {
        this.devList = devList;
    }


    public Device getDevice() {
        return device;
    }


    public void setDevice(Device dev) {
        this.device = dev;
    }


    public String getPoolName() {
        return poolName;
    }


    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public boolean isTierEnabled() {
        return isTierEnabled;
    }


    /**
     * Sets isTierEnabled only; the separate ifSupportTier flag is not touched, so the two can
     * disagree.
     */
    public void setTier(boolean isTierEnabled) {
        this.isTierEnabled = isTierEnabled;
    }


    public int getRAIDLevel() {
        return raidLV;
    }


    public void setRAIDLevel(int raidLV) {
        this.raidLV = raidLV;
    }


    public int getMaxSize() {
        return maxSize;
    }


    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }


    public SAFTEUnit getMasterSAFTEUnit() {
        return masterSAFTEUnit;
    }


    public void setMasterSAFTEUnit(SAFTEUnit masterSAFTEUnit) {
        this.masterSAFTEUnit = masterSAFTEUnit;
    }


    public EncUnit getMasterEUnit() {
        return masterEUnit;
    }


    public void setMasterEUnit(EncUnit masterEUnit) {
        this.masterEUnit = masterEUnit;
    }


    public LinkedHashMap<EncUnit, SAFTEUnit> getEncMap() {
        return encMap;
    }


    public void setEncMap(LinkedHashMap<EncUnit, SAFTEUnit> encMap) {
        this.encMap = encMap;
    }


    public ArrayList getVVList() {
        return vvList;
    }


    public void setVVList(ArrayList vvList) {
        this.vvList = vvList;
    }


    public boolean isInSysLBEnabled() {
        return isInSysLBEnabled;
    }


    public void setInSysLB(boolean isInSysLBEnabled) {
        this.isInSysLBEnabled = isInSysLBEnabled;
    }


    public Vector getTierData() {
        return tierData;
    }


    public void setTierData(Vector tierData) {
        this.tierData = tierData;
    }


    public Vector getMEListForTier() {
        return meListForTier;
    }


    public void setMEListForTier(Vector meListForTier) {
        this.meListForTier = meListForTier;
    }


    public SAS getPool() {
        return pool;
    }


    public void setPool(SAS pool) {
        this.pool = pool;
    }


    public ArrayList<Integer> getTierNumList() {
        return tierNumList;
    }


    public void setTierNumList(ArrayList<Integer> tierNumList) {
        this.tierNumList = tierNumList;
    }


    public ArrayList<Integer> getLdList() {
        return ldList;
    }


    public void setLdList(ArrayList<Integer> ldList) {
        this.ldList = ldList;
    }


    /**
     * Independent of isTierEnabled, and nothing here keeps the two in step.
     */
    public boolean ifSupportTier() {
        return ifSupportTier;
    }


    public void setSupportTier(boolean ifSupportTier) {
        this.ifSupportTier = ifSupportTier;
    }


    public ArrayList<BAS> getSelectedBASList() {
        return this.basList;
    }


    public void setSelectedBASList(ArrayList<BAS> basList) {
        this.basList = basList;
    }


    public boolean getMigrateDS() {
        return this.migrateDS;
    }


    public void setMigrateDS(boolean migrateDS) {
        this.migrateDS = migrateDS;
    }


    public int getCanEditRowCount() {
        return this.canEditRowCount;
    }


    public void setCanEditRowCount(int canEditRowCount) {
        this.canEditRowCount = canEditRowCount;
    }


    /**
     * Returns the live list, so entries added later by setThresholdParams show up in a list
     * already handed out.
     */
    public ArrayList<ThresholdParam> getThresParams() {
        return this.thresParams;
    }


    /**
     * Each call builds a new ThresholdParam and appends it, never replacing earlier ones. For
     * example, calls for rows 0 and 1 leave two entries in that order, and two calls for row 0
     * leave two entries for row 0. Arguments run in the same order as the four-argument
     * ThresholdParam constructor.
     */
    public void setThresholdParams(int thresholdOperationType, int rowIdx, int percent, int policyCode) {
        ThresholdParam thresholdParams = new ThresholdParam();
        thresholdParams.setThresholdOperationType(thresholdOperationType);
        thresholdParams.setPercent(percent);
        thresholdParams.setPolicyCode(policyCode);
        thresholdParams.setRowIdx(rowIdx);
        thresParams.add(thresholdParams);
    }


    /**
     * Stored apart from thresParams; setting it neither adds nor clears any entries.
     */
    public boolean getNeedSetDefaultThres() {
        return needSetDefaultThres;
    }


    public void setNeedSetDefaultThres(boolean needSetDefaultThres) {
        this.needSetDefaultThres = needSetDefaultThres;
    }
}
