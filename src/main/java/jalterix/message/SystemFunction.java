package jalterix.message;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

/**
 * A thin pass-through to Device. Exceptions from the device calls reach the caller unchanged,
 * except for the busy retries below.
 */
public class SystemFunction {
	Device device;

	public SystemFunction(Device dev) {
		device = dev;
	}
	
	public void MuteBeeper() throws AgentException,EIException {
		device.miscMuteBeeper();
	}

	public void FlushCache(int target) throws AgentException,EIException {
		device.miscFlushCache(target);
	}

	public int ResetShutDownEngageController(int subCode) throws AgentException,EIException { 
		int dataLength;
		dataLength = device.miscResetShutdownController(subCode);
		return dataLength;
	}
	
	public void RestoreFactoryDefault(int mode) throws AgentException,EIException {
		device.miscRestoreFactoryDefault(mode);
	}
	
	public int GetControllerRawDataLength(int DataId) throws AgentException,EIException {
		int length = device.miscGetControllerRawDataLength(DataId);				
		return length;
	}

	public byte[] GetControllerRawData(int rawLength) throws AgentException,EIException {
		byte[] rawData = device.miscGetControllerRawData(rawLength);
		return rawData;
	}

	public int[] DownloadFirmwareBootRecordFirstRecord(int bootDataLength, int FWLength, int biosLength) throws AgentException,EIException {
		int[] rc = device.miscDownloadFirmwareFirstRecord(bootDataLength, FWLength, biosLength);
		return rc;
	}

	/**
	 * This overload sends 0 as the file total length.
	 */
	public int[] DownloadFirmwareBootRecordSubsequentRecord(byte[] Record, int bufSize, int startAddress) throws AgentException,EIException {
		// retry while the device reports busy (355)
		for(;;) {
			try {
				int[] rc = device.miscDownloadFirmwareSubsequentRecord(Record, bufSize, startAddress, 0);
				return rc;
			} catch (AgentException aEx) {
				if(aEx.status == 355) continue;
				throw aEx;
			}		
		}
	}

	public int[] DownloadFirmwareBootRecordSubsequentRecord(byte[] Record, int bufSize, int startAddress, int fileTotalLength) throws AgentException, EIException {
		// retry while the device reports busy (355)
		for (;;) {
			try {
				int[] rc = device.miscDownloadFirmwareSubsequentRecord(Record, bufSize, startAddress, fileTotalLength);
				return rc;
			} catch (AgentException aEx) {
				if (aEx.status == 355) continue;
				throw aEx;
			}
		}
	}

	/*-------------------------------------------------------------------------------*/
	// Operation: Initialize Download Config Data
	//
	// Parameters:  -> totalLength:  Total length of RAID setting data to be downloaded.
	// Return: void
	public void InitDownloadCfgData(int totalLength) throws AgentException, EIException {
		// This prepares the device for a download of totalLength bytes, which is then sent through
		// DownloadCfgDataRecord.
		device.miscInitDownloadCfgData(totalLength);
	}

	/*-------------------------------------------------------------------------------*/
	// Operation: Download RAID setting data
	//
	// Parameters:  -> dataBlock: The data block buffer.
	//						-> offset: offset of the data block
	//						-> length: the length of the data block
	// Return:     The result of the download.
	public int[] DownloadCfgDataRecord(byte[] dataBlock, int offset, int length) throws AgentException, EIException {
		int[] rc = device.miscDownloadCfgDataRecord(dataBlock, offset, length);
		return rc;
	}

	/*-------------------------------------------------------------------------------*/
	// Operation: Initialize Upload Config Data
	//
	// Parameters: none
	//
	// Return: the result of the initialization
	public int InitUploadCfgData() throws AgentException, EIException {
		int rc = 0;
		// The upload is started here and its records are then fetched with GetUploadCfgDataRecord.
		rc = device.miscInitUploadCfgData();
		return rc;
	}

	/*-------------------------------------------------------------------------------*/
	// Operation: Get RAID setting data to be uploaded
	//
	// Parameters:  -> length: The maximum length of the data record
	//					 -> startAddress: start address to be uploaded
	// Return:     The uploaded data record
	public byte[] GetUploadCfgDataRecord(int length, int startAddress) throws AgentException, EIException {
		byte[] rc = null;
		rc =device.miscGetUploadCfgDataRecord(length, startAddress);
		return rc;
	}

	public int[] SaveRestoreCfgData(int subCode, boolean opt, int opModifier ) throws AgentException, EIException  {
		int[] rc = null;
		rc = device.miscSaveRestoreCfgData(subCode,opt, opModifier);
		return rc;
	}
}
