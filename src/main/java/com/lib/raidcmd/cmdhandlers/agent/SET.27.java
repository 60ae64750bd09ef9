package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.IscsiIQN;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.PairParam;
import jalterix.jobs.threads.PairJobs;
import jalterix.snapshot.SnapshotCmd;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import tool.MapEntry;
import tool.Tool;

public class SET implements ICommand {

	/**
	 * Handles the replica (pair) settings: edits the pair, runs a pair operation
	 * or writes the target-side auto map configuration to the inband agent.
	 */
	private int setReplica(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length > 24)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[24] });

		if ( !raidcmd.getCLIMode().isInit() ) {
			try {
				raidcmd.m_device.initAllSMSAndSMP();
			} catch (Exception e) {
			}
		}

		long smpID = 0;
		int smpIdx = -1;
		boolean isEdit = false;
		boolean isOp = false;
		boolean isEditTargetSI = false;

		// edit
		int op = -1;
		String name = null;
		String description = null;

		int syncTimeout = -1;
		Boolean takeTargetSI = null;
		
		// set
		String ip = null;
		boolean enableAutoMap = false;
		int checktime = -1;
		JSONObject tempMapSet = new JSONObject();
		boolean runFile = false;
		String filename = null;
		
		// map LUN
		String[] maptoList = null;
		String[] channelList = null;
		String[] targetList = null;
		String[] lunList = null;
		String[] hlunList = null;
		String[] hostIDList = null;
		String[] hostNameList = null;
		String[] aliasList = null;
		String[] groupList = null;
		String[] priorityList = null;
		String[] accessModeList = null;		

		// get smpID
		try {
			// Parse pairID parameter
			if(arrayParms[1].startsWith("#"))
				smpIdx = Integer.parseInt(arrayParms[1].substring(1));
			else
				smpID = Long.parseLong(arrayParms[1], 16);	
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[1] });
		}
		
		for (int i = 2; i < arrayParms.length; ++i) {

			if (arrayParms[i].startsWith("name=")) {
				name = arrayParms[i].substring(5);
				if( ( name.startsWith("\"") && name.endsWith("\"") ) || ( name.startsWith("'") && name.endsWith("'") ) )
					name = name.substring(1, name.length() -1); // Strip the quotation head or tail
				if( name.length() > 32 )
					return RaidToolLib.lengthTooLong(raidcmd, name);
				// empty string
				if ( name.length() < 1 ) 
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				isEdit = true;
			} else if (arrayParms[i].startsWith("desc=") || arrayParms[i].startsWith("comment=") ) {
				description = arrayParms[i].substring( arrayParms[i].indexOf('=')+1 );
				if( description.startsWith("\"") && description.endsWith("\"") )
					description = description.substring(1, description.length()-1);
				if( description.length() > 128 )
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				isEdit = true;
			} else if (arrayParms[i].startsWith("priority=")) {
				if (arrayParms[i].substring(9).equalsIgnoreCase("low"))
					priority = 1;
				else if (arrayParms[i].substring(9).equalsIgnoreCase("normal"))
					priority = 3;
				else if (arrayParms[i].substring(9).equalsIgnoreCase("high"))
					priority = 5;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });

				isEdit = true;
			} else if (arrayParms[i].startsWith("op=")) {
				if (arrayParms[i].substring(3).equalsIgnoreCase("pause"))
					op = 0;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("resume"))
					op = 1;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("split"))
					op = 2;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("sync"))
					op = 3;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("async"))
					op = 4;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("switch"))
					op = 5;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("targetautomap"))
					op = 6;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });

				isOp = true;
			} else if (arrayParms[i].toLowerCase().startsWith("timeout=")) {
				try {
					String s = arrayParms[i].substring(8);
					if( s.equalsIgnoreCase("max") )
						syncTimeout = 5;
					else {
						int t = Integer.parseInt(s);
						if( t == 10 || t == 30 || t == 60 || t == 90 || t == 120 )
							syncTimeout = t / 30;
						else
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
					}
					isEdit = true;	
				} catch(NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				}
			} else if (arrayParms[i].startsWith("si=")) {
				if ( !raidcmd.m_device.supportTargetSnapshot() )
					return RaidToolLib.notSupportFW(raidcmd, "command_set_replica_take_snapshot_not_support", null);
				String str = arrayParms[i].substring(3);
				if( str.equalsIgnoreCase("enable") )
					takeTargetSI = true;
				else if( str.equalsIgnoreCase("disable") )
					takeTargetSI = false;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				isEdit = true;
				isEditTargetSI = true;
			} else if (arrayParms[i].startsWith("ip=")) {
				ip = arrayParms[i].substring(arrayParms[i].indexOf('=')+1);
			} else if (arrayParms[i].startsWith("automap=")) {
				String automap = arrayParms[i].substring(8);
				if (automap.equalsIgnoreCase("enable"))
					enableAutoMap = true;
				else if (automap.equalsIgnoreCase("disable"))
					enableAutoMap = false;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "automap=" + arrayParms[i] });
			}else if (arrayParms[i].startsWith("checktime=")) {
				String time = arrayParms[i].substring(10);
				checktime = Integer.parseInt(time);
			} else if (arrayParms[i].startsWith("mapset=")) {
				String tempList = arrayParms[i].substring(7);
				try {
					tempMapSet.put("mapSet", tempList);
				} catch (JSONException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				}
			} else if (arrayParms[i].startsWith("runfile=")) {
				String enableRun = arrayParms[i].substring(8);
				if (enableRun.equalsIgnoreCase("enable"))
					runFile = true;
				else if (enableRun.equalsIgnoreCase("disable"))
					runFile = false;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "runfile=" + arrayParms[i] });
			} else if (arrayParms[i].startsWith("filename=")) {
				filename = arrayParms[i].substring(9);
			}else if (arrayParms[i].startsWith("mapto=")) {
				String tempMaptoList = arrayParms[i].substring(6);
				maptoList = tempMaptoList.split(",");
			}else if (arrayParms[i].startsWith("ch=")) {
				String tempChList = arrayParms[i].substring(3);
				channelList = tempChList.split(",");
			}else if (arrayParms[i].startsWith("target=")) {
				String tempTargetList = arrayParms[i].substring(7);
				targetList = tempTargetList.split(",");
			}else if (arrayParms[i].startsWith("lun=")) {
				String tempLunList = arrayParms[i].substring(4);
				lunList = tempLunList.split(",");
			}else if (arrayParms[i].startsWith("hlun=")) {
				String tempHlunList = arrayParms[i].substring(5);
				hlunList = tempHlunList.split(",");
			}else if (arrayParms[i].startsWith("hostID=")) {
				String tempHostIDList = arrayParms[i].substring(7);
				hostIDList = tempHostIDList.split(",");
			}else if (arrayParms[i].startsWith("hostName=")) {
				String tempHostNameList = arrayParms[i].substring(9);
				hostIDList = tempHostNameList.split(",");
			}else if (arrayParms[i].startsWith("alias=")) {
				String tempAliasList = arrayParms[i].substring(6);
				aliasList = tempAliasList.split(",");
			}else if (arrayParms[i].startsWith("group=")) {
				String tempGroupList = arrayParms[i].substring(6);
				groupList = tempGroupList.split(",");
			}else if (arrayParms[i].startsWith("mapPriority=")) {
				String tempPriorityList = arrayParms[i].substring(12);
				priorityList = tempPriorityList.split(",");
			}else if (arrayParms[i].startsWith("accessMode=")) {
				String tempAccessList = arrayParms[i].substring(11);
				accessModeList = tempAccessList.split(",");
			}else {
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] { "" + arrayParms[i] });
			}
		}

		if (!isEdit && !isOp)
			return RaidToolLib.noRequiredParamter(raidcmd);

		SMP smp = null;
		try {
			Device dev = raidcmd.m_device;
			if ( !raidcmd.getCLIMode().isInit() ) {
				try {
					dev.initAllHostLuns();
				} catch (Exception e) {
				}
			}

			if( smpIdx >= 0 && smpIdx < dev.getSMPCount() )
				smp = (SMP) dev.dataManager.getEIObjects(32).get(smpIdx);
			else
				smp = dev.getSMPObject(smpID);

			if (smp == null)
				return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[] { arrayParms[1] + "" });

			if( smpID == 0 )
				smpID = smp.getSMPUid();

			SMS srcSMS = smp.getSrcSMS();
			if( srcSMS == null )
				return RaidToolLib.Fail(raidcmd, "command_pair_broken", null);

			if( isOp ){
				if( (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) && op > 1 )
					return RaidToolLib.invalidConfig(raidcmd, "command_operation_cannot_apply_to_volume_copy_pairs", null);

				// Auto Map
				if( op == 6 ){
					if( !smp.isSupportAutoMap() )
						return RaidToolLib.notSupportFW(raidcmd, "command_set_replica_target_auto_map_not_support", null);				
					if( !dev.getAgent().inband )
						return RaidToolLib.invalidStatus(raidcmd, "command_set_automap_device_not_inband", null);
					if( !dev.getAgent().ip.equalsIgnoreCase(ip) )
						return RaidToolLib.invalidStatus(raidcmd, "command_set_automap_not_inband", new String[]{""+ip});
				}
			} else if( syncTimeout != -1 && !smp.isRemote() ) {
				return RaidToolLib.invalidConfig(raidcmd, "command_timeout_is_for_remote_pair_only", null);				
			}
			
			if( !isEditTargetSI ) {
				if( smp.isAsyncVolPair() ) {
					if( smp.device.supportTargetSnapshot() ) {
						if( takeTargetSI == null )
							takeTargetSI = smp.isTargetSnapshotEnabled();
					} else
						takeTargetSI = false;
				}
				else {
					if( takeTargetSI != null )
						return RaidToolLib.invalidParamter(raidcmd, "command_create_replica_si_not_for_mode", null);
					takeTargetSI = false;
				}
			}

			PairJobs pairJobs = new PairJobs( RaidToolLib.getDevicePool() );
			JobProgress prog = null;
			
			// edit name, description
			if ( isEdit ) {
				prog = new JobProgress( PairJobs.Keys.PAIR_EDIT.key(), 1);
				pairJobs.editPair(smp, name, description, smp.getDataCompType(), syncTimeout, priority, takeTargetSI, prog);
			}

			// make operation
			if ( isOp ) {
				ArrayList<SMP> smpList = new ArrayList<SMP>();
				smpList.add(smp);

				Map agentListForFlush = Collections.synchronizedMap(new HashMap());
				Map filteredDeviceMgrList = Collections.synchronizedMap(new HashMap());
				RaidToolLib.getInbandAgentListByDeviceUID(smp.device.getUID(), agentListForFlush, filteredDeviceMgrList);
				
				switch( op ) {
				case 2:
					prog = new JobProgress( PairJobs.Keys.PAIR_SPLIT.key(), 1);
					pairJobs.splitPairs(agentListForFlush, smpList, prog);
					break;
				case 3:
					prog = new JobProgress( PairJobs.Keys.PAIR_SYNC.key(), 1);
					pairJobs.syncPair(smp, prog);
					break;
				case 4:
					if ( !raidcmd.getCLIMode().isInit() ) {
						try {
							dev.initRemoteMediaExtents();
						} catch (Exception e) {
						}
					}
					prog = new JobProgress( PairJobs.Keys.PAIR_ASYNC.key(), 1);
					pairJobs.asyncPairs(agentListForFlush, filteredDeviceMgrList, smpList, new ArrayList<>(), new ArrayList<>(), prog );
					break;
				case 5:
					if ( !raidcmd.getCLIMode().isInit() ) {
						try {
							dev.initAllSASAndBASAndBAT();
							dev.initAllMediaExtentId();
							dev.initRemoteMediaExtents();
							dev.initAllExtendedHostInfo();
						} catch (Exception e) {
						}
					}

					Device targetDev = pairJobs.tryGetSMPTarDev(smp);

					if ( !raidcmd.getCLIMode().isInit() && targetDev != null && targetDev.uid != dev.uid ) {
						try {
							targetDev.initAllSASAndBASAndBAT();
							targetDev.initAllSMSAndSMP();
							targetDev.initAllMediaExtentId();
							targetDev.initRemoteMediaExtents();
							targetDev.initAllExtendedHostInfo();
						} catch (Exception e) {
						}
					}

					prog = new JobProgress( PairJobs.Keys.PAIR_SWITCH.key(), 1);
					pairJobs.switchPairs(smp, prog);
					break;
				case 0:
					pairJobs.pausePair(smp);
					break;
				case 1:
					PairParam pp = new PairParam(PairJobs.Keys.PAIR_PAUSE.code());
					pp.setDevice(dev);
					pp.setPair(smp);
					pp.setPairs(smpList);
					pp.agentListForFlush = agentListForFlush;
					pp.filteredDeviceMgrList = filteredDeviceMgrList;
					pairJobs.resumePair(smp, pp);
					break;
				// set auto map
				case 6:
					String target_Dev = new String("");
					BAT bat = smp.device.getBATObject( srcSMS.getAffLogicalMediaId() );
					String sourceVolId = bat.getBATIdString();
					String sourceDev = Integer.toHexString(dev.deviceID).toUpperCase();
					String targetVolId = new String("");
					SMS targetSMS = null;
					ArrayList<Device> devs = RaidToolLib.getDevicePool();
					SAS pool;
					
					if(smp.destinationSMS != null){
						targetSMS = smp.destinationSMS;
					}else{
						int dstDeviceUid = QuickFunc.getRemoteSubsystemUid(smp);
						Device remoteMgr = QuickFunc.getDeviceByUid( devs, dstDeviceUid);
						if(remoteMgr != null)
							targetSMS = remoteMgr.getSMSObject(smp.getDstSMSUid());
					}
					
					boolean targetBroken = false;
					if(targetSMS != null)
					{
						BAT vv = getOnlineBATByMediaExtent(devs, targetSMS.getAffLogicalMediaId());
						ExtendedHostInfo host = null;
						if(vv != null && vv.device.uid != smp.device.uid){
							host = vv.device.getMeHostInfo(targetSMS.getAffLogicalMediaId());
							if(host == null || host.getHI_subsystemUid() != smp.device.uid)
								targetBroken = true;
						}
					}
					
					if(targetSMS != null && targetBroken == false)
					{
						pool = targetSMS.getOwnPoolByVVUid();
						bat = smp.device.getBATObject( targetSMS.getAffLogicalMediaId() );
						if(bat!=null)
							targetVolId = bat.getBATIdString();
						else
						{
							BAT remoteVV = null;
							if((remoteVV = QuickFunc.getBAT(devs, targetSMS.getAffLogicalMediaId())) != null )
							{
								pool = remoteVV.getOwnSAS();
								targetVolId = remoteVV.getBATIdString();
							}
							else
							{
								smp.device.getRemoteMe(targetSMS.getLdLvId(), targetSMS.getPartitionTag());
								targetVolId = targetSMS.getLdLvIdString();
							}
						}
					}
					else
					{
						targetVolId = "target volume broken";
					}
					
					if(!smp.getDstSMSSubsystemUidAttribute().equalsIgnoreCase(""))
						target_Dev = Integer.toHexString(Integer.parseInt(smp.getDstSMSSubsystemUidAttribute())).toUpperCase();
					else
						target_Dev = sourceDev;
					String pairId = smp.getSMPIdString();
					String hostId = "";
					Device tempTargetDev = QuickFunc.getDeviceByUid(devs, Integer.parseInt(target_Dev,16));
					String targetDevInfo = null;
					String targetDevIP = null;
					// get target host
					if(tempTargetDev != null){
						targetDevInfo = QuickFunc.getDeviceByUid(devs, Integer.parseInt(target_Dev,16)).getDeviceInfo(true);
						String targetDevInfoArr[] = targetDevInfo.split(",");
						targetDevIP = targetDevInfoArr[1].trim();
					}else{
						return RaidToolLib.notExist(raidcmd, "command_target_device_not_connected", null);
					}
					String com = new String(sourceVolId+" "+targetVolId+" "+pairId+" "+sourceDev+" "+target_Dev+" "+targetDevIP);
					
					Device device = getOnlineBATByMediaExtent(devs, targetSMS.getAffLogicalMediaId()).device;
					
					// enable : check source volume of auto map is export to inband host
					ArrayList<Agent> enableAgentList = new ArrayList<Agent>();
					enableAgentList.add(dev.getAgent());
					ArrayList<Agent> disableAgentList = new ArrayList<Agent>();
					SnapshotCmd snap_cmd; 
					for (Agent agent : enableAgentList) {	
						// check source volume is export to host
						snap_cmd = new SnapshotCmd(agent);
						try {
							BAT srcVV;
							srcVV = smp.device.getBATObject( srcSMS.getAffLogicalMediaId() );
							if(srcVV!=null && !snap_cmd.isBATMapOnHost(srcVV.getBATUid()))
								return RaidToolLib.invalidStatus(raidcmd, "command_sourceVol_Cannot_Detect_InDataHost", null);
						} catch (Exception ex) {							
							Tool.printDebugMsg("check isBATMapOnHost ", ex);
							return RaidToolLib.Fail(raidcmd, ex.toString(), null);
						}
					}
					Tool.printDebugMsg("enableAgentList " + enableAgentList + ", disableAgentList " + disableAgentList);
					
					byte[] tmpdata1 = new byte[0];
					String tmpdata2 = "";
					for (Agent agent : enableAgentList) {
						
						String time = "";
						switch( checktime ){
							case 0:
								time = "15";
								break;
							case 1:
								time = "30";
								break;
							case 2:
								time = "60";
								break;
							case 3:
								time = "300";
								break;
							default:
								time = "30";
								break;
						}
						
						com += " poll=" + time+"";
						tmpdata2 += "poll=" + time;
						if(filename!=null)
							tmpdata2 += " filename="+filename;
						
						if ( enableAutoMap ) {
							com += " enablemap";
						} else {
							com += " disablemap";
						}
						if(runFile){
							com += " enablescript";
							tmpdata2 += " enablescript";
						}
						else{
							com += " disablescript";
						}
						
						tmpdata2 +="\n";
						
						ArrayList<MapEntry> mapSet = new ArrayList<MapEntry>();
						for (int i = 0; i < channelList.length; i++)
						{
							MapEntry entry = new MapEntry();
							
							entry.channel = Integer.parseInt( channelList[i] );
							entry.scsiID = Integer.parseInt( targetList[i] );
							entry.lun = Integer.parseInt( lunList[i] );
							entry.actualLun = Integer.parseInt( hlunList[i] );
							String Priority = null;
							if(priorityList != null)
								Priority = priorityList[i].toLowerCase();
							if(Priority == null || Priority.equals("default"))
								entry.priority = 0;
							else if(Priority.equals("high"))
								entry.priority = 1;
							else if(Priority.equals("low"))
								entry.priority = 2;
							else if(Priority.equals("normal"))
								entry.priority = 3;
							else
								entry.priority = 0;
							
							if(maptoList != null){
								entry.mapto = Integer.parseInt( maptoList[i] );
							}
							
							if(entry.mapto == -1){
								entry.isWildCard = true;
							}
							
							if(hostIDList != null){
								entry.hostID = hostIDList[i];
							}
							
							if(accessModeList != null)
								entry.accessMode = accessModeList[i].equals("Read/Write")?0:1;
							
							if(groupList!=null)
								entry.strName = groupList[i];
							mapSet.add(entry);
						}
						
						com += " maptype=not-default";
						com += " password=\""+RaidToolLib.getPwd(Long.valueOf(device.getUID()))+"\"";
						
						if(mapSet != null){
							for( MapEntry entry : mapSet ) {
								
								String str = "";
								String str2 = "";
								str += "channel=" + entry.channel +" ";
								str += "target=" + entry.scsiID + " ";
								str += "hlun=" + entry.actualLun + " ";
								str += "lun=" + entry.lun + " ";

								str2 += "channel=" + entry.channel + " ";
								str2 += "target=" + entry.scsiID + " ";
								str2 += "hlun=" + entry.actualLun + " ";
								str2 += "lun=" + entry.lun + " ";
								str2 += "mapto=" + entry.mapto + " ";
								
								if (!entry.isWildCard) {
									if (device.isLogicalChannelNumISCSI( dev.transferPhysicalChannelToLogical( entry.channel )) ) {
										str2 += "iqn=" + entry.hostID + " ";
										if(entry.mapto == 1){
											IscsiIQN iqn = device.getIQNByID(entry.hostID);
											if(iqn != null)
												str += "iqn=" + iqn.getHostIQN() + " ";
										}else if(entry.mapto == 2){
											str += "group=" + entry.strName.replaceAll("\\s", "#SPACE#") + " ";
											str2 += "group=" + entry.strName.replaceAll("\\s", "#SPACE#") + " ";
										}
									} else if( device.isLogicalChannelNumFibreSCSISAS( dev.transferPhysicalChannelToLogical( entry.channel ) ) ) {
										str2 += "wwn=" + entry.hostID + " ";
										if(entry.mapto == 1){
											str += "wwn=" + entry.hostID + " ";
										}else if(entry.mapto == 2){
											str += "group=" + entry.strName.replaceAll("\\s", "#SPACE#") + " ";
											str2 += "group=" + entry.strName.replaceAll("\\s", "#SPACE#") + " ";
										}
									}
								}
								
								if (!entry.isWildCard)
									str += "priority=" + entry.getPriorityString().toLowerCase() + " ";
								str2 += "priority=" + entry.getPriorityString().toLowerCase()+ " ";
								str2 += "mode="+ (entry.accessMode == 0? "read-write": "read-only");
								com += "\n" + str;
								tmpdata2 += str2 + "\n";
							}
						}
						try {
							agent.writeFileExt("/recover/IFTHA"+pairId, com, 0, 1, 0);
							agent.writeFileExt("/recoverenabled/"+sourceVolId.trim(), pairId, 0, 1, 0);
							agent.writeFileExt("/data/IFTHA"+pairId, tmpdata2, 0, 1, 0);
						} catch (AgentException agex2) {
							agex2.printStackTrace();
							if(agex2.status == 372 )
								return RaidToolLib.invalidStatus(raidcmd, "command__agent_No_ReadWrite_Authen", null);
							return RaidToolLib.Fail(raidcmd, agex2.toString(), null);
						}
					}

					break;
				default:
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "Invalid operation!" });
				}
			}
		} catch(JobException jobEx) {
			Tool.printDebugMsg("Job end " , jobEx);

			return RaidToolLib.Fail(raidcmd,jobEx);
		} catch(EIException eex) {
			Tool.printDebugMsg("CLI end " , eex);

			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e) {
			Tool.printDebugMsg("CLI end " , e);

			return RaidToolLib.Fail(raidcmd);
		}

		if ( raidcmd.getCLIMode().isInit() && smp != null ) {
			try {
				smp.refreshData();
			} catch (Exception e) {
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}
}
