/*
 * Wraps one pair record read from a device as raw bytes, decodes its uids, times, state flags and
 * progress by EIObject field names, and drives the pair through device and agent commands. The
 * constructors decode the three uid strings and call mapping, which loads the pair's label
 * attributes (config copy first, live copy as fallback) into fields and resolves the local source
 * and destination SMS objects; setAttribute repeats both steps after every write. Status queries
 * combine the OperationalStateFlags bits with the time fields and the operation-dependent word at
 * ODIO. setOp orders pausing, async BAS/BAT creation, host LUN locking, the controller command and
 * unlocking, while an agent-keyed Boolean map decides whether auto-map may be enabled or disabled.
 */
package jalterix.dataService;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.RemoteMediaExtent;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tool.Tool;

public class SMP extends EIObject {
	/**
	 * Filled by mapSMS from a lookup on this device, so either is null when that side is not
	 * local.
	 */
	public SMS sourceSMS;
	public SMS destinationSMS;
	/**
	 * Not assigned in this class; getSrcSMS, getDestSMS, the shutdown checks and isRemoteLost fall
	 * back to or test them when the local side is null.
	 */
	public SMS remoteSrcSMS;
	public SMS remoteDstSMS;
	/**
	 * Captured once in the constructor; later calls to mapping or setAttribute do not refresh
	 * them.
	 */
	String sourceSMSUid, destinationSMSUid, SMPUid; 
	
	/**
	 * Index into dataServiceCode.priority (and dataServiceCode.adaptiveSplitTimeout for the next
	 * field); -1 means no label matched, and getAllAttributesToString skips a field while it is
	 * negative.
	 */
	int priority = -1;
	int adaptiveSplitTimeout = -1;
	
	/**
	 * Raw map from an agent key (getAgentHAStatus looks it up by agent.ip) to a Boolean; an empty
	 * map means no agent has reported yet, which getAutoMapCanBeEnabled and
	 * getAutoMapCanBeDisabled treat specially.
	 */
	HashMap AgentHAStatusMap = new HashMap();
	
	String name = "", comment = "";
	String SMPType = "", SRAType = "";
	
	/**
	 * Label-backed attributes loaded by initAttribute; the multi-attribute path stores "" for a
	 * missing key, but the single-label path may store null, which is why readers such as
	 * getSrcBASForAsync test for null.
	 */
	private String virtualPairAttribute = "", 
					sourceBASUidForAsync = "", 
					sourceBATUidForAsync = "", 
					targetBASUidForAsync = "", 
					targetBATUidForAsync = "",
					targetBASUidForTakeSI = "",
					scheduleType = "";
	
	/**
	 * In the single-label path "0" rather than "" counts as unset and triggers the live lookup;
	 * the parsed forms come from getDstSMSSubsytemUid and getTarVolUid.
	 */
	private String dstSMSSubsystemUid = "0", tarVolUid = "0"; 
	/**
	 * Only the exact text "Enable" turns isTargetSnapshotEnabled on; this field is read only in
	 * the multi-attribute path of initAttribute.
	 */
	private String targetSnapshotForPair = "Disable"; // Enable, Disable
	
	/**
	 * Parsed by getRoleSwitchSyncTimes; a value above zero blocks reSync and reAsync in canDoOp
	 * when the device lacks target snapshot support.
	 */
	private String roleSwitchSyncTimes = ""; 
	
	/**
	 * Results of canDoOp; STATUS_OK (0) means the operation may proceed, any other value names the
	 * first blocking condition found.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_VOL_SPLIT = 1;
	public static final int STATUS_SYNC_IN_PROGRESS = 2;
	public static final int STATUS_SYNC_NOT_PAUSED = 3;
	public static final int STATUS_SRC_SHUTDOWN = 4;
	public static final int STATUS_DEST_SHUTDOWN = 5;
	public static final int STATUS_SRC_LARGER_DEST = 6;
	public static final int STATUS_VOL_COPY = 7;
	public static final int STATUS_DEST_MAPPED = 8;
	public static final int STATUS_SYNC_NOT_COMPLETE = 9;
	public static final int STATUS_SRC_MAPPED = 10;
	public static final int STATUS_NOT_VOL_SPLIT = 11;
	public static final int STATUS_SCHEDULED_SYNC = 12;
	public static final int STATUS_SCHEDULED_ASYNC = 13;
	public static final int STATUS_SIZE_DIFFERENT = 14;
	public static final int STATUS_VOL_NOT_SPLIT = 15;
	public static final int STATUS_ROLLBACK_IN_PROGRESS = 16;
	public static final int STATUS_NOT_INCREMENTAL_RECOVERY = 17;
	public static final int STATUS_ROLESWITCH_SYNC_ONCE = 18;
	public static final int STATUS_SYNC_NOT_IN_PROGRESS = 19;
	public static final int STATUS_SYNC_IS_PAUSE = 20;	
	
	/**
	 * Values for setOp; 1, 2, 7 and 8 are the split-off types whose lock and unlock snapshot
	 * errors are rethrown instead of being folded into status codes.
	 */
	public static final int TYPE_OP_SPLIT_OFF = 1;
	public static final int TYPE_OP_SYNC_SPLIT_OFF = 2;
	public static final int TYPE_OP_START_ASYNC = 4;
	public static final int TYPE_OP_RE_ASYNC = 5;
	public static final int TYPE_OP_RE_SYNC = 6;
	public static final int TYPE_OP_SYNC_SPLIT_OFF_ENABLED_INITCOPY = 7;
	public static final int TYPE_OP_SYNC_SPLIT_OFF_DISABLED_INITCOPY = 8;
	
	/**
	 * Compared against scheduleType; canDoOp refuses reAsync with STATUS_SCHEDULED_SYNC when it
	 * equals TYPE_SCHEDULE_VOL_MIRROR_SYNC.
	 */
	public static final String TYPE_SCHEDULE_VOL_COPY = "VolCopy";
	public static final String TYPE_SCHEDULE_VOL_MIRROR_SYNC = "VolMirror_Sync";
	public static final String TYPE_SCHEDULE_VOL_MIRROR_ASYNC = "VolMirror_Async";
	
	public static final String TYPE_SMP_LOCAL = "Volume_Pair_Local";
	public static final String TYPE_SMP_REMOTE = "Volume_Pair_Remote";

	/**
	 * Compared with getOpStatus, which reads bit positions 4 to 7 of the 4-byte word at ODIO.
	 */
	public static final int OP_STATUS_INPROGRESS = 0;
	public static final int OP_STATUS_COMPLETED = 1;
	public static final int OP_STATUS_FAILED = 2;
	
	/**
	 * Compared with bit positions 0 to 1 of the same word by isCreating and isDeleting.
	 */
	public static final int OP_CODE_NONE = 0;
	public static final int OP_CODE_TYPE_CREATE = 0x1;
	public static final int OP_CODE_TYPE_DELETE = 0x2;
	
	/**
	 * EIObject parses source by the named definition; the uid strings are decoded before mapping
	 * runs, and mapping loads labels only when initAttribute is true and the creation time is not
	 * -1.
	 */
	public SMP(byte[] source, Device device, boolean initAttribute) throws AgentException, EIException {
		super(source, 307, "dsSMP.def", device);
		SMPUid = this.getSMPIdString();
		sourceSMSUid = this.getSrcSMSIdString();
		destinationSMSUid = this.getDstSMSIdString();
		mapping(initAttribute);
	}
	
	/**
	 * Same as the three-argument constructor with attribute loading requested.
	 */
	public SMP(byte[] source, Device device) throws AgentException, EIException {
		this(source, device, true);
	}
	
	/**
	 * Only indexes 0, 1, 4 and 5 of the flag array are read: create source BAS, create source BAT,
	 * obtain a destination BAS for take SI, and the flag passed on as dstActBAT. Returns the uid
	 * of the newly created source BAT, or -1 when none was created.
	 */
	public long createBasBatForAsync(boolean newBasBat_ForAsync[]) throws AgentException, EIException {
		boolean srcBASAsync = newBasBat_ForAsync[0];
		boolean srcBATAsync = newBasBat_ForAsync[1];
		boolean dstBASAsync = false;
		boolean dstBATAsync = false;
		boolean dstBASTakeSI = newBasBat_ForAsync[4];
		boolean dstActBAT = newBasBat_ForAsync[5];
		
		BAS srcBAS_Async = null;
		BAS dstBAS_Async = null;
		BAS dstBAS_TakeSI = null;
		BAT srcBAT_Async = null;
		BAT dstBAT_Async = null;
		
		String srcBASIdForAsync = null;
		String dstBASIdForAsync = null;
		String dstBASIdForTakeSI = null;
		String srcBATIdForAsync = null;
		String dstBATIdForAsync = null;
		
		SMS srcSMS = this.getSrcSMS();
		SMS dstSMS = this.getDestSMS();
		
		// The fixed arguments here are passed through to the device unchanged; the new id is
		// stored as a label further down.
		if(srcBASAsync) {
			srcBAS_Async = device.createAndGetBASForAsync(srcSMS, 9, device.getMaxBATPerBAS(), false, false);
			srcBASIdForAsync = srcBAS_Async.getBASIdString();
			Tool.printDebugMsg("srcBAS_Async complete " + srcBASIdForAsync);
		}
		
		// Without a new BAS the BAT below is created under the one already named by the source BAS
		// attribute, which is null when that attribute is empty.
		if(srcBAS_Async==null) srcBAS_Async = getSrcBASForAsync();
		
		if(srcBATAsync) {
			srcBAT_Async = device.createAndGetBATForAsync(srcSMS, srcBAS_Async, false);
			srcBATIdForAsync = srcBAT_Async.getBATIdString();
			Tool.printDebugMsg("srcBAT_Async complete " + srcBATIdForAsync);
		}
		
		if(dstBATAsync) {
			if(dstBAS_Async==null) dstBAS_Async = getTargetBASForAsync();
			dstBAT_Async = device.createAndGetBATForAsync(dstSMS, dstBAS_Async, true);
			dstBATIdForAsync = dstBAT_Async.getBATIdString();
			Tool.printDebugMsg("dstBAT_Async complete " + dstBATIdForAsync);			
		}
		
		// Take-SI BAS handling runs only for a pair whose destination subsystem uid parses to 0
		// and whose destination SMS is local.
		if(dstBASTakeSI && getDstSMSSubsytemUid() == 0 && destinationSMS != null) {
			try {
				// An existing snapshot BAS for the destination's affinity media id is reused; a
				// new one is created only when the lookup returns null.
				if((dstBAS_TakeSI = device.getBASForSnapshotByVVUid(destinationSMS.getAffLogicalMediaId()))==null)
					dstBAS_TakeSI = device.createAndGetBASForAsyncTakeSI(getDestSMS(), 9, device.getMaxBATPerBAS(), dstActBAT);
			} catch(SnapshotException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			dstBASIdForTakeSI = dstBAS_TakeSI.getBASIdString();
			Tool.printDebugMsg("dstBAS_TakeSI complete " + dstBASIdForTakeSI);
		}
		
		// Each setAttribute writes both label copies and then reloads every attribute and remaps
		// the SMS objects, so up to four full reloads can happen here.
		if(srcBASIdForAsync != null && srcBASIdForAsync.length() != 0) {
			setAttribute(dataServiceCode.virtualObjAttribute[11], srcBASIdForAsync);
		}
		
		if(srcBATIdForAsync != null && srcBATIdForAsync.length() != 0) {
			setAttribute(dataServiceCode.virtualObjAttribute[18], srcBATIdForAsync);
		}
		
		if(dstBASIdForAsync != null && dstBASIdForAsync.length() != 0) {
			setAttribute(dataServiceCode.virtualObjAttribute[15], dstBASIdForAsync);
		}
		
		if(dstBATIdForAsync != null && dstBATIdForAsync.length() != 0) {
			setAttribute(dataServiceCode.virtualObjAttribute[19], dstBATIdForAsync);
		}
		
		if(dstBASIdForTakeSI != null && dstBASIdForTakeSI.length() != 0) {
			setAttribute(dataServiceCode.virtualObjAttribute[16], dstBASIdForTakeSI);
		}
		
		// Final reload so the fields reflect every label written above.
		this.initAttribute();
		
		// setOp's type 5 path receives this value but overwrites it after activating the source
		// BAS.
		if(srcBAT_Async!=null) return srcBAT_Async.getBATUid();		
		return -1;
	}
	
	public void delOldBasBatForAsync() throws AgentException, EIException {
		device.deleteOldBasBatForAsync(this);
	}
	
	public void delAllBasBatForAsync() throws AgentException, EIException {
		device.delAllBasBatForAsync(this);
	}
	
	/**
	 * After clearing, getAutoMapCanBeEnabled returns true and getAutoMapCanBeDisabled false for a
	 * pair that supports auto-map.
	 */
	public void resetHACanBeEnabled() {
		this.AgentHAStatusMap.clear();
	}
	
	/**
	 * Loads labels only for a record whose creation time is not -1, but always remaps the SMS
	 * objects; returns this so calls can be chained.
	 */
	public SMP mapping(boolean initAttribute) throws AgentException, EIException {
		if(this.getCreateTime()!=-1 && initAttribute) {
			this.initAttribute();
		}
		mapSMS();
		return this;
	}
	
	public SMP mapping() throws AgentException, EIException {
		return mapping(true);
	}
	
	public byte[] getSource() {
		return source;
	}
	
	/**
	 * Reads the 8-byte id from index 7 down to 0 and writes each byte as two hex digits, high
	 * nibble first, so leading zeros are kept and the result is 16 upper-case characters; for
	 * example id[7]=0x0A and id[0]=0x3C give "0A...3C".
	 */
	public String getSrcSMSIdString() {
		StringBuffer rc = new StringBuffer();		
		byte[] id = getByteValue("SourceSMSUniqueID");
		for(int i=7; i>=0; i--) {
			rc.append(Integer.toHexString((id[i]&0xf0)>>4));
			rc.append(Integer.toHexString(id[i]&0xf));
		}		
		return rc.toString().toUpperCase();
	}
	
	public String getDstSMSIdString() {
		StringBuffer rc = new StringBuffer();		
		byte[] id = getByteValue("DestinationSMSUniqueID");
		for(int i=7; i>=0; i--) {
			rc.append(Integer.toHexString((id[i]&0xf0)>>4));
			rc.append(Integer.toHexString(id[i]&0xf));
		}		
		return rc.toString().toUpperCase();
	}
	
	/**
	 * The numeric form comes from getLongValue on the same field, while the string form above is
	 * built from the raw bytes.
	 */
	public long getSrcSMSUid() {
		return getLongValue("SourceSMSUniqueID");
	}
	
	public long getDstSMSUid() {
		return getLongValue("DestinationSMSUniqueID");
	}
	
	public String getSMPIdString() {
		StringBuffer rc = new StringBuffer();		
		byte[] id = getByteValue("SMPUniqueID");
		for(int i=7; i>=0; i--) {
			rc.append(Integer.toHexString((id[i]&0xf0)>>4));
			rc.append(Integer.toHexString(id[i]&0xf));
		}		
		return rc.toString().toUpperCase();
	}
	
	public long getSMPUid() {
		return getLongValue("SMPUniqueID");
	}
	
	public String getSASIdString() {
		StringBuffer rc = new StringBuffer();		
		byte[] id = getByteValue("SASUniqueID");
		for(int i=7; i>=0; i--) {
			rc.append(Integer.toHexString((id[i]&0xf0)>>4));
			rc.append(Integer.toHexString(id[i]&0xf));
		}		
		return rc.toString().toUpperCase();
	}
	
	public long getSASUid() {
		return getLongValue("SASUniqueID");
	}
	
	/**
	 * Resolves the owning SAS on this device by the SAS uid stored in the record.
	 */
	public SAS getOwnSAS() {
		return this.device.getSASObject(getSASUid());
	}
	
	public long getCreateTime() {
		return getLongValue("SMPCreationTime");
	}
	
	public long getSplitTime() {
		return getLongValue("SMPSplitTime");
	}
	
	public long getSyncCommenceTime() {
		return getLongValue("SMPSyncCommenceTime");
	}
	
	public long getSyncCompleteTime() {
		return getLongValue("SMPSyncCompletionTime");
	}
	
	/**
	 * Times are stored in seconds relative to device.BASETIME; adding it and multiplying by 1000
	 * gives Date milliseconds, e.g. a stored 100 becomes (BASETIME + 100) * 1000. A stored 0
	 * yields "".
	 */
	public String getCreateTimeString() {
		if(getCreateTime()!=0 )
			return device.DATE_FMT_1.format(new java.util.Date((this.getCreateTime()+device.BASETIME)*1000));
		return "";
	}
	
	public String getSplitTimeString() {
		if(getSplitTime()!=0)
			return device.DATE_FMT_1.format(new java.util.Date((this.getSplitTime()+device.BASETIME)*1000));
		return "";
	}
	
	public String getSyncCommenceTimeString() {
		if(getSyncCommenceTime()!=0)
			return device.DATE_FMT_1.format(new java.util.Date((this.getSyncCommenceTime()+device.BASETIME)*1000));
		return "";
	}
	
	public String getSyncCompleteTimeString() {
		if(getSyncCompleteTime()!=0)
			return device.DATE_FMT_1.format(new java.util.Date((this.getSyncCompleteTime()+device.BASETIME)*1000));
		return "";
	}
	
	/**
	 * Builds a display word: with none of complete, in progress, paused or split the pair is "Not
	 * initialized"; otherwise copy pairs are tested first, then async pairs, then the split,
	 * complete, in-progress and paused checks in that order.
	 */
	public String getActionStatus() {
		StringBuffer status = new StringBuffer();
		if(syncComplete() || syncIsInProgress() || syncIsPaused() || this.isVolSplit()) {
			// A copy pair that is only split matches none of the inner tests and gets an empty
			// string.
			if(isVolumeCopy()) {
				if(syncIsInProgress())
					status.append("Syncing");
				else if(syncIsPaused())
					status.append("Paused");
				else if(syncComplete())
					status.append("Complete");
				else
					status.append("");
			}
			else if(isAsyncVolPair()) {				
				// Paused is tested before in progress for async pairs, and any other state of an
				// initialized async pair reads "Async".
				if(syncIsPaused())
					status.append("Paused");
				else if(syncIsInProgress())
					status.append("Asyncing");
				else
					status.append("Async");
			}
			else if(this.isVolSplit()) {
				// Split wins over complete, so a mirror that is both split and complete shows
				// "Split".
				status.append("Split");
			}
			else if(syncComplete()) {
				status.append("Mirror");
			}
			else if(syncIsInProgress()) {
				status.append("Syncing");
			}
			else if(syncIsPaused()) {
				status.append("Paused");
			}
		} else {
			status.append("Not initialized");
		}
		
		return status.toString();
	}
	
	/**
	 * Both counts feed getSyncCompletePercentage and syncFail.
	 */
	public int getTotalNumberBlksToSync() {
		return getIntValue("Totalnumberofdatablockstosync");
	}
	
	public int getNumberBlksAlreadySync() {
		return getIntValue("Numberofdatablocksalreadysync");
	}
	
	public int getModFlagsValue() {
		return getIntValue("ModeFlags");
	}
	
	public int getStateValue() {
		return getIntValue("OperationalStateFlags");
	}
	
	// Operation dependent information
	public int getODIL() {
		return getIntValue("ODIL");
	} 
	public int getODIO() {
		return getIntValue("ODIO");
	}
	
	/**
	 * Reads a long of ODIL bytes at offset ODIO within the raw record.
	 */
	public long getOperationDependentInformation() {
		return Tool.getLong(source, getODIO(), getODIL());
	}
	
	/**
	 * False only when no source BAS for async resolves, the virtual pair attribute lacks "Async",
	 * and not (source SMS uid is 0 with a resolvable target BAS); any one of those makes it true.
	 */
	public boolean isAsyncVolPair() {
		if(getSrcBASForAsync()==null && (getSrcSMSUid()!=0 || getTargetBASForAsync()==null)) {
			if(getVirtualPairAttribute().contains("Async") == false)
				return false; 
		}
		
		return true;
	}
	
	/**
	 * Same 8-byte reversed hex formatting as the uid strings, applied to the ODIL bytes at ODIO.
	 */
	public String getDestBATIdString() {
		StringBuffer rc = new StringBuffer();		
		byte[] id = getByteValue(this.getODIO(), this.getODIL());
		for(int i=7; i>=0; i--) {
			rc.append(Integer.toHexString((id[i]&0xf0)>>4));
			rc.append(Integer.toHexString(id[i]&0xf));
		}		
		return rc.toString().toUpperCase();
	}
	
	/**
	 * Reads the 4-byte word at ODIO and takes bit positions 4 to 7 as the operation status,
	 * compared with the OP_STATUS constants.
	 */
	public int getOpStatus() {
		int opStatus = 0;
		opStatus = Tool.getBitValue(Tool.getInt(source, getODIO(), 4), 4, 7);
		return opStatus;
	}
	
	/**
	 * An operation counts as running when every operational state flag is clear and the record
	 * carries an operation-dependent offset.
	 */
	public boolean isOpInProgress() {
		
		if((this.getStateValue()==0) && (this.getODIO()!=0))
			return true;
		else 
			return false;
	}
	
	public int getIdentifierOfOP() {
		int opId = 0;
		opId = Tool.getBitValue(Tool.getInt(source, getODIO(), 4), 0, 1);
		return opId;
	}
	
	/**
	 * True only while an operation runs, its status is OP_STATUS_INPROGRESS and its code in bit
	 * positions 0 to 1 equals OP_CODE_TYPE_CREATE; isDeleting is the same test against
	 * OP_CODE_TYPE_DELETE.
	 */
	public boolean isCreating() {			
		if((this.getStateValue()==0) && (this.getODIO()!=0) && (this.getOpStatus()==OP_STATUS_INPROGRESS)) {
			int opId = 0;
			opId = Tool.getBitValue(Tool.getInt(source, getODIO(), 4), 0, 1);
			if(opId == OP_CODE_TYPE_CREATE) return true;
			else return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Bit positions 8 to 15 of the ODIO word hold the percentage; outside a running operation this
	 * returns 0.
	 */
	public int getCompletePercentage() {
		int completedPercent = 0;
		if((this.getStateValue()==0) && (this.getODIO()!=0)) {
			completedPercent = Tool.getBitValue(Tool.getInt(source, getODIO(), 4), 8, 15);
		}
		return completedPercent;
	}
	
	public boolean isDeleting() {
		if((this.getStateValue()==0) && (this.getODIO()!=0) && (this.getOpStatus()==OP_STATUS_INPROGRESS)) {
			int opId = 0;
			opId = Tool.getBitValue(Tool.getInt(source, getODIO(), 4), 0, 1);
			if(opId == OP_CODE_TYPE_DELETE) return true;
			else return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Parses the 16-digit string from getDestBATIdString back as base-16.
	 */
	public long getDestBATId() {
		return Long.valueOf(getDestBATIdString(), 16);
	}
	
	/**
	 * Tool.getPercentage receives blocks already synced and total blocks to sync, in that order.
	 */
	public int getSyncCompletePercentage() {
		return Tool.getPercentage(getNumberBlksAlreadySync(), getTotalNumberBlksToSync());
	}
	
	/**
	 * Logs to standard error, then asks the device to delete by SAS uid, source SMS uid and SMP
	 * uid; delSMPProcess adds polling until the device reports completion.
	 */
	public void delMe() throws AgentException, EIException {
		System.err.println("Device "+device.uid+"Del SMP: "+this);
		device.deleteSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
	}
	
	/**
	 * Tries the config copy, then the live copy; a value not found in dataServiceCode.priority
	 * leaves priority at its previous value.
	 */
	private void initPriority() throws AgentException, EIException {
		String priVal = device.getSMPLabel(this, "SplitMirrorPairVolumeSyncPriority", true);
		if(priVal == null || priVal.length() == 0) {
			priVal = device.getSMPLabel(this, "SplitMirrorPairVolumeSyncPriority", false);
		}	
		if(priVal == null || priVal.length() == 0) return;
		
		for(int i=0; i<dataServiceCode.priority.length; i++) {
			if(priVal.equals(dataServiceCode.priority[i])) {
				priority = i;
				break;
			}
		}
	}
	
	/**
	 * Same config-then-live lookup and match as initPriority, against
	 * dataServiceCode.adaptiveSplitTimeout.
	 */
	private void initAdaptiveSplitTimeout() throws AgentException, EIException {
		String timeoutVal = device.getSMPLabel(this, dataServiceCode.EonstorDSAttribute.SplitMirrorPairSyncMirrorDestinationResponseTimeout.getAttributeKey(), true);
		if(timeoutVal == null || timeoutVal.length() == 0) {
			timeoutVal = device.getSMPLabel(this, dataServiceCode.EonstorDSAttribute.SplitMirrorPairSyncMirrorDestinationResponseTimeout.getAttributeKey(), false);
		}	
		if(timeoutVal == null || timeoutVal.length() == 0) return;
		
		for(int i=0; i<dataServiceCode.adaptiveSplitTimeout.length; i++) {
			if(timeoutVal.equals(dataServiceCode.adaptiveSplitTimeout[i])) {
				adaptiveSplitTimeout = i;
				break;
			}
		}
	}
	
	/**
	 * With support383Q3FW the attribute request is "*" followed by these keys.
	 */
	public static final String wellKnownAttrs[] = {"SMPName", "SMPComment", "SplitMirrorPairVolumeSyncPriority", "SplitMirrorPairSyncMirrorDestinationResponseTimeout", "SMPRemoteDataExchAttr.DataComp", "ExtAplSpc"};
	
	/**
	 * Two paths set the same fields. With multiple-attribute support the config and live maps are
	 * fetched once each and every field takes the config value, falling back to live when it is
	 * empty; otherwise each key costs one or two getSMPLabel calls.
	 */
	public void initAttribute() throws AgentException, EIException {
		if(device.supportMultipleAttributes()) {
			HashMap<String, String> configAttrs = null;
			HashMap<String, String> liveAttrs = null;
			
			// The keys differ by firmware support: the newer request uses "*" plus wellKnownAttrs,
			// the older lists each label key explicitly.
			if(device.support383Q3FW) {
				ArrayList<String> tmpKeys = new ArrayList<String>();
				tmpKeys.add("*");
				for(int i = 0; i < wellKnownAttrs.length; i++) {
					tmpKeys.add(wellKnownAttrs[i]);
				}
				String[] keys = tmpKeys.toArray(new String[0]);
				
				configAttrs = device.getDataServiceAttrNew(this, keys, true);
				liveAttrs = device.getDataServiceAttrNew(this, keys, false);
			} else {
				String[] keys = { 
					dataServiceCode.virtualObjAttribute[9], 
					dataServiceCode.virtualObjAttribute[11], 
					dataServiceCode.virtualObjAttribute[18], 
					dataServiceCode.virtualObjAttribute[15], 
					dataServiceCode.virtualObjAttribute[19], 
					dataServiceCode.virtualObjAttribute[16], 
					dataServiceCode.virtualObjAttribute[20], 
					dataServiceCode.virtualObjAttribute[21], 
					dataServiceCode.virtualObjAttribute[24],
					dataServiceCode.virtualObjAttribute[12], 
					dataServiceCode.virtualObjAttribute[13],
					dataServiceCode.SMPObjCommonAttribute[0],
					dataServiceCode.SMPObjCommonAttribute[1],
					dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(),
					"SplitMirrorPairVolumeSyncPriority",
					dataServiceCode.EonstorDSAttribute.SplitMirrorPairSyncMirrorDestinationResponseTimeout.getAttributeKey(),
					dataServiceCode.preDefinedObjAttribute[13],
				};
				
				configAttrs = device.getSMPLabel(this, keys, true);
				liveAttrs = device.getSMPLabel(this, keys, false);
			}
			
			// Example: config holds "" and live holds a value for this key, so the live value is
			// kept; when both are empty the field becomes "".
			this.virtualPairAttribute = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[9], "");
			if(this.virtualPairAttribute.length() == 0) {
				this.virtualPairAttribute = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[9], "");
			}
			
			this.sourceBASUidForAsync = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[11], "");
			if(this.sourceBASUidForAsync.length() == 0) {
				this.sourceBASUidForAsync = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[11], "");
			}
			
			this.sourceBATUidForAsync = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[18], "");
			if(this.sourceBATUidForAsync.length() == 0) {
				this.sourceBATUidForAsync = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[18], "");
			}
			
			this.targetBASUidForAsync = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[15], "");
			if(this.targetBASUidForAsync.length() == 0) {
				this.targetBASUidForAsync = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[15], "");
			}
			
			this.targetBATUidForAsync = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[19], "");
			if(this.targetBATUidForAsync.length() == 0) {
				this.targetBATUidForAsync = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[19], "");
			}
			
			this.targetBASUidForTakeSI = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[16], "");
			if(this.targetBASUidForTakeSI.length() == 0) {
				this.targetBASUidForTakeSI = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[16], "");
			}
			
			this.scheduleType = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[20], "");
			if(this.scheduleType.length() == 0) {
				this.scheduleType = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[20], "");
			}
			
			// An empty result here makes getDstSMSSubsytemUid fail to parse and return 0.
			this.dstSMSSubsystemUid = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[21], "");
			if(this.dstSMSSubsystemUid.length() == 0) {
				this.dstSMSSubsystemUid = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[21], "");
			}
			
			this.tarVolUid = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[24], "");
			if(this.tarVolUid.length() == 0) {
				this.tarVolUid = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[24], "");
			}
			
			this.targetSnapshotForPair = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[25], "");
			if(this.targetSnapshotForPair.length() == 0) {
				this.targetSnapshotForPair = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[25], "");
			}
			
			this.name = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[12], "");
			if(this.name.length() == 0) {
				this.name = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[12], "");
			}
			
			this.comment = device.getHashMapValue(configAttrs, dataServiceCode.virtualObjAttribute[13], "");
			if(this.comment.length() == 0) {
				this.comment = device.getHashMapValue(liveAttrs, dataServiceCode.virtualObjAttribute[13], "");
			}
			
			this.SMPType = device.getHashMapValue(configAttrs, dataServiceCode.SMPObjCommonAttribute[0], "");
			if(this.SMPType.length() == 0) {
				this.SMPType = device.getHashMapValue(liveAttrs, dataServiceCode.SMPObjCommonAttribute[0], "");
			}
			
			this.SRAType = device.getHashMapValue(configAttrs, dataServiceCode.SMPObjCommonAttribute[1], "");
			if(this.SRAType.length() == 0) {
				this.SRAType = device.getHashMapValue(liveAttrs, dataServiceCode.SMPObjCommonAttribute[1], "");
			}
			
			this.roleSwitchSyncTimes = device.getHashMapValue(configAttrs, dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), "");
			if(this.roleSwitchSyncTimes.length() == 0) {
				this.roleSwitchSyncTimes = device.getHashMapValue(liveAttrs, dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), "");
			}
			
			// Priority and timeout keep their previous values when the text is empty or matches no
			// table entry.
			String priVal = device.getHashMapValue(configAttrs, "SplitMirrorPairVolumeSyncPriority", "");
			if(priVal.length() == 0) {
				priVal = device.getHashMapValue(liveAttrs, "SplitMirrorPairVolumeSyncPriority", "");
			}

			if(priVal.length() != 0) {
				for(int i=0; i<dataServiceCode.priority.length; i++) {
					if(priVal.equals(dataServiceCode.priority[i])) {
						priority = i;
						break;
					}
				}
			}
			
			String timeoutVal = device.getHashMapValue(configAttrs, dataServiceCode.EonstorDSAttribute.SplitMirrorPairSyncMirrorDestinationResponseTimeout.getAttributeKey(), "");
			if(timeoutVal.length() == 0) {
				timeoutVal = device.getHashMapValue(liveAttrs, dataServiceCode.EonstorDSAttribute.SplitMirrorPairSyncMirrorDestinationResponseTimeout.getAttributeKey(), "");
			}	

			if(timeoutVal.length() != 0) {
				for(int i=0; i<dataServiceCode.adaptiveSplitTimeout.length; i++) {
					if(timeoutVal.equals(dataServiceCode.adaptiveSplitTimeout[i])) {
						adaptiveSplitTimeout = i;
						break;
					}
				}
			}
			
			// Only values starting with "Maximum" select DATACOMP_MAX; anything else, including an
			// empty value, selects DATACOMP_NONE. Without compression support dataCompType is not
			// touched.
			if(device.supportRemoteAsyncCompress()) {
				String tmp = device.getHashMapValue(configAttrs, dataServiceCode.preDefinedObjAttribute[13], "");
				if(tmp.length() == 0)
					tmp = device.getHashMapValue(liveAttrs, dataServiceCode.preDefinedObjAttribute[13], "");
				
				if(tmp.startsWith("Maximum")) {
					dataCompType = DATACOMP_MAX;
				}else if(tmp.startsWith("None")){
					dataCompType = DATACOMP_NONE;
				} else {
					dataCompType = DATACOMP_NONE;
				}
			}
			
		} else {
			// Single-label path: a null or empty config value triggers the live lookup, whose
			// result is stored even if it is null too.
			this.virtualPairAttribute = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[9], true);
			if(this.virtualPairAttribute==null || this.virtualPairAttribute.length()==0) {
				this.virtualPairAttribute = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[9], false);
			}
			
			this.sourceBASUidForAsync = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[11], true);
			if(this.sourceBASUidForAsync==null || this.sourceBASUidForAsync.length()==0) {
				this.sourceBASUidForAsync = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[11], false);
			}
			
			this.sourceBATUidForAsync = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[18], true);
			if(this.sourceBATUidForAsync==null || this.sourceBATUidForAsync.length()==0) {
				this.sourceBATUidForAsync = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[18], false);
			}
			
			this.targetBASUidForAsync = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[15], true);
			if(this.targetBASUidForAsync==null || this.targetBASUidForAsync.length()==0) {
				this.targetBASUidForAsync = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[15], false);
			}
			
			this.targetBATUidForAsync = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[19], true);
			if(this.targetBATUidForAsync==null || this.targetBATUidForAsync.length()==0) {
				this.targetBATUidForAsync = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[19], false);
			}
			
			this.targetBASUidForTakeSI = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[16], true);
			if(this.targetBASUidForTakeSI==null || this.targetBASUidForTakeSI.length()==0) {
				this.targetBASUidForTakeSI = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[16], false);
			}
			
			this.scheduleType = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[20], true);
			if(this.scheduleType == null || this.scheduleType.length()==0) {
				this.scheduleType = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[20], false);
			}
			
			// For these two fields "0" rather than empty marks the config value as unset.
			this.dstSMSSubsystemUid = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[21], true);
			if(this.dstSMSSubsystemUid == null || this.dstSMSSubsystemUid.equals("0")) {
				this.dstSMSSubsystemUid = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[21], false);
			}
			
			this.tarVolUid = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[24], true);
			if(this.tarVolUid == null || this.tarVolUid.equals("0")) {
				this.tarVolUid = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[24], false);
			}
			
			this.name = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[12], true);
			if(this.name==null || this.name.length()==0) {
				this.name = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[12], false);
			}
			
			this.comment = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[13], true);
			if(this.comment==null || this.comment.length()==0) {
				this.comment = device.getSMPLabel(this, dataServiceCode.virtualObjAttribute[13], false);
			}
			
			this.SMPType = device.getSMPLabel(this, dataServiceCode.SMPObjCommonAttribute[0], true);
			if(this.SMPType==null || this.SMPType.length()==0) {
				this.SMPType = device.getSMPLabel(this, dataServiceCode.SMPObjCommonAttribute[0], false);
			}
			
			this.SRAType = device.getSMPLabel(this, dataServiceCode.SMPObjCommonAttribute[1], true);
			if(this.SRAType==null || this.SRAType.length()==0) {
				this.SRAType = device.getSMPLabel(this, dataServiceCode.SMPObjCommonAttribute[1], false);
			}
			
			this.roleSwitchSyncTimes = device.getSMPLabel(this, dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), true);
			if(this.roleSwitchSyncTimes == null || this.roleSwitchSyncTimes.length() == 0) {
				this.roleSwitchSyncTimes = device.getSMPLabel(this, dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), false);
			}
			
			// These make their own label calls instead of reusing values read above.
			initPriority();
			initAdaptiveSplitTimeout();
		}
	}
	
	/**
	 * Maps display captions to values, leaving out empty attributes, a negative priority or
	 * timeout, and the compression entry when the device lacks compression support (then it is "0"
	 * or "1").
	 */
	public HashMap<String, String> getAllAttributesToString() {
		HashMap<String, String> all = new HashMap<String, String>();
		if(!getName().equals(""))
			all.put("Name", getName());
		
		if(!getComment().equals(""))
			all.put("Comment", getComment());
		
		if(!getVirtualPairAttribute().equals(""))
			all.put("Virtual Pair", getVirtualPairAttribute());
		
		if(!getSourceBASForAsyncAttribute().equals(""))
			all.put("Source BAS", getSourceBASForAsyncAttribute());
		
		if(!getSourceBATForAsyncAttribute().equals(""))
			all.put("Source Volume", getSourceBATForAsyncAttribute());
		
		if(!getTargetBASForAsyncAttribute().equals(""))
			all.put("Target BAS", getTargetBASForAsyncAttribute());
		
		if(!getTargetBATForAsyncAttribute().equals(""))
			all.put("Target Volume", getTargetBATForAsyncAttribute());
		
		if(!getTargetBASForTakeSIAttribute().equals(""))
			all.put("Target BAS For Take SI", getTargetBASForTakeSIAttribute());
		
		if(!getScheduleTypeAttribute().equals(""))
			all.put("Schedule Type", getScheduleTypeAttribute());
		
		if(!getDstSMSSubsystemUidAttribute().equals(""))
			all.put("Destination RAID Unique ID", getDstSMSSubsystemUidAttribute());
		
		if(!getTarVolUidAttribute().equals(""))
			all.put("Target Volume Unique ID", getTarVolUidAttribute());
		
		if(!getSMPType().equals(""))
			all.put("Local Pair", getSMPType());
		
		if(!getRoleSwitchSyncTimesAttribute().equals(""))
			all.put("Role Switch Synchronize Times", getRoleSwitchSyncTimesAttribute());
		
		if(this.getPriority() >= 0) 
			all.put("Volume Synchronize Priority", getPriorityString());
		
		if(this.getAdaptiveSplitTimeout() >= 0) 
			all.put("Synchronize Mirror Destination Response Timeout", dataServiceCode.adaptiveSplitTimeout[this.getAdaptiveSplitTimeout()]);
		
		if(device.supportRemoteAsyncCompress())
			all.put("Compress", String.valueOf(this.getDataCompType()));
		
		return all;
	}
	
	/**
	 * Copies the label-derived fields from another instance without any device call; dataCompType
	 * and the HA status map are not copied.
	 */
	public void replaceAttribute(SMP oldSMP) {
		virtualPairAttribute = oldSMP.getVirtualPairAttribute(); 
		sourceBASUidForAsync = oldSMP.getSourceBASForAsyncAttribute(); 
		sourceBATUidForAsync = oldSMP.getSourceBATForAsyncAttribute(); 
		targetBASUidForAsync = oldSMP.getTargetBASForAsyncAttribute(); 
		targetBATUidForAsync = oldSMP.getTargetBATForAsyncAttribute(); 
		targetBASUidForTakeSI = oldSMP.getTargetBASForTakeSIAttribute(); 
		scheduleType = oldSMP.getScheduleTypeAttribute();
		dstSMSSubsystemUid = oldSMP.getDstSMSSubsystemUidAttribute();
		tarVolUid = oldSMP.getTarVolUidAttribute();
		targetSnapshotForPair = oldSMP.targetSnapshotForPairAttribute();
		name = oldSMP.getName();
		comment = oldSMP.getComment();
		SMPType = oldSMP.getSMPType(); 
		SRAType = oldSMP.getSRAType(); 
		roleSwitchSyncTimes = oldSMP.getRoleSwitchSyncTimesAttribute();
		priority = oldSMP.getPriority();
		adaptiveSplitTimeout = oldSMP.getAdaptiveSplitTimeout();
	}
	
	
	
	public String getVirtualPairAttribute() {		
		return virtualPairAttribute;
	}	
	
	public String getSourceBASForAsyncAttribute() {	
		return sourceBASUidForAsync;
	}
	
	public String getSourceBATForAsyncAttribute() {
		return sourceBATUidForAsync;
	}
	
	public String getTargetBASForAsyncAttribute() {	
		return targetBASUidForAsync;
	}
	
	public String getTargetBATForAsyncAttribute() {
		return targetBATUidForAsync;
	}
	
	public String getTargetBASForTakeSIAttribute() {
		return this.targetBASUidForTakeSI;
	}
	
	public String getScheduleTypeAttribute() {	
		return scheduleType;
	}
	
	public String getDstSMSSubsystemUidAttribute() {	
		return dstSMSSubsystemUid;
	}
	
	/**
	 * Any parse failure, including "" or null, gives 0, which the rest of the class reads as a
	 * local destination.
	 */
	public int getDstSMSSubsytemUid() {
		try {
			return Integer.parseInt(getDstSMSSubsystemUidAttribute());
		} catch(Exception ex) {
			return 0;
		}
	}
	
	public String getTarVolUidAttribute() {
		return this.tarVolUid;
	}
	
	public String targetSnapshotForPairAttribute() {
		return targetSnapshotForPair;
	}
	
	/**
	 * Case-sensitive exact match; "" or "Disable" both give false.
	 */
	public boolean isTargetSnapshotEnabled() {
		return targetSnapshotForPairAttribute().equals("Enable");
	}
	
	/**
	 * Any parse failure gives 0L.
	 */
	public long getTarVolUid() {
		try {
			return Long.parseLong(getTarVolUidAttribute());
		} catch(Exception ex) {
			return 0L;
		}
	}
	
	public String getRoleSwitchSyncTimesAttribute() {
		return this.roleSwitchSyncTimes;
	}
	
	/**
	 * Only pairs with a remote side have a destination device uid: when the destination SMS uid is
	 * 0 it comes from the subsystem attribute, otherwise from the remote media extent of the local
	 * destination SMS; every other case gives 0.
	 */
	public int getDstDevUid() {
		if(isSMPwithRemoteMe()) {
			if(this.getDstSMSUid() == 0) {
				return this.getDstSMSSubsytemUid();
			} else {
				RemoteMediaExtent rme = null;
				if(this.destinationSMS != null && (rme = this.destinationSMS.getRemoteMe()) != null) {
					return rme.getDeviceUid();
				}
			}
		}
		return 0;
	}
	
	/**
	 * -1 when the attribute is empty or not numeric, so canDoOp's "> 0" check does not block.
	 */
	public int getRoleSwitchSyncTimes() {
		try {
			return Integer.parseInt(getRoleSwitchSyncTimesAttribute());
		} catch(Exception ex) {
			return -1;
		}
	}
	
	public String getSMPType() {
		if(SMPType == null) return "";
		return SMPType;
	}
	
	public String getSRAType() {
		if(SRAType == null) return "";
		return SRAType;
	}
	
	/**
	 * Writes the key to both the config (true) and live (false) copies, then reloads every
	 * attribute and remaps SMS, so the fields reflect the write at the cost of a full reload.
	 */
	public void setAttribute(String key, String value) throws AgentException, EIException {
		device.setSMPLabel(this, key, value, true);
		device.setSMPLabel(this, key, value, false);
		initAttribute();
		mapSMS();
	}
	
	/**
	 * Lookups by the uids in the raw record; either result is null when that SMS is not on this
	 * device.
	 */
	private void mapSMS() {
		sourceSMS = device.getSMSObject(getSrcSMSUid()); 
		destinationSMS = device.getSMSObject(getDstSMSUid());
	}
	
	/**
	 * val indexes dataServiceCode.priority, so it must be inside that table; both label copies are
	 * written and only priority is cached, with no reload.
	 */
	public void setPriority(int val) throws AgentException, EIException {
		device.setSMPLabel(this, "SplitMirrorPairVolumeSyncPriority", dataServiceCode.priority[val], true);
		device.setSMPLabel(this, "SplitMirrorPairVolumeSyncPriority", dataServiceCode.priority[val], false);
		priority = val;
	}
	
	public void setAdaptiveSplitTimeout(int val) throws AgentException, EIException {
		device.setSMPLabel(this, dataServiceCode.EonstorDSAttribute.SplitMirrorPairSyncMirrorDestinationResponseTimeout.getAttributeKey(), dataServiceCode.adaptiveSplitTimeout[val], true);
		device.setSMPLabel(this, dataServiceCode.EonstorDSAttribute.SplitMirrorPairSyncMirrorDestinationResponseTimeout.getAttributeKey(), dataServiceCode.adaptiveSplitTimeout[val], false);
		adaptiveSplitTimeout = val;
	}
	
	public void setName(String key, String value) throws AgentException, EIException {
		setName(value);
		this.name = value;
	}
	
	/**
	 * setLabel writes both copies without reloading, so name is cached here by hand.
	 */
	public void setName(String value) throws AgentException, EIException {
		setLabel(dataServiceCode.virtualObjAttribute[12], value);
		this.name = value;
	}
	
	/**
	 * Writes under the caller's key, not the comment key used by the one-argument form.
	 */
	public void setComment(String key, String value) throws AgentException, EIException {
		setLabel(key, value);
		this.comment = value;
	}
	
	public void setComment(String value) throws AgentException, EIException {
		setLabel(dataServiceCode.virtualObjAttribute[13], value);
		this.comment = value;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public int getAdaptiveSplitTimeout() {
		return adaptiveSplitTimeout;
	}
	
	/**
	 * Valid priorities are 0 to 6; the table index is the stored priority as is.
	 */
	public String getPriorityString() {
		String [] priority = {"Very-Low", "Low", "Normal-Low", "Normal", "Normal-High", "High", "Very-High"};
		return priority[this.getPriority()];
	}
	
	/**
	 * Folds 6 into 5, so "Very-High" is never returned.
	 */
	public String getPriorityStringNew() {
		String [] priority = {"Very-Low", "Low", "Normal-Low", "Normal", "Normal-High", "High", "Very-High"};
		int p = getPriority();
		if(p == 6) p = 5;
		return priority[p];
	}
	
	/**
	 * Folds 6 into 5 and the unset -1 into 3, e.g. priority -1 yields "SMPPriority_Normal".
	 */
	public String getPriorityKeyString() {
		String [] priority = {"SMPPriority_VeryLow", "SMPPriority_Low", "SMPPriority_NormalLow", "SMPPriority_Normal", "SMPPriority_NormalHigh", "SMPPriority_High", "SMPPriority_VeryHigh"};
		int p = getPriority();				
		if(p == 6) p = 5;
		if(p == -1) p = 3;
		return priority[p];
	}
	
	public String getName() {
		return name;
	}
	
	public String getComment() {
		return comment;
	}
	
	/**
	 * Auto-map needs a synchronous mirror whose source is mapped, whose sync completed and is not
	 * running, and whose destination subsystem uid is nonzero.
	 */
	public boolean isSupportAutoMap() {
		if(this.isVolumeMirror() && !this.isAsyncVolPair() && this.isSrcMapped() && this.syncComplete() && !this.syncIsInProgress() && this.getDstSMSSubsytemUid() != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Example: map {a=true, b=false} makes both this and getAutoMapCanBeDisabled return true; an
	 * empty map makes this true and the other false.
	 */
	public boolean getAutoMapCanBeEnabled() {
		if(!isSupportAutoMap()) 
			return false;
		
		if(this.AgentHAStatusMap.size() == 0) { /* never check */
			return true;
		} else {
			Iterator i = this.AgentHAStatusMap.values().iterator();
			Boolean enabled;
			while(i.hasNext()) {
				enabled = (Boolean)i.next();
				if(enabled == false) return true; /* there is one that is not enabled */
			}
		}
		return false;
	}
	
	/**
	 * True once any agent reported auto-map enabled.
	 */
	public boolean getAutoMapCanBeDisabled() {
		if(!isSupportAutoMap()) 
			return false;
		
		if(this.AgentHAStatusMap.size() == 0) { /* never check */
			return false;
		} else {
			Iterator i = this.AgentHAStatusMap.values().iterator();
			Boolean enabled;
			while(i.hasNext()) {
				enabled = (Boolean)i.next();
				if(enabled == true) return true; 
			}
		}
		return false;
	}
	
	/**
	 * Remove-then-put gives the same result as a single put: the latest report for a key wins.
	 */
	public void addAgentHAStatus(String key, boolean enabled) {
		Boolean val = (Boolean)this.AgentHAStatusMap.get(key);
		if(val==null) {
			AgentHAStatusMap.put(key, enabled);
		} else {
			AgentHAStatusMap.remove(key);
			AgentHAStatusMap.put(key, enabled);
		}
	}
	
	/**
	 * Returns the field itself, so changes by the caller affect the auto-map checks.
	 */
	public HashMap getHAStatusMap() {
		return this.AgentHAStatusMap;
	}
	
	/**
	 * Null means this agent's ip has no entry.
	 */
	public Boolean getAgentHAStatus(Agent agent) {
		Object obj = this.AgentHAStatusMap.get(agent.ip);
		if(obj!=null)
			return (Boolean)obj;
		return null;
	}
	
	/**
	 * Writes both label copies but, unlike setAttribute, does not reload fields or remap SMS.
	 */
	public void setLabel(String key, String value) throws AgentException, EIException {
		device.setSMPLabel(this, key, value, true);
		device.setSMPLabel(this, key, value, false);
	}
	
	/**
	 * Looks the SMS up afresh on each call; 0 (or "0" for the string form) when it is not on this
	 * device.
	 */
	public int getDestSMSLdLvUid() {
		SMS destSMS = device.getSMSObject(this.getDstSMSUid());
		if(destSMS == null) return 0;
		return destSMS.getLdLvId();
	}
	
	public String getDestSMSLdLvUidString() {
		SMS destSMS = device.getSMSObject(this.getDstSMSUid());
		if(destSMS == null) return "0";
		return destSMS.getLdLvIdString();
	}
	
	/**
	 * Prefers the local SMS and falls back to the remote one, which may also be null.
	 */
	public SMS getSrcSMS() {
		return sourceSMS==null ? remoteSrcSMS:sourceSMS; 
	}
	
	public SMS getDestSMS() {
		return destinationSMS==null ? remoteDstSMS:destinationSMS; 
	}
	
	/**
	 * The attribute holds a base-16 uid; empty or null returns null, and the parsed uid is
	 * resolved on this device.
	 */
	public BAS getSrcBASForAsync() {
		BAS rc = null;
		if(sourceBASUidForAsync == null || sourceBASUidForAsync.equals("")) return rc;
		rc = device.getBASObject(Long.parseLong(sourceBASUidForAsync, 16));
		return rc;
	}
	
	public BAT getSrcBATForAsync() {
		BAT rc = null;
		if(sourceBATUidForAsync == null || sourceBATUidForAsync.equals("")) return rc;
		rc = device.getBATObject(Long.parseLong(sourceBATUidForAsync, 16));		
		return rc;
	}
	
	public BAS getTargetBASForTakeSI() {
		BAS rc = null;
		if(targetBASUidForTakeSI == null || targetBASUidForTakeSI.equals("")) return rc;
		rc = device.getBASObject(Long.parseLong(targetBASUidForTakeSI, 16));
		return rc;
	}
	
	public BAS getTargetBASForAsync() {
		BAS rc = null;
		if(targetBASUidForAsync == null || targetBASUidForAsync.equals("")) return rc;
		rc = device.getBASObject(Long.parseLong(targetBASUidForAsync, 16));
		return rc;
	}
	
	public BAT getTargetBATForAsync() {
		BAT rc = null; 
		if(targetBATUidForAsync == null || targetBATUidForAsync.equals("")) return rc;
		rc = device.getBATObject(Long.parseLong(targetBATUidForAsync, 16));		
		return rc;
	}
	
	public int getSrcSMSLdLvUid() {
		SMS srcSMS = device.getSMSObject(this.getSrcSMSUid());
		if(srcSMS == null) return 0;
		return srcSMS.getLdLvId();
	}
	
	public String getSrcSMSLdLvUidString() {
		SMS srcSMS = device.getSMSObject(this.getSrcSMSUid());
		if(srcSMS == null) return "0";
		return srcSMS.getLdLvIdString();
	}
	
	/**
	 * These four dereference the lookup result directly, so the SMS must exist on this device.
	 */
	public int getSrcSMSLDLVPartTag() {
		SMS srcSMS  = device.getSMSObject(this.getSrcSMSUid());
		return srcSMS.getPartitionTag();
	}
	
	public int getSrcSMSLDLVPartIdx() {
		SMS srcSMS  = device.getSMSObject(this.getSrcSMSUid());
		return srcSMS.getPartitionIndex();
	}
	
	public int getDestSMSLDLVPartIdx() {
		SMS destSMS = device.getSMSObject(this.getDstSMSUid());
		return destSMS.getPartitionIndex();
	}
	
	public int getDestSMSLDLVPartTag() {
		SMS destSMS = device.getSMSObject(this.getDstSMSUid());
		return destSMS.getPartitionTag();
	}
	
	public boolean isSrcMapped() {
		SMS srcSMS = getSrcSMS();
		if(srcSMS != null) {
			if(srcSMS.isSrcMapped()) return true;
		}
		return false;
	}
	
	/**
	 * Takes the local source SMS, else the remote one, on its own device; with neither known it
	 * is not shut down. It checks the LD, then the LV, then the pool that owns the BAT behind the
	 * source.
	 */
	public boolean isSrcShutdown() {
		SMS srcSMS = this.getSrcSMS();
		LogicalDrive ld = null;
		LogicalVolume lv = null;
		BAT bat = null;
		if(srcSMS==null)
			return false;
		if((ld = srcSMS.device.getLDObject(srcSMS.getLdLvId()))!=null) {
			if(ld.isShutdown())
				return true;
		}
		if((lv = srcSMS.device.getLogicalVolumeObject(srcSMS.getLdLvId()))!=null) {
			if(lv.isShutdown())
				return true;
		}
		if((bat = srcSMS.device.getBATObject(srcSMS.getAffLogicalMediaId()))!=null) {
			if(bat.getOwnSAS().isLDLVShutdown())
				return true;
		}
		return false;
	}
	
	/**
	 * Uses the same local-then-remote choice as getDestSMS but checks only the LD and LV, not the
	 * pool behind the BAT as isSrcShutdown does.
	 */
	public boolean isDestShutdown() {
		SMS destSMS = (this.destinationSMS==null)?this.remoteDstSMS:this.destinationSMS; 
		LogicalDrive ld = null;
		LogicalVolume lv = null;
		if(destSMS!=null) {
			if((ld = destSMS.device.getLDObject(destSMS.getLdLvId()))!=null) {
				if(ld.isShutdown()) {
					return true;
				}
			}
			if((lv = destSMS.device.getLogicalVolumeObject(destSMS.getLdLvId()))!=null) {
				if(lv.isShutdown()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Looks up the BAT by the destination's affinity media id on the destination SMS's own device;
	 * no SMS or no BAT gives false.
	 */
	public boolean isDestSMSMapped() {
		SMS destSMS = (this.destinationSMS==null)?this.remoteDstSMS:this.destinationSMS; 
		BAT vv;
		if(destSMS!=null) {
			if((vv = destSMS.device.getBATObject(destSMS.getAffLogicalMediaId()))!=null) {
				return vv.isMapped();
			}
		}
		return false;
	}
	
	/**
	 * Remote needs a nonzero destination subsystem uid and a non-local source or destination.
	 */
	public boolean isRemote() {
		if(this.getDstSMSSubsytemUid()!=0 && this.isSMPwithRemoteMe()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A nonzero completion time counts as complete unless the pause bit is set.
	 */
	public boolean syncComplete() {
		if(this.getSyncCompleteTime()!=0 && !this.syncIsPaused()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Bit 0 of the operational state flags or a nonzero split time marks a split.
	 */
	public boolean isVolSplit() {
		if(((this.getStateValue() & 0x01)==1) || this.getSplitTime()!=0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Bit 1 means syncing, but the pause bit (bit 2) overrides it; e.g. flags 0x0A give in
	 * progress and volume copy, not paused.
	 */
	public boolean syncIsInProgress() {
		if(((this.getStateValue() & 0x02)==2) && !this.syncIsPaused()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A completed sync whose synced block count differs from the total counts as failed.
	 */
	public boolean syncFail() {
		if(syncComplete()) {
			if(this.getNumberBlksAlreadySync()!=this.getTotalNumberBlksToSync()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean syncIsPaused() {
		if(((this.getStateValue() & 0x04)==4)) {
			return true;
		}		
		return false;
	}
	
	/**
	 * Bit 3 of the state flags, read through disableUpdateTracking, separates copy pairs from
	 * mirrors.
	 */
	public boolean isVolumeCopy() {
		return this.disableUpdateTracking();
	}
	
	public boolean isVolumeMirror() {
		return !this.disableUpdateTracking();
	}
	
	public boolean isVirtualSMP() {
		if(this.getVirtualPairAttribute()!=null && this.getVirtualPairAttribute().length()!=0) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Starts at true and becomes false only for a pair whose destination has a remote media extent
	 * and one of whose destination media extents resolves to a BAT in the same SAS as the pool
	 * found on the source side.
	 */
	public boolean isIncrementalRecoveryPair() {
		boolean ret = true;
		
		if(this.getSrcSMSUid()!=0 && this.getDstSMSUid()!=0) {
			if(this.getDestSMS()!=null && this.getSrcSMSUid()!=0 && this.getSrcSMS()!=null) {
				RemoteMediaExtent rDisk = device.getRemoteMeByAffId(this.getDestSMS().getAffLogicalMediaId());
				SAS dstSC = device.getSASObject(this.getDestSMS().getSASUid());
				SAS srcSC = device.getSASObject(this.getSrcSMS().getSASUid());
				
				BAT vvForSC;
				SAS pool = null;
				SASMediaExtent me;
				if(srcSC!=null && dstSC!=null) {
					ArrayList srcMeList = srcSC.getBelongMediaExtent();
					ArrayList dstMeList = dstSC.getBelongMediaExtent();
					
					// The pool is the owning SAS of the first source media extent that resolves to
					// a BAT; later matches do not replace it.
					for(Iterator i=srcMeList.iterator(); i.hasNext();) {
						me = (SASMediaExtent)i.next();
						if((vvForSC = device.getBATObject(me.getLogicalMediaID()))!=null)	{
							if(pool==null) pool = vvForSC.getOwnSAS();
						}
					}
					
					if(rDisk == null) { /* local smp */
						ret = true;
					} else {
						for(Iterator i=dstMeList.iterator(); i.hasNext(); ) {
							me = (SASMediaExtent)i.next();
							if((vvForSC = device.getBATObject(me.getLogicalMediaID()))!=null && 
									pool!=null) {
								Tool.printDebugMsg("Pool " + pool.getSASIdString() + ",vvContainer " + vvForSC.getSASIdString());
							}							
							// vvForSC is reassigned on every pass by the condition above, so this
							// compares the current extent's BAT only.
							if(vvForSC!=null && pool != null && vvForSC.getSASUid()==pool.getSASUid()) {
								ret = false;
							}
						}
					}
				}
			}
		}
		// Pairs missing either SMS uid are always reported as incremental.
		if(this.getSrcSMSUid()==0 || this.getDstSMSUid()==0) ret = true;
		return ret;
	}
	
	/**
	 * A rollback pair is one whose virtual pair attribute starts with "Rollback".
	 */
	public boolean virtualSIRollbackInProgress() {
		boolean rc = false;
		if(this.isRollBack() && this.syncIsInProgress()) {
			rc = true;
		}
		return rc;
	}
	
	public boolean isRemoteLost() {
		/**
		 * only the local source or only the local destination is known
		 */
		if((this.sourceSMS!=null && this.remoteSrcSMS==null && this.destinationSMS==null && this.remoteDstSMS==null) 
				|| (this.sourceSMS==null && this.remoteSrcSMS==null &&  
						this.destinationSMS!=null && this.remoteDstSMS==null)) {
			return true;
		}		
		return false;
	}
	
	/**
	 * True only when both remote SMS references are set.
	 */
	public boolean isCompletedRemoteSMS() {
		if((this.remoteSrcSMS!=null && this.remoteDstSMS!=null)) {
			return true;
		}		
		return false;
	}
	
	public boolean isRollBack() {
		if(virtualPairAttribute!=null && virtualPairAttribute.startsWith("Rollback")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Exactly the state getActionStatus reports as "Not initialized".
	 */
	public boolean notInit() {
		if(!syncComplete() && !syncIsInProgress() && !syncIsPaused() && !isVolSplit()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean disableUpdateTracking() {
		if(((this.getStateValue() & 0x08)==8)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first blocking status for the named operation (compared case-insensitively), or
	 * 0 when nothing blocks or the name is not recognized; the order of checks decides which
	 * status is reported when several apply.
	 */
	public int canDoOp(String op) {
		int ret = 0;
		// Example: a paused pair gives STATUS_SYNC_IS_PAUSE, an idle one
		// STATUS_SYNC_NOT_IN_PROGRESS; shutdown checks only run while syncing.
		if(op.equalsIgnoreCase("pauseSync")) {
			if(!syncIsInProgress()) {
				if(this.syncIsPaused()) {
					return STATUS_SYNC_IS_PAUSE;
				} else {
					return STATUS_SYNC_NOT_IN_PROGRESS;
				}
			}
			
			if(this.isSrcShutdown()) {
				return STATUS_SRC_SHUTDOWN;
			} else if(this.isDestShutdown()) {
				return STATUS_DEST_SHUTDOWN;
			}
		} else if(op.equalsIgnoreCase("resumeSync")) {
			// Resume requires the pause bit; source shutdown is reported before destination
			// shutdown.
			if(!syncIsPaused()) {
				return STATUS_SYNC_NOT_PAUSED;
			}
			
			if(this.isSrcShutdown()) {
				return STATUS_SRC_SHUTDOWN;
			} else if(this.isDestShutdown()) {
				return STATUS_DEST_SHUTDOWN;
			}
		} else if(op.equalsIgnoreCase("reSync")) {					
			// The source is the local SMS, else the remote one; with neither known the sizes are
			// not compared. A nonzero destination uid is looked up locally.
			if(this.getSrcSMS()!=null && ((this.getDstSMSUid()!=0 && device.getSMSObject(this.getDstSMSUid()).getDataBlockSize() < this.getSrcSMS().getDataBlockSize()) ||
					this.getDstSMSUid()==0 && this.remoteDstSMS!=null && this.remoteDstSMS.getDataBlockSize() < this.getSrcSMS().getDataBlockSize())) { 
				return STATUS_SRC_LARGER_DEST;
			} else if(this.disableUpdateTracking()) {
				return STATUS_VOL_COPY;
			} else if(this.isDestSMSMapped()) {
				return STATUS_DEST_MAPPED;
			} else if(this.isSrcShutdown()) {
				return STATUS_SRC_SHUTDOWN;
			} else if(this.isDestShutdown()) {
				return STATUS_DEST_SHUTDOWN;
			} else if(!device.supportTargetSnapshot() && this.getRoleSwitchSyncTimes()>0) {
				return STATUS_ROLESWITCH_SYNC_ONCE;
			} else if(!this.isVolSplit()) {
				return STATUS_VOL_NOT_SPLIT;
			}
			else if(this.isAsyncVolPair() && this.getSrcSMSUid()!=0 && this.getDstSMSUid()!=0 && !this.syncComplete()) {
				// Only async pairs with both SMS uids known are held back until the previous sync
				// completes.
				return STATUS_SYNC_NOT_COMPLETE;
			}
		} else if(op.equalsIgnoreCase("reAsync")) {
			// reAsync checks the schedule type first, then split, shutdowns, sizes, destination
			// mapping and role-switch count.
			if(this.getScheduleTypeAttribute().equals(SMP.TYPE_SCHEDULE_VOL_MIRROR_SYNC)) {
				return STATUS_SCHEDULED_SYNC;
			} else if(!this.isVolSplit()) {
				return STATUS_VOL_NOT_SPLIT;
			} else if(this.isSrcShutdown()) {
				return STATUS_SRC_SHUTDOWN;
			} else if(this.isDestShutdown()) {
				return STATUS_DEST_SHUTDOWN;
			} else if(this.getSrcSMS()!=null && ((this.getDstSMSUid()!=0 && device.getSMSObject(this.getDstSMSUid()).getDataBlockSize() < this.getSrcSMS().getDataBlockSize()) ||
					this.getDstSMSUid()==0 && this.remoteDstSMS!=null && this.remoteDstSMS.getDataBlockSize() < this.getSrcSMS().getDataBlockSize())) { 
				return STATUS_SRC_LARGER_DEST;
			} else if(isDestSMSMapped()) {
				return STATUS_DEST_MAPPED;
			} else if(!device.supportTargetSnapshot() && this.getRoleSwitchSyncTimes()>0) {
				return STATUS_ROLESWITCH_SYNC_ONCE;
			}
		} else if(op.equalsIgnoreCase("splitOff")) {
			// Split-off is refused only when the pair is already split.
			if(this.isVolSplit()) {
				return STATUS_VOL_SPLIT;
			}
		} else if(op.equalsIgnoreCase("switch")) {
			// These two only set ret, so a later return wins over them and STATUS_NOT_VOL_SPLIT
			// overwrites STATUS_SRC_MAPPED; e.g. mapped, unsplit, complete, equal sizes and
			// incremental yields 11.
			if(this.isSrcMapped()) {
				ret = STATUS_SRC_MAPPED;
			}
			if(!this.isVolSplit()) {
				ret = STATUS_NOT_VOL_SPLIT;
			}
			
			if(this.getSrcSMSUid()!=0 && this.getDstSMSUid()!=0 && !this.syncComplete()) {
				return STATUS_SYNC_NOT_COMPLETE;
			} else if(this.getSrcSMS()!=null && this.getDestSMS()!=null && this.getSrcSMS().getSize()!=this.getDestSMS().getSize()) {
				return STATUS_SIZE_DIFFERENT;
			} 
			else if(!this.isIncrementalRecoveryPair()) {
				return STATUS_NOT_INCREMENTAL_RECOVERY;
			}
		}		
		return ret;
	}	
	
	/**
	 * Optional command array for the next setOp only; setOp clears it in its finally block.
	 */
	SnapshotCmd snapCmd[] = null;
	public void setSnapshotCmd(SnapshotCmd cmd[]) {
		this.snapCmd = cmd;
	}
	
	/**
	 * Order matters here: for async types the pair is paused and the BAS/BAT created first, then
	 * host LUNs are locked, the controller op is sent, and the LUNs are unlocked. For split-off
	 * types a lock SnapshotException or DBFlushException is rethrown at once, and the first one
	 * from an unlock after the unlock loop; for the other types the last status and op code are
	 * kept and rethrown from the finally block, so the unlock loop still runs.
	 */
	public void setOp(int type) throws AgentException, EIException, SnapshotException, DBFlushException {
		String srcBAS_Async = this.getSourceBASForAsyncAttribute();
		String srcBAT_Async = this.getSourceBATForAsyncAttribute();
		String dstBAS_Async = this.getTargetBASForAsyncAttribute();
		String dstBAT_Async = this.getTargetBATForAsyncAttribute();

		int status1 = 0;
		int status2 = 0;
		int opCode1 = 0;
		int opCode2 = 0;
		Tool.printDebugMsg("srcBAS_Async " + srcBAS_Async + ", srcBAT_Async " + srcBAT_Async + ", dstBAS_Async " + dstBAS_Async + ", dstBAT_Async " + dstBAT_Async);
		
		Agent agent = device.getAgent();
		// One command is created only for an inband agent; otherwise the slot stays null, but the
		// lock and unlock loops also run only inband.
		SnapshotCmd snap_cmd[] = new SnapshotCmd[1];
		if(device.getAgent().inband)
			snap_cmd[0] = new SnapshotCmd(agent);
		
		// A preset array replaces the default, giving one lock and unlock per entry.
		if(snapCmd!=null) snap_cmd = snapCmd;
		
		// Holds each command's lock result, handed back to the matching unlock call.
		byte retVol[][] = new byte[snap_cmd.length][]; 				
		SMS srcSMS = this.getSrcSMS();
		boolean syncToAsync = false; long srcActBATID = -1;
		
		// Types 1, 2, 4, 5, 7 and 8 lock host LUNs; type 6 (re-sync) skips locking and unlocking
		// entirely.
		if(type==1 || type==2 || type==7 || type==8 || type==4 || type==5) {
			if(type==5) {
				Tool.printDebugMsg("Set pause...");
				this.pauseSync();
				
				// syncToAsync records whether no source BAS existed yet; both branches create a
				// new source BAS and BAT, and the flag later decides whether the old ones are
				// deleted.
				if(syncToAsync = (this.getSrcBASForAsync()==null)) {
					srcActBATID = createBasBatForAsync(new boolean[]{true, true, false, false, false, false});
				} else {
					srcActBATID = createBasBatForAsync(new boolean[]{true, true, false, false, false, false});
				}
			}
			
			if(device.getAgent().inband) {
				for(int i=0; i<snap_cmd.length; i++) {
					try {
						Tool.printDebugMsg("Lock volume ..." + i);
						// The source SMS must be resolvable here, since its LD/LV id and partition
						// tag are read directly.
						retVol[i] = snap_cmd[i].lockHostLunByBAS(this.getSrcSMSUid(), srcSMS.getLdLvId(), 
								srcSMS.getPartitionTag(), 3);
					} catch(Exception ex) {
						Tool.printDebugMsg("Flush", ex);
						if(ex instanceof SnapshotException) {
							Tool.printDebugMsg("Flush SnapshotException", ex);
							// Split-off types abort at the first failed lock; the others remember
							// the last status and op code and carry on.
							if(type==TYPE_OP_SPLIT_OFF || 
									type==TYPE_OP_SYNC_SPLIT_OFF ||
									type==TYPE_OP_SYNC_SPLIT_OFF_ENABLED_INITCOPY ||
									type==TYPE_OP_SYNC_SPLIT_OFF_DISABLED_INITCOPY) {
								throw (SnapshotException)ex;
							} else {
								status1 = ((SnapshotException) ex).status;
								opCode1 = ((SnapshotException) ex).opCode;
							}
						} else if(ex instanceof DBFlushException) {
							Tool.printDebugMsg("Flush DBFlushException", ex);
							if(type==TYPE_OP_SPLIT_OFF || 
									type==TYPE_OP_SYNC_SPLIT_OFF ||
									type==TYPE_OP_SYNC_SPLIT_OFF_ENABLED_INITCOPY||
									type==TYPE_OP_SYNC_SPLIT_OFF_DISABLED_INITCOPY) {
								throw (DBFlushException)ex;
							} else {
								status2 = ((DBFlushException) ex).status;
								opCode2 = ((DBFlushException) ex).opCode;
							}
						} else if(ex instanceof IOException) {
							Tool.printDebugMsg("Lock IOException", ex);
						} else {
							Tool.printDebugMsg("Other Exception", ex);
						}
					}				
				}
			}
			
			if(type == TYPE_OP_RE_ASYNC || type == TYPE_OP_START_ASYNC) {
				BAS bas = this.getSrcBASForAsync();
				// setBASActive returns the uid of the BAT it made active; that BAT is stored as
				// the source BAT attribute and the fields reloaded, so getSrcBATForAsync below
				// sees it.
				srcActBATID = device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, 0);
				BAT batForAsync;
				if((batForAsync = device.getBATObject(srcActBATID)) != null) {
					setAttribute(dataServiceCode.virtualObjAttribute[18], batForAsync.getBATIdString());
				}
				
				initAttribute();
			}
		} else if(type==TYPE_OP_RE_SYNC) {
			// For an async pair the order is pause, incremental re-sync, then removal of every
			// async BAS and BAT.
			if(this.isAsyncVolPair()) {
				this.pauseSync();
				this.reSync(true);
				this.delAllBasBatForAsync();
			} else {
				this.reSync();
			}
		}
		
		if(type==TYPE_OP_SPLIT_OFF) {
			this.splitOff();
		} else if(type==TYPE_OP_SYNC_SPLIT_OFF) {
			this.startCopy();
		} else if(type==TYPE_OP_SYNC_SPLIT_OFF_ENABLED_INITCOPY) {
			this.startSyncThenSplit(true);
		} else if(type==TYPE_OP_SYNC_SPLIT_OFF_DISABLED_INITCOPY) {
			this.startSyncThenSplit(false);
		}
		
		if(type==TYPE_OP_START_ASYNC || type==TYPE_OP_RE_ASYNC) {
			int purgeId = 0;
			BAS srcBAS = this.getSrcBASForAsync();
			BAT srcBAT = this.getSrcBATForAsync();
			Tool.printDebugMsg("srcBAS " + srcBAS + ",targetBAS " + srcBAT);
			Tool.printDebugMsg("Activate src BAT: " + Long.toHexString(srcActBATID).toUpperCase());			
			
			// Re-async is sent only when activation returned a BAT uid, and always in incremental
			// form with no target BAT.
			if(type==TYPE_OP_RE_ASYNC) {
				if(srcActBATID!=-1) {
					reAsync(srcBAT, null, true);
				}
			}
			else if(type==TYPE_OP_START_ASYNC) { 
				startAsync(srcBAT, null);
			}
		}
				
		Exception unlockEx = null;
		try {
			// Unlocking is skipped for re-sync because that type never locked.
			if(type!=TYPE_OP_RE_SYNC) {
				
				if(device.getAgent().inband) {
					for(int i=0; i<snap_cmd.length; i++) {
						try {
							Tool.printDebugMsg("Unlock volume ..." + i);
							snap_cmd[i].unLockHostLunByBAS(this.getSrcSMSUid(), srcSMS.getLdLvId(), srcSMS.getPartitionTag(), 
									retVol[i]);
						} catch(Exception ex) {
							Tool.printDebugMsg("Unlock ", ex);
							if(ex instanceof SnapshotException) {
								Tool.printDebugMsg("Unlock SnapshotException", ex);
								if(type==TYPE_OP_SPLIT_OFF || 
										type==TYPE_OP_SYNC_SPLIT_OFF ||
										type==TYPE_OP_SYNC_SPLIT_OFF_ENABLED_INITCOPY||
										type==TYPE_OP_SYNC_SPLIT_OFF_DISABLED_INITCOPY) {
									// Only the first unlock error of a split-off type is kept, so
									// every remaining command is still unlocked before it is
									// thrown.
									if(unlockEx==null) unlockEx = ex;
								} else {
									status1 = ((SnapshotException) ex).status;
									opCode1 = ((SnapshotException) ex).opCode;
								}
							} else if(ex instanceof DBFlushException) {
								Tool.printDebugMsg("Unlock DBFlushException", ex);
								if(type==TYPE_OP_SPLIT_OFF || 
										type==TYPE_OP_SYNC_SPLIT_OFF ||
										type==TYPE_OP_SYNC_SPLIT_OFF_ENABLED_INITCOPY||
										type==TYPE_OP_SYNC_SPLIT_OFF_DISABLED_INITCOPY) {
									if(unlockEx==null) unlockEx = ex;
								} else {
									status2 = ((DBFlushException) ex).status;
									opCode2 = ((DBFlushException) ex).opCode;
								}
							} else if(ex instanceof IOException) {
								Tool.printDebugMsg("Unlock IOException", ex);
							} else {
								Tool.printDebugMsg("Other Exception", ex);
							}
						}
					}
				}
				
				// The previous BAS/BAT pair is removed only when one existed before this call; any
				// error here is only logged by the catch below.
				if(type==TYPE_OP_RE_ASYNC && syncToAsync==false) {
					this.delOldBasBatForAsync();
				}
			}
		} catch(Exception ex) {
			Tool.printDebugMsg("Unlock volume failed ", ex);
		} finally {
			// The SnapshotException status is thrown ahead of the DBFlushException one, and each
			// needs both a nonzero status and op code.
			snapCmd = null;
			if(status1!=0 && opCode1!=0) {
				throw new SnapshotException(opCode1,status1);
			}
			if(status2!=0 && opCode2!=0) {
				throw new DBFlushException(opCode2,status2);
			}
			if(unlockEx instanceof SnapshotException) throw (SnapshotException)unlockEx;
			if(unlockEx instanceof DBFlushException) throw (DBFlushException)unlockEx;
		}
	}
	
	/**
	 * Passes the init-copy flag through to the device with the SAS, source SMS and SMP uids.
	 */
	public void startSync(boolean enableInitCopy) throws AgentException, EIException {
		device.startSyncSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), enableInitCopy);
		Tool.printDebugMsg("startSync roleSwitch " + this.getRoleSwitchSyncTimesAttribute());
	}

	/**
	 * true selects the device's sync-and-continue command, false the plain sync of an existing
	 * pair.
	 */
	public void reSync(boolean isIncrementalRecovery) throws AgentException, EIException {
		if(!isIncrementalRecovery) {
			reSync();
		}
		else {
			device.syncAndContinueExistingSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
		}
	}
	
	public void reSync() throws AgentException, EIException {
		device.syncExistingSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
	}
	
	/**
	 * srcBAT must not be null; a null targetBAT is sent to the agent as -1 for both target uids.
	 */
	public void startAsync(BAT srcBAT, BAT targetBAT) throws AgentException, EIException {
		long targetBASUid = -1, targetBATUid = -1;
		if(targetBAT != null) {
			targetBASUid = targetBAT.getBASUid();
			targetBATUid = targetBAT.getBATUid();
		}
		Tool.printDebugMsg("re-Async srcBAT " + srcBAT.getBATIdString());
		
		device.startAsyncSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), srcBAT.getBATUid());
		// After the device command the agent is told of the same source and target BAS/BAT uids
		// for this pair.
		device.getAgent().syncSMP(0, this.getSMPUid(), srcBAT.getBASUid(), srcBAT.getBATUid(), targetBASUid, targetBATUid, device.deviceID);
		Tool.printDebugMsg("startAsync roleSwitch " + this.getRoleSwitchSyncTimesAttribute());
	}
	
	/**
	 * Builds the command bytes only; nothing is sent and the agent is not notified.
	 */
	public byte[] getStartAsyncCmd(BAT srcBAT, BAT targetBAT) {
		long targetBASUid = -1, targetBATUid = -1;
		if(targetBAT != null) {
			targetBASUid = targetBAT.getBASUid();
			targetBATUid = targetBAT.getBATUid();
		}
		Tool.printDebugMsg("getcmd: re-Async srcBAT " + srcBAT.getBATIdString());
		return device.getStartAsyncSMPCmd(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), srcBAT.getBATUid());
	}
	
	/**
	 * The incremental form uses the device's async-and-continue command, then notifies the agent
	 * like the plain form.
	 */
	public void reAsync(BAT srcBAT, BAT targetBAT, boolean isIncrementalRecovery) throws AgentException, EIException {
		if(!isIncrementalRecovery) {
			reAsync(srcBAT, targetBAT);			
		} else {
			long targetBASUid = -1, targetBATUid = -1;
			if(targetBAT != null) {
				targetBASUid = targetBAT.getBASUid();
				targetBATUid = targetBAT.getBATUid();
			}
			Tool.printDebugMsg("re-Async srcBAT " + srcBAT.getBATIdString());
			
			device.asyncAndContinueExistingSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), srcBAT.getBATUid());
			device.getAgent().syncSMP(0, this.getSMPUid(), srcBAT.getBASUid(), srcBAT.getBATUid(), targetBASUid, targetBATUid, device.deviceID);
		}
	}
	
	/**
	 * Same choice as reAsync with the incremental flag, returning command bytes instead of sending
	 * them.
	 */
	public byte[] getReAsyncCmd(BAT srcBAT, BAT targetBAT, boolean isIncrementalRecovery) {
		long targetBASUid = -1, targetBATUid = -1;
		if(targetBAT != null) {
			targetBASUid = targetBAT.getBASUid();
			targetBATUid = targetBAT.getBATUid();
		}
		
		if(!isIncrementalRecovery) {
			return device.getAsyncExistingSMPCmd(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), srcBAT.getBATUid());			
		} else {			
			return device.getAsyncAndContinueExistingSMPCmd(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), srcBAT.getBATUid());	
		}
	}
	
	/**
	 * Notifies the agent only, with -1 target uids when targetBAT is null.
	 */
	public void agentSyncSMP(BAT srcBAT, BAT targetBAT) throws AgentException, EIException {
		long targetBASUid = -1, targetBATUid = -1;
		if(targetBAT != null) {
			targetBASUid = targetBAT.getBASUid();
			targetBATUid = targetBAT.getBATUid();
		}
		device.getAgent().syncSMP(0, this.getSMPUid(), srcBAT.getBASUid(), srcBAT.getBATUid(), targetBASUid, targetBATUid, device.deviceID);
	}
	
	public void reAsync(BAT srcBAT, BAT targetBAT) throws AgentException, EIException {
		long targetBASUid = -1, targetBATUid = -1;
		if(targetBAT != null) {
			targetBASUid = targetBAT.getBASUid();
			targetBATUid = targetBAT.getBATUid();
		}
		Tool.printDebugMsg("re-Async srcBAT " + srcBAT.getBATIdString());
		
		device.asyncExistingSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), srcBAT.getBATUid());
		device.getAgent().syncSMP(0, this.getSMPUid(), srcBAT.getBASUid(), srcBAT.getBATUid(), targetBASUid, targetBATUid, device.deviceID);
	}
	
	public void startCopy() throws AgentException, EIException {
		device.startCopySMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
	}

	public void startCopy(boolean enableInitCopy) throws AgentException, EIException {
		device.startCopySMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), enableInitCopy);
	}
	
	public byte[] getStartCopyCmd(boolean enableInitCopy) throws AgentException, EIException {
		return device.getStartCopySMPCmd(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), enableInitCopy);
	}
	
	public void startSyncThenSplit() throws AgentException, EIException {
		device.startMirrorThenSplitSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
	}
	
	public void startSyncThenSplit(boolean enableInitCopy) throws AgentException, EIException {
		device.startMirrorThenSplitSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), enableInitCopy);
	}
	
	public byte[] getStartSyncThenSplitCmd(boolean enableInitCopy) {
		return device.getStartMirrorThenSplitSMPCmd(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), enableInitCopy);
	}
	
	/**
	 * true sends the destination SMS uid in place of the source SMS uid.
	 */
	public void splitOff(boolean dstSMS) throws AgentException, EIException {
		device.splitOffSMP(this.getSASUid(), ((dstSMS==true)?this.getDstSMSUid():this.getSrcSMSUid()), this.getSMPUid());
	}
	
	public void splitOff() throws AgentException, EIException {
		device.splitOffSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
	}
	
	public byte[] getSplitOffCmd() {
		return device.getSplitOffSMPBytes(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
	}
	
	/**
	 * Pause and continue address the pair by SAS uid, source SMS uid and SMP uid.
	 */
	public void pauseSync() throws AgentException, EIException {
		device.pauseSyncSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
	}
	
	public void continueSync() throws AgentException, EIException {
		device.continueSyncSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid());
	}
	
	/**
	 * Unlike the other commands, switch also sends the destination SMS uid.
	 */
	public void switchSrcTarget() throws AgentException, EIException {
		device.switchSMP(this.getSASUid(), this.getSrcSMSUid(), this.getSMPUid(), this.getDstSMSUid());
	}
	
	private int tierAttrGenNum = 0;
	/**
	 * Records the device's current DSAttrGenNum.
	 */
	public void updateTierGenNum(HashMap<String, String> key2value) {
		this.tierAttrGenNum = device.DSAttrGenNum;
	}
	
	private int dataCompType = 0;
	public static final int DATACOMP_NONE = 0;
	public static final int DATACOMP_MAX = 1;
	public int getDataCompType() {
		return this.dataCompType;
	}
	
	/**
	 * Only DATACOMP_NONE and DATACOMP_MAX are accepted; the value is written as "Maximum" or
	 * "None" through setAttribute, whose reload refreshes dataCompType when the device supports
	 * compression. Device errors are printed and return false.
	 */
	public boolean setDataCompType(int type) {
		if(type!=DATACOMP_MAX && type!=DATACOMP_NONE) 
			return false;
		
		String key = dataServiceCode.preDefinedObjAttribute[13];
		String value = (type == DATACOMP_MAX) ? "Maximum" : "None";
		
		try {
			this.setAttribute(key, value);
		} catch (AgentException e) {
			e.printStackTrace();
			return false;
		} catch (EIException e) {
			e.printStackTrace();
			return false;
		}
	
		return true;
	}
	
	/**
	 * Same conversion as getCreateTimeString but with device.DATE_FMT.
	 */
	public String getSMPCreateTime() {
		if(this.getCreateTime()==0)
			return "";
		return device.DATE_FMT.format(new java.util.Date((this.getCreateTime()+device.BASETIME)*1000));
	}
	
	/**
	 * The target is non-local when the destination SMS has a remote media extent, its uid is 0 or
	 * it is not on this device; the source is non-local when its uid is 0 or it is not found.
	 * Either one makes this true.
	 */
	public boolean isSMPwithRemoteMe() {
		boolean isTargetLocal = true;
		boolean isSourceLocal = true;
		
		if(this.destinationSMS != null && this.destinationSMS.getRemoteMe() != null) {
			isTargetLocal = false;
		} else if(this.getDstSMSUid() == 0 || this.destinationSMS == null) {
			isTargetLocal = false;
		}
		
		if(this.getSrcSMSUid() == 0 || this.sourceSMS==null) {
			isSourceLocal = false;
		}
		
		if(!isSourceLocal || !isTargetLocal)
			return true;
		return false;
	}
	
	/**
	 * Shows the percentage only while syncing or paused, e.g. 50 of 200 blocks gives a percentage
	 * string from Tool.getPercentage followed by " %"; otherwise "--".
	 */
	public String getSMPProgressString() {
		String ret = "--";
		if(this.syncIsInProgress() || this.syncIsPaused()) {
			int percent = this.getSyncCompletePercentage();
			ret = percent + " %";
		}
		return ret;
	}
	
	public void delSMPProcess() throws AgentException, EIException {
		this.getSrcSMSUid();
		this.delMe();
		// Polls every 300 ms, refreshing this record from the device, until the operation reaches
		// 100%, completes, fails, is no longer running, or a refresh throws; an interrupt is
		// printed and polling continues.
		while(true) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			try {
				device.updateSMP(this, false);
				if(this.getCompletePercentage()==100 || this.getOpStatus()==OP_STATUS_COMPLETED || this.getOpStatus()==OP_STATUS_FAILED)
					break;		
				if(this.isOpInProgress()==false)
					break;
			} catch(Exception ex) {
				break;
			}
		}
	}
	
	/**
	 * Matches getSMPStatusStringKey when both local SMS objects exist; when one side is missing it
	 * names the promotable target or demotable source for completed async and split sync pairs.
	 */
	public String getSMPStatusStringKeyForSRA() {
		String ret = "";
		boolean isCopy = this.isVolumeCopy();
		boolean isAsync = this.isVolumeMirror() && this.isAsyncVolPair();
		boolean isSync = this.isVolumeMirror() && !this.isAsyncVolPair();
		
		// Both sides local: a pair with no status bits or times is not initialized, otherwise
		// copy, async and sync pairs are ranked separately.
		if(sourceSMS!=null && destinationSMS!=null) {
			if(!syncComplete() && !syncIsInProgress() && !syncIsPaused() && !isVolSplit()) {
				ret = "SMPStatus_StatusNotInit";
			} else { // source and destination exist
				if(disableUpdateTracking()) {
					SMS destSMS = this.getDestSMS();
					if(destSMS!=null && destSMS.getBlocksContainingInvalidData()>0) {
						ret = "SMPStatus_Invalid";
					} else if(syncIsPaused()) {
						ret = "SMPStatus_Pause";
					} else if(syncComplete()) {
						ret = "SMPStatus_Completed";
					} else {
						ret = "SMPStatus_Copying";
					}
				}
				else {
					SMS destSMS = this.getDestSMS();
					if(this.isAsyncVolPair()) { // is async mirror pair
						BAS srcBasForAsync = getSrcBASForAsync();
						// An async source BAS whose allocated data block count differs from its
						// allocated BAT entry count marks the pair invalid before any other check.
						if(srcBasForAsync!=null && srcBasForAsync.getTotalNumOfDataBlocksAllocated()!=srcBasForAsync.getTotalBATEntriesAllocatedCount()) {
							ret = "SMPStatus_Invalid";
						} else if(destSMS!=null && destSMS.getBlocksContainingInvalidData()>0) {
							ret = "SMPStatus_Invalid";
						} else if(syncIsPaused()) {
							ret = "SMPStatus_Pause";
						} else if(syncComplete()) {
							ret = "SMPStatus_Completed";
						} else {
							ret = "SMPStatus_Async";
						}
					} else {
						if(destSMS!=null && destSMS.getBlocksContainingInvalidData()>0) {
							ret = "SMPStatus_Invalid";
						} else if(syncIsPaused() && isVolSplit()) {
							ret = "SMPStatus_Pause";
						} else if(isVolSplit()) {
							ret = "SMPStatus_Split";
						} else if(syncComplete()) {
							ret = "SMPStatus_Mirror";
						} else if(syncIsInProgress()) {
							ret = "SMPStatus_Syncing";
						} else if(syncIsPaused()) {
							ret = "SMPStatus_Pause";
						}
					}
				}
			}
		} else {
			if(isCopy) {
				if(this.syncComplete()) {
					ret = "SMPStatus_Completed";
				} else {
					ret = "SMPStatus_NonComplete";
				}
			} else if(isAsync) {
				if(this.syncComplete()) {
					// When both local SMS objects are null neither branch matches and the key
					// stays "".
					if(sourceSMS==null) {
						ret = "SMPStatus_PromotableTargetCompleted";
					} else if(destinationSMS==null) {
						ret = "SMPStatus_DemotableSourceCompleted";
					}
				} else {
					ret = "SMPStatus_NonComplete";
				}
			} else if(isSync) {
				if(this.syncIsPaused()) {
					ret = "SMPStatus_NonComplete";
				} else if(isVolSplit()) {
					if(sourceSMS==null) {
						ret = "SMPStatus_PromotableTargetSplited";
					} else if(destinationSMS==null) {
						ret = "SMPStatus_DemotableSourceSplited";
					}
				} else if(this.syncComplete()) {
					ret = "SMPStatus_Mirror";
				} else {
					ret = "SMPStatus_NonComplete";
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Same ranking as the SRA variant, but a missing side yields the generic completed or split
	 * keys.
	 */
	public String getSMPStatusStringKey() {
		String ret = "";
		boolean isCopy = this.isVolumeCopy();
		boolean isAsync = this.isVolumeMirror() && this.isAsyncVolPair();
		boolean isSync = this.isVolumeMirror() && !this.isAsyncVolPair();
		
		if(sourceSMS!=null && destinationSMS!=null) {
			if(!syncComplete() && !syncIsInProgress() && !syncIsPaused() && !isVolSplit()) {
				ret = "SMPStatus_StatusNotInit";
			} else { // source and destination exist
				if(disableUpdateTracking()) {
					SMS destSMS = this.getDestSMS();
					if(destSMS!=null && destSMS.getBlocksContainingInvalidData()>0) {
						ret = "SMPStatus_Invalid";
					} else if(syncIsPaused()) {
						ret = "SMPStatus_Pause";
					} else if(syncComplete()) {
						ret = "SMPStatus_Completed";
					} else {
						ret = "SMPStatus_Copying";
					}
				}
				else {
					SMS destSMS = this.getDestSMS();
					if(this.isAsyncVolPair()) { // is async mirror pair
						BAS srcBasForAsync = getSrcBASForAsync();
						if(srcBasForAsync!=null && srcBasForAsync.getTotalNumOfDataBlocksAllocated()!=srcBasForAsync.getTotalBATEntriesAllocatedCount()) {
							ret = "SMPStatus_Invalid";
						} else if(destSMS!=null && destSMS.getBlocksContainingInvalidData()>0) {
							ret = "SMPStatus_Invalid";
						} else if(syncIsPaused()) {
							ret = "SMPStatus_Pause";
						} else if(syncComplete()) {
							ret = "SMPStatus_Completed";
						} else {
							ret = "SMPStatus_Async";
						}
					} else {
						if(destSMS!=null && destSMS.getBlocksContainingInvalidData()>0) {
							ret = "SMPStatus_Invalid";
						} else if(syncIsPaused() && isVolSplit()) {
							ret = "SMPStatus_Pause";
						} else if(isVolSplit()) {
							ret = "SMPStatus_Split";
						} else if(syncComplete()) {
							ret = "SMPStatus_Mirror";
						} else if(syncIsInProgress()) {
							ret = "SMPStatus_Syncing";
						} else if(syncIsPaused()) {
							ret = "SMPStatus_Pause";
						}
					}
				}
			}
		} else {
			if(isCopy) {
				if(this.syncComplete()) {
					ret = "SMPStatus_Completed";
				} else {
					ret = "SMPStatus_NonComplete";
				}
			} else if(isAsync) {
				if(this.syncComplete()) {
					ret = "SMPStatus_Completed";
				} else {
					ret = "SMPStatus_NonComplete";
				}
			} else if(isSync) {
				if(this.syncIsPaused()) {
					ret = "SMPStatus_NonComplete";
				} else if(isVolSplit()) {
					ret = "SMPStatus_Split";
				} else if(this.syncComplete()) {
					ret = "SMPStatus_Mirror";
				} else {
					ret = "SMPStatus_NonComplete";
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Counts pairs in the device's list whose local source shares this source's affinity media id;
	 * the list can include this pair, so more than one match means a shared source.
	 */
	public boolean isOneToMany() {
		int count = 0;
		SMS srcSMS = this.sourceSMS;
		if(srcSMS!=null) {
			long vvUid = srcSMS.getAffLogicalMediaId();
			ArrayList smpList = new ArrayList(device.dataManager.getEIObjects(32));
	        for (Iterator j = smpList.iterator(); j.hasNext();) {
	        	SMP pair = (SMP) j.next();
	        	if(pair.sourceSMS!=null && pair.sourceSMS.getAffLogicalMediaId()==vvUid) {
	        		count++;
	        	}
	        }
		}
		if(count>1) return true;
		return false;
	}
	
	/**
	 * With both sides local a mirror is "Volume_Mirror" once initialized; a copy is a rollback
	 * only when the source BAT's owning BAS sits on the destination's LD/LV id and partition tag.
	 * A missing side gives "LostVolumeSet".
	 */
	public String getSMPTypeKey() {
		try {
			if(sourceSMS!=null && destinationSMS!=null) {
				if(!isVolumeCopy()) {
					if(!syncComplete() && !syncIsInProgress() && !syncIsPaused() && !isVolSplit()) {
						return "SMPType_NotAvailible";
					} else {
						return "SMPType_Volume_Mirror";
					}
				} else {
					if(sourceSMS==null)
						return "SMPType_Volume_Copy";
					// A source with a partition index other than -1 is always reported as a plain
					// copy.
					if(sourceSMS.getPartitionIndex()!=-1) {
						return "SMPType_Volume_Copy";
					}
					try {						
						if(device.getBATObject(sourceSMS.getAffLogicalMediaId())!=null) {
							BAT bat = device.getBATObject(sourceSMS.getAffLogicalMediaId());
							if(bat.getOwnBAS().getLdLvId()==destinationSMS.getLdLvId() &&
									bat.getOwnBAS().getPartitionTag()==destinationSMS.getPartitionTag()) {
								return "SMPType_Rollback";
							} else {
								return "SMPType_Volume_Copy";
							}
						} else {
							return "SMPType_Volume_Copy";
						}
					} catch(Exception e) {
						// lookup failure falls back to a plain volume copy
					}
					return "SMPType_Volume_Copy";
				}
			} else {
				// Any exception outside the inner lookup falls through to "SMPType_NotAvailible".
				return "SMPType_LostVolumeSet";
			}
		} catch(Exception ex) {
			
		}
		return "SMPType_NotAvailible";
	}
	
	/**
	 * Two instances are equal when their SMP uids match, whatever their other fields hold.
	 */
	public boolean equals(Object obj) {
		if( (obj instanceof SMP) && (getSMPUid()==((SMP)obj).getSMPUid())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Async BAS/BAT uids are appended only when isAsyncVolPair holds, which itself may look up BAS
	 * objects on the device.
	 */
	public String toString() {
		return "SMP: code " + this.hashCode() + ", " + getSMPIdString() + " (SrcSMS: " + getSrcSMSIdString() + ", TargetSMS: " + getDstSMSIdString() +
		", RemoteSrcSMS: " + (this.remoteSrcSMS==null?"":this.remoteSrcSMS.getSMSIdString()) + 
		", RemoteTargetSMS: " + (this.remoteDstSMS==null?"":this.remoteDstSMS.getSMSIdString()) + 
		", TargetDeviceUid " + this.getDstSMSSubsytemUid() +
		", Virtual Attri: " + getVirtualPairAttribute() + (isAsyncVolPair() ? (", Src BAS for Async: " + sourceBASUidForAsync + ", Dst BAS for Async: " + targetBASUidForAsync + ", Src BAT for Async: " + sourceBATUidForAsync + ", Dst BAT for Async: " + targetBATUidForAsync) : "") +
		", BAS for TakeSI: " + this.getTargetBASForTakeSIAttribute() + 
		", OpDepInfor:" + this.getOperationDependentInformation() + 
		", RoleSwitch:" + this.getRoleSwitchSyncTimesAttribute() +
		", DataComp:" + this.dataCompType +  ")";
	}
}
