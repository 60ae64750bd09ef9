/*
 * Tears down a device's whole storage configuration in a fixed order: on GS devices the mapped
 * file-system volumes, then host LUN maps, replication pairs, virtual volumes, pools, logical
 * drives, and last the disks' reserved-space flags. Each step method returns 0 on success and 1 on
 * failure. deleteAllConfiguration stops at the first nonzero result and reports it through
 * RaidToolLib.Fail with a message key. The isInit flag makes each step reload the objects it reads
 * from the device first, and failures of those reloads are ignored. A BAT, BAS or SAS deletion
 * rejected with EIException status 1 is retried every 250 ms, and after a BAT is deleted its data
 * is polled until it reports deletion complete.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LunPackage;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.JobProgress;
import jalterix.jobs.threads.PairJobs;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.agent.DELETE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class RaidDeleteConfigTool
{
	public int deleteAllConfiguration(RaidCmd raidcmd, boolean isInit)
	{
		Device dev = raidcmd.m_device;

		// Only GS devices get this extra step. A mapped volume whose owning BAS is a file-system
		// volume is removed through the DELETE handler, and a failure here goes to Fail without a
		// message key, unlike the later steps.
		if (dev.isGS())
		{
			// Delete mapped file system volumes
			DELETE deleteJob = new DELETE();
			ArrayList<BAT> fsVVs = dev.dataManager.getEIObjects(35);
			for (BAT fsVV : fsVVs) {
				if (fsVV.isMapped() && fsVV.getOwnBAS().isFSVolume()) {
					if (0 != deleteJob.deleteFSVol(raidcmd, fsVV)) {
						return RaidToolLib.Fail(raidcmd);
					}
				}
			}
		}

		//delete all maps
		if(0 != deleteAllMaps(raidcmd, dev, isInit))
			return RaidToolLib.Fail( raidcmd, "command_delete_host_lun_map_fail", new String[]{""} );

		//delete all pairs
		if(0 != deleteAllPair(raidcmd, dev, isInit))
			return RaidToolLib.Fail( raidcmd, "command_delete_replication_failed", new String[]{""} );

		//delete all volumes
		if(0 != deleteAllVolume(raidcmd, dev, isInit))
			return RaidToolLib.Fail( raidcmd, "command_cannot_delete_volume", new String[]{""} );

		//delete all pools
		if(0 != deleteAllPoolWithoutCheck(raidcmd, dev, isInit))
			return RaidToolLib.Fail( raidcmd, "command_cannot_delete_lv", new String[]{""} );

		//delete all LDs
		if(0 != deleteAllLDs(raidcmd, dev, isInit))
			return RaidToolLib.Fail( raidcmd, "command_delete_ld_failed", new String[]{""} );

		//clear all disk's reserved space flag
		if(0 != clearAllDiskWithoutCheck(raidcmd, dev, isInit))
			return RaidToolLib.Fail( raidcmd, "command_set_failed_to_remove_disks_reserved_space", new String[]{""} );

		//done
		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Collects every LUN package on each host channel's primary and secondary host IDs first and
	 * clears them only afterwards. Any EIException or other exception that escapes returns 1;
	 * otherwise the result is 0.
	 */
	public int deleteAllMaps(RaidCmd raidcmd, Device dev, boolean isInit)
	{
		try
		{
			if(isInit)
			{
				try
				{
					// A failed reload is ignored and the scan runs on whatever data is already
					// cached.
					dev.initAllHostLuns();
					dev.initAllChannels();
				}
				catch(Exception ae){}
			}

			// An internal channel starts at LUN 6; every other channel starts at LUN 0.
			int startLun = 0;
			//delete all maps
			Channel[] chs = dev.getHostChannel();
			ArrayList<LunPackage> mapToDel = new ArrayList<LunPackage>();
			for(Channel ch : chs)
			{
				// Example: with a current LUN count of 32, an internal channel scans LUNs 6 to 31
				// (26 per host ID) and any other channel scans 0 to 31. A LUN count of 6 or less
				// scans nothing on internal channels.
				startLun = ch.isInternalChannel() ? 6 : 0;

				int lunCnt = dev.getPage61().getCurrentLuns();
				int[] pids = ch.getHostIdList(true);
				int[] sids = ch.getHostIdList(false);

				//delete primary ID map
				for(Integer pid : pids)
				{
					for(Integer lun=startLun; lun < lunCnt; lun++)
					{
						// Every package at a channel, ID and LUN is queued, and an empty vector
						// adds nothing.
						Vector<LunPackage> lunPacks = dev.getHostLun(ch.getLogicalChannelNumber(), pid, lun);
						if(lunPacks.size() > 0)
						{
							for(LunPackage lunPack : lunPacks)
							{
								mapToDel.add(lunPack);
							}
						}
					}
				}

				//delete secondary ID map
				for(Integer sid : sids)
				{
					for(Integer lun=startLun; lun < lunCnt; lun++)
					{
						Vector<LunPackage> lunPacks = dev.getHostLun(ch.getLogicalChannelNumber(), sid, lun);
						if(lunPacks.size() > 0)
						{
							for(LunPackage lunPack : lunPacks)
							{
								mapToDel.add(lunPack);
							}
						}
					}
				}
			}

			//delete all host luns
			for(LunPackage lunPack : mapToDel)
			{
				// Writes the entry back at the same index with -1 in the argument after the index,
				// keeping the same logical volume ID and partition. A failure here ends the method
				// with 1 and leaves the remaining packages mapped.
				dev.setHostLun(lunPack.getLogicalChlNum(), lunPack.getScsiID(), lunPack.getLunNo(),
						lunPack.getEntryIndex(), -1, lunPack.getLogicalVolumeId(), lunPack.getPartitionNo());

				// The refresh after each write is best effort, and its failure does not fail the
				// step.
				try {
					dev.refreshHostLuns(lunPack.getLogicalChlNum(), lunPack.getScsiID(), lunPack.getLunNo());
				} catch (Exception e) {
				}
			}
		}
		catch (EIException ee)
		{
			RaidToolLib.printDbg("delete map failed! " + ee.toString());
			return 1;
		}
		catch (Exception ae)
		{
			RaidToolLib.printDbg("delete map failed! " + ae.toString());
			return 1;
		}
		return 0;
	}

	/**
	 * Deletes each SMP one at a time through PairJobs.delSMP, first working out which device holds
	 * the pair's destination so the job is given that device. The first failed deletion returns 1
	 * and leaves the remaining pairs in place.
	 */
	public int deleteAllPair(RaidCmd raidcmd, Device dev, boolean isInit)
	{
		if(isInit)
		{
			try
			{
				dev.initAllSMSAndSMP();
				dev.initAllMediaExtentId();
				dev.initRemoteMediaExtents();
				dev.initAllExtendedHostInfo();
			}
			catch(Exception ae){}
		}

		// targetDevice is reset for each pair, so a pair whose destination cannot be resolved
		// gets no target device.
		Device srcDevice = dev;
		Device targetDevice = null;
		BAT targetVV = null;
		ArrayList<SMP> smps = (ArrayList<SMP>)dev.dataManager.getEIObjects(32);
		for(int i=0;i<smps.size();i++)
		{
			SMP smp = smps.get(i);
			targetDevice = null;
			try
			{
				// If the destination SMS's affiliated media ID is a virtual volume on this device,
				// the pair is local. Otherwise a remote media extent with that ID names the peer
				// device by UID. Any exception leaves targetDevice null.
				SMS dstSMS = srcDevice.getSMSObject(smp.getDstSMSUid());
				if(dstSMS != null)
				{
					if(srcDevice.getVirtualVolObject(dstSMS.getAffLogicalMediaId()) != null)
					{
						targetDevice = srcDevice;
					}
					else
					{
						RemoteMediaExtent rME = srcDevice.getRemoteMeByAffId(dstSMS.getAffLogicalMediaId());
						if(rME != null)
							targetDevice = RaidToolLib.getDeviceByUID(rME.getDeviceUid());
					}
				}
			}
			catch(Exception ae)
			{
			}

			SMP dsmp = null;
			boolean isRemote = false;
			// Only a target on a different device is treated as remote. With isInit, the target's
			// data is reloaded and the target volume is looked up from the destination SMS, else
			// from the target's copy of the SMP, else from the SMP's target volume UID.
			if (targetDevice != null && targetDevice.uid != srcDevice.uid) {
				if (isInit) {
					try {
						targetDevice.initAllSMSAndSMP();
						targetDevice.initAllMediaExtentId();
						targetDevice.initRemoteMediaExtents();
						targetDevice.initAllExtendedHostInfo();
					} catch (Exception ae) {
					}

					if (smp.destinationSMS != null) {
						targetVV = targetDevice.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
					} else {
						SMP dSMP = targetDevice.getSMPObject(smp.getSMPUid());
						if (dSMP != null) {
							targetVV = targetDevice.getBATObject(dSMP.destinationSMS.getAffLogicalMediaId());
						} else {
							try {
								long targetVVUId = smp.getTarVolUid();
								targetVV = targetDevice.getBATObject(targetVVUId);
							} catch (Exception ae) {
							}
						}
					}
				}
				dsmp = targetDevice.getSMPObject(smp.getSMPUid());
				isRemote = true;
			}

			//job object
			HashMap<Integer, Device> allDevices = new HashMap<Integer, Device>();
			ArrayList<Device> devList = RaidToolLib.getDevicePool();
			for (Device device : devList)
				allDevices.put(device.uid, device);

			JobProgress prog = new JobProgress(PairJobs.Keys.PAIR_DELETE.key(), 1);
			PairJobs pairJob = new PairJobs(RaidToolLib.getDevicePool());

			//delete the pair
			try
			{
				// JobException and every other exception are handled the same way: logged, then
				// turned into 1.
				pairJob.delSMP(smp, true, targetDevice, allDevices, prog);
			}
			catch(JobException ae)
			{
				RaidToolLib.printDbg("delete pair failed! " + ae.toString());
				return 1;
			}
			catch(Exception ae)
			{
				RaidToolLib.printDbg("delete pair failed! " + ae.toString());
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Treats every BAT from the data manager as a virtual volume. For each one it unassigns its
	 * media-extent IDs, then deletes the BATs, BASs and SMSs that belong to it. Next it deletes
	 * any added BAS recorded as created for it, along with that BAS's BATs and their SASs. Last it
	 * deletes the volume's own BAT and BAS. The first exception that is not handled returns 1, and
	 * later volumes are left untouched.
	 */
	public int deleteAllVolume(RaidCmd raidcmd, Device dev, boolean isInit)
	{
		try
		{
			if(isInit)
			{
				dev.initAllSASAndBASAndBAT();
				dev.initRemoteMediaExtents();
				dev.initAllSMSAndSMP();
			}
		}
		catch(Exception ae){}

		ArrayList<BAT> vvs = (ArrayList<BAT>)dev.dataManager.getEIObjects(35);
		try
		{
			for(int vvIndex = 0;vvIndex < vvs.size();vvIndex++)
			{//VV
				BAT vv = vvs.get(vvIndex);
				BAS basForvv = vv.getOwnBAS();

				if(basForvv.isCloudVolume())
				{
					basForvv.deleteCloudVolumeAttrAndData(vv);
				}
				if(basForvv.isDeduplicationVolume())
				{
					basForvv.disableDeduplicationVolumeAttr(vv);
				}

				ArrayList<MediaExtentId> meIds = (ArrayList<MediaExtentId>)vv.device.dataManager.getEIObjects(42);
				Iterator<MediaExtentId> list = meIds.iterator();
				while(list.hasNext())
				{
					MediaExtentId meId = (MediaExtentId)list.next();
					// An ID is unassigned if it points at this volume, or at the BAT that
					// getBelongBATForCreateSAS reports. A failed unassign ends the method with 1.
					if((meId.getMediaExtentVolumeId() == vv.getBATUid())||((vv.getBelongBATForCreateSAS()!= null)&&(meId.getMediaExtentVolumeId() == vv.getBelongBATForCreateSAS().getBATUid())))
					{
						try
						{
							RaidToolLib.printDbg("Unassign vv "+vv.getBATIdString());
							vv.device.unSetMediaExtendedHostInfo(meId.source);
						}
						catch(Exception ae)
						{
							RaidToolLib.printDbg("unassign vv failed");
							return 1;
						}
					}
				}

				ArrayList<BAT> belongBATs = vv.getBelongBATs();
				boolean reTry = false;
				if(belongBATs.size() != 0)
				{
					for(int vbatcnt = 0;vbatcnt < belongBATs.size();vbatcnt++)
					{//BAT
						BAT snapshot = belongBATs.get(vbatcnt);
						RaidToolLib.printDbg("Del belong BATs: "+snapshot.getBATIdString());
						// Retry loop: an EIException with status 1 sleeps 250 ms and calls delMe
						// again, with no limit on attempts. Any other status is rethrown and fails
						// the whole step. The same pattern recurs below.
						do
						{
							reTry = false;
							try
							{
								snapshot.delMe();
							}
							catch(EIException ee)
							{
								if(ee.status == 1)
								{
									reTry = true;
									Thread.sleep(250);
								}
								else
								{
									reTry = false;
									throw ee;
								}
							}
						}while(reTry);

						//rescan BATs after delete
						do
						{
							try
							{
								// Polls every 250 ms until isDeleteComplete is true. An exception
								// during the refresh leaves the loop early rather than failing the
								// step. The later polling loops work the same way.
								dev.refreshEIObjectData(snapshot);
								Thread.sleep(250);
							}
							catch(Exception ae)
							{
								break;
							}
						}while(!snapshot.isDeleteComplete());
					}
				}

				ArrayList<BAS> belongBASs = vv.getBelongBASs();
				// The SMS list is read before the BASs are deleted. Those SMSs are then deleted
				// without retry, and any failure is rethrown.
				ArrayList<SMS> belongSMSs = vv.getBelongSMSs();
				if(belongBASs.size() != 0)
				{
					for(BAS basForSnapshot : belongBASs)
					{//BAS
						RaidToolLib.printDbg("Del belong BASs: "+basForSnapshot.getBASIdString());
						do
						{
							reTry = false;
							try
							{
								basForSnapshot.delMe();
							}
							catch(EIException ee)
							{
								if(ee.status == 1)
								{
									reTry = true;
									Thread.sleep(250);
								}
								else
								{
									reTry = false;
									throw ee;
								}
							}
						}while(reTry);
					}
				}

				if(belongSMSs.size() != 0)
				{
					for(SMS sms : belongSMSs)
					{//SMS
						try
						{
							sms.delMe();
						}
						catch(Exception ae)
						{
							throw ae;
						}
					}
				}

				// Added BASs are matched to this volume by comparing their VV-for-create-SAS
				// attribute with the volume's ID string, ignoring case. For each of their BATs,
				// every SAS whose own BAT has the same UID is deleted before the BAT, and the BAS
				// is deleted last.
				ArrayList<BAS> addbas = (ArrayList<BAS>)dev.dataManager.getEIObjects(22);
				ArrayList<SAS> addsas = (ArrayList<SAS>)dev.dataManager.getEIObjects(20);
				for(int basIndex = 0;basIndex < addbas.size();basIndex++)
				{//ADDBAS
					BAS bas = addbas.get(basIndex);
					if(bas.getVVForCreateSASAttribute().equalsIgnoreCase(vv.getBATIdString()))
					{
						for(int batIndex = 0;batIndex < bas.getBelongBAT().size();batIndex++)
						{//ADDBAT
							BAT bat = (BAT) bas.getBelongBAT().get(batIndex);
							for(int sasIndex = 0;sasIndex < addsas.size();sasIndex++)
							{//ADDSAS
								SAS sas = addsas.get(sasIndex);
								if(sas.getOwnBATBySASMe()!=null&&sas.getOwnBATBySASMe().getBATUid() == bat.getBATUid())
								{
									sas.delMe();
								}
							}
							
							
							do
							{
								reTry = false;
								try
								{
									bat.delMe();
								}
								catch(EIException ee)
								{
									if(ee.status == 1)
									{
										reTry = true;
										Thread.sleep(250);
									}
									else
									{
										reTry = false;
										throw ee;
									}
								}
							}while(reTry);
							do
							{//BAT-ADDSAS
								try
								{
									dev.refreshEIObjectData(bat);
									Thread.sleep(250);
								}
								catch(Exception ae)
								{
									break;
								}
							}while(!bat.isDeleteComplete());
						}
						bas.delMe();
					}
				}

				// The owning BAS and its SAS are read before the volume is deleted, because the
				// refresh below uses them.
				BAS bas = vv.getOwnBAS();
				SAS sas = bas.getOwnSAS();
				long SASUid = 0;
				long BASUid = 0;
				RaidToolLib.printDbg("Del VV BAT: "+vv.getBATIdString());
				do
				{
					reTry = false;
					try
					{
						//BAT
						vv.delMe();
					}
					catch(EIException ee)
					{
						if(ee.status == 1)
						{
							reTry = true;
							Thread.sleep(250);
						}
						else
						{
							reTry = false;
							throw ee;
						}
					}
				}while(reTry);

				//rescan BATs after delete
				RaidToolLib.printDbg("Del VV BAS: "+bas.getBASIdString());
				do
				{
					try
					{
						vv.device.refreshEIObjectData(vv);
						Thread.sleep(250);
					}
					catch(Exception ae)
					{
						break;
					}
				}while(!vv.isDeleteComplete());

				// A failed deletion of the owning BAS is ignored, but its UIDs were already taken.
				if(bas != null)
				{
					SASUid = bas.getSASUid();
					BASUid = bas.getBASUid();
					//BAS
					try
					{
						bas.delMe();
					}
					catch(Exception ae)
					{
					}
				}

				// Only when isInit is false and both UIDs are nonzero does the method refresh that
				// SAS/BAS's BATs and then update the SAS and its media extents. Each failure in
				// this refresh is ignored.
				if(isInit == false && SASUid != 0 && BASUid != 0)
				{
					try{dev.refreshBATs(SASUid,BASUid);}catch(Exception ae){}
					if(sas != null)
					{
						try
						{
							dev.updateSAS(sas, false);
							dev.refreshMediaExtents(sas.getSASUid());
						}
						catch(Exception ae)
						{}
					}
				}
			}
		}
		catch(EIException ee)
		{
			RaidToolLib.printDbg("delete vv", ee);
			return 1;
		}
		catch(Exception ae)
		{
			RaidToolLib.printDbg("delete vv", ae);
			return 1;
		}
		return 0;
	}

	/**
	 * Deletes each pool SAS in the order getSortedPoolLV returns. For each pool it removes stale
	 * SMSs and deletes the SASs that belong to it. It then unassigns and deletes the non-virtual
	 * BATs, takes apart the virtual volumes, and removes the remaining BASs. Finally it deletes
	 * the pool and unassigns its logical drives. The first failure returns 1 and leaves later
	 * pools in place.
	 */
	public int deleteAllPoolWithoutCheck(RaidCmd raidcmd, Device dev, boolean isInit)
	{
		if(isInit)
		{
			try
			{
				dev.initAllSASAndBASAndBAT();
				dev.initRemoteMediaExtents();
				dev.initAllMediaExtentId();
			}
			catch(Exception ae){}
		}

		ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
		for(int j=0;j<pools.size();j++)
		{//Pools
			SAS sas = pools.get(j);
			ArrayList<BAT> belongBATs = sas.getBelongBAT();
			ArrayList<SAS> belongSASs = sas.getBelongSAS();
			
			try
			{
				//remove stale SMS of the pool
				for(SMS sms : sas.getSMSOfBelongSAS())
				{
					// An SMS counts as stale if it has no SAS UID, failed to mount, has an
					// affiliated media ID of 0, or has no SMP. The same test runs on the pool's
					// own SMSs, and delete failures are ignored.
					if(	sms.getSASUid()==0
						|| sms.isMountFailed()
						|| sms.getAffLogicalMediaId()==0
						|| sms.getSMP()==null)
					{
						try{ sms.delMe(); }catch(Exception e){}
					}
				}
				for(SMS sms : sas.getBelongSMS())
				{
					if(	sms.getSASUid()==0
						|| sms.isMountFailed()
						|| sms.getAffLogicalMediaId()==0
						|| sms.getSMP()==null)
					{
						try{ sms.delMe(); }catch(Exception e){}
					}
				}

				ArrayList<MediaExtentId> meIds = (ArrayList<MediaExtentId>)sas.device.dataManager.getEIObjects(42);
				for(SAS tmpsas:belongSASs)
				{
					BAT tmpbat = null;
					BAT vv = null;
					BAS tmpbas = null;
					// The BAT checked here is the one each belonging SAS was created on.
					if((tmpbat=tmpsas.getOwnBATBySASMe()) != null)
					{
						if(!tmpbat.isVirtualVolume())//skip virtual volumes
						{
							tmpbas = tmpbat.getOwnBAS();
							vv = tmpbat.getOwnVirtualVol();
							// A media-extent ID pointing at the BAT or its virtual volume is
							// unassigned only when that volume is reported as assigned remote. An
							// exception here fails the pool.
							boolean isBATAssigned = sas.device.isVVAssignedRemote(tmpbat.getBATUid());
							boolean isVVAssigned = vv != null && sas.device.isVVAssignedRemote(vv.getBATUid());

							Iterator<MediaExtentId> list = meIds.iterator();
							while(list.hasNext())
							{
								MediaExtentId meId = (MediaExtentId)list.next();
								if(isBATAssigned && meId.getMediaExtentVolumeId() == tmpbat.getBATUid())
								{
									sas.device.unSetMediaExtendedHostInfo(meId.source);
								}
								if(vv!=null && isVVAssigned && meId.getMediaExtentVolumeId() == vv.getBATUid())
								{
									sas.device.unSetMediaExtendedHostInfo(meId.source);
								}
							}
							if((tmpbas != null)&&(!tmpbas.isBASForVirtualVolume()))
							{
								RaidToolLibVirtual.delBASProcess(tmpbas);
							}
						}
					}
					// Each belonging SAS is deleted whether or not it has an own BAT.
					tmpsas.delMe();
				}

				// These sets hold the UIDs already deleted, so a BAT or BAS reached both directly
				// and through a virtual volume is deleted only once.
				HashSet<Long> deletedBATs = new HashSet<Long>();
				HashSet<Long> deletedBASs = new HashSet<Long>();
				HashSet<BAT> vvs = new HashSet<BAT>();
				//collect virtual volumes, unassign and delete the other BATs
				for(BAT bat : belongBATs) {
					BAS ownbas = bat.getOwnBAS();
					if (bat.isVirtualVolume()) {
						vvs.add(bat);
					} else {
						// For an assigned non-virtual BAT, every media-extent ID whose own volume
						// is reported assigned remote is unassigned, and failures are ignored.
						boolean isVVAssigned = bat.device.isVVAssignedRemote(bat.getBATUid());
						if (isVVAssigned) {
							Iterator<MediaExtentId> l = meIds.iterator();
							while (l.hasNext()) {
								MediaExtentId meId = l.next();
								boolean isMeVVAssigned = bat.device.isVVAssignedRemote(meId.getMediaExtentVolumeId());
								if (isMeVVAssigned) {
									try {
										bat.device.unSetMediaExtendedHostInfo(meId.source);
									} catch (Exception e) {
									}
								}
							}
						}

						//skip BATs of firmware internal hotness volumes
						HashMap<String ,String> ret = dev.getDataServiceAttribute(ownbas, dataServiceCode.internalBASandBAT);
						// An empty attribute map means the BAT is deleted. Otherwise it is deleted
						// only if the value under the first internalBASandBAT key does not contain
						// InternalVVForHotness; a value that contains it keeps the BAT.
						if(ret.isEmpty()){
							if(!deletedBATs.contains(bat.getBATUid())) {
								RaidToolLibVirtual.delBATProcess(bat);
								deletedBATs.add(bat.getBATUid());
							}
						}else {
							Iterator it = ret.keySet().iterator();
							while (it.hasNext()) {
								String key = (String) it.next();
								if (key.equals(dataServiceCode.internalBASandBAT[0])) {
									String value = ret.get(key);
									if (!value.contains("InternalVVForHotness")) {
										if(!deletedBATs.contains(bat.getBATUid())) {
											RaidToolLibVirtual.delBATProcess(bat);
											deletedBATs.add(bat.getBATUid());
										}
									}
								}
							}
						}
					}
				}

				// Each virtual volume is taken apart from the inside out: the BATs of each BAS
				// that belongs to it, then that BAS, then host unassignment, then the volume's own
				// BAT.
				for(BAT vv : vvs) {
					ArrayList<BAS> belongbas = vv.getBelongBASs();
					for (BAS belongBAS : belongbas) {
						ArrayList<BAT> batBelongVV = belongBAS.getBelongBAT();
						for(BAT belongBAT : batBelongVV) {
							if(!deletedBATs.contains(belongBAT.getBATUid())) {
								RaidToolLibVirtual.delBATProcess(belongBAT);
								deletedBATs.add(belongBAT.getBATUid());
							}
						}
						if(!deletedBASs.contains(belongBAS.getBASUid())) {
							RaidToolLibVirtual.delBASProcess(belongBAS);
							deletedBASs.add(belongBAS.getBASUid());
						}
					}

					boolean isVVAssigned = vv.device.isVVAssignedRemote(vv.getBATUid());
					if (isVVAssigned) {
						for (MediaExtentId meId : meIds) {
							boolean isMeVVAssigned = vv.device.isVVAssignedRemote(meId.getMediaExtentVolumeId());
							if (isMeVVAssigned) {
								try {
									vv.device.unSetMediaExtendedHostInfo(meId.source);
								} catch (Exception e) {
								}
							}
						}
					}

					if(!deletedBATs.contains(vv.getBATUid())) {
						RaidToolLibVirtual.delBATProcess(vv);
						deletedBATs.add(vv.getBATUid());
					}
				}

				// The same hotness filter applies to BASs, but a failed BAS deletion is only
				// logged and the loop goes on.
				ArrayList<BAS> baslist = new ArrayList<BAS>(sas.getBelongBAS());
				for(BAS bas:baslist)
				{
					//skip BASs of firmware internal hotness volumes
					HashMap<String ,String> ret = dev.getDataServiceAttribute(bas, dataServiceCode.internalBASandBAT);
					if(ret.isEmpty())
					{
						if(!deletedBASs.contains(bas.getBASUid())) {
							try{
								RaidToolLibVirtual.delBASProcess(bas);
								deletedBASs.add(bas.getBASUid());
							}catch(Exception ae) {
								RaidToolLib.printDbg("delete fw vol BAS ", ae);
							}
						}
					}else {
						Iterator it = ret.keySet().iterator();
						while (it.hasNext())
						{
							String key = (String) it.next();
							if(key.equals(dataServiceCode.internalBASandBAT[0])) {
								String value = ret.get(key);
								if (!value.contains("InternalVVForHotness")) {
									if(!deletedBASs.contains(bas.getBASUid())) {
										try{
											RaidToolLibVirtual.delBASProcess(bas);
											deletedBASs.add(bas.getBASUid());
										}catch(Exception ae){
											RaidToolLib.printDbg("delete fw vol BAS ", ae);
										}
									}
								}
							}
						}
					}
				}

				// collect all associated logical drives
				ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>();
				
				ArrayList<SASMediaExtent> meList = sas.getBelongMediaExtent();
				ArrayList<RemoteMediaExtent> remoteMEs = dev.dataManager.getEIObjects(41);
				for(SASMediaExtent me : meList) { //media extent of pool may be in remote device
					LogicalDrive ld = me.device.getLDObject(me.getLdLvId());
					// When the extent's own device has no such LD, every remote media extent with
					// the same logical volume ID is checked and the LD is taken from that extent's
					// device, with the last match winning. Duplicates are skipped, so each LD is
					// unassigned only once.
					if(ld == null){
						for(RemoteMediaExtent rME : remoteMEs){
							if(rME.getLogicalVolumeID() == me.getLdLvId()){
								Device tempDev = RaidToolLib.getDeviceByUID(rME.getDeviceUid());
								if(tempDev != null)
									ld = tempDev.getLDObject(me.getLdLvId());
							}
						}
					}
					if((ld!=null)&&(!lds.contains(ld)))
						lds.add(ld);
				}
				// The drives are gathered before deleteSAS and unassigned only after it succeeds.
				// A deleteSAS failure returns 1 without logging.
				try
				{
					dev.deleteSAS(sas);
				}
				catch(Exception e)
				{
					return 1;
				}

				//unassign all LDs after delete pool
				for(LogicalDrive ld : lds){
					if(ld != null)
						RaidToolLibVirtual.unassignLd(ld);
				}
			}
			catch(EIException ee)
			{
				RaidToolLib.printDbg("delete pool failed!", ee);
				return 1;
			}
			catch(Exception ae)
			{
				RaidToolLib.printDbg("delete pool failed!", ae);
				return 1;
			}
		}//Pools

		return 0;
	}

	//delete all logical drives
	public int deleteAllLDs(RaidCmd raidcmd, Device dev, boolean isInit)
	{
		ArrayList<LogicalDrive> aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		ArrayList<LogicalDrive> copyLDs = (ArrayList<LogicalDrive>)aLDs.clone();

		for(LogicalDrive ld : copyLDs)
		{
			try
			{
				//skip LD index 31 and 32 on GS
				if(raidcmd.m_device.isGS() && (ld.getIndex() == 31 || ld.getIndex() == 32) ){
					continue;
				}

				//get disk list before deleteLogicalDrive
				ArrayList disks = ld.getDiskList();

				dev.deleteLogicalDrive(ld);

				// Only with isInit are the drive's former disks refreshed, using the disk list
				// read before the deletion.
				if(isInit)
				{
					//refresh disk
					for(int k=0;k<disks.size();k++)
					{
						Disk disk = (Disk)disks.get(k);
						dev.refreshEIObjectData(disk);
					}
				}

				//delete the power saving setting of the LD
				RaidToolLib.deleteLDPowerSaving(dev, ld);
			}
			catch(AgentException ae)
			{
				RaidToolLib.printDbg("delete ld failed!", ae);
				return 1;
			}
			catch(EIException ee)
			{
				RaidToolLib.printDbg("delete ld failed!", ee);
				return 1;
			}
		}

		return 0;
	}

	/**
	 * For each disk with a reserved-space size above 0, calls setReservedSpace(true) and then
	 * refreshes the disk's data. An AgentException returns 1 and stops at that disk, while an
	 * EIException from either call is ignored and the loop moves on.
	 */
	public int clearAllDiskWithoutCheck(RaidCmd raidcmd, Device dev, boolean isInit)
	{
		//clear all disk
		if(isInit)
		{
			try{dev.initAllDisks();}catch(Exception ae){}
		}

		ArrayList Disks = (ArrayList)dev.dataManager.getEIObjects(11);
		for(int i=0;i<Disks.size();i++)
		{
			Disk disk = (Disk)Disks.get(i);
			try
			{
				if(disk.getReservedSpaceSize() > 0)
					disk.setReservedSpace(true);

				disk.refreshData();
			}
			catch(AgentException ae)
			{
				RaidToolLib.printDbg("clear disk failed!", ae);
				return 1;
			}
			catch(EIException e){}
		}

		return 0;
	}

}
