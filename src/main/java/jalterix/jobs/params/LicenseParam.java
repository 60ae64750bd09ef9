/*
 * Holds a license job's command type, target device and two file names: the apply file name in
 * fileName and the license file name in fileName2, each null until set.
 */
package jalterix.jobs.params;

import jalterix.Device;

public class LicenseParam {

	private Device device;
	private int cmdType;
	private String fileName;
	private String fileName2;
	
	public LicenseParam(int type) {
		this.cmdType = type;
	}
	
	public Device getDevice() {
		return this.device;
	}
	
	public int getType() {
		return this.cmdType;
	}
	
	public void setDevice(Device device) {
		this.device = device;
	}

	public String getApplyFileName() {
		return fileName;
	}
	public void setApplyFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getLicenseFileName() {
		return fileName2;
	}
	public void setLicenseFileName(String fileName) {
		this.fileName2 = fileName;
	}
}
