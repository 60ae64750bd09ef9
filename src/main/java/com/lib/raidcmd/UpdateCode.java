package com.lib.raidcmd;

/**
 * Codes sent to the GUI server to say which list or state to refresh; each value must stay
 * distinct.
 */
public interface UpdateCode {
	/** notify the GUI server to update channel list */
	public static final int NOTIFY_UPDATE_CHANNEL			= 1;
	
	/** notify the GUI server to update LD list */
	public static final int NOTIFY_UPDATE_LD				= 2;
	
	/** notify the GUI server to update physical drive list */
	public static final int NOTIFY_UPDATE_DISK				= 3;
	
	/** notify the GUI server to down the controller */
	public static final int NOTIFY_UPDATE_CONTROLLER_DOWN	= 4;
	
	/** notify the GUI server to update SAS target list */
	public static final int NOTIFY_UPDATE_SAS				= 5;

	/** notify the GUI server to update BAS target list */
	public static final int NOTIFY_UPDATE_BAS				= 6;
	
	/** notify the GUI server to update BAT target list */
	public static final int NOTIFY_UPDATE_BAT				= 7;
	
	/** notify the GUI server to update iSCSI target name */
	public static final int NOTIFY_UPDATE_IQN				= 8;
	
	/** notify the GUI server that hardware has been changed */
	public static final int NOTIFY_HARDWARE					= 9;
		
}
