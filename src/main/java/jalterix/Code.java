/*
 * Holds shared int and byte constants that are grouped by comment: agent and proxy command codes,
 * misc-info sub-codes, agent status and error codes, SNMP results, controller types, batch update
 * kinds, snapshot and EonPath commands, event-generation reasons and feature indices. Values
 * repeat across groups, so what a number means depends on which field or call it is used with.
 */
package jalterix;

public interface Code {
	/**
	 * A fixed value with no explanation given here; it is not tied to any other constant in this
	 * interface.
	 */
	public final static int Magic_Code = 0xAEFA;

	/**
	 * Proxy commands share the same number space as the agent commands below. For example, 0x53 is
	 * both PROXY_ADD_PRIMARY_IP and ClearLogExt, and 0x57 is both PROXY_GET_DEVICE_PAGE and
	 * GetSupportFeature.
	 */
	public final static int PROXY_GET_ALL_DEVICE = 0x50;
	public final static int PROXY_GET_EVENT_LOG_SIZE = 0x51;
	public final static int PROXY_GET_EVENT_LOG = 0x09; //same as GetEvent code
	public final static int PROXY_ADD_PRIMARY_IP = 0x53;
	public final static int PROXY_ADD_PROXY_IP = 0x54;
	public final static int PROXY_GET_AUTHENTICATE_KEY = 0x55;
	public final static int PROXY_SET_PASSWORD = 0x56;
	public final static int PROXY_GET_DEVICE_PAGE = 0x57; //send this to Proxy, 
	public final static int PROXY_GET_DEVICE_ERROR_INFO = 0x58;
	public final static int PROXY_GET_DEVICE_INFO = 0x59;
	public final static int PROXY_GET_DEVICE_COMPONENT_INFO = 0x6a;

	public final static int PassThroug = 0x03;	/* Do NOT use it ! */
	public final static int NdPassThrough = 0x04;
	public final static int GetAllComm = 0x05;
	public final static int Register = 0x08;	/* Do Not use it ! */
	public final static int GetEvent = 0x09;
	public final static int GetVersion = 0x0C;
	public final static int GetNewEvent = 0x19;
	public final static int GenerateEvent = 0x1A;
	public final static int GetEvent04Ext = 0x1B;
	public final static int GetAllCommCount = 0x0A;
	public final static int UnRegister = 0x0B; 	/* Do Not use it ! */
	public final static int LogIn = 0x32;
	public final static int LogOut = 0x33;
	public final static int EventNotification = 0x34;
	public final static int Alive = 0x35;
	public final static int Lock = 0x36;
	public final static int UnLock = 0x37;
	public final static int ReadFile = 0x38;
	public final static int WriteFile = 0x39;
	public final static int ForceLock = 0x3A;
	public final static int LockHolderChange = 0x3B;
	public final static int QueryMode = 0x3C;
	public final static int ModeChange = 0x3D;
	public final static int NotificationAck = 0x3E;
	public final static int NewRegister = 0x3F; 	/*login ex */
	public final static int NewUnRegister = 0x40;   /*logout ex */
	public final static int HostUp = 0x43;
	public final static int HostDown = 0x44;
	public final static int GetAllHosts = 0x45;
	public final static int GetHostInfo = 0x46;
	/**
	 * The extended forms use separate codes: GetEventIdx is 0x47 while GetEventIdxExt is 0x52, and
	 * ClearLog is 0x49 while ClearLogExt is 0x53.
	 */
	public final static int GetEventIdx = 0x47;
	public final static int Authenticate = 0x48;
	public final static int ClearLog = 0x49;
	public final static int MiscRequest = 0x4A;
	public final static int LockAnyway = 0x4B;
	public final static int SCANSCSIBUS = 0x4D;
	public final static int Register_Primary = 0x4E; 	/* Primary IP */
	public final static int GetToken = 0x4F;
	public final static int GetEventIdxExt = 0x52;
	public final static int ClearLogExt = 0x53;
	public final static int GetSupportFeature = 0x57;
	public final static int ActionNotification = 0x74;

	/**
	 * From here on the codes are larger than 0xFF, so they do not fit in a single byte.
	 * ReadFileExt and WriteFileExt are 301 and 302.
	 */
	public final static int NASCLICmd = 0x100;
	public final static int NASMiscInfo = 0x102;
	public final static int GetCoreDump = 0x103;
	public final static int GetNTPStatus = 0x105;
	public final static int ExportNASFile = 0x106;
	public final static int ImportNASFile = 0x107;
	public final static int ReadFileExt = 0x12D;
	public final static int WriteFileExt = 0x12E;
	public final static int LDrescue = 0x201;
	public final static int CustomizableFeatures = 0x202;
	
	/**
	 * These codes run from 0x7D2 to 0x7DD, which is 2002 to 2013 in decimal.
	 */
	public final static int IsSecondary = 0x7D2;
	public final static int MiscInfo = 0x7D4;
	public final static int BatchEICmd = 0x7D5;
	public final static int BatchEIObj = 0x7D6;
	public final static int Sync_SMP = 0x7D7;
	public final static int GetInternalEvent = 0x07D8;
	public final static int GetFileList = 0x07D9;
	public final static int CheckLinkStatus = 0x07DA;
	public final static int CheckRemoteLinkStatus = 0x07DB;
	public final static int SetDummyAssignToRemote = 0x07DC;
	public final static int GetAgentResidedHostInformation = 0x07DD; /*New Add the flag for host resided in Agent(PXM) */

	/**
	 * These carry the same values as DISK_UPDATE (0x05) and DATA_SERVICE (0x0A) in the batch
	 * update group.
	 */
	public final static int BatchEIObj_Disk = 0x0005;
	public final static int BatchEIObj_DataService = 0x000A;
	//[MISC_DATA_UPDATE_NOTIFY]
	public final static int AgentDataUpdateNotify = 0x6C;

	//for Misc Info
	public final static int Agent_InBand_Discovery = 0x50;
	/**
	 * Sub-codes for MiscInfo requests. 0x50 here is the same number as PROXY_GET_ALL_DEVICE, and
	 * Agent_QUICK_CMD, at 0x200, is the only one in the group above one byte.
	 * Agent_Data_Update_Notify is 0x72, which is a different value from AgentDataUpdateNotify at
	 * 0x6C.
	 */
	public final static int Agent_Immediately_Return = 0x51;	
	public final static int Agent_Reset_Shutdown = 0x61;
	public final static int Agent_SSL = 0x62;
	public final static int Agent_PORT = 0x63;
	public final static int Agent_AutoDiscovery_IP_Port = 0x64;
	public final static int Agent_Pull_Event_Period = 0x65;
	public final static int Agent_Get_Config_Infor = 0x66;
	public final static int Agent_Save_Config_Infor = 0x67;
	public final static int Agent_Authenticate = 0x68;
	public final static int Agent_Set_Password = 0x69;
	public final static int Agent_Reset_Shutdown_Notify = 0x71;
	public final static int Agent_Data_Update_Notify = 0x72;
	public final static int Agent_Proxy_Key_Authenticate = 0x75;
	public final static int Agent_Get_Host_Directory_View = 0x76;
	public final static int Agent_Get_Host_Device_List = 0x81;
	public final static int Agent_Get_Host_Device_Infor = 0x82;
	public final static int Agent_Get_Host_Name = 0x83;
	public final static int Agent_VDS_Support = 0x85;
	public final static int Agent_PAUSE_NRC = 0x86;
	public final static int Agent_START_NRC = 0x87;
	public final static int Agent_QUICK_CMD = 0x200;
	public final static int Agent_PAUSE_SCANSCSI = 0x91;


	//for Error Code
	public final static int locked = 0x158;//344
	/**
	 * Status codes go up by one from locked at 344 through agent_busy at 355, and the trailing
	 * comments give each value in decimal.
	 */
	public final static int password_mismatch = 0x159;//345
	public final static int not_authenticated = 0x15A;//346
	public final static int unsupported_protocol_version = 0x15B;//347
	public final static int invalid_command = 0x15C;//348
	public final static int invalid_device_id = 0x15D;//349
	public final static int ok = 0x15E;//350
	public final static int bad_header = 0x15F;//351
	public final static int invalid_client = 0x160;//352
	public final static int not_logged_in = 0x161;//353
	public final static int agent_init = 0x162;//354
	/**
	 * ApiPackage.setDownloadFw compares against this value to decide whether to resend a firmware
	 * record instead of dropping it.
	 */
	public final static int agent_busy = 0x163;//355
	/**
	 * 0x164 has no name in this group. From here the values continue 357, 358, and then 359
	 * through 366 for cannot_create_file through no_such_event.
	 */
	public final static int invalid_data = 0x165;//357
	public final static int file_not_exist = 0x166;//358
	public final static int cannot_create_file = 0x167;
	public final static int not_locked = 0x168;
	public final static int not_lock_holder = 0x169;
	public final static int agent_not_in_active_mode = 0x16A;
	public final static int redundant_npc = 0x16B;
	public final static int event_operation_disabled = 0x16C;
	public final static int guest_not_permit = 0x16D;
	public final static int no_such_event = 0x16E;
	/**
	 * This value is 0x172, which is 370 in decimal.
	 */
	public final static int agent_not_authenticated = 0x172;//370
	public final static int not_supported_platform = 0x173;//371
	public final static int not_readWrite_authenticated = 0x174;//372
	public final static int agent_response_timeout = 0x384;//900
	@SuppressWarnings("static-access")
	public final static int user_interrupted = agent_response_timeout + 1;//901
	@SuppressWarnings("static-access")
	public final static int agent_connect_down = agent_response_timeout + 2;//902


	//for Proxy Code call Snmp Fun
	public final static int SNMP_STATUS_OK = 0;
	/**
	 * Failures are negative, but SNMP_STATUS_IP_ERROR is a positive 1, so a check for a result
	 * below zero does not catch it.
	 */
	public final static int SNMP_STATUS_DISABLE = -1;
	public final static int SNMP_STATUS_SEVERITY_NOT_ENOUGH = -2;
	public final static int SNMP_STATUS_EVENT_STRING_ERROR = -3;
	public final static int SNMP_STATUS_RECEIVER_SEVERITY_NOT_ENOUGH = -4;
	public final static int SNMP_STATUS_SOCKET_FD_ERROR = -5;
	public final static int SNMP_STATUS_SOCKET_BIND_ERROR = -6;
	public final static int SNMP_STATUS_SOCKET_SEND_ERROR = -7;
	public final static int SNMP_STATUS_IP_ERROR = 1;

	//Controller Type
	public final static byte UNKNOWN = 0x00;
	/**
	 * Controller and client types are byte values from 0x00 for UNKNOWN through 0x08 for SUPER.
	 */
	public final static byte PRIMARY = 0x01;
	public final static byte SECONDARY = 0x02;
	public final static byte NPC = 0x03;
	public final static byte GUI = 0x04;
	public final static byte EVENTMONITOR = 0x05;
	public final static byte OTHER = 0x06;
	public final static byte VDS = 0x07;
	public final static byte SUPER = 0x08;
	
	//For BatchEI Obj Command
	public final static int PAGE_UPDATE = 0x00;
	/**
	 * Update kinds run from 0x00 to 0x12, then 0x15 and 0x20. CUSTOMIZE_NOTIFY and REFRESH_ALL sit
	 * at 255 and 254.
	 */
	public final static int CHANNEL_UPDATE = 0x01;
	public final static int LDLV_UPDATE = 0x02;
	public final static int PARTITION_UPDATE = 0x03;
	public final static int MAPPING_UPDATE = 0x04;
	public final static int DISK_UPDATE = 0x05;
	public final static int CONTROLLER_DOWN = 0x06;
	public final static int TASK_SCHEDULE = 0x07;
	public final static int EVENT_UPDATE = 0x08;
	public final static int REDUNDANT = 0x09;
	public final static int DATA_SERVICE = 0x0A;
	public final static int STATISTICS_UPDATE = 0x0B;
	public final static int GENERAL_TARGET = 0x0C;
	public final static int LOCK_NOTIFY = 0x0D;
	public final static int MEDIA_EXTENT = 0x0E;
	public final static int CONTROLLER_TIME = 0x0F;
	public final static int TIER_MIGRATION = 0x10;
	public final static int LICENSE_UPDATE = 0x11;
	public final static int HOST_IDENTIFIER = 0x12;
	public final static int DISK1K_UPDATE = 0x15;
	public final static int HARDWARE_UPDATE = 0x20;

	public final static int CUSTOMIZE_NOTIFY = 0xFF;
	public final static int REFRESH_ALL = 0xFE;

	//Change code for Snapshot
	public final static int SNAPSHOT_LOGIN = 0x01;
	/**
	 * Snapshot codes start again at 0x01, so they overlap with the batch update kinds above.
	 */
	public final static int SNAPSHOT_GET_HOST_VOL = 0x02;
	public final static int SNAPSHOT_GET_VOL_PARTITION = 0x03;
	public final static int SNAPSHOT_SET_VOL_PARTITION = 0x04;
	public final static int SNAPSHOT_FORMAT_VOL_PARTITION = 0x05;
	public final static int SNAPSHOT_ADD_HOST_SIDE_DB_SETTING = 0x06;	/*Add the host side add configurations */
	public final static int SNAPSHOT_REMOVE_HOST_SIDE_DB_SETTING = 0x07; 	/*Add the host side remove configurations */
	public final static int SNAPSHOT_GET_HOST_SIDE_DB_SETTING = 0x08;   /*Get the host side configurations from server */
	
	/*[new add for eonpath command]*/
	public final static int EonPath_Command = 0x00000BB8; //from 3000
	
	/**
	 * EonPath operations run from 0xF01 to 0xF0B, which is 3841 to 3851 in decimal. That range is
	 * separate from EonPath_Command at 3000.
	 */
	public final static int EONPATH_PING = 0x00000F01;
	public final static int EONPATH_LIST_LUN = 0x00000F02;
	public final static int EONPATH_LIST_MD = 0x00000F03;
	public final static int EONPATH_MAKE_MD = 0x00000F04;
	public final static int EONPATH_DELETE_MD = 0x00000F05;
	public final static int EONPATH_ADD_PATH = 0x00000F06;
	public final static int EONPATH_REMOVE_PATH = 0x00000F07;
	public final static int EONPATH_SET_DISK = 0x00000F08;
	public final static int EONPATH_SET_LB = 0x00000F09;
	public final static int EONPATH_GET_STATISTICS = 0x00000F0A;
	public final static int EONPATH_GET_VERSION = 0x00000F0B;

	
	
	/**
	 * 0x010001 equals 65537, which is above the 16-bit range.
	 */
	public final static int SES_UPDATE = 0x010001;

	/* Generate Event constants */
	public final static int delSI_manual = 0;
	/**
	 * The four reasons for event generation are numbered 0 to 3.
	 */
	public final static int delSI_sch_expire_purge = 1;
	public final static int delSI_sch_count_purge = 2;
	public final static int delSI_sch_count_license = 3;

	/**
	 * Feature indices are numbered 0 to 4, with a separate index for each feature.
	 */
	public final static int FW_SUP_FEATURE_QOS = 0;
	public final static int FW_SUP_FEATURE_EVENT = 1;
	public final static int FW_SUP_FEATURE_CLOUD_PROVIDER_KEY_ENCRYPTION = 2;
	public final static int FW_SUP_FEATURE_JBOD_BUZZER_NOTIFY = 3;
	public final static int FW_SUP_FEATURE_FORCE_COREDUMP = 4;
}
