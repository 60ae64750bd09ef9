/*
 * Plain value holder for one threshold entry, made up of operation type, row index, percent and
 * policy code, with no range checks on any of them.
 */
package jalterix.jobs.params;

public class ThresholdParam {
    private int thresholdOperationType;
    private int percent;
    private int policyCode;
    private int rowIdx;


    public ThresholdParam() {
    }


    /**
     * Arguments run type, row index, percent, policy code. PoolParam.setThresholdParams uses that
     * same order but builds its entries through the no-argument constructor and the setters
     * instead.
     */
    public ThresholdParam(int thresholdOperationType, int rowIdx, int percent, int policyCode) {
        setThresholdOperationType(thresholdOperationType);
        setPercent(percent);
        setPolicyCode(policyCode);
        setRowIdx(rowIdx);
    }


    public void setThresholdOperationType(int opType) {
        this.thresholdOperationType = opType;
    }


    public int getThresholdOperationType() {
        return thresholdOperationType;
    }


    public void setPercent(int percent) {
        this.percent = percent;
    }


    public int getpercent() {
        return percent;
    }


    public void setPolicyCode(int policyCode) {
        this.policyCode = policyCode;
    }


    public int getPolicyCode() {
        return policyCode;
    }


    public void setRowIdx(int rowIdx) {
        this.rowIdx = rowIdx;
    }


    public int getRowIdx() {
        return rowIdx;
    }
}
