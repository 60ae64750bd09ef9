/*
 * Extends PartitionParam with the inputs of a virtual-volume command: the owning pool and volume,
 * name and size, tier, load-balance and auto-ratio settings, a list of volumes, and flags to
 * delete the pool, stop or start. The type given to the constructor is passed straight to
 * PartitionParam. Every @Override accessor here reads and writes a field declared in this class,
 * so code holding the object as a PartitionParam gets these values. Threshold entries accumulate
 * through setThresholdParams exactly as in PoolParam.
 */
package jalterix.jobs.params;

import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import java.util.ArrayList;

public class VirtualVolumeParam extends PartitionParam {
    private SAS pool;
    private BAT vv;
    private boolean isTierEnabled;
    private boolean isInSysLBEnabled;
    private boolean isAutoRatioEnabled;
    /**
     * Ratio entries are stored by reference; setOptRatio does not copy, so later edits to the
     * caller's list show through getOptRatio.
     */
    private ArrayList<dataServiceCode.TierValueEntry> optRatio;
    private long VVSize;
    private String VVName;
    private boolean fDelSMP;
    /**
     * Typed list of BAT, separate from the single vv field; both start null.
     */
    private ArrayList<BAT> vvList;
    /**
     * Read through deletePool() rather than a get or is accessor.
     */
    private boolean delPool;
    private boolean isStop;
    private boolean isStart;
    private int priority;
    /**
     * Explicitly 0; like the other primitive fields, it holds its default until setTypeForPair
     * runs.
     */
    private int typeForPair = 0;
    /**
     * No relation to VVSize is kept here; the two are set and read separately.
     */
    private long expandSizeInESVA;
    private boolean needSetDefaultThres = false;
    /**
     * Created eagerly so getThresParams never returns null and appends need no null check.
     */
    private ArrayList<ThresholdParam> thresParams = new ArrayList<ThresholdParam>();


    /**
     * Only forwards the command type; all fields here keep their defaults until set.
     */
    public VirtualVolumeParam(int type) {
        super(type);
    }


    @Override
    public int getTypeForPair() {
        return typeForPair;
    }


    @Override
    public void setTypeForPair(int i) {
        typeForPair = i;
    }


    public SAS getPool() {
        return pool;
    }


    public void setPool(SAS pool) {
        this.pool = pool;
    }


    public BAT getVV() {
        return vv;
    }


    public void setVV(BAT vv) {
        this.vv = vv;
    }


    @Override
    public boolean getFDelSMP() {
        return fDelSMP;
    }


    @Override
    public void setFDelSMP(boolean isFDelSMP) {
        this.fDelSMP = isFDelSMP;
    }


    @Override
    public boolean isTierEnabled() {
        return isTierEnabled;
    }


    @Override
    public void setTier(boolean isTierEnabled) {
        this.isTierEnabled = isTierEnabled;
    }


    public long getVVSize() {
        return VVSize;
    }


    public void setVVSize(long VVSize) {
        this.VVSize = VVSize;
    }


    public boolean isInSysLBEnabled() {
        return isInSysLBEnabled;
    }


    public void setInSysLB(boolean isInSysLBEnabled) {
        this.isInSysLBEnabled = isInSysLBEnabled;
    }


    public String getVVName() {
        return VVName;
    }


    public void setVVName(String VVName) {
        this.VVName = VVName;
    }


    @Override
    public boolean isAutoRatioEnabled() {
        return isAutoRatioEnabled;
    }


    @Override
    public void setAutoRatioEnabled(boolean isAutoRatioEnabled) {
        this.isAutoRatioEnabled = isAutoRatioEnabled;
    }


    @Override
    public ArrayList<dataServiceCode.TierValueEntry> getOptRatio() {
        return optRatio;
    }


    @Override
    public void setOptRatio(ArrayList<dataServiceCode.TierValueEntry> optRatio) {
        this.optRatio = optRatio;
    }


    public ArrayList<BAT> getVVList() {
        return this.vvList;
    }


    public void setVVList(ArrayList<BAT> vvList) {
        this.vvList = vvList;
    }


    public boolean deletePool() {
        return this.delPool;
    }


    public void setDeletePool(boolean delPool) {
        this.delPool = delPool;
    }


    @Override
    public boolean isStop() {
        return this.isStop;
    }


    @Override
    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }


    @Override
    public boolean isStart() {
        return this.isStart;
    }


    @Override
    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }


    @Override
    public int getPriority() {
        return this.priority;
    }


    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }


    public long getExpandSizeInESVA() {
        return this.expandSizeInESVA;
    }


    public void setExpandSizeInESVA(long expandSizeInESVA) {
        this.expandSizeInESVA = expandSizeInESVA;
    }


    @Override
    public ArrayList<ThresholdParam> getThresParams() {
        return this.thresParams;
    }


    /**
     * Appends a new entry on every call rather than replacing one. Two calls with percent 70 and
     * then 90 leave a list of size 2, with the 70 entry first.
     */
    @Override
    public void setThresholdParams(int thresholdOperationType, int rowIdx, int percent, int policyCode) {
        ThresholdParam thresholdParams = new ThresholdParam();
        thresholdParams.setThresholdOperationType(thresholdOperationType);
        thresholdParams.setPercent(percent);
        thresholdParams.setPolicyCode(policyCode);
        thresholdParams.setRowIdx(rowIdx);
        thresParams.add(thresholdParams);
    }


    @Override
    public boolean getNeedSetDefaultThres() {
        return needSetDefaultThres;
    }


    @Override
    public void setNeedSetDefaultThres(boolean needSetDefaultThres) {
        this.needSetDefaultThres = needSetDefaultThres;
    }
}
