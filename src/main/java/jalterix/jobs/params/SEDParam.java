/*
 * Holds the inputs of one SED command: a command type fixed by the constructor, the target device
 * and logical drive, a password string, a file name and the passwordByFile flag. All of these are
 * set independently, with no check that they agree.
 */
package jalterix.jobs.params;

import jalterix.Device;
import jalterix.data.LogicalDrive;

public class SEDParam {
    private int cmdType;
    private Device device;
    private LogicalDrive ld;
    private String fileName;
    private boolean passwordByFile;
    private String pw;


    /**
     * The type has no setter, so it stays as given here.
     */
    public SEDParam(int type) {
        this.cmdType = type;
    }


    public int getType() {
        return this.cmdType;
    }


    public Device getDevice() {
        return device;
    }


    public void setDevice(Device d) {
        this.device = d;
    }


    public LogicalDrive getLD() {
        return ld;
    }


    public void setLD(LogicalDrive ld) {
        this.ld = ld;
    }


    public String getFileName() {
        return fileName;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public String getPassword() {
        return pw;
    }


    public void setPassword(String pw) {
        this.pw = pw;
    }


    public boolean isPasswordByFile() {
        return passwordByFile;
    }


    public void setPasswordByFile(boolean passwordByFile) {
        this.passwordByFile = passwordByFile;
    }
}
