/*
 * Runs one channel or host-identity job on a worker thread and reports its progress through
 * updateProg. The job kind comes from the ChannelParam type code, which run() matches against the
 * Keys codes. Each branch calls a helper that validates its input and pushes the change to the
 * Device, then refreshes the Device's cached WWN, channel, iSCSI and alias-group data. The helpers
 * report failures as JobException message keys, and run() passes those keys on as failed progress.
 * The group helpers keep a host's groups as one "/"-joined string, and when asked they add or
 * remove the LUN-filter mappings that belong to a group.
 */
package jalterix.jobs.threads;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.LunPackage;
import jalterix.data.filterObject;
import jalterix.data.wwnObject;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.ChannelParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import tool.Tool;

public class ChannelJobs extends MyObservable implements Runnable{

	/**
	 * Holds every input for the job. It is set once in the constructor and read by run(), which
	 * passes its fields to the helper methods.
	 */
	ChannelParam m_param;
	
	/**
	 * Each constant pairs a numeric code with a progress key. run() compares the code with
	 * m_param.getType() to choose a branch, and passes the key to JobProgress as the job's name.
	 */
	static public enum Keys
	{
		CHANNEL_SET	(0,	"job_setchannel"), 
		CHANNEL_CREATEWWN	(1, "job_createwwn"), 
		CHANNEL_EDITWWN (2, "job_editwwn"),
		CHANNEL_DELETEWWN (3, "job_deletewwn"),
		CHANNEL_CREATEIQN (4, "job_createiqn"),
		CHANNEL_DELETEIQN (5, "job_deleteiqn"),
		CHANNEL_SETIQN (6, "job_setiqn"),
		CHANNEL_ASSIGNGROUP (7, "job_assigngroup"),
		CHANNEL_UNASSIGNGROUP (8, "job_unassigngroup"),
		CHANNEL_ASSIGNIQNGROUP (9, "job_assigniqngroup"),
		CHANNEL_UNASSIGNIQNGROUP (10, "job_unassigniqngroup"),
		;
		private final String m_key;
		private final int m_code;
		Keys(int code, String key)
		{
			m_code = code;
			m_key = key;
		}
		public String key()
		{
			return m_key;
		}
		public int code()
		{
			return m_code;
		}
	}
	
	
	public ChannelJobs(ChannelParam param) {
		m_param = param;
	}
	

	/**
	 * Exactly one branch runs for a given type code; a code that matches no key runs nothing and
	 * reports no progress. In every branch a JobException becomes setFailed with its own message
	 * key, and any other exception becomes a plain setFailed (the WWN edit branch uses a fixed
	 * edit-failure key instead).
	 */
	@Override
	public void run() {
		if(m_param.getType() == Keys.CHANNEL_SET.code())
		{
			// Channel setting. setChannel returns an empty string, or a message key such as the
			// reset-controller notice, which is then shown when the job finishes.
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_SET.key(), 1);
			try {
				updateProg(prog.setProg(20));
				String msg = setChannel(m_param.getChannel(), m_param.getAid(), 
						m_param.getBid(), 
						m_param.getDefDataRate(), 
						m_param.getMcsID(), 
						m_param.getOpcode());
				// Failures while reloading controller pages and channels are swallowed on purpose,
				// so a successful set is still reported as finished even if the refresh fails.
				try {
					updateProg(prog.setProg(60));
					((Channel)m_param.getChannel()).device.initControllerPagesData();
					updateProg(prog.setProg(99));
					((Channel)m_param.getChannel()).device.initAllChannels();
				} catch (Exception e) {}
				// A non-empty msg is passed to setFinish so the user sees the notice returned by
				// setChannel; an empty msg finishes plainly.
				if(!"".equals(msg))
					updateProg(prog.setFinish(msg));
				else 
					updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_CREATEWWN.code())
		{
			// Adds a WWN alias entry, then reloads the WWN list, the channels and the alias group
			// set in that order, so the new entry is visible in the cached data.
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_CREATEWWN.key(), 1);
			updateProg(prog.setProg(20));
			try {
				addHbaWWnAlias(m_param.getDevice(), m_param.getWwn(), m_param.getAlias());
				updateProg(prog.setProg(60));
				m_param.getDevice().initWWNs();
				updateProg(prog.setProg(99));
				m_param.getDevice().initAllChannels();
				m_param.getDevice().updateAliasGroupSet();
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());

			}
			
		}
		else if(m_param.getType() == Keys.CHANNEL_EDITWWN.code())
		{
			// An edit is done as validate, delete, then re-add of the same host id with the new
			// alias. The entry's group string is restored afterwards when a group is supplied.
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_EDITWWN.key(), 1);
			updateProg(prog.setProg(20));
			// Reads the entry's current group string before the entry is deleted, because the
			// re-added entry is looked up again later and given this string.
			ArrayList<wwnObject> wwns = new ArrayList<wwnObject>(m_param.getDevice().dataManager.getEIObjects(DataManager.WWN));
			String groupOld="";
			m_param.getDevice().updateAliasGroupSet();
			for (wwnObject tmpWwn : wwns ) {
				if (tmpWwn.getHostId().trim().equalsIgnoreCase(m_param.getWwn().trim())) {
					groupOld = tmpWwn.getGroup();
					break;
				}
			}
			
			try {
				// checkHbaWWnAlias runs every validation first, so bad input fails before
				// deleteWWN removes the existing entry.
				checkHbaWWnAlias(m_param.getDevice(), m_param.getWwn(), m_param.getAlias());
				deleteWWN(m_param.getDevice(), m_param.getWwn());
				addHbaWWnAlias(m_param.getDevice(), m_param.getWwn(), m_param.getAlias());
				updateProg(prog.setProg(40));
				m_param.getDevice().initWWNs();
				updateProg(prog.setProg(60));
				m_param.getDevice().initAllChannels();
				m_param.getDevice().updateAliasGroupSet();
				updateProg(prog.setProg(99));
				// Only when the param carries a non-empty group: the re-added entry is found by
				// its trimmed, case-insensitive host id and given groupOld (not the param's
				// group), without mapping. The caches are then refreshed again.
				if( ! m_param.getGroup().equals("") ){
					//set the group
					wwns = new ArrayList<wwnObject>(m_param.getDevice().dataManager.getEIObjects(DataManager.WWN));
					for (wwnObject tmpWwn : wwns ) {
						if (tmpWwn.getHostId().trim().equalsIgnoreCase(m_param.getWwn().trim())) {
 							assignWwnGroup(m_param.getDevice(), m_param.getWwn(), groupOld, false);
							break;
						}
					}
					
					m_param.getDevice().initWWNs();
					m_param.getDevice().initAllChannels();
					m_param.getDevice().updateAliasGroupSet();
					
				}
				updateProg(prog.setFinish());
			}catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				// Any non-JobException failure in an edit reports the edit-specific key rather
				// than the generic failure.
				updateProg(prog.setFailed("channel_editWwnFailMsg"));
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_DELETEWWN.code())
		{
			// deleteWWN already calls initWWNs itself; this branch then reloads the WWNs again,
			// followed by the channels and the alias group set.
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_DELETEWWN.key(), 1);
			updateProg(prog.setProg(20));
			try {
				deleteWWN(m_param.getDevice(), m_param.getWwn());
				updateProg(prog.setProg(60));
				m_param.getDevice().initWWNs();
				updateProg(prog.setProg(99));
				m_param.getDevice().initAllChannels();
				m_param.getDevice().updateAliasGroupSet();
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_ASSIGNGROUP.code())
		{
			// The group helpers refresh the alias group set themselves, so this branch reports
			// only 70% and then finish. getMap() decides whether the group's LUN mappings are
			// added for this host.
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_ASSIGNGROUP.key(), 1);
			updateProg(prog.setProg(70));

			try {
				assignWwnGroup(m_param.getDevice(),m_param.getWwn(), m_param.getGroup(),m_param.getMap());
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_UNASSIGNGROUP.code())
		{
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_UNASSIGNGROUP.key(), 1);
			updateProg(prog.setProg(70));
			try {
				unassignWwnGroup(m_param.getDevice(),m_param.getWwn(), m_param.getGroup(),m_param.getMap());
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_CREATEIQN.code())
		{
			// createIQN validates the alias and host IQN, creates the entry on the device and
			// reloads the iSCSI discovery list itself.
			JobProgress prog = new JobProgress(Keys.CHANNEL_CREATEIQN.key(), 1);
			updateProg(prog.setProg(70));
			try {
				createIQN(
						m_param.getDevice(), 
						m_param.getAlias(), 
						m_param.getHostIqn(),
						m_param.getUserName(),
						m_param.getUserPassword(),
						m_param.getTargetName(),
						m_param.getTargetPassword(),
						m_param.getIp(),
						m_param.getMask()
						);
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_DELETEIQN.code())
		{
			// The entry to delete is picked by its alias name. deleteIscsiIQN refuses to delete an
			// entry that still has a LUN filter mapped to it.
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_DELETEIQN.key(), 1);
			updateProg(prog.setProg(70));
			try {
				deleteIscsiIQN(m_param.getDevice(), m_param.getAlias());
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_SETIQN.code())
		{
			// Edits an iSCSI IQN entry chosen by its current alias (getIdentifier). When a group
			// is given, the entry's groups are removed before the edit and added back afterwards,
			// and they are also put back if the edit fails with a JobException.
			JobProgress prog = new JobProgress(Keys.CHANNEL_SETIQN.key(), 1);
			updateProg(prog.setProg(70));
			String tempIqnGroup = "";
			IscsiIQN iqnOld=null;
			try {
				ArrayList IscsiIQNs = m_param.getDevice().dataManager.getEIObjects(30);
				Iterator j = IscsiIQNs.iterator();
				while (j.hasNext()) {
					IscsiIQN iqn = (IscsiIQN) j.next();
					// The pre-edit group removal runs only when the param's group is non-empty.
					// With an empty group, tempIqnGroup stays "" and iqnOld stays null, so there
					// is nothing to restore on failure.
					if( ! m_param.getGroup().equalsIgnoreCase("") ){
						if( iqn.getAliasName().equalsIgnoreCase(m_param.getIdentifier())){
							iqnOld = iqn;
							tempIqnGroup = iqnOld.getGroup();
							// Passing "" as the group makes unassignIqnGroup rebuild an empty
							// group string, which removes every group from the entry. The full old
							// string is kept in tempIqnGroup.
							unassignIqnGroup(m_param.getDevice(), iqnOld.getHostIQN() , "", false);
							break;
						}
					}
				}
				updateProg(prog.setProg(80));
				// Empty fields in the param keep the entry's current values. This call throws a
				// JobException if the identifier is not found or the new values fail validation.
				nonInteractiveIqnSetting(
						m_param.getDevice(),
						m_param.getIdentifier(),
						m_param.getAlias(),
						m_param.getHostIqn(),
						m_param.getUserName(),
						m_param.getUserPassword(),
						m_param.getTargetName(),
						m_param.getTargetPassword(),
						m_param.getIp(),
						m_param.getMask()
						);
				//assign group
				if( ! m_param.getGroup().equalsIgnoreCase("") ){
					// Refresh failures are only printed, so the group restore below still runs on
					// whatever data is cached.
					updateProg(prog.setProg(90));
					try{
						m_param.getDevice().getAllISCSIHostAttribute();
						m_param.getDevice().initAllChannels();
						m_param.getDevice().updateAliasGroupSet();
					} catch (AgentException e) {
						e.printStackTrace();
					} catch (EIException e) {
						e.printStackTrace();
					}
						IscsiIQNs = m_param.getDevice().dataManager.getEIObjects(30);
						Iterator j1 = IscsiIQNs.iterator();
						while (j1.hasNext()) {
							IscsiIQN iqn = (IscsiIQN) j1.next();
							// The entry now carries the new alias, or keeps the identifier when no
							// new alias was given. Each entry with that alias gets the saved group
							// string back, without mapping.
							if( iqn.getAliasName().equalsIgnoreCase(m_param.getAlias().equals("") ? m_param.getIdentifier() : m_param.getAlias())){
								assignIqnGroup(m_param.getDevice(), iqn.getHostIQN() , tempIqnGroup, false);
							}
						}
				}
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				// Rollback: if groups were stripped before a failed edit, the saved group string
				// is given back to the original host IQN. Any failure during the rollback is
				// ignored, so the original error key is still reported.
				if( iqnOld != null){
					try{
							assignIqnGroup(m_param.getDevice(), iqnOld.getHostIQN() , tempIqnGroup, false);}
						catch(Exception e){};
				}
				
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_ASSIGNIQNGROUP.code())
		{
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_ASSIGNIQNGROUP.key(), 1);
			updateProg(prog.setProg(70));
			try {
				// The IQN branches find the entry by host IQN, whereas the WWN branches match on
				// host id.
				assignIqnGroup(m_param.getDevice(),m_param.getHostIqn(), m_param.getGroup(),m_param.getMap());
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
		else if(m_param.getType() == Keys.CHANNEL_UNASSIGNIQNGROUP.code())
		{
			JobProgress prog = new JobProgress(ChannelJobs.Keys.CHANNEL_UNASSIGNIQNGROUP.key(), 1);
			updateProg(prog.setProg(70));
			try {
				unassignIqnGroup(m_param.getDevice(),m_param.getHostIqn(), m_param.getGroup(),m_param.getMap());
				updateProg(prog.setFinish());
			} catch (JobException jobEx) {
				updateProg(prog.setFailed(jobEx.getMsgKey()));
			} catch (Exception e) {
				updateProg(prog.setFailed());
			}
		}
	}
	
	/**
	 * Applies the requested channel settings in a fixed order: the iSCSI group (MCS) ID, then the
	 * host IDs, then the default transfer rate. Each device call is followed by
	 * refreshEIObjectData(ch). Any failure becomes a JobException with a message key. The return
	 * value is "" or the reset-controller key when the last device call asked for it. opcode bit 0
	 * (value 1) selects the ID change, bit 1 (value 2) the rate change, and opcode 4 stops after
	 * the MCS step.
	 */
	public String setChannel(Channel ch, String aid, String bid, String DefDataRate, String mcsID, int opcode) throws JobException{
		String msg="";
		Device device = ch.device;
		int[] retStatus = new int[2];
		
		int fibreIdBase = ch.getFiberHostIDBase();
		int fibreConnectionMode = ch.getFibreConnectionMode(false);
		String[][] hostIdentifier 	= null;
		String[][] ctlrIdentifier 	= null;
		int[] pids 					= null;
		int[] sids 					= null;
				
		try
		{
			if(ch.getChannelType() == Channel.FIBER)
			{
				hostIdentifier 			= device.getHostIdentifier(ch.getLogicalChannelNumber(), 0);
			}
			ctlrIdentifier 			= device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
		}catch(Exception e) { }
		  
		// The current ID lists are kept as pids and sids. When bit 0 of the channel mode is set,
		// they come from getHostIdList(true) and getHostIdList(false). For a drive channel, each
		// holds one drive id, and sids exists only when redundancy is enabled. Otherwise both stay
		// null.
		if((ch.getChannelMode() & 0x01) == 1)
		{
			pids 					= ch.getHostIdList(true);
			sids 					= ch.getHostIdList(false);
		}
		else if (ch.isDrive())
		{
			pids 					= new int[1];
			pids[0] 				= ch.getDriveId(true);
			if(ch.device.isRedundantEnabled()){
				sids 				= new int[1];
				sids[0] 			= ch.getDriveId(false);
			}
		}
		
		int idStart					= 0;
		int idCount					= 16;
		
		if(ch.getChannelType() == Channel.FIBER)
		{
			if( ( ( pids.length == 0 && sids != null && sids.length == 0) ||
				(( ch.getChannelMode()*1 == 0 ) && pids.length > 0 && pids[0] == 127 ) ) )
			{
				idCount					= 126;
			}
			else if ( (ch.getChannelMode() & 0x01) == 1 )
			{
				idStart = fibreIdBase;
			}
			else
			{
				idStart 				= 16*(int)Math.ceil(pids[0]/16);
			}
		}
		if(idStart == 112)
		{
			idCount = 14;
		}
		if(ch.isDrive() && ch.getChannelType() == Channel.FIBER)
		{
			idStart = 0;
			idCount = 126;
		}
		
		/* ID set variables */
		boolean bReset = false;
		boolean skipPrompt = false;
		boolean bNoPid = false;
		boolean bNoSid = false;
		boolean bInputPid = false;
		boolean bInputSid = false;
		
		/* values to be set */
		int mode = -1;
		int defTxClock =-1;
		int[] pid = null;
		int[] sid = null;
		
		int idbase = -1;
		
		String parm = null;

		// set iSCSI group ID to MCS ID
		if(!mcsID.equalsIgnoreCase("") && !mcsID.equalsIgnoreCase(String.valueOf(ch.getIscsiGroupIdx())))
		{
			// Runs only for a non-empty mcsID that differs from the channel's current group index,
			// for example mcsID "2" against index 1. A parse or device failure becomes
			// msg_generalFail.
			try {
				device.setChannelIscsiGroup(
						ch.getPhysicalChannelNumber(), 
						3,
						248,
						Integer.parseInt(mcsID));
				device.refreshEIObjectData(ch);	
			} catch (Exception e) {
				throw new JobException(1, "msg_generalFail");
			}
			// On ESVA devices, the MCS change is the only thing applied; the ID and rate inputs
			// are ignored.
			if(ch.device.isESVA()){
				//direct set to MCS group ID
				return msg;
			}
			// When IDs cannot be changed, the ID inputs are checked position by position against
			// the current lists, and empty positions are skipped. For example, aid "1,,3" needs
			// pids[0]==1 and pids[2]==3; any mismatch rejects the call after the MCS change has
			// already been written.
			if( ! ch.canChangeId() )
			{
				String[] aids = aid.split(",");
				String[] bids = bid.split(",");
				for(int i=0; i<aids.length; i++){
					if( !aids[i].equals("")){
						if( Integer.parseInt(aids[i])  != pids[i] ){
							throw new JobException(1, "channel_MCSGroupHasBeenModifyButChannel");
						}
					}
				}
				for(int i=0; i<bids.length; i++){
					if( !bids[i].equals("")){
						if( Integer.parseInt(bids[i])  != sids[i] ){
							throw new JobException(1, "channel_MCSGroupHasBeenModifyButChannel");
						}
					}
				}
				return msg;
			}
		}
		// opcode 4 requests only the MCS update handled above.
		if(opcode == 4){
			return msg;
		}
		
		// if SCSI ID field has value
		if( aid != null && ! aid.equalsIgnoreCase(""))
		{
			if( ! ch.canChangeId() )
			{
				throw new JobException(1, "channel_ChannelModeCantBeChanged");
			}
			
			parm = aid;
			
			// On a host channel, every ID in aid and bid must fall in the same block of 16,
			// tracked in idbase as id/16. For example, aid "17,18" with bid "20" all give 1 and
			// pass, while aid "17" with bid "33" gives 1 and 2 and fails. A non-numeric entry also
			// fails.
			String[] ids = parm.split(",");
			pid = new int[ids.length];
			for(int j=0; j<ids.length; j++)
			{
				try
				{
					pid[j] = Integer.parseInt(ids[j]);
					if(ch.isHost()==true)
					{
						if(idbase==-1)
							idbase = pid[j]/16;
						else
						{
							if(idbase != pid[j]/16)
								throw new JobException(1, "msg_generalFail");
						}
					}
				}
				catch (NumberFormatException nfe) {
					throw new JobException(1, "msg_generalFail");
				}
			}
			bInputPid = true;
		}else{
			bNoPid = true;
		}
		
		// Same parsing as aid, filling sid. idbase is shared, so the block set by aid also applies
		// here.
		if( bid != null && ! bid.equalsIgnoreCase(""))
		{
			if( ! ch.canChangeId() )
			{
				throw new JobException(1, "channel_ChannelModeCantBeChanged");
			}
			if( (device.getPage51().getRControllerConfig() & 0x07 ) != 0 )
			{
				device.getPage51().getRControllerConfig();
			}
				
			parm = bid;
			String[] ids = parm.split(",");
			sid = new int[ids.length];
			for(int j=0; j<ids.length; j++)
			{
				try
				{
					sid[j] = Integer.parseInt(ids[j]);
					if(ch.isHost()==true)
					{
						if(idbase==-1)
							idbase = sid[j]/16;
						else 
						{
							if(idbase != sid[j]/16)
								throw new JobException(1, "msg_generalFail");
						}
					}	
				}
				catch (NumberFormatException nfe) {
					throw new JobException(1, "msg_generalFail");
				}
			}
			bInputSid = true;
		}else{
			bNoSid = true;
		}
		
		/* set default transferrate */
		if(! (ch.getChannelType()==Channel.Network && (ch.getChannelMode() & 1) == Channel.HOST )
			&& DefDataRate != null && (opcode & 2) == 2) 
		{
			parm = DefDataRate;

			if(ch.getChannelType()==Channel.Network && (ch.getChannelMode() & 1) == Channel.HOST )
			{
				throw new JobException(1, "msg_generalFail");
			}
			else
			{
				if( ! ch.canChlChangeSyncClk() )
					throw new JobException(1, "msg_generalFail");
				
				// Reached only when opcode bit 1 is set, a rate string is given and the channel is
				// not a Network host channel. The string is turned into a period value, where 0
				// means auto and -1 means unrecognised. A non-zero period must lie within the
				// channel's min and max transfer clock.
				defTxClock = getPeriodFromClockString(parm, ch);
				
				if (defTxClock == -1)
				{
					throw new JobException(1, "msg_generalFail");
				}
				if(defTxClock!=0 && !(defTxClock>=ch.getMinXferClock() && defTxClock<=ch.getMaxXferClock()))
				{
					throw new JobException(1, "msg_generalFail");
				}
			}	
		}
		
		boolean changed = false;
		
		if(mode!=-1)
		{
			if( ! ch.canChangeMode() ) {
				throw new JobException(1, "channel_ChannelModeCantBeChanged");
			}
			
			if(mode!=(ch.getChannelMode()&1))
			{
				try {
					retStatus = ch.setChannelParameter(1, 1, mode);
					device.refreshEIObjectData(ch);
					changed = true;
				} catch (Exception e) {
					throw new JobException(1, "msg_generalFail");
				}
			}
		}
		
		// The ID update runs only when opcode bit 0 is set and at least one ID list was supplied.
		// Otherwise control falls to the else-if branch below.
		if( (( opcode & 1 ) == 1 ) &&
			( pid != null || sid != null) )
		{
			
			if(true)
			{
				// pl and sl count the supplied IDs per side. A side that was not supplied counts
				// its current list, and a failure to read that list leaves the count at 0.
				int pl = (pid==null)?0:pid.length;
				int sl = (sid==null)?0:sid.length;
				try {
					if(pl==0)
						pl = ch.getHostIdList(true).length;
					if(sl==0)
						sl = ch.getHostIdList(false).length;
				} catch (Exception e) {
				}
				// Because && binds tighter than ||, the limit applies to a fibre host whose
				// page-61 mode bits 0x30 equal 0x10, or to any 16G fibre channel. With
				// support371FW, each side may hold at most one ID. Without it, at most one ID is
				// allowed across both sides together.
				if(  ( ch.isFibreHost()  && ( ( device.getPage61().getMode() & 0x30)==0x10 ) || ch.isFibre16G()) )
				{
					if( device.support371FW)
					{
						if( pl > 1 || sl > 1 || ( pl + sl ) < 0 )
							throw new JobException(1, "msg_generalFail");
					}
					else{
						if( pl > 1 || sl > 1 || ( pl + sl ) > 1 )
							throw new JobException(1, "msg_generalFail");
					}
				}
			}
			// When only one side was supplied and the other field was empty, the other side keeps
			// its current list, so setScsiId always receives both lists in this case.
			if(pid != null && sid == null && bNoSid ){
				sid = sids;
			}else if( pid == null && sid != null && bNoPid ){
				pid = pids;
			}
			
			// No ID may appear in both lists. For example, pid {1} with sid {1} is rejected.
			if(pid!=null && sid!=null )
			{
				for(int pp:pid){
					for(int ss:sid)
					{
						if( pp == ss)
						{
							if( (bInputPid && bInputSid) || (!bInputPid && bInputSid) ){
								throw new JobException(1, "msg_generalFail");
							}
							
							throw new JobException(1, "msg_generalFail");
						}
					}
				}
			}
			// SAS and InfiniBand host channels accept at most one ID per side.
			if( (ch.isSASHost()||ch.isInfiniBandHost()) && pid.length > 1){//max id only 1
				throw new JobException(1, "msg_generalFail");
			}
			if( (ch.isSASHost()||ch.isInfiniBandHost()) && sid.length > 1){//max id only 1
				throw new JobException(1, "msg_generalFail");
			}
			try {
				retStatus = ch.setScsiId(pid, sid);
				device.refreshEIObjectData(ch);
				changed = true;
			} catch (Exception e) {
				throw new JobException(1, "msg_generalFail");
			}
		}
		else if(bNoPid || bNoSid)
		{
			// Reached when no ID update ran above but at least one ID field was empty, including
			// when opcode bit 0 is clear. Drive channels are rejected. If only aid was empty, sid
			// becomes the current getHostIdList(false) list; if only bid was empty, pid becomes
			// getHostIdList(true); if both were empty, both stay null. setScsiId is then called
			// with the result.
			try {
				if(ch.isDrive())
					throw new JobException(1, "msg_generalFail");
				else if(bNoPid && bNoSid==false){
					sid = ch.getHostIdList(false);
				}else if( bNoPid == false && bNoSid){
					pid = ch.getHostIdList(true);
				}
				retStatus = ch.setScsiId(pid, sid);
				device.refreshEIObjectData(ch);
				changed = true;
			} catch (Exception e) {
				throw new JobException(1, "msg_generalFail");
			}	
		}
		
		
		// The rate is written last, and only when a period was computed above, including 0 for
		// auto.
		if(defTxClock!=-1)
		{
			try {
				retStatus = ch.setChannelParameter(15, 0, defTxClock);
				device.refreshEIObjectData(ch);
				changed = true;
			} catch (Exception e) {
				throw new JobException(1, "msg_generalFail");
			}
		}
		
		// retStatus holds the status of the last device call; it starts as {0,0}, so a call that
		// changes nothing returns "". A second element of 1 asks the user to reset the controller.
		if(retStatus[1]==1)
		{
			msg = "systemSetting_ShouldResetController";
		}
		
		return msg;
	}
	
	/**
	 * Maps a rate label to the period value the channel expects; the table used depends on the low
	 * six bits of the channel type. SATA/SAS, InfiniBand and FC return -1 for a label that matches
	 * no entry and contains no "m". A numeric part that fails to parse throws
	 * NumberFormatException out to the caller.
	 */
	public int getPeriodFromClockString(String strClock, Channel chl)
	{
		int ret = -1;
		
		int channelType = chl.getChannelType() & 0x3f;
		
		if(channelType ==  Channel.SATA || channelType == Channel.SAS)
		{
			// SATA, SAS
			if(strClock.equalsIgnoreCase("Auto"))
		    {
		      ret = 0;
		    }
		    else if(strClock.equalsIgnoreCase("330 MHz"))
		    {
		      ret = 96;
		    }
		    else if(strClock.equalsIgnoreCase("440 MHz"))
		    {
		      ret = 72;
		    }
		    else if(strClock.equalsIgnoreCase("660 MHz"))
		    {
		      ret = 48;
		    }
		    else if(strClock.equalsIgnoreCase("1 Gbps"))
		    {
		      ret = 32;
		    }
		    else if(strClock.equalsIgnoreCase("1.33 Gbps"))
		    {
		      ret = 24;
		    }
		    else if(strClock.equalsIgnoreCase("1.5 Gbps"))
		    {
		      ret = 21;
		    }
		    else if(strClock.equalsIgnoreCase("3 Gbps") || strClock.equalsIgnoreCase("3.0 Gbps"))
		    {
		      ret = 10;
		    }
		    else if(strClock.equalsIgnoreCase("6 Gbps") || strClock.equalsIgnoreCase("6.0 Gbps"))
		    {
		      ret = 5;
		    }
			else if(strClock.toLowerCase().indexOf("m") >= 0)
			{
				// A free-form value is read by dropping every "m" and dividing 32000 by the
				// number. For example, "16m" gives 32000/16 = 2000, and "0m" divides by zero.
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
				ret = 32000 / clk;
			}
			
		}
		else if(channelType == Channel.InfiniBand)
		{
			if(strClock.equalsIgnoreCase("Auto"))
		    {
		      ret = 0;
		    }
		    else if(strClock.equalsIgnoreCase("10.0 Gbps"))
		    {
		      ret = 50;
		    }
		    else if(strClock.equalsIgnoreCase("20.0 Gbps"))
		    {
		      ret = 25;
		    }
		    else if(strClock.equalsIgnoreCase("40.0 Gbps"))
		    {
		      ret = 12;
		    }
		    else if(strClock.equalsIgnoreCase("56.0 Gbps"))
		    {
		      ret = 8;
		    }
		    else if(strClock.equalsIgnoreCase("100.0 Gbps"))
		    {
		      ret = 5;
		    }else if(strClock.toLowerCase().indexOf("m") >= 0)
				{
					int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
					ret = 32000 / clk;
				}
		}
		else if(channelType == Channel.FIBER)
		{
			// FC
			if(strClock.equalsIgnoreCase("Auto"))
		    {
		      ret = 0;
		    }
		    else if(strClock.equalsIgnoreCase("1 Gbps"))
		    {
		      ret = 32;
		    }
		    else if(strClock.equalsIgnoreCase("2 Gbps") || strClock.equalsIgnoreCase("2.0 Gbps"))
		    {
		      ret = 16;
		    }
		    else if(strClock.equalsIgnoreCase("4 Gbps") || strClock.equalsIgnoreCase("4.0 Gbps"))
		    { 
		      ret = 8;
		    }
		    else if(strClock.equalsIgnoreCase("8 Gbps") || strClock.equalsIgnoreCase("8.0 Gbps"))
		    {
		      ret = 4;
		    }
		    else if(strClock.equalsIgnoreCase("16 Gbps") || strClock.equalsIgnoreCase("16.0 Gbps"))
		    {
		      ret = 2;
		    }
		    else if(strClock.toLowerCase().indexOf("m") >= 0)
			{
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
				ret = 32000 / clk;
			}
		}
		else if(channelType == Channel.PATA)
		{
			// IDE
			if(strClock.equalsIgnoreCase("Auto"))
		    {
		      ret = 0;
		    }
		    else if(strClock.equalsIgnoreCase("33 MHz"))
		    {
		      ret = 96;
		    }
		    else if(strClock.equalsIgnoreCase("44 MHz"))
		    {
		      ret = 72;
		    }
		    else if(strClock.equalsIgnoreCase("66 MHz"))
		    {
		      ret = 48;
		    }
		    else if(strClock.equalsIgnoreCase("100 MHz"))
		    {
		      ret = 32;
		    }
		    else if(strClock.equalsIgnoreCase("133 MHz"))
		    {
		      ret = 24;
		    }
		    else if(strClock.equalsIgnoreCase("150 MHz"))
		    {
		      ret = 21;
		    }
			else
			{
				// The PATA fallback treats any unmatched string as a number: "m" is removed, the
				// text is trimmed, and 3200 is divided by it. For example, "80" gives 40.
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", "").trim());
				ret = 3200 / clk;
			}
		}
		else
		{
			// SCSI
			if(strClock.equalsIgnoreCase("async"))
		    {
		      ret = 0;
		    }
		    else if(strClock.equalsIgnoreCase("2.5 MHz"))
		    {
		      ret = 100;
		    }
		    else if(strClock.equalsIgnoreCase("2.8 MHz"))
		    {
		      ret = 87;
		    }
		    else if(strClock.equalsIgnoreCase("3.3 MHz"))
		    {
		      ret = 75;
		    }
		    else if(strClock.equalsIgnoreCase("4 MHz") || strClock.equalsIgnoreCase("4.0 MHz"))
		    {
		      ret = 61;
		    }
		    else if(strClock.equalsIgnoreCase("5 MHz") || strClock.equalsIgnoreCase("5.0 MHz"))
		    {
		      ret = 50;
		    }
		    else if(strClock.equalsIgnoreCase("5.8 MHz"))
		    {
		      ret = 43;
		    }
		    else if(strClock.equalsIgnoreCase("6.7 MHz"))
		    {
		      ret = 37;
		    }
		    else if(strClock.equalsIgnoreCase("8 MHz") || strClock.equalsIgnoreCase("8.0 MHz"))
		    {
		      ret = 31;
		    }
		    else if(strClock.equalsIgnoreCase("10 MHz") || strClock.equalsIgnoreCase("10.0 MHz"))
		    {
		      ret = 25;
		    }
		    else if(strClock.equalsIgnoreCase("13.8 MHz"))
		    {
		      ret = 18;
		    }
		    else if(strClock.equalsIgnoreCase("16.6 MHz"))
		    {
		      ret = 15;
		    }
		    else if(strClock.equalsIgnoreCase("20 MHz"))
		    {
		      ret = 12;
		    }
		    else if(strClock.equalsIgnoreCase("33 MHz"))
		    {
		      ret = 11;
		    }
		    else if(strClock.equalsIgnoreCase("40 MHz"))
		    {
		      ret = 10;
		    }
		    else if(strClock.equalsIgnoreCase("80 MHz"))
		    {
		      ret = 9;
		    }
		    else if(strClock.equalsIgnoreCase("160 MHz"))
		    {
		      ret = 8;
		    }
		    else if(strClock.equalsIgnoreCase("320 MHz"))
		    {
		      ret = 7;
		    }
		    else
		    {
		    	// The SCSI fallback gives 250/clk, with 0 mapped to 0 (async). For example, "25"
		    	// gives 10 and "2m" gives 125.
		    	int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
		    	ret = (clk==0)?0:(250 / clk);
				//clk*ret=250
		    }
		}
		return ret;
	}
	
	/**
	 * Returns true when aliasName is already used by another WWN entry from getHostLun or by
	 * another IQN entry. An empty alias is never a duplicate. id marks the entry being edited so
	 * that its own alias is skipped: it is a host id when isWWN is true, or the entry's current
	 * alias when isWWN is false.
	 */
	private boolean isAliasNameDuplicate(Device dev,String aliasName,String id,boolean isWWN )
	{	
		if(aliasName.length() > 0)
		{
			Vector<LunPackage> v = null;
			
			try
			{
				// Any failure while reading or scanning the host LUN list is swallowed. In that
				// case only the IQN aliases are checked.
				v = dev.getHostLun(255,0,255);
				for(Iterator it = v.iterator();it.hasNext();)
				{	
					LunPackage entry = (LunPackage)it.next();			
					boolean isSelfEntry = (isWWN && id != null && id.equals(entry.getHostId()));
					
					// If the aliasName is not set by itself and the alias is duplicated.
					if(!isSelfEntry && aliasName.equals(entry.getAliasName()))
					{
						return true;
					}
				}
			}
			catch(Exception e)
			{
				
			}
	
			// Check the iqn alias name.
			ArrayList aIQNs = dev.dataManager.getEIObjects(30);
			for(int i = 0; i < aIQNs.size();i++)
			{
				IscsiIQN iqn = (IscsiIQN)aIQNs.get(i);
				// For IQN edits, an entry counts as itself when its current alias equals id. This
				// is how nonInteractiveIqnSetting can keep an unchanged alias.
				boolean isSelfEntry = (!isWWN && id != null && id.equals(iqn.getAliasName()));
				
				if(!isSelfEntry && iqn.getAliasName().equals(aliasName))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Validates a new WWN and alias, then adds them with device.addWwn. This is allowed only on
	 * fibre, SAS or InfiniBand host devices. The checks run in order: alias length, WWN length,
	 * hex digits, alias duplicate and host id duplicate, so the first failing rule decides the
	 * message key.
	 */
	private void addHbaWWnAlias(Device device, String wwn, String alias) throws JobException
	{
		
			if (!device.isHCFibre() && !device.isHCSAS() && !device.isHCInfiniBand())
			{
				throw new JobException(20, "msg_generalFail");
			}
			String id = wwn;
			String name = alias;
			String group = "";

			// Get the wwn lun mapping.
			Vector<LunPackage> v = null;
			try {
				v = device.getHostLun(255,0,255);
			} catch (Exception e) {
			}
			
			// Check Alias Name.
			if (name.length() > 16)
			{
				throw new JobException(5, "Channel_SetAliasnameExceed16Chars");
			}

			//Check WWN.
			String orgCode = id;
			// A short WWN is left-padded with zeros to 16 characters. For example, "ABC" becomes
			// "0000000000000000ABC", and substring(3, 19) of that is "0000000000000ABC".
			if (id.length() < 16)
			{
				id = "0000000000000000";
				id = (id + orgCode).substring(orgCode.length(), 16 + orgCode.length());
			}
			else if (id.length() > 16)
			{
				throw new JobException(5, "Channel_SetWWNExceed16Chars");
			}

			id = id.toUpperCase();
			// After upper-casing, each character must be 0-9 or A-F. For example,
			// "00000000000ABCDG" fails on the G.
			for (int i = 0; i < id.length(); i++)
			{
				if (((id.charAt(i) < '0') || (id.charAt(i) > '9')) && ((id.charAt(i) < 'A') || (id.charAt(i) > 'F')))
				{
					throw new JobException(5, "Channel_SetInvalidWWNName");
				}
			}
			
			if (isAliasNameDuplicate(device, name, null,true) == true)
			{	
				throw new JobException(5, "Channel_SetAliasNameduplicated");
			}
			
			// The padded, upper-case id is compared with each existing host id, also upper-cased,
			// so case differences do not hide a duplicate.
			for(Iterator it = v.iterator();it.hasNext();)
			{	
				LunPackage entry = (LunPackage)it.next();
				if(id.equals(entry.getHostId().toUpperCase()))
				{
					throw new JobException(5, "Channel_SetHostIdduplicated");
				}
			}
			
			try
			{
				device.addWwn(id,name);
			}
			catch (AgentException ae)
			{
				throw new JobException(1, "msg_generalFail");
			}
			catch (EIException ee)
			{
				throw new JobException(1, "msg_generalFail");
			}
	}
	
	/**
	 * Runs the same alias and WWN checks as addHbaWWnAlias without writing anything, so an edit
	 * can fail before its entry is deleted. It also locates the entry being edited, so that the
	 * entry's own alias is not reported as a duplicate.
	 */
	private void checkHbaWWnAlias(Device device, String wwn, String alias) throws JobException
	{
		
			if (!device.isHCFibre() && !device.isHCSAS() && !device.isHCInfiniBand())
			{
				throw new JobException(20, "channel_editWwnFailMsg");
			}
			String id = wwn;
			String name = alias;
			String group = "";

			// Get the wwn lun mapping.
			Vector<LunPackage> v = null;
			LunPackage editLun=null;
			try {
				v = device.getHostLun(255,0,255);
			} catch (Exception e) {
			}
			// The edited entry is found by comparing the raw wwn argument, before padding and
			// upper-casing, with each upper-cased host id.
			for (LunPackage entry : v) {
				if(id.equals(entry.getHostId().toUpperCase()))
				{
					editLun = entry;
					break;
				}
			}
			
			// Check Alias Name.
			if (name.length() > 16)
			{
				throw new JobException(5, "Channel_SetAliasnameExceed16Chars");
			}

			//Check WWN.
			String orgCode = id;
			if (id.length() < 16)
			{
				id = "0000000000000000";
				id = (id + orgCode).substring(orgCode.length(), 16 + orgCode.length());
			}
			else if (id.length() > 16)
			{
				throw new JobException(5, "Channel_SetWWNExceed16Chars");
			}

			id = id.toUpperCase();
			for (int i = 0; i < id.length(); i++)
			{
				if (((id.charAt(i) < '0') || (id.charAt(i) > '9')) && ((id.charAt(i) < 'A') || (id.charAt(i) > 'F')))
				{
					throw new JobException(5, "Channel_SetInvalidWWNName");
				}
			}
			
			// The found entry's host id is passed as the self id, so keeping the same alias passes
			// the duplicate check.
			if (isAliasNameDuplicate(device, name, editLun.getHostId(),true) == true)
			{	
				throw new JobException(5, "Channel_SetAliasNameduplicated");
			}

	}
	
	/**
	 * Finds the first cached WWN whose trimmed host id matches, ignoring case, deletes it on the
	 * device and reloads the WWN list. A missing entry or a device error gives msg_generalFail.
	 */
	public void deleteWWN(Device device, String hostId) throws JobException
	{
		ArrayList<wwnObject> wwns = new ArrayList<wwnObject>(device.dataManager.getEIObjects(DataManager.WWN));
		wwnObject toDeleteWwn = null;
		for (wwnObject wwn : wwns ) {
			if (wwn.getHostId().trim().equalsIgnoreCase(hostId.trim())) {
				toDeleteWwn = wwn;
				break;
			}
		}
		if (toDeleteWwn == null) {
			throw new JobException(1, "msg_generalFail");
		}
		//delete them
		try {
				toDeleteWwn.delMe();
				device.initWWNs();
		} catch (AgentException e) {
			throw new JobException(1, "msg_generalFail");
		} catch (EIException e) {
			throw new JobException(1, "msg_generalFail");
		}

	}

	/**
	 * Adds one group to a WWN entry's "/"-joined group string and saves it, retrying the save.
	 * When doMap is set, the group's existing LUN mappings are then added for this host.
	 */
	public void assignWwnGroup(Device device,String hostId, String group, boolean doMap) throws JobException
	{
		ArrayList<wwnObject> wwns = new ArrayList<wwnObject>(device.dataManager.getEIObjects(DataManager.WWN));
		wwnObject wwn =null;
		int ret = -1;
		for (wwnObject tmpWwn : wwns ) {
			if (tmpWwn.getHostId().trim().equalsIgnoreCase(hostId.trim())) {
				wwn = tmpWwn;
				break;
			}
		}
		if (wwn == null) {
			throw new JobException(1, "editHostAlias_WWNNotFound");
		}

		int tempCount=0;
		String ex = "";
		// ret starts at -1 so the loop runs at least once. Each pass re-reads the groups and
		// retries the save, for at most 5 attempts, and ret=0 after a pass means the save
		// succeeded.
		while(ret != 0 && tempCount<5)
		{
			ret = 0;
			
			device.updateAliasGroupSet();
			String[] inGroup = wwn.getGroups();
			// A duplicate group is reported at once, and the group string is not saved.
			for (String g:inGroup)
			{
				if(group.equals(g))
				{
					throw new JobException(1, "editHostAlias_HostIdDuplicated");
				}
			}
			
			// The new group is appended to the current string. For example, "A/B" plus "C" gives
			// "A/B/C", and an empty string plus "C" gives "C". A group that is already present,
			// compared case-sensitively, fails at once without retrying.
			String allGrp="";
			allGrp = wwn.getGroup();
			
			if(allGrp.length()!=0)
				allGrp += "/";
			allGrp += group;

			try {
				if(wwn.setAndSaveGroupSet(allGrp)==true)
				{
					device.updateAliasGroupSet();
				}
				else
				{
					ex = "editHostAlias_assignGroupFail";
					ret = 1;
				}
			} catch (AgentException e) {
				ex = "editHostAlias_assignGroupFail";
				ret = 1;
			}
			tempCount++;
			try {
				// The 500 ms pause follows every attempt, including a successful one, so even a
				// first-try success waits once.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		
		//Do Map after AssignGroup
		if( doMap )
			doMapAfterAssignGroup(device, wwn.getHostId(), wwn.getAliasName(), group);
		
		// Mapping has already been attempted even when all five saves failed; only after that is
		// the last failure key thrown.
		if(ret != 0)
		{
			throw new JobException(1, ex);
		}
	}

	
	/**
	 * Removes one group, ignoring case, from a WWN entry's group string with the same five-attempt
	 * retry as assignWwnGroup. When delMap is set, this host's filters for that group are then
	 * deleted.
	 */
	public void unassignWwnGroup(Device device, String hostId, String group,boolean delMap) throws JobException
	{
		ArrayList<wwnObject> wwns = new ArrayList<wwnObject>(device.dataManager.getEIObjects(DataManager.WWN));
		wwnObject wwn =null;
		int ret = -1;
		for (wwnObject tmpWwn : wwns ) {
			if (tmpWwn.getHostId().trim().equalsIgnoreCase(hostId.trim())) {
				wwn = tmpWwn;
				break;
			}
		}
		if (wwn == null) {
			throw new JobException(1, "editHostAlias_WWNNotFound");
		}
		String ex ="";
		int tempCount=0;
		while(ret != 0 && tempCount<5)
		{
			ret = 0;
			
			device.updateAliasGroupSet();
			String[] tmpGrps = wwn.getGroups();
			String tmpAllGrp="";
			// The other groups are rejoined with "/". For example, removing "b" from "A/B/C" gives
			// "A/C", and removing a group that is not present saves the string unchanged.
			for(int i=0;i<tmpGrps.length;i++)
			{
				if(!tmpGrps[i].equalsIgnoreCase(group))
				{
					if(tmpAllGrp.length()!=0)
						tmpAllGrp += "/";
					tmpAllGrp += tmpGrps[i];
				}
			}
		
			try {
				if(wwn.setAndSaveGroupSet(tmpAllGrp)==true)
				{
					device.updateAliasGroupSet();
				}
				else
				{
					ex = "editHostAlias_assignGroupFail";
					ret = 1;
				}
			} catch (AgentException e) {
				ex = "editHostAlias_assignGroupFail";
				ret = 1;
			}
			tempCount++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		
		//Del map after UnassignGroup
		if( delMap )
			delMapAfterUnassignGroup(device, wwn.getHostId(), group);

		if(ret != 0)
		{
			throw new JobException(1, ex);
		}
	}
	
	/**
	 * Creates a new iSCSI host IQN entry on the device and returns it. The alias is limited to 16
	 * characters, the IQN to 148, and the alias must not already be used by a WWN or IQN entry.
	 * The device's own rejection statuses are turned into specific message keys.
	 */
	public IscsiIQN createIQN(Device device, String aliasName, String hostIQN, String userName, String userPassword, String targetName, String targetPassword, String ip, String netMask) throws JobException
	{
		if( (!(aliasName.equals("")||aliasName.length()==0)) && aliasName.length()>16)
			throw new JobException(1, "Channel_SetAliasnameExceed16Chars");
		if( (!(hostIQN.equals("")||hostIQN.length()==0)) && hostIQN.length()>148)
			throw new JobException(1, "Channel_SetInvalidIQNName");
		
		if( isAliasNameDuplicate( device, aliasName,null,false ))
		{
			throw new JobException(1, "AddEditHostIdAlias_AliasNameduplicatedorAliasNamenotset");
		}
		
		// Attribute keys pair with values as follows: 1 with the entry id (0 for a new entry), 2
		// with the host IQN, 3 with the ip, 4 with the mask, 5 with the alias, and 17 to 20 with
		// the target name, target password, user name and user password. setIQN builds the same
		// layout.
		LinkedHashMap<Integer,String> attriData = new LinkedHashMap<Integer,String>();
		attriData.put(new Integer(1),new String(String.valueOf(0)));
		attriData.put(new Integer(2),new String(hostIQN));
		attriData.put(new Integer(3),ip);
		attriData.put(new Integer(4),netMask);
		attriData.put(new Integer(5),aliasName);
		attriData.put(new Integer(17),targetName);
		attriData.put(new Integer(18),targetPassword);
		attriData.put(new Integer(19),userName);
		attriData.put(new Integer(20),userPassword);
		
		if( isAliasNameDuplicate( device, aliasName,null,false ))
		{
			throw new JobException(1, "AddEditHostIdAlias_AliasNameduplicatedorAliasNamenotset");
		}
		
		IscsiIQN iscsIqn = null;
		try
		{
			// Constructing the IscsiIQN with the device is the step that sends the new entry; a
			// failure here leaves nothing created.
			iscsIqn = new IscsiIQN(0,attriData,device);
		}
		catch ( EIException eex )
		{
			// Only status 0xffff carries a detailed reason in addStatus. Any other EIException
			// status, or an unlisted addStatus, is reported as a general failure.
			if( eex.status == 0xffff )
			{	
				
				switch ( eex.addStatus )
				{
					case 0xfff9:
						throw new JobException(1, "AddEditHostIdAlias_IntiatorNameduplicated");
					case 0xfffa: 
						throw new JobException(1, "AddEditHostIdAlias_AliasNameduplicatedorAliasNamenotset");
					case 0xfffb: 
						throw new JobException(1, "AddEditHostIdAlias_IlledalEIRequest");
					case 0xfffc: 
						throw new JobException(1, "AddEditHostIdAlias_NotenoughNVRAMtoholdHostAttributeData");
					case 0xfffd: 
						throw new JobException(1, "AddEditHostIdAlias_InvalidAttributeData");
					case 0xfffe: 
						throw new JobException(1, "AddEditHostIdAlias_Toomanyentryadded");
					case 0xffff: 
						throw new JobException(1, "AddEditHostIdAlias_Entrynotfound");
				}	
			}
			throw new JobException(1, "msg_generalFail");
		}
		catch ( AgentException aex )
		{
			throw new JobException(1, "msg_generalFail");
		}
		
		// The entry already exists at this point, so a failure to reload the discovery list is
		// only printed and the new entry is still returned.
		try {
			device.initIscsiDiscoveryList();
		} catch (AgentException e) {
			e.printStackTrace();
		} catch (EIException e) {
			e.printStackTrace();
		}

		return iscsIqn;
		
	}
	
	/**
	 * Deletes the iSCSI IQN entry whose alias equals the given alias. The device must be iSCSI and
	 * support IQNs. An entry that still appears in a LUN filter is refused, and its groups are
	 * cleared before it is deleted.
	 */
	private void deleteIscsiIQN(Device device, String alias) throws JobException
	{
		if (  !device.isISCSI()  ) throw new JobException(1, "msg_generalFail");
		if (  !device.supportIscsiIQN() ) throw new JobException(1, "msg_generalFail");
		
			String aliasName = null;
			String hostIQN	 = null;
			aliasName = alias;
			
			try
			{
				// The host attributes are re-read first so that the lookup below sees current
				// entries; a read failure is ignored and the cached list is used.
				device.getAllISCSIHostAttribute();
			}
			catch( Exception e )
			{
			}
	
			ArrayList aIQNs = device.dataManager.getEIObjects(30);
	
			IscsiIQN iqn = null;
			boolean found = false;
	
			// The scan stops at the first entry with an exactly matching alias. When nothing
			// matches, found stays false and the checks below reject the call.
			if( aliasName != null )
			{
				for( int i = 0; i < aIQNs.size(); i++ )
				{
					iqn = (IscsiIQN)aIQNs.get(i);
	
					if( aliasName.equals(iqn.getAliasName()) )
					{
						found = true;
						break;
					}
				}
			}
	
			if( (!found) && (hostIQN != null) )
			{
				for( int i = 0; i < aIQNs.size(); i++ )
				{
					iqn = (IscsiIQN)aIQNs.get(i);
	
					if( hostIQN.equals(iqn.getHostIQN()) )
					{
						found = true;
						break;
					}
				}
			}
	
			if( aliasName != null && hostIQN != null )
			{	
				throw new JobException(1, "msg_generalFail");
			}
			
			if( !found )
			{
				if( aliasName == null && hostIQN == null )
				{
					throw new JobException(1, "msg_generalFail");
				}
				
				if( aliasName != null )
				{
					throw new JobException(1, "msg_generalFail");
				}
				
				if( hostIQN != null )
				{
					throw new JobException(1, "msg_generalFail");
				}
			}
			// Refuses the delete when any LUN filter's host id refers to this entry, because
			// removing a mapped entry is not allowed here.
			ArrayList<filterObject> aMaps = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
			boolean isfound = false;
			for( filterObject map : aMaps)
			{
				// compare the ids numerically so the hex string case does not matter
				try
				{
					// Parsing both ids as base-16 longs makes zero-padding and case irrelevant.
					// For example, "0abc" and "0000000000000ABC" both give 2748.
					long iqnNum = Long.parseLong(iqn.getHexIdString(), 16);
					long idNum = Long.parseLong(map.getHostId(), 16);
					
					if (iqnNum != idNum) 
						continue;
					
					isfound = true;
					break;
				}
				catch(Exception ex)
				{
					// When either id does not parse as a long, the trimmed hex string is compared
					// with the filter's host id, ignoring case.
					if(iqn.getHexIdString().trim().equalsIgnoreCase(map.getHostId()) )
					{
						isfound = true;
						break;
					}
					isfound = false;
				}
			}
			if( isfound )
			{
				throw new JobException(1, "Channel_DelIQNFail_Mapped");
			}
			
			try
			{	
				// An entry with groups is first removed from all of them, since unassignIqnGroup
				// with group "" saves an empty group string. Any failure here or in delMe gives
				// msg_generalFail.
				if(iqn.getGroup().length()>0 )
				{
					unassignIqnGroup(device, iqn.getHostIQN(),"",false);
				}
				
				iqn.delMe();
			}
			catch( Exception e )
			{
				throw new JobException(1, "msg_generalFail");
			}	
			
			// The delete has already been sent, so a reload failure is only printed.
			try {
				device.initIscsiDiscoveryList();
			} catch (AgentException e) {
				e.printStackTrace();
			} catch (EIException e) {
				e.printStackTrace();
			}
	}
		
	/**
	 * Edits the IQN entry whose current alias equals identifier. Each field is first limited in
	 * length or checked as IPv4, and then the uniqueness rules are applied. Empty fields fall back
	 * to the entry's current values before setIQN writes all of them. The checks run before
	 * anything is written, so a rejected edit leaves the entry unchanged.
	 */
	private void nonInteractiveIqnSetting(Device device, String identifier, String aliasName, String hostIQN, String userName, String userPassword,
			String targetName, String targetPassword, String ip, String mask) throws JobException
	{

		if( (!(aliasName.equals("")||aliasName.length()==0)) && aliasName.length()>16)
			throw new JobException(1, "Channel_SetAliasnameExceed16Chars");
		if( (!(hostIQN.equals("")||hostIQN.length()==0)) && hostIQN.length()>148)
			throw new JobException(1, "Channel_SetInvalidIQNName");
	
		if( userName.length()!=0 && !userName.equals("") && userName.length()>32)
			throw new JobException(1, "Channel_SetUsernameExceed32Chars");
		if( userPassword.length()!=0 && !userPassword.equals("") && userPassword.length()>16)
			throw new JobException(1, "Channel_SetPasswordExceed16Chars");
	
		if( targetName.length()!=0 && !targetName.equals("") && targetName.length()>32)
			throw new JobException(1, "Channel_SetTargetnameExceed32Chars");
		if( targetPassword.length()!=0 && !targetPassword.equals("") && targetPassword.length()>16)
			throw new JobException(1, "Channel_SetPasswordExceed16Chars");
	
		// The ip and mask are checked only when non-empty; an empty value keeps the entry's
		// current address.
		if( (!ip.equals("") && ip.length()!=0) && !Tool.isValidIPV4(ip) )
			throw new JobException(1, "AddEditHostIdAlias_InvalidIPAddress");
	
		if( (!mask.equals("") && mask.length()!=0) && !Tool.isValidIPV4(mask) )
			throw new JobException(1, "AddEditHostIdAlias_InvalidMaskAddress");
	
		// The host attributes are refreshed so the lookups below see current entries. A failure is
		// ignored and the cached list is used.
		try
		{
			device.getAllISCSIHostAttribute();
		}
		catch( Exception e )
		{
		}
	
		ArrayList aIQNs = device.dataManager.getEIObjects(30);
		boolean found = false;
		IscsiIQN iqn = null;
	
		for( int i = 0; i < aIQNs.size(); i++ )
		{
			iqn = (IscsiIQN)aIQNs.get(i);
	
			// After the loop, iqn refers to the matched entry, which supplies the fallback values
			// and the id used by setIQN.
			if( iqn.getAliasName().equals(identifier) )
			{
				found = true;
				break;
			}
		}
	
		if( !found )
		{
			throw new JobException(1, "AddEditHostIdAlias_Entrynotfound");
		}
	
		// A non-empty hostIQN that equals the host IQN of any entry, including the one being
		// edited, is rejected. An unchanged IQN therefore has to be passed as empty.
		for( int i = 0; i < aIQNs.size(); i++ )
		{
			IscsiIQN tmpiqn = (IscsiIQN)aIQNs.get(i);
	
			if((hostIQN.length() != 0) && (tmpiqn.getHostIQN().equals(hostIQN)))
			{
				throw new JobException(1, "AddEditHostIdAlias_IntiatorNameduplicated");
			}
		}
	
		// identifier is passed as the self id, so keeping the entry's current alias does not count
		// as a duplicate.
		if(isAliasNameDuplicate(device, aliasName, identifier, false))
		{
			throw new JobException(1, "AddEditHostIdAlias_AliasNameduplicatedorAliasNamenotset");
		}
	
		// From here on, each empty field takes the entry's current value, so setIQN always
		// receives a full set of attributes.
		if( aliasName.equals("")||aliasName.length()==0 )
			aliasName = iqn.getAliasName();
	
		if( hostIQN.equals("") || hostIQN.length()==0 )
			hostIQN = iqn.getHostIQN();
	
		if( userName.length()==0 || userName.equals("") )
			userName = iqn.getUserName();
	
		if( userPassword.length()==0 && userPassword.equals("") )
			userPassword = iqn.getUserPassword();
	
		if( targetName.length()==0 || targetName.equals("") )
			targetName = iqn.getTargetName();
	
		if( targetPassword.length()==0 || targetPassword.equals("") )
			targetPassword = iqn.getTargetPassword();
	
		if( ip.equals("") || ip.length()==0 )
			ip = iqn.getIp();
	
		if( mask.equals("") || mask.length()==0 )
			mask = iqn.getNetMask();
	
		// The entry's own id goes into attribute 1, so the write updates this entry instead of
		// creating a new one.
		this.setIQN(device, iqn, iqn.getId(), aliasName, hostIQN, userName, userPassword, targetName, targetPassword, ip, mask);
		
	}
	
	/**
	 * Writes a full attribute set to an existing IQN entry, then re-reads the host attributes and
	 * the alias group set so that the caches match the device. Any failure in these steps gives
	 * msg_generalFail.
	 */
	public void setIQN(Device device, IscsiIQN selIQN, int Id, String aliasName, String hostIQN, String userName,
			 String userPassword, String targetName, String targetPassword, String ip, String mask) throws JobException
	{
		LinkedHashMap attriData = new LinkedHashMap();
		
		attriData.put(new Integer(1), new String(String.valueOf(Id)));
		attriData.put(new Integer(2), new String(hostIQN));
		attriData.put(new Integer(3), (Object)ip);
		attriData.put(new Integer(4), (Object)mask);
		attriData.put(new Integer(5), (Object)aliasName);
		attriData.put(new Integer(17), (Object)targetName);
		attriData.put(new Integer(18), (Object)targetPassword);
		attriData.put(new Integer(19), (Object)userName);
		attriData.put(new Integer(20), (Object)userPassword);
	
		try
		{
			// The order matters: the attributes are written first, then the host attributes are
			// re-read, and only then is the group set rebuilt from them.
			selIQN.setAttriData(attriData,device);
			device.getAllISCSIHostAttribute();
			device.updateAliasGroupSet();
		}
		catch(Exception ex )
		{
			throw new JobException(1, "msg_generalFail");
		}
	}
	
	/**
	 * Adds a group to an IQN entry found by host IQN, ignoring case. Unlike the WWN version, the
	 * save is tried once and not retried. The result of setAndSaveGroupSet is not checked; only an
	 * AgentException fails the call.
	 */
	public void assignIqnGroup(Device device, String iqn, String group, boolean doMap) throws JobException
	{
		ArrayList<IscsiIQN> iqnList = new ArrayList<IscsiIQN>(device.dataManager.getEIObjects(30));
		IscsiIQN selectedIqn =null;
		for (IscsiIQN tmpIqn : iqnList ) {
			if (tmpIqn.getHostIQN().equalsIgnoreCase(iqn)) {
				selectedIqn = tmpIqn;
				break;
			}
		}
		if (selectedIqn == null) {
			throw new JobException(1, "editHostAlias_IQNNotFound");
		}
		
		// The alias group set is refreshed first so that getGroups reflects the device before the
		// duplicate check, which compares group names case-sensitively.
		device.updateAliasGroupSet();
		String[] inGroup = selectedIqn.getGroups();
		for (String g:inGroup)
		{
			if(group.equals(g))
			{
				throw new JobException(1, "editHostAlias_HostIdDuplicated");
			}
		}
		
		String allGrp = selectedIqn.getGroup();
		if(allGrp.length()!=0)
			allGrp += "/";
		allGrp += group;
		try
		{
			selectedIqn.setAndSaveGroupSet(allGrp);
		}
		catch( AgentException agex )
		{
			throw new JobException(1, "editHostAlias_assignGroupFail");
		}
		device.updateAliasGroupSet();
		
		// The entry's hex id is upper-cased and left-padded to 16 characters. For example, "1a2"
		// becomes "00000000000001A2", so that it can be compared with LUN filter host ids during
		// mapping.
		String hostId = selectedIqn.getHexIdString().toUpperCase();
		if (hostId.length() < 16) 
		{
			hostId = "0000000000000000";
			String orgCode = selectedIqn.getHexIdString().toUpperCase();
			hostId = (hostId + orgCode).substring(orgCode.length(), 16 + orgCode.length());
		}
		
		//Do Map after AssignGroup
		if (doMap)
			doMapAfterAssignGroup(device, hostId, selectedIqn.getAliasName(),group);
		
	}

	
	/**
	 * Removes one group from an IQN entry found by host IQN, ignoring case, saves the result and
	 * refreshes the group set. With delMap set, this host's filters for the group are then
	 * deleted, using the padded hex id.
	 */
	public void unassignIqnGroup(Device device, String iqn, String group, boolean delMap) throws JobException
	{
		ArrayList<IscsiIQN> iqnList = new ArrayList<IscsiIQN>(device.dataManager.getEIObjects(30));
		IscsiIQN selectedIqn =null;
		for (IscsiIQN tmpIqn : iqnList ) {
			if (tmpIqn.getHostIQN().equalsIgnoreCase(iqn)) {
				selectedIqn = tmpIqn;
				break;
			}
		}
		if (selectedIqn == null) {
			throw new JobException(1, "editHostAlias_IQNNotFound");
		}
		
		device.updateAliasGroupSet();
	
		String[] tmpGrps = selectedIqn.getGroups();
		String tmpAllGrp = "";
		
		// With group "", the condition is false for every entry, so the saved string is empty and
		// all groups are removed. Otherwise the matching group is dropped, ignoring case. For
		// example, removing "b" from "A/B" leaves "A".
		for (int i=0; i<tmpGrps.length; i++)
		{
			if (!(group.equals("")) && !(tmpGrps[i].equalsIgnoreCase(group)))
			{
				if (tmpAllGrp.length()!=0)
					tmpAllGrp+="/";
				tmpAllGrp += tmpGrps[i];
			}
		}
		
		try
		{
			selectedIqn.setAndSaveGroupSet(tmpAllGrp);
		}
		catch( AgentException agex )
		{
			throw new JobException(1, "msg_generalFail");
		}
		
		device.updateAliasGroupSet();
		
		String hostId = selectedIqn.getHexIdString().toUpperCase();
		if (hostId.length() < 16) 
		{
			hostId = "0000000000000000";
			String orgCode = selectedIqn.getHexIdString().toUpperCase();
			hostId = (hostId + orgCode).substring(orgCode.length(), 16 + orgCode.length());
		}
		
		//Del map after UnassignGroup
		if (delMap)
			delMapAfterUnassignGroup(device, hostId, group);
		
	}

	/**
	 * For each LUN filter under groupName (ignoring case) whose host id differs from hostId, the
	 * same mapping is issued again with this host's alias. A failure on one filter is printed and
	 * the rest are still processed.
	 */
	public void doMapAfterAssignGroup(Device dev, String hostId, String aliasName, String groupName)
	{
		ArrayList<filterObject> lunFilters = new ArrayList<filterObject>(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
		for (filterObject lunFilter: lunFilters) 
		{
			// The filter's logical channel number is converted to a physical one because the
			// mapping calls take the physical channel.
			if (lunFilter.getName().equalsIgnoreCase(groupName) && !lunFilter.getHostId().equals(hostId)) 
			{
				int phyChlNum = dev.transferLogicalChannelToPhysical(lunFilter.getChannelNum());
				try
				{
					// On devices without the new filter scheme, QuickFunc.setMap is given the
					// filter's own LUN number, channel, SCSI id, mask, mode and priority.
					if(!dev.isSupportNewFilter)
					{
						QuickFunc.setMap(
										dev,
										lunFilter.getLogicalVolumeId(),
										lunFilter.getSnapshotLVolId(),
										lunFilter.getPartitionNo(),
										phyChlNum,
										lunFilter.getScsiID(),
										(!dev.isSupportNewFilter)?lunFilter.getLunNum():lunFilter.getActualLun(),
										dev.isDS()||dev.isESVA(),
										lunFilter.isLd(),
										false,
										false,
										(lunFilter.isPrimary() == true) ? 1 : 2,
												null,
												lunFilter.getIdMask(),
												lunFilter.getName(),
												lunFilter.getIncludeMode(),
												lunFilter.getProtectMode(),
												null,
												false,
												lunFilter.getPriority(),
												aliasName
										);
					}else
					{
						// With the new filter scheme, the host LUN candidates listed for this LUN
						// number are tried in order. The first one that isHLunMapped reports as 0
						// on this channel and SCSI id is mapped, and the search stops there. If
						// none is free, nothing is mapped for that filter.
						for(int page=0; page<dev.hLunList[lunFilter.getLunNum()].size(); page++)
						{
							int hLun = dev.hLunList[lunFilter.getLunNum()].get(page);
							if( dev.isHLunMapped(
									lunFilter.getChannelNum(),
									lunFilter.getScsiID(),
									lunFilter.getLunNum(),
									hLun) == 0)
							{
								QuickFunc.setMapNewFilterGroup(
										dev, 
										lunFilter.getLogicalVolumeId(), 
										lunFilter.getSnapshotLVolId(), 
										phyChlNum, 
										lunFilter.getScsiID(), 
										lunFilter.getLunNum(), 
										hLun, 
										true,
										false, 
										false, 
										(lunFilter.isPrimary() == true) ? 1 : 2,
										null,
										null,
										lunFilter.getName(), 
										aliasName, 
										0, 
										lunFilter.getPriority(), 
										lunFilter.getProtectMode(), 
										false);
								
								break;
							}
						}
					}
				}catch (JobException je){
					// The error is printed so that the remaining filters for the group are still
					// processed.
					je.printStackTrace();
				}
			}
		}
	}
	/**
	 * Deletes every LUN filter that is under groupName (ignoring case) and whose host id equals
	 * hostId exactly. The filters are deleted in descending order of entry index, and a failed
	 * delete is printed without stopping the others.
	 */
	public void delMapAfterUnassignGroup(Device dev, String hostId, String groupName)
	{
		ArrayList<filterObject> lunFilters = new ArrayList<filterObject>(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
		ArrayList<filterObject> delList = new ArrayList<filterObject>();
		for (filterObject lunFilter: lunFilters) 
		{
			// The host id has to match exactly, so callers pass the zero-padded, upper-case form
			// used in the filters.
			if (lunFilter.getName().equalsIgnoreCase(groupName) && lunFilter.getHostId().equals(hostId)) 
			{
				delList.add(lunFilter);
			}
		}
		
		// delete from the highest entry index down
		Collections.sort(delList,new Comparator<filterObject>(){

			@Override
			public int compare(filterObject o1, filterObject o2) {
				// o2 minus o1 sorts in descending order. For example, entry indices 3, 7 and 5 are
				// deleted as 7, 5, 3.
				return o2.getEntryIndex() - o1.getEntryIndex();
			}});
		for(filterObject i:delList )
		{
			try
			{
				// Each delete is tried on its own, so one failed delete does not stop the others.
				i.delMe();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}

	}
}
