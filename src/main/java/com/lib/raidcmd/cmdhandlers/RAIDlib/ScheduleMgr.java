/*
 * Keeps the schedule data of one agent IP in step with its data server: it connects and logs in
 * with a fixed account, loads schedules and the event log, and deletes finished schedules on the
 * server. The constructors start two threads. The main thread runs one load pass and pauses until
 * setRefresh asks for another. Server notifications come in through update, wait in the notifys
 * queue, and NotifyHandleThread passes them to recvNotify, which reconnects, reloads, or fetches
 * single events. Most methods synchronize on this object and share dataServer, schedules and
 * scheduleEventList.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.ProxyErrInfo;
import jalterix.dataService.SMP;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.RaidCmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ndmp.data.Rule;
import ndmp.data.Schedule;
import ndmp.data.nEvent;

import peltarel.data.DataServer;

import wellano.ScheduleThread;

import ntool.SchedulerLib;

import org.json.JSONArray;
import org.json.JSONObject;

import tool.IftThread;
import tool.Tool;

import xdr.Data;

public class ScheduleMgr extends IftThread implements Observer {
	Device device;
	private String agentIp;
	private DataServer dataServer = null;
	ProxyErrInfo proxyInfo;
	private boolean initData = false;
	/**
	 * Holds Schedule objects after updateSchedules, and JSONObject entries after
	 * updateLocalSchedules or setSchedule; callers must cast according to which refresh ran last.
	 */
	private List schedules = Collections.synchronizedList(new ArrayList()); // ndmp Schedule Data Structure
	/**
	 * Full event log for the agent: initScheduleEvent refills it, and updateScheduleEvent and
	 * event notifications append to it.
	 */
	public CopyOnWriteArrayList scheduleEventList = new CopyOnWriteArrayList(); // event log list
	/**
	 * Scratch list that getScheduleEventList rebuilds to hold only the newest events.
	 */
	public CopyOnWriteArrayList scheduleEventList_show = new CopyOnWriteArrayList(); // show event log list
	/**
	 * Queue of notification objects from the data server, filled by update and drained by
	 * NotifyHandleThread; it is also that thread's wait/notify monitor.
	 */
	public CopyOnWriteArrayList notifys = new CopyOnWriteArrayList();
	NotifyHandleThread notifyThread = new NotifyHandleThread();
	private boolean connectedNdmpServer = false;
	ArrayList<Device> scheDevsList = new ArrayList<Device>();
	/**
	 * Offset of the next server event to fetch; updateScheduleEvent starts its paging here.
	 */
	int lastEVTindex = 0;
	/**
	 * Page size for initScheduleEvent and the cap on the events getScheduleEventList returns.
	 */
	final static int NumOfScheduleEvts = 1024;

	/**
	 * Each pass of run sets this to STATUS_INIT_OK or STATUS_INIT_FAIL at its end;
	 * setRefresh(true) sets it back to in-progress.
	 */
	private int initStatus = STATUS_INIT_IN_PROGRESS; // init status
	final static int STATUS_INIT_IN_PROGRESS = 1;
	final static int STATUS_INIT_OK = 2;
	final static int STATUS_INIT_FAIL = -1;
	static final int BUFFER = 2048;

	RaidCmd raidcmd;

	/**
	 * Starts the worker thread and the notification thread at once, so the first load pass may
	 * begin before the constructor returns. registerThread runs before each start because
	 * setDaemon is rejected on a live thread.
	 */
	public ScheduleMgr(RaidCmd raidcmd, Device dev, String ip)  {
		device = dev;
		
		agentIp = ip;
		this.raidcmd = raidcmd;

		registerThread(this, "ScheduleMgr " + agentIp);
		setContinue();
		start();
		registerThread(notifyThread, "NotifyHandleThread Of SchedulerMgr " + agentIp);
		notifyThread.start();
	}

	/**
	 * Same as the other constructor but leaves device null, so updateLocalSchedules skips
	 * server-side deletes until setDevice is called.
	 */
	public ScheduleMgr(RaidCmd raidcmd, String ip)  {
		agentIp = ip;
		this.raidcmd = raidcmd;

		registerThread(this, "ScheduleMgr " + agentIp);
		setContinue();
		start();
		registerThread(notifyThread, "NotifyHandleThread Of SchedulerMgr " + agentIp);
		notifyThread.start();
	}
	
    /**
     * Appends dev unless a device with the same UID is already listed; the scan covers the whole
     * list.
     */
    public void addDeviceList(Device dev){
    	boolean isExist = false;
    	for(int i=0;i<scheDevsList.size();i++){
    		if(scheDevsList.get(i).getUID() == dev.getUID())
    			isExist = true;
    	}
    	if(!isExist)
    		scheDevsList.add(dev);
    }
    
    public ArrayList getDeviceList(){
    	return scheDevsList;
    }

	public void setDevice(Device dev) {
		device = dev;
	}

	public Device getDevice() {
		return device;
	}

	public String getAgentIp() {
		return agentIp;
	}

	public void setDataServer(DataServer ds) {
		dataServer = ds;
	}

	/**
	 * Each call creates the server on first use, then connects, logs in and registers this object
	 * as observer again. Any failure is rethrown as a bare NullPointerException without the cause,
	 * and the connection flag is left as it was.
	 */
	public synchronized DataServer getDataServer() throws java.lang.NullPointerException {
		try {
			if (dataServer == null)
				dataServer = new DataServer(agentIp);
			Tool.printDebugMsg("Login Data Server , IP: " + agentIp);

			dataServer.connect(7);
			dataServer.NDMP_CONNECT_CLIENT_AUTH(1, "root", "<PASSWORD>");
			dataServer.addObserver(this);
			setNdmpConnectionStatus(true);
		} catch (Exception ex) {
			throw new NullPointerException();
		}
		return this.dataServer;
	}

	public List getSchedules() {
		return schedules;
	}
	
	public void setSchedule(JSONObject scheObj){
		schedules.add(scheObj);
	}

	/**
	 * Returns the live list when it holds 1024 events or fewer; otherwise it copies the newest
	 * 1024 into scheduleEventList_show. Example: with 1500 events startIndex is 476, so indices
	 * 476 to 1499 are copied.
	 */
	public CopyOnWriteArrayList getScheduleEventList() {
		int startIndex;

		scheduleEventList_show.clear();
		 startIndex = scheduleEventList.size()-NumOfScheduleEvts;
		if(scheduleEventList.size() > NumOfScheduleEvts){
			for(int i=startIndex;i<scheduleEventList.size();i++){
				scheduleEventList_show.add(scheduleEventList.get(i));
			}
			return this.scheduleEventList_show;
		}
		return this.scheduleEventList;
	}

	/**
	 * Passing true marks init as in progress and calls setContinue so that run performs another
	 * load pass; passing false only clears the flag.
	 */
	public void setRefresh(boolean refresh) {
		this.initData = refresh;
		if (initData) {
			setInitStatus(STATUS_INIT_IN_PROGRESS);
			setContinue();
		}
	}

	public int getInitStatus() {
		return this.initStatus;
	}

	public void setInitStatus(int s) {
		this.initStatus = s;
	}
	public void setlastEVTindex(int lastIndax){
		this.lastEVTindex = lastIndax;			
	}
	public int getlastEVTindex(){
		return this.lastEVTindex;
	}

	/**
	 * Holds this object's monitor; wait() releases it while paused, so the synchronized methods
	 * can run. A pass reconnects only when no server exists or the connection flag is false, then
	 * reloads schedules and events. It pauses in finally whether it succeeded or not, giving one
	 * pass per resume. An interrupt ends the loop.
	 */
	public synchronized void run() {
		try {
			do{
				if (status == STATUS_RUN) {
						Tool.printDebugMsg("InitSchedule IP " + agentIp);
						try {
							if (dataServer == null || !isNdmpConnected()) {
								dataServer = new DataServer(agentIp);
								Tool.printDebugMsg("Login Data Server , IP: " + agentIp);
								dataServer.connect(7);
								dataServer.NDMP_CONNECT_CLIENT_AUTH(1, "root", "<PASSWORD>");
								dataServer.addObserver(this);
								setNdmpConnectionStatus(true);
							}
							updateLocalSchedules();
							initScheduleEvent();
							initStatus = STATUS_INIT_OK;
						} catch (Exception ex) {
							Tool.printDebugMsg("Login Data Server Fail ", ex);
							initStatus = STATUS_INIT_FAIL;
							setNdmpConnectionStatus(false);
						} finally {
							initData = false;
							setPause();
						}
				}
				else if (status == STATUS_PAUSE)
					wait();
			}while(status != STATUS_STOP);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		Tool.printDebugMsg("VSMDeviceMgr thread stop");
	}

	/**
	 * Rebuilds the event log from offset 0 in pages of 1024 until the server returns an empty
	 * page. Example: 2100 events give calls at offsets 0, 1024, 2048 and 2100, returning 1024,
	 * 1024, 52 and 0, and lastEVTindex ends at 2100. Each page calls getDataServer, which connects
	 * and logs in again.
	 */
	public synchronized void initScheduleEvent() throws xdr.XdrException {	
			
        this.scheduleEventList.clear();
		ArrayList list = new ArrayList();
		int size = 0; // number of events fetched so far
		Tool.printDebugMsg("IP: " + agentIp + " Get schedule event ");
		do {
			list.clear();
			getDataServer().IFT_GET_EVENT(size, NumOfScheduleEvts, list);
			size += list.size();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				nEvent evt = (nEvent) i.next();
				this.scheduleEventList.add(evt);
			}
		} while (list.size() > 0);
		Tool.printDebugMsg("IP: " + agentIp + " Get schedule event Complete ");
		Tool.printDebugMsg("ndmp-server has evt count:" + size);
		setlastEVTindex(size);
	}
	
	/**
	 * Appends events from lastEVTindex onward in pages of 100 without clearing the log, advancing
	 * lastEVTindex by each page's size until a page comes back empty.
	 */
	public synchronized void updateScheduleEvent() throws xdr.XdrException {	

		ArrayList list = new ArrayList();
		Tool.printDebugMsg("IP: " + agentIp + " Get schedule event ");
		do {
			list.clear();
			getDataServer().IFT_GET_EVENT(lastEVTindex, 100, list);
			lastEVTindex += list.size();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				nEvent evt = (nEvent) i.next();
				this.scheduleEventList.add(evt);
			}
		} while (list.size() > 0);
		Tool.printDebugMsg("IP: " + agentIp + " Get schedule event Complete ");
		Tool.printDebugMsg("ndmp-server the next evt index:" + lastEVTindex);
		setlastEVTindex(lastEVTindex);
	}

	/**
	 * The main mirror types are the four START types; isVolumeMirrorSche also counts THENSYNC and
	 * THENSPLIT.
	 */
	public static boolean isVMMainSche(Schedule sche) {
		if (sche.bu_type.equals("STARTSYNC") || sche.bu_type.equals("STARTSPLIT") || sche.bu_type.equals("STARTASYNC") || sche.bu_type.equals("STARTASYNCSNAP"))
			return true;
		return false;
	}

	public static boolean isVolumeMirrorSche(Schedule sche) {
		if (sche.bu_type.equals("STARTSYNC") || sche.bu_type.equals("STARTSPLIT") || sche.bu_type.equals("THENSYNC") || sche.bu_type.equals("THENSPLIT") || sche.bu_type.equals("STARTASYNC") || sche.bu_type.equals("STARTASYNCSNAP"))
			return true;
		return false;
	}

	public static boolean isVolumeCopySche(Schedule sche) {
		if (sche.bu_type.equals("VOLUMECOPY"))
			return true;
		return false;
	}

	/**
	 * This is a substring match, so both STARTASYNC and STARTASYNCSNAP count.
	 */
	public static boolean isAsyncSche(Schedule sche) {
		if (sche.bu_type.indexOf("ASYNC") != -1)
			return true;
		return false;
	}
	
	/**
	 * Each given schedule is deleted together with every cached schedule of mgr in the same group,
	 * unless that group is -1. For ASYNC schedules the SMP uid is the second '+'-separated field
	 * of targetAuth.pwd, so "x+42" gives 42. Each distinct SMP found has attribute 20 cleared
	 * after the server delete.
	 */
	public static void delSchedules(Device device, ScheduleMgr mgr, ArrayList schedules){
		try {
			ArrayList delschs = new ArrayList();
			ArrayList smpList = new ArrayList();
			Iterator j = schedules.iterator();
			while (j.hasNext()) {
				Schedule tmp = (Schedule) j.next();
				delschs.add(tmp);
				Iterator i = mgr.getSchedules().iterator();
				while (i.hasNext()) {
					Schedule sch2 = (Schedule) i.next();
					if (sch2.group != -1 && sch2.group == tmp.group) {
						delschs.add(sch2);
					}
				}
			}
			Iterator k = delschs.iterator();
			while (k.hasNext()) {
				Schedule sch2 = (Schedule) k.next();
				if (ScheduleMgr.isAsyncSche(sch2)) {
					long smpId = Long.valueOf(sch2.targetAuth.pwd.split("[+]")[1]);
					SMP smp = device.getSMPObject(smpId);
					if (smp != null && !smpList.contains(smp))
						smpList.add(smp);
				}
			}

			// Delete the collected schedules on the server.
			Tool.printDebugMsg("Device: "+ device.uid + " Delete schedule");
			try {
				// A failed server delete is logged and ends the method without refreshing the list
				// or clearing the SMP attributes.
				mgr.getDataServer().IFT_SCHEDULE_DEL(delschs);
			} catch (Exception ex) {
				Tool.printDebugMsg("del schedules ", ex);
				return;
			}
			Tool.printDebugMsg("Device: "+ device.uid + " Delete schedule complete");
			// Reloads the cache; the reload may find more finished schedules and call back into
			// delSchedules.
			mgr.updateSchedules();

			Iterator i = smpList.iterator();
			while(i.hasNext()) {
				SMP smp = (SMP) i.next();
				try {
					smp.setAttribute(dataServiceCode.virtualObjAttribute[20], "");
				} catch(Exception ex) {
					Tool.printDebugMsg("Set SMP attribute ", ex);
				}
			}

		} catch (xdr.XdrException ex) {
			Tool.printDebugMsg("Delete Schedule Fail ", ex);
		}
	}
	
	/**
	 * JSON counterpart of delSchedules. It deletes exactly the given list, with no group
	 * expansion, and then reloads the local schedules. It clears attribute 20 only on SMPs
	 * referenced by the deleted ASYNC schedules. volumeCopySmpList is collected but not acted on.
	 */
	public static void delLocalSchedules(Device device, ScheduleMgr mgr, ArrayList delschs){
		try {
			ArrayList smpList = new ArrayList();
			ArrayList volumeCopySmpList = new ArrayList();

			// Delete the given schedules on the server.
			Tool.printDebugMsg("Device: "+ device.uid + " Delete schedule");
			try {
				mgr.getDataServer().IFT_SCHEDULE_DEL_JSON(delschs);
			} catch (Exception ex) {
				Tool.printDebugMsg("del schedules ", ex);
				return;
			}
			Tool.printDebugMsg("Device: "+ device.uid + " Delete schedule complete");
			// The reload can find further finished schedules and call delLocalSchedules again
			// before this call clears any attributes.
			mgr.updateLocalSchedules();

			for(Object scheObj2 : delschs){
        		try{
					// AuthData_pwd holds JSON array text whose entries carry SMPUid; a parse error
					// on one schedule is logged and the loop moves on to the next.
					JSONArray AuthDataList  = new JSONArray(((JSONObject) scheObj2).getString("AuthData_pwd"));
	        		if(((JSONObject) scheObj2).getString("bu_type").indexOf("ASYNC") != -1){
	        			for(int j=0; j<AuthDataList.length();j++){
	        				JSONObject AuthDataObj = AuthDataList.getJSONObject(j);
	            			long smpId = AuthDataObj.getLong("SMPUid");
	    					SMP smp = device.getSMPObject(smpId);
	    					if (smp != null && !smpList.contains(smp))
	    						smpList.add(smp);
	        			}
	        			
	        		} else if(((JSONObject) scheObj2).getString("bu_type").equals(ScheduleThread.TYPE_VOLCOPY)){
	        			for(int j=0; j<AuthDataList.length();j++){
	        				JSONObject AuthDataObj = AuthDataList.getJSONObject(j);
	            			long smpId = AuthDataObj.getLong("SMPUid");
	    					SMP smp = device.getSMPObject(smpId);
	    					if (smp != null && !volumeCopySmpList.contains(smp))
	    						volumeCopySmpList.add(smp);
	    					
	        			}
	        		}
	        		
        		} catch(Exception ex) {
        			Tool.printDebugMsg("Set SMP attribute ", ex);
        		}
        	}
			 Iterator i = smpList.iterator();
			 while(i.hasNext()) {
					SMP smp = (SMP) i.next();
					try {
						smp.setAttribute(dataServiceCode.virtualObjAttribute[20], "");
					} catch(Exception ex) {
						Tool.printDebugMsg("Set SMP attribute ", ex);
					}
				}

		} catch (xdr.XdrException ex) {
			Tool.printDebugMsg("Delete Schedule Fail ", ex);
		}
	}

	/**
	 * Loads all schedules page by page, keeps the live ones in schedules and deletes the finished
	 * ones on the server. A status of 0 or 4 marks a schedule as finished.
	 */
	public synchronized void updateSchedules() throws xdr.XdrException {
		schedules.clear();
		int st_index = 0;
		ArrayList batch = new ArrayList();
		ArrayList allSchedules = new ArrayList();
		Data.IFT_SCHEDULE_GETALL_REPLY reply;
		// st_index grows by each reply's return_count until it reaches total_count; for example, a
		// total of 250 served as 100, 100 and 50 takes three calls.
		do {
			Tool.printDebugMsg("IP: " + agentIp + " Get all schedule ");
			reply = (Data.IFT_SCHEDULE_GETALL_REPLY) getDataServer().IFT_SCHEDULE_GETALL(st_index, batch);
			Tool.printDebugMsg("IP: " + agentIp + " Get all schedule complete ");
			st_index += reply.return_count;
			allSchedules.addAll(batch);
			batch.clear();
		} while (st_index < reply.total_count);

		Tool.printDebugMsg("IP: " + agentIp + ", init Schedules " + allSchedules.size() + " " + allSchedules);
		ArrayList delList = new ArrayList();
		Iterator i = allSchedules.iterator();
		while (i.hasNext()) {
			Schedule sche = (Schedule) i.next();
			if (!this.isVMMainSche(sche) && !ScheduleMgr.isVolumeCopySche(sche)) {
				// suid is the third '/'-separated field when the id has a slash, so "a/b/7" gives
				// 7; otherwise it is the whole id. It is only logged.
				int suid = 0; // agent target SOURCE or TARGET
				if (sche.targetAuth.id.indexOf("/") != -1)
					suid = Integer.valueOf(sche.targetAuth.id.split("[/]")[2]);
				else
					suid = Integer.valueOf(sche.targetAuth.id);
				Tool.printDebugMsg("sche.targetAuth.pwd " + sche.targetAuth.pwd);
				// When pwd has no '+', a finished CREATEBAT schedule also pulls in every
				// non-CREATEBAT schedule of its group; this branch has no -1 group check.
				if (sche.targetAuth.pwd.indexOf("+") == -1) {
					Tool.printDebugMsg("suid " + suid + ", sche.status " + sche.status);
					if (sche.status == 0 || sche.status == 4) {
						delList.add(sche);
						if (sche.bu_type.equals("CREATEBAT")) {
							for (int j = 0; j < allSchedules.size(); j++) {
								Schedule sch = (Schedule) allSchedules.get(j);
								if (!sch.bu_type.equals("CREATEBAT") && sch.group == sche.group) {
									String ruleName = "";
									if (sch.rules.size() > 0) {
										ruleName = ((Rule) sch.rules.get(0)).name;
									}
									Tool.printDebugMsg("Delete: " + ruleName + ", status " + sche.status + ", group " + sche.group);
									delList.add(sch);
								}
							}
						}
					} else
						continue;
				} else {
					if (!(sche.status == 0 || sche.status == 4))
						continue;
					String ruleName = "";
					if (sche.rules.size() > 0) {
						ruleName = ((Rule) sche.rules.get(0)).name;
					}
					Tool.printDebugMsg("Delete: " + ruleName + ", status " + sche.status + ", group " + sche.group);
					delList.add(sche);
				}
			} else {
				// A finished mirror main or volume copy schedule pulls in every schedule of its
				// group when the group is not -1, skipping any already listed.
				int suid = 0;
				if (sche.targetAuth.id.indexOf("/") != -1)
					suid = Integer.valueOf(sche.targetAuth.id.split("/")[2]);
				else
					suid = Integer.valueOf(sche.targetAuth.id);
				Tool.printDebugMsg("suid: " + suid + ",IP "+ agentIp);
				if (!(sche.status == 0 || sche.status == 4))
					continue;
				String ruleName = "";
				ruleName = ((Rule) sche.rules.get(0)).name;
				Tool.printDebugMsg("Delete: " + ruleName + ", status " + sche.status + ", group " + sche.group);
				delList.add(sche);
				for (int j = 0; j < allSchedules.size(); j++) {
					Schedule sch = (Schedule) allSchedules.get(j);
					if (sche.group != -1 && sch.group == sche.group) {
						ruleName = "";
						ruleName = ((Rule) sch.rules.get(0)).name;
						Tool.printDebugMsg("Check group and delete: " + ruleName + ", status " + sch.status + ", group " + sche.group);
						if (!delList.contains(sch))
							delList.add(sch);
					}
				}
			}
		} // end while
		// Every schedule not marked for deletion goes into the cache before the server delete, so
		// schedules holds the survivors even if that delete fails.
		i = allSchedules.iterator();
		while (i.hasNext()) {
			Schedule sche = (Schedule) i.next();
			if (!delList.contains(sche))
				schedules.add(sche);
		}

		if (delList.size() != 0) {
			Tool.printDebugMsg("IP: " + agentIp + " Delete schedule ");
			
			delSchedules(device, this, delList);
			
			Tool.printDebugMsg("IP: " + agentIp + " Delete schedule complete ");
		}

		Tool.printDebugMsg("IP: " + agentIp + ", init Schedules " + schedules.size() + " " + this.schedules);
	}

	/**
	 * JSON counterpart of updateSchedules: a schedule counts as finished when next_schedule_time
	 * of its parsed rules is zero or less.
	 */
	public synchronized void updateLocalSchedules() throws xdr.XdrException {
		schedules.clear();
		int st_index = 0;
		ArrayList batch = new ArrayList();
		ArrayList allSchedules = new ArrayList();
		Data.IFT_SCHEDULE_GETALL_REPLY reply;
		do {
			Tool.printDebugMsg("IP: " + agentIp + " Get all schedule ");
			reply = (Data.IFT_SCHEDULE_GETALL_REPLY) getDataServer().IFT_SCHEDULE_GETALL_JSON(st_index, batch);
			Tool.printDebugMsg("IP: " + agentIp + " Get all schedule complete ");
			st_index += reply.return_count;
			allSchedules.addAll(batch);
			batch.clear();
		} while (st_index < reply.total_count);

		Tool.printDebugMsg("IP: " + agentIp + ", init Schedules " + allSchedules.size() + " " + allSchedules);
		ArrayList delList = new ArrayList();
		// The try wraps the whole loop, so an exception on one entry stops the sorting, and the
		// remaining entries land in neither list.
		try {
			Iterator i = allSchedules.iterator();
			while (i.hasNext()) {
				JSONObject scheObj = (JSONObject) i.next();
				ArrayList newRules = SchedulerLib.getScheduleRule(scheObj);
				if(ScheduleThread.next_schedule_time(newRules)<=0 ) {
					Tool.printDebugMsg("Delete: " + scheObj.getString("scheduleName") + ", schedule status is finished");
					delList.add(scheObj);
				}else{
					schedules.add(scheObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no device, finished schedules are dropped from the cache but left on the server.
		if(device != null){
			if (delList.size() != 0) {
				Tool.printDebugMsg("IP: " + agentIp + " Delete schedule ");
			
				delLocalSchedules(device, this, delList);
			
				Tool.printDebugMsg("IP: " + agentIp + " Delete schedule complete ");
			}
		}

		Tool.printDebugMsg("IP: " + agentIp + ", init Schedules " + schedules.size() + " " + this.schedules);
	}
	/**
	 * isLocal selects the GETOLD request and otherwise GETALL is used. Pages are read until
	 * st_index reaches total_count, and each entry is returned cast to Schedule. The cache is not
	 * touched.
	 */
	public synchronized ArrayList getOldSchedules(boolean isLocal) throws xdr.XdrException {
		ArrayList<Schedule> schedules_old = new ArrayList<Schedule>();
		int st_index = 0;
		ArrayList batch = new ArrayList();
		ArrayList allSchedules = new ArrayList();
		do {
			if(isLocal){
				Tool.printDebugMsg("IP: " + agentIp + " Get old schedule ");
				Data.IFT_SCHEDULE_GETOLD_REPLY rep = (Data.IFT_SCHEDULE_GETOLD_REPLY) getDataServer().IFT_SCHEDULE_GETOLD(st_index, batch);
				Tool.printDebugMsg("IP: " + agentIp + " Get old schedule complete ");
				st_index += rep.return_count;
				allSchedules.addAll(batch);
				batch.clear();
				if (st_index >= rep.total_count) break;
			}else{
				Tool.printDebugMsg("IP: " + agentIp + " Get old schedule ");
				Data.IFT_SCHEDULE_GETALL_REPLY rep = (Data.IFT_SCHEDULE_GETALL_REPLY) getDataServer().IFT_SCHEDULE_GETALL(st_index, batch);
				Tool.printDebugMsg("IP: " + agentIp + " Get old schedule complete ");
				st_index += rep.return_count;
				allSchedules.addAll(batch);
				batch.clear();
				if (st_index >= rep.total_count) break;
			}
		} while (true);

		Tool.printDebugMsg("IP: " + agentIp + ", init old Schedules " + allSchedules.size() + " " + allSchedules);
		try {
			Iterator i = allSchedules.iterator();
			while (i.hasNext()) {
				Schedule sche = (Schedule) i.next();
				schedules_old.add(sche);
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return schedules_old;
	}

	/**
	 * Must run before start, since setDaemon throws IllegalThreadStateException on a started
	 * thread; daemon threads do not keep the JVM alive.
	 */
	public void registerThread(Thread thread, String name) {
		thread.setName(name);
		thread.setDaemon(true);
	}

	/**
	 * Asks the thread to stop and interrupts it, except on SunOS, to break it out of waits.
	 */
	public void unregisterThread(IftThread thread) {
		if (thread == null)
			return;
		thread.setStop();
		String osName = System.getProperty("os.name");
		if (!osName.toUpperCase().startsWith("SUNOS"))
			thread.interrupt();
		thread = null;
	}

	/**
	 * Errors on close are ignored, and the connection flag is not changed.
	 */
	public void close() {
		try {
			if (dataServer != null)
				dataServer.NDMP_CONNECT_CLOSE();
		} catch (Exception ex) {
		}
	}

	public void setNdmpConnectionStatus(boolean b) {
		connectedNdmpServer = b;
	}

	public boolean isNdmpConnected() {
		return connectedNdmpServer;
	}

	/**
	 * Observer callback from the data server: it queues the object and wakes the notification
	 * thread, doing no other work on the caller's thread.
	 */
	public void update(Observable observable, Object obj) {
		synchronized (notifys) {
			notifys.add(obj);
			notifys.notifyAll();
		}
	}

	/**
	 * Takes one notification at a time under the notifys lock and handles it after releasing the
	 * lock, so update is not blocked while handling is slow. The 500 ms timed wait rechecks stop
	 * even when no notifications arrive. Any exception ends the thread.
	 */
	class NotifyHandleThread extends Thread {
		boolean stop = false;

		public void run() {
			setName("NotifyHandleThread");
			try {
				while (!stop) {
					Object o = null;
					synchronized (notifys) {
						if (notifys.size() > 0)
							o = notifys.remove(0);
						else
							notifys.wait(500);
					}
					if (o != null)
						recvNotify(o);
				}
			} catch (Exception ex) {
				Tool.printDebugMsg("Notify thread ", ex);
			}
			Tool.printDebugMsg("Scheduler NotifyHandleThread stop");
		}
	};

	public NotifyHandleThread getNotifyThread() {
		return this.notifyThread;
	}

	/**
	 * notifyAll wakes a waiting handler so that it sees the stop flag without waiting out the 500
	 * ms.
	 */
	public void stopNotifyThread() {
		notifyThread.stop = true;
		synchronized (notifys) {
			notifys.notifyAll();
		}
	}

	public String toString() {
		return "IP: " + agentIp;
	}

	/**
	 * Two managers are equal when their agent IPs match.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ScheduleMgr)
			return agentIp.equals(((ScheduleMgr) obj).agentIp);
		else
			return false;
	}

	/**
	 * Picks the action from the notification's runtime type; objects of any other type are
	 * ignored.
	 */
	public void recvNotify(Object notify) {
		int notifyType = 0;
		long index = 0;
		if (notify instanceof Data.IFT_CONNECT_BROKEN_REQUEST) {
			notifyType = SchedulerLib.IFT_CONNECT_BROKEN_REQUEST;
		} else if (notify instanceof Data.IFT_NOTIFY_SCHEDULE_REQUEST) {
			notifyType = SchedulerLib.IFT_NOTIFY_SCHEDULE_REQUEST;
		} else if (notify instanceof Data.IFT_NOTIFY_EVENT_REQUEST) {
			notifyType = SchedulerLib.IFT_NOTIFY_EVENT_REQUEST;
			index = ((Data.IFT_NOTIFY_EVENT_REQUEST) notify).index;
		}

		if (notify instanceof Data.IFT_CONNECT_BROKEN_REQUEST) {
			// Retries every 5 seconds, up to six attempts, and stops at the first success.
			// getDataServer already connects and logs in on each call, and connect and auth then
			// run again on the returned server. After the sixth failure the connection is marked
			// down.
			int trys = 0;
			while (true) {
				try {
					Thread.sleep(5000);
					Tool.printDebugMsg("Trying to Reconnect Schedule Agent ...");
					getDataServer().connect(7);
					getDataServer().NDMP_CONNECT_CLIENT_AUTH(1, "root", "<PASSWORD>");
					updateLocalSchedules();

					Tool.printDebugMsg("Reconnect Successful.");
					setNdmpConnectionStatus(true);
					break;
				} catch (Exception ex) {
					Tool.printDebugMsg("Reconnect Failed !", ex);
					if (++trys == 6) {
						setNdmpConnectionStatus(false);
						break;
					}
					if (trys >= 6)
						break;
				}
			}
		} else if (notify instanceof Data.IFT_NOTIFY_SCHEDULE_REQUEST) {
			try {
				// A non-empty DeviceIDList is a JSON array of objects with DevID. The reply pairs
				// each DevID with the password from the device's agent, falling back to
				// raidcmd.m_strPasswd when that is empty, or with "NaN" when there is no device.
				String Devicelist = ((Data.IFT_NOTIFY_SCHEDULE_REQUEST) notify).DeviceIDList;
				if(!Devicelist.equals("")){
					JSONArray listArray = new JSONArray(Devicelist);
					JSONArray listArray_new = new JSONArray();
					for(int i = 0; i<listArray.length();i++){
						  JSONObject listJson = new JSONObject(listArray.get(i).toString());
						  String deviceId = listJson.getString("DevID");
						  String pwd = "";
						  if(device != null){
							  pwd = device.getAgent().getDevicePassword();
						  	if(pwd.equals("")){
						  		pwd = raidcmd.m_strPasswd;
						  	}
						  }
						  else{
							  pwd = "NaN";
						  }
						  JSONObject listJson_new = new JSONObject();
						  listJson_new.put("DevID", deviceId);
						  listJson_new.put("DevPWD", pwd);
						  listArray_new.put(listJson_new);
	
					  }
					getDataServer().IFT_SCHEDULE_UPDATE_PWD(listArray_new.toString());
				}else{
					// An empty list means reload the schedules and append new events from
					// lastEVTindex.
					updateLocalSchedules();
					updateScheduleEvent();
				}
				Tool.printDebugMsg("Notify Schedule Request");
			} catch (Exception ex) {
				Tool.printDebugMsg("", ex);
			}

		} else if (notify instanceof Data.IFT_NOTIFY_EVENT_REQUEST) {
			ArrayList list = new ArrayList();
			try {
				// A concrete index fetches just that one event and appends it unless an equal
				// event is already listed, then records that index in lastEVTindex; an index of -1
				// reloads the whole log.
				if (((Data.IFT_NOTIFY_EVENT_REQUEST) notify).index != -1) {		
					getDataServer().IFT_GET_EVENT((int)((Data.IFT_NOTIFY_EVENT_REQUEST) notify).index, 1, list);		
					if (list.size() > 0) {
						nEvent event = (nEvent) list.get(0);
						Tool.printDebugMsg("add " + getAgentIp() + ", " + event.index);

						if (!this.scheduleEventList.contains(event))
							this.scheduleEventList.add(event);
						setlastEVTindex((int)((Data.IFT_NOTIFY_EVENT_REQUEST) notify).index);
					}
				} else {
					initScheduleEvent();
				}
			} catch (Exception ex) {
				Tool.printDebugMsg("IFT_NOTIFY_EVENT_REQUEST ", ex);
			}

		}

	}

}
