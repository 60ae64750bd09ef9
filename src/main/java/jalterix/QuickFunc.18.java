package jalterix;
import jalterix.data.Channel;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.dataServiceCode;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotCmd;
import jalterix.snapshot.SnapshotException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import tool.Tool;

public class QuickFunc
{

    /**
     * Check if the controller connection setting is correct
     *  master : check iSCSI connection if master is iSCSI, and check fibre connection if master is fibre/SCSI/SAS
     * @param master
     * @param devs
     * @param enableConnectionCheck : true means perform connection check, false doesn't check connection
     * @return failed device list
     */
    public static ArrayList<Device> checkCtlrHostConnection(Device master, ArrayList<Device> devs, boolean enableConnectionCheck )
	{

		// Keyed by host physical channel number, then by slot index (0 = slot A, 1 = slot B),
		// holding the host WWPNs seen on that channel and slot.
		HashMap<Integer, HashMap<Integer, ArrayList<String>>> chlWwpn = new HashMap<Integer, HashMap<Integer, ArrayList<String>>>();
		ArrayList<Device> failedDevs = new ArrayList<Device>();
		// Devices that passed the iSCSI check; a hybrid master lets such a device skip a fibre
		// failure later.
		ArrayList<Device> iSscsiPassedDevs = new ArrayList<Device>();

		// When the check is disabled the empty list is returned, so every device counts as passed.
		if(enableConnectionCheck == false)
        {
            return failedDevs;
        }


        /************************************************************
         * 	iSCSI part
         ***********************************************************/
        boolean pass = false;
		// A hybrid master runs both the iSCSI part and the fibre part, and a device passes if
		// either part passes.
		boolean masterHybrid = master.isISCSI() && master.isFibreSCSISAS();
		if ( master.isISCSI() ) {

			Vector<String> srcP4Vec = new Vector<String>();
			Vector<String> srcP6Vec = new Vector<String>();
			Vector<String> srcS4Vec = new Vector<String>();
			Vector<String> srcS6Vec = new Vector<String>();
			Vector<String> trgP4Vec = new Vector<String>();
			Vector<String> trgP6Vec = new Vector<String>();
			Vector<String> trgS4Vec = new Vector<String>();
			Vector<String> trgS6Vec = new Vector<String>();
			ArrayList<String> lastStatus = new ArrayList<String>();

			// A controller is treated as single when redundancy is off or its redundant status is
			// 0x01 or 0x3F; only then are the secondary addresses skipped.
			boolean chkSingle = ( !master.isRedundantEnabled() || (master.getRedundantStatus() == 0x01)  || (master.getRedundantStatus() == 0x3F) );
			int primarySlotIdx = (master.isRedundantEnabled()&&master.getControllerSlot()==1)?1:0;
			// collect MIN array
			Vector param = master.getNetworkParameter();
			// Each network parameter row is a String array: index 2 is the channel number, 11 and
			// 14 are the primary IPv4 and IPv6 addresses, 17 and 20 are the secondary ones. Empty
			// fields are skipped.
			for (int j=0; j<param.size(); j++) {
				String[] s = (String[]) param.get(j);
				Channel chl = master.getChannelObject(Integer.valueOf(s[2]).intValue());
				if (chl.isNetHost()) {
					if (s[11].length() > 0) srcP4Vec.add(s[11]);
					if (s[14].length() > 0) srcP6Vec.add(s[14]);

					if (!chkSingle) {
						if (s[17].length() > 0) srcS4Vec.add(s[17]);
						if (s[20].length() > 0) srcS6Vec.add(s[20]);
					}
				}
			}

			// collect TAG array
			for (int i=0; i<devs.size(); i++) {
				// The target vectors are reused for each device, so they must be cleared before
				// its addresses are collected.
				trgP4Vec.clear();
				trgP6Vec.clear();
				trgS4Vec.clear();
				trgS6Vec.clear();
				Device dev = devs.get(i);

				if ( dev.isISCSI() ) {
					boolean single = ( !dev.isRedundantEnabled() || (dev.getRedundantStatus() == 0x01) || (dev.getRedundantStatus() == 0x3F) );
					boolean devSlotA = ( !dev.isRedundantEnabled() || (dev.getControllerSlot() != 1) ? true : false );
					param = dev.getNetworkParameter();
					for (int j=0; j<param.size(); j++) {
						String[] s = (String[]) param.get(j);
						Channel chl = dev.getChannelObject(Integer.valueOf(s[2]).intValue());
						if (chl.isNetHost()) {
							if (s[11].length() > 0) trgP4Vec.add(s[11]);
							if (s[14].length() > 0) trgP6Vec.add(s[14]);

							if (!single) {
								if (s[17].length() > 0) trgS4Vec.add(s[17]);
								if (s[20].length() > 0) trgS6Vec.add(s[20]);
							}
						}
					}

					// check both primary and secondary
					try {
						boolean pPass = false;
						boolean sPass = false;

						// The primary side passes if the IPv4 or the IPv6 pair reports link up; a
						// result of -1 (no addresses on one side) does not count.
						if ((checkNetworkLinkStatus(master, srcP4Vec, trgP4Vec, true) > 0) || (checkNetworkLinkStatus(master, srcP6Vec, trgP6Vec, true) > 0) ) {
							pPass = true;
						}
						// A dual target is checked against its secondary addresses instead, and
						// this result overrides the one above.
						if (!single) {
							pPass = false;
							if ( (checkNetworkLinkStatus(master, srcP4Vec, trgS4Vec, true) > 0) || (checkNetworkLinkStatus(master, srcP6Vec, trgS6Vec, true) > 0) ) {
								pPass = true;
							}
						}

						// A single master has no secondary source, so the secondary side passes
						// without a check.
						if (chkSingle) {
							sPass = true;
						}
						else {
							// primary pass, then secondary
							if ( (checkNetworkLinkStatus(master, srcS4Vec, trgP4Vec, false) > 0) || (checkNetworkLinkStatus(master, srcS6Vec, trgP6Vec, false) > 0) ) {
								sPass = true;
							}

							if (!single) {
								sPass = false;
								if ( (checkNetworkLinkStatus(master, srcS4Vec, trgS4Vec, false) > 0) || (checkNetworkLinkStatus(master, srcS6Vec, trgS6Vec, false) > 0) ) {
									sPass = true;
								}
							}
						}

						if (pPass && sPass) {
							iSscsiPassedDevs.add(dev);
						}
						else {
							Tool.printDebugMsg(String.format("Device: %X iSCSI checkNetworkLinkStatus() has failed",dev.uid));
							failedDevs.add(dev);
						}

					}
					catch ( AgentException e ) {
						// Status 0x015C means the agent does not implement the link check. The
						// whole iSCSI check is dropped and the list as built so far is returned,
						// so the fibre part is skipped as well.
						if (e.status == 0x015C)
						{
							// Agent does not support the checkLinkStatus command
							Tool.printDebugMsg(String.format("Device: %X iSCSI check link status command is not implemented!  Abort iSCSI check!",master.uid));
							return failedDevs;
						}
						else
						{
							Tool.printDebugMsg(String.format("Device: %X iSCSI checkNetworkLinkStatus() exception and has failed",dev.uid));
							failedDevs.add(dev);
						}
					}
				} // end of dev.isISCSI()
				else {
					// A fibre-only device fails the iSCSI part, but on a hybrid master it can
					// still be removed from the failed list by the fibre part below.
					Tool.printDebugMsg(String.format("Device: %X is a pure fibre, iSCSI check failed",dev.uid));
					failedDevs.add(dev);
				}


			}	// end for each dev

			// A master that is iSCSI only ends here; a hybrid master goes on to the fibre part.
			if (!masterHybrid) return failedDevs;
		} // end masterISCSI


		// A master with neither interface type has nothing more to check.
		if (!masterHybrid && !master.isFibreSCSISAS()) return failedDevs;

		/************************************************************
		 * 	SAS part
		 ***********************************************************/
		boolean chkSingle = ( !master.isRedundantEnabled() || (master.getRedundantStatus() == 0x01)  || (master.getRedundantStatus() == 0x3F) );
		int primarySlotIdx = (master.isRedundantEnabled()&&master.getControllerSlot()==1)?1:0;
		// get the wwpn of every channel
		Channel chls[] = master.getHostChannel();
		for (int i=0; i<chls.length; i++) {
			Channel chl = chls[i];
			if (!chl.isNetwork()) {
				HashMap<Integer, ArrayList<String>> wwpns = new HashMap<Integer, ArrayList<String>>();
				ArrayList<String> WwpnA = new ArrayList<String>();
				ArrayList<String> WwpnB = new ArrayList<String>();
				for(int j=0;j<chl.getHostWwpnCount();j++) {
					if (chl.isHostIdentifierSlotA(j)) WwpnA.add(chl.getHostWwpn(j));
					else WwpnB.add(chl.getHostWwpn(j));
					Tool.printDebugMsg("CHL:"+chl.getPhysicalChannelNumber()+" Slot "+(chl.isHostIdentifierSlotA(j)?"A:":"B:")+ chl.getHostWwpn(j));
				}
				wwpns.put(0, WwpnA);
				wwpns.put(1, WwpnB);
				chlWwpn.put(chl.getPhysicalChannelNumber(), wwpns);
			}
		}

		for (int i=0; i<devs.size(); i++) {
			pass = false;
			Device dev = devs.get(i);
			if (!dev.isFibreSCSISAS()) {
				// On a hybrid master, an iSCSI-only device keeps whatever result the iSCSI part
				// gave it.
				if (masterHybrid) continue;
				Tool.printDebugMsg(String.format("Device: %X is a pure iSCSI and master is not hybrid, fibre check failed",dev.uid));
				failedDevs.add(dev);
				continue;
			}

			boolean single = ( !dev.isRedundantEnabled() || (dev.getRedundantStatus() == 0x01)  || (dev.getRedundantStatus() == 0x3F) );
			boolean devSlotA = ( !dev.isRedundantEnabled() || (dev.getControllerSlot() != 1) ? true : false );

			boolean passAA = false;
			boolean passAB = false;
			boolean passBA = false;
			boolean passBB = false;
			chls = dev.getHostChannel();
			// The channel loop stops as soon as one channel passes.
			for(int j=0;j<chls.length && !pass;j++) {
				pass = false;
				Channel chl = chls[j];
				if (chl.isNetwork()) continue;

				// collect all ctlr Wwnn and its slot
				ArrayList<String> ctlrWwnList = new ArrayList<String>();
				for (int idx=0; idx<chl.getWwpnCount(); idx++) {
					// A single device lists only the WWPNs of its own slot; a dual device lists
					// the WWPNs of both slots. Each entry is stored as "slot,wwpn", for example
					// "A,2100...".
					if (!single || (devSlotA==chl.isWwpnSlotA(idx))) {
						String slot = (chl.isWwpnSlotA(idx)?"A":"B");
						ctlrWwnList.add(slot+","+chl.getWwpn(idx));
						Tool.printDebugMsg(String.format("Device: %X CHL:%d Slot %s, ctlr WWPN:%s",dev.uid, chl.getPhysicalChannelNumber(), slot, chl.getWwpn(idx)));
					}
				}

				// check whether there is one WWPN match or not
				for(Iterator<Integer> it=chlWwpn.keySet().iterator();it.hasNext() && !pass;) {
					HashMap<Integer, ArrayList<String>> slotAndWwpn = chlWwpn.get(it.next());
					ArrayList<String> wwpnsA = slotAndWwpn.get(0);
					ArrayList<String> wwpnsB = slotAndWwpn.get(1);
					for(Iterator<String> itW=ctlrWwnList.iterator();itW.hasNext() && !pass;) {
						String[] f = itW.next().split("[,]");
						boolean slotA = f[0].equals("A");
						String ctlrWwn=f[1];

						// primary and secondary are the same
						if (dev.uid == master.uid) {
							// if one pass, will return.   will not come to this point
							if (chkSingle) { pass = true; break; }

							// primary and secondary are the same & dual, pass if BA and AB pair exist
							if (slotA)  {
								if (wwpnsB.contains(ctlrWwn)) { passAA = true; passAB = true; }
							}
							else {
								if (wwpnsA.contains(ctlrWwn)) { passBA = true; passBB = true; }
							}
							continue;
						}

						// different device
						if (chkSingle) {
							if (slotAndWwpn.get(primarySlotIdx).contains(ctlrWwn)) {
								if (slotA)  { passAA = true; passBA = true; }
								else { passAB = true; passBB = true; }
							}
						}
						else {
							if (wwpnsA.contains(ctlrWwn)) {
								if (slotA) passAA = true;
								else passAB = true;
							}
							if (wwpnsB.contains(ctlrWwn)) {
								if (slotA) passBA = true;
								else passBB = true;
							}
						}

					}

					// host WWPN is in AA, AB, BA, BB
					if (passAA && passAB && passBA && passBB) pass = true;
					// host WWPN is only in AA and BA , OR, AB and BB
					else if (single && ( (passAA&&passBA) || (passAB&&passBB)))  pass = true;
				}
			}


			// wwpn check failed
			if (!pass) {

				// already failed or already passed iSCSI check
				if (failedDevs.contains( dev) || iSscsiPassedDevs.contains( dev ) )  continue;

				Tool.printDebugMsg(String.format("Device: %X fibre check failed",dev.uid));
				failedDevs.add(dev);

			}
			else {
				// A hybrid device that failed iSCSI but passes the fibre check counts as passed.
				if (failedDevs.contains(dev)) {
					Tool.printDebugMsg(String.format("Device: %X(hybrid) fibre check passed & remove from check failed list",dev.uid));
					failedDevs.remove(dev);
				}
			}
		}

		return failedDevs;
	}

	/*
	 * return value: 1 -> pass;  0 -> link not up;  -1 param empty
	 */
	private static int checkNetworkLinkStatus(Device dev, Vector<String> srcVec, Vector<String> trgVec, boolean primary) throws AgentException
	{
		int pass=-1;

		if(srcVec.size() > 0 && trgVec.size() > 0) {
			Tool.printDebugMsg("checkNetworkLinkStatus from primary:"+primary+" - " +srcVec + " - "+ trgVec);
			int status = 0;
			int serialNum;
			try {
				// Starts an asynchronous link test with a timeout of 60 and returns the serial
				// number used to poll it.
				serialNum = dev.getAgent().checkLinkStatus_new_abort(dev.deviceID, (short)60, srcVec, trgVec, primary);
            }
            catch (AgentException ae) {
                ae.printStackTrace();
                throw ae;
            }

			// Polls until the status reaches 2 or higher. Only a status of exactly 2 counts as a
			// pass; an interrupted sleep ends the polling with the last status read.
			while(status <2)
			{
				try
				{
					status = dev.getAgent().checkLinkStatus_query(dev.deviceID, serialNum, primary);
					Thread.sleep(30);
				}

				catch (AgentException e ) {
					e.printStackTrace();
					throw e;
				}
				catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			if (status == 0x0002)
			{
				pass = 1;
			}
			else
    			pass =  0;

			Tool.printDebugMsg("checkNetworkLinkStatus return status "+((status==0x0002)?"passed":status));
		}

		return pass;


	}
    /**
     * Returns the logical volume with the given id, or else the logical drive with that id
     * @param dev
     * @param lvldID
     * @return LVorLDObj
     */
    public static Object checkLDLVObj(Device dev,long lvldID) {

        Object ldlvObj= null;
        // The same id is looked up both as a volume and as a drive; the volume wins if both exist.
        LogicalVolume ESlv = dev.getLogicalVolumeObject((int)lvldID);
        LogicalDrive ESld = dev.getLogicalDriveObject((int)lvldID);

        ldlvObj = (ESlv!=null) ? ldlvObj=ESlv : ESld;


        return ldlvObj;
    }

    public static boolean refreshLBCacheBySAS(SAS pool)
    {

        boolean ret = true;
        ArrayList<BAT> vvList = new ArrayList<BAT>();

        BAT vv = null;
        HashMap<String, Agent> agentList = new HashMap<String, Agent>();
        Agent agent = null;
        int refreshCacheStatus=-1;

        vvList = pool.getVirtualPartitionVV();

        for (Iterator j = vvList.iterator(); j.hasNext(); ) {
            vv = (BAT) j.next();
            if (vv.isVirtualVolume()==false)
                continue;

           // Only the agent map of the last virtual volume is kept, so only those agents are
           // closed below; agents created for earlier volumes are left open.
           agentList = refreshLBCacheByBAT(vv, false);
        }

           // 3. disconnect agent
            for(Agent deleteAgent: agentList.values())
            {
                deleteAgent.close();
            }


        return ret;

    }

    /**
     * Refresh LB cache for vv on the local agent and on the agents in its flush information, return a list of created agents
     * @param vv
     * @param disconnectAgent : true closes the created agents before returning
     * @return
     */
    public static HashMap<String, Agent> refreshLBCacheByBAT(BAT vv, boolean disconnectAgent)
    {

        HashMap<String, Agent> agentList = new HashMap<String, Agent>();
        Agent agent = null;
        int refreshCacheStatus=-1;

        // Initialization failures are ignored so that the refresh still runs.
        try {
            //Get the local pde memory object
            vv.initAttribute();

        } catch (Exception e) {

        }

        // refresh LB cache for local IP
        if (vv.device.getAgent().inband == true) {

            refreshCacheStatus = refreshLBCacheByBATAndAgent(vv, vv.device.getAgent());

            Tool.printDebugMsg("refreshLBCacheBySAS ip: "+ vv.device.getAgent().ip+" return status "+((refreshCacheStatus==0)?"success":refreshCacheStatus));

        }
        // refresh LB cache for remote IP
        if (vv.getFlushInformationAttribute().equals("") == false) {

                String[] flushData = vv.getFlushInformation();

                for (int i = 0; i < flushData.length; i++) {

                    // A failure on one entry (login, command) skips that entry only.
                    try {
                        String [] args = splitWithNullString(flushData[i], ",");
                        //Target Ip equals to local ip then skip.
                        if (vv.device.getAgent().ip.equals(args[0]))
                        {
                            continue;
                        }

                        // New an agent if not yet created
                        if (agentList.containsKey(args[0])==false) {

                            // session count is 4 here
                            agent = new Agent(args[0], 58632, (byte) 4, false, false, false);

                            if (agent != null) {
                                agent.login();
                                agent.getAllComm();
                                agentList.put(agent.ip, agent);
                            }
                        }

                        agent = agentList.get(args[0]);

                        //Send refresh LB cache command to agent
                        refreshCacheStatus = refreshLBCacheByBATAndAgent(vv, agent);

                        Tool.printDebugMsg("refreshLBCacheBySAS ip: "+ agent.ip+" return status "+((refreshCacheStatus==0)?"success":refreshCacheStatus));
                    }
                    catch (Exception e) {

                    }
                } //for
          } //if

            // 3. disconnect agent
            if (disconnectAgent)
            {
                for(Agent deleteAgent: agentList.values())
                {
                    deleteAgent.close();
                }
            }


        return agentList;

    }

    /**
     * Returns 0 on success, 1 when there is no snapshot BAS, when the agent reports busy, or on
     * other failures, and otherwise the snapshot status code. A null reply and any other exception
     * also return 1.
     */
    public static int refreshLBCacheByBATAndAgent(BAT vv, Agent agent)
    {
        Device device = vv.device;
        try
        {

            BAS bas = null;
            byte[] retVol = null;
            SnapshotCmd snap_cmd = null;
            ArrayList belongBASs = vv.getBelongBASForVirtualSnapshot();

            // Only the first BAS the volume belongs to is refreshed.
            if (belongBASs.size() != 0)
            {
                bas = (BAS) vv.getBelongBASForVirtualSnapshot().get(0);
            }

            long vvId = vv.getBATUid();

            if(bas == null)
            {
                return 1;
            }

            try
            {

                snap_cmd = new SnapshotCmd(agent);
                retVol = snap_cmd.refreshLBCacheByBAS(bas,  0);
                if (retVol != null)
                    return 0;

            }
            catch (Exception ex) {

                // 5. Handle exception
                if (ex instanceof EIException)
                {
                    // Internal status for refreshCacheBasyMessage = 1;
                    if(((EIException)ex).status == 0x0001)
                    {
                        return 1;

                    }
                }

                if (ex instanceof SnapshotException)
                {
                    if(((SnapshotException)ex).status == 0xFFFE )
                    {
                        return 0xFFFE;
                    }
                    else if (((SnapshotException)ex).status == 0xFFFD)
                    {
                        return 0xFFFD;
                    }
                    else if (((SnapshotException)ex).status == 0xFFFC)
                    {
                        return 0xFFFC;
                    }
                    else if (((SnapshotException)ex).status == 0xFFFB)
                    {
                        return 0xFFFB;
                    }
                    else {

                        return ((SnapshotException)ex).status;
                    }

                 }

                if(ex instanceof DBFlushException)
                {
                   return 1;
                }


              // An unrecognized exception is reported as success (0).
              return 0;
            }

       return 1;

        } catch (Exception ee)
        {
            //Unhandled exception
        }
       return 1;

    }

    /**
     * fill in the remote source/destination SMS of each pair of SMP objects
     * that share the same SMP uid.
     * @param DeviceList
     */
    public static void completeTheSMSObjects(ArrayList<Device> DeviceList)
    {
        HashMap id2smps = new HashMap();
        for(Iterator i = DeviceList.iterator();i.hasNext();)
        {
            Device dev = (Device) i.next();
            //The obj might be the SMS/SMP,we have to know which are they.
            for(Iterator j = dev.dataManager.getEIObjects(32).iterator();j.hasNext();)
            {
                SMP smp = (SMP)j.next();
                // Keeps every SMP that has at least one of its source and destination SMS set.
                if( (smp.destinationSMS == null && smp.sourceSMS != null) ||
                    (smp.sourceSMS == null && smp.destinationSMS != null) ||
                    (smp.sourceSMS != null && smp.destinationSMS != null))
                {
                    ArrayList pas = (ArrayList )id2smps.get(new Long(smp.getSMPUid()));
                    if(pas == null)
                    {
                        pas = new ArrayList();
                        id2smps.put(new Long(smp.getSMPUid()),pas);
                    }
                    pas.add(smp);
                }
            }
        }

        for(Iterator i = id2smps.values().iterator();i.hasNext();)
        {
            ArrayList pas = (ArrayList )i.next();
            // Only the first two SMPs sharing a uid are paired; a uid seen once is skipped.
            if(pas.size()<2)
                continue;
            SMP s1 = (SMP)pas.get(0);
            SMP s2 = (SMP)pas.get(1);

            // Each side borrows the SMS that it lacks from its partner.
            if(s1.sourceSMS == null)
                s1.remoteSrcSMS = s2.sourceSMS;
            if(s2.sourceSMS == null)
                s2.remoteSrcSMS = s1.sourceSMS;
            if(s1.destinationSMS == null)
                s1.remoteDstSMS = s2.destinationSMS;
            if(s2.destinationSMS == null)
                s2.remoteDstSMS = s1.destinationSMS;
        }
    }

    public static ArrayList<Device> checkDataServivceCompatibilityForPair(
			jalterix.Device master, ArrayList<Device> devs) {
    	// The split mirror pair key is checked only when the overall check passes.
    	ArrayList<Device> ret = checkDataServivceCompatibility(master, devs, dataServiceCode.CompatibilityParamType.Overall);
    	if(ret.size() > 0)
    	{
    		return ret;
    	}
    	return checkDataServivceCompatibility(master, devs, dataServiceCode.CompatibilityParamType.SplitMirrorPair);
	}
    public static ArrayList<Device> checkDataServivceCompatibility(
			jalterix.Device master, ArrayList<Device> devs, dataServiceCode.CompatibilityParamType type) {
    	
    	String key = type.getAttributeKey(0);
    	return checkDataServivceCompatibility(master, devs, key);
	}
	public static ArrayList<Device> checkDataServivceCompatibility(
			jalterix.Device master,
			ArrayList<Device> devs, String key) {

		ArrayList<Device> failedDevs = new ArrayList<Device>();

		// Global attributes are copied into a new map, and a missing key is treated as the empty
		// string, so two devices that both lack the key still match.
		HashMap masterGlobalAttributeMap = new HashMap(master.dataManager
				.getEIObjectsInMap(24));
		String masterMaj = "";
		Tool.printDebugMsg("checkDataServivceCompatibility key = " + key);
		if (masterGlobalAttributeMap.get(key) != null) {
			masterMaj = (String) masterGlobalAttributeMap.get(key);
			Tool.printDebugMsg("checkDataServivceCompatibility " + "master = "
					+ master.deviceID + " masterMaj = " + masterMaj);
		}

		for (Device slave : devs) {
			HashMap slaveGlobalAttributeMap = new HashMap(
					slave.dataManager
							.getEIObjectsInMap(24));
			String slaveMaj = "";
			if (slaveGlobalAttributeMap.get(key) != null) {
				slaveMaj = (String) slaveGlobalAttributeMap.get(key);
				Tool.printDebugMsg("checkDataServivceCompatibility "
						+ "slave = " + slave.deviceID + " slaveMaj = "
						+ slaveMaj);
			}

			// On the first mismatch, both the master and the offending device are returned, and
			// the remaining devices are not checked.
			if (!masterMaj.equals(slaveMaj)) {
				failedDevs.add(master);
				failedDevs.add(slave);
				break;
			}
		}

		return failedDevs;

	}

    /**
     * Transfer the agentResponseCode to the Message Code string
     * @param agentResponseCode
     * @return  String
     */
    public static String transToAgentMsgCode(int agentResponseCode)
    {
    	String msgCode = "";
		// Agent response codes 0x0158 to 0x015D are returned with the 0x7300 prefix; any other
		// code maps to 0x7300015E.
		switch (agentResponseCode)
		{

			case 0x0158:

				msgCode = "0x73000158";
	            break;
			case 0x0159:

				msgCode = "0x73000159";
	            break;

	        case 0x015A:

	        	msgCode = "0x7300015A";
	            break;

			 case 0x015B:
	        	msgCode = "0x7300015B";
	            break;
			 case 0x015C://COMMAND_NOT_IMPLEMENTED

				msgCode = "0x7300015C";
	            break;
			 case 0x015D:

				msgCode = "0x7300015D";
	            break;

			 default:
				msgCode = "0x7300015E";
				break;
		}

		return msgCode;

    }
}
