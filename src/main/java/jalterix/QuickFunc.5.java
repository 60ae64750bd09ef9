package jalterix;
import jalterix.data.Channel;
import jalterix.data.LogicalDrive;
import jalterix.data.LunPackage;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.SAS;
import jalterix.jobs.JobException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class QuickFunc {
	
	/**
	 * Creates a host LUN map with the new filter options (WWN, IQN, host alias or group).
	 */
	public static void CreateHostLunMapNewFilter(Device device, long ldlvID, long batid_or_partIndex,
			boolean isDefaultMap, String defaultMapType, int chId, int scsiId, int lunId, int hLunID,
			boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, String wwn, String iqn, String hostName,
			String name, String groupName, String assign, String strBootable, boolean isForHA, int priority)
			throws JobException {
		ArrayList<BAT> vvs = null;
		ArrayList<BAT> bats = null;
		ArrayList lds = null;
		ArrayList aLVs = null;
		if (!(device.isESVA() || device.isDS())) {
			lds = device.dataManager.getEIObjects(12);
			aLVs = device.dataManager.getEIObjects(13);
		} else {
			vvs = device.dataManager.getEIObjects(35);
			bats = device.dataManager.getEIObjects(23);
		}
		boolean isVV = true;
		boolean isSI = false;
		boolean isLD = false;

		int ldlvIdx = -1;
		int partIdx = 0;
		BAT bat = null;
		LogicalDrive ld = null;
					// A default map is created and returned before any filter, assign or bootable
					// validation, so those arguments are ignored in that case.
					if(isDefaultMap){
				        if(device.isDS()||device.isESVA()){
				        	
				        	QuickFunc.createDefaultMap(device, batid_or_partIndex, null, isForHA,defaultMapType);
				        }
				        else{
				        	QuickFunc.createDefaultMap(device,ldlvID,batid_or_partIndex, null, false,defaultMapType);
				        }
		        
			        return;
				}
			String [] params={"wwn=","iqn=","host=","group=","bootable=","priority=","assign=","mode="};
			int primary=0;
			String AliasOrGroupname=null;
			int bootable=0;
			int mode1=0;
			boolean bWwn=false,bIqn=false,bHost=false,bGroup=false;
			int iBootable=-1;
			int iPriority=-1;
			String parm=null;
			// A WWN is kept only for a Fibre extended map and an IQN only for an iSCSI one. A
			// value given for the wrong map type is silently set to null rather than rejected.
			if(wwn!=null&&wwn.length()>0&&isFibreExtendedLunMap){//wwn only for fc					
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				if(bWwn||bIqn||bHost||bGroup)
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				bWwn=true;
				if(wwn.length()<16)
					wwn=("0000000000000000"+wwn).substring(wwn.length(), 16+wwn.length());
				wwn=wwn.toUpperCase();
				if(!QuickFunc.checkIsValidFilterHexID(wwn))
						throw new JobException(5, "job_createMap_wwnInvalid");
			}
			else
				wwn=null;
			if(iqn!=null&&iqn.length()>0&&isISCSIExtendedLunMap){ //iqn only for iscsi
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				// The filters are mutually exclusive: once one of WWN, IQN, host alias or group is
				// accepted, any later non-empty one is rejected. So the order WWN, IQN, host,
				// group decides which one wins the flag check.
				if(bWwn||bIqn||bHost||bGroup)
					throw new JobException(5, "job_createMap_settingInvalid");
				bIqn=true;
			}else{
				iqn=null;
			}	if(hostName!=null&&hostName.length()>0&&(isFibreExtendedLunMap||isISCSIExtendedLunMap)){//for fc & iscsi
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				if(bWwn||bIqn||bHost||bGroup)
					throw new JobException(5, "job_createMap_settingInvalid");
				bHost=true;
				AliasOrGroupname=hostName;
			}else{
				hostName=null;
			}
		if(groupName!=null&&groupName.length()>0&&(isFibreExtendedLunMap||isISCSIExtendedLunMap)){//for fc& iscsi
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
				if(bWwn||bIqn||bHost||bGroup)
					throw new JobException(5, "job_createMap_settingInvalid");
				bGroup=true;
				AliasOrGroupname=groupName;
			}else{
				groupName=null;
			}
			// The assign string must be "slot A" (primary 1) or "slot B" (primary 2),
			// case-insensitive. Anything else, including an empty string, fails, and a null assign
			// throws NullPointerException.
			if(assign.equalsIgnoreCase("slot A")) primary = 1;
					else if(assign.equalsIgnoreCase("slot B")) primary = 2;
					else  throw new JobException(5, "job_createMap_settingInvalid");
			if(strBootable!=null&&strBootable.length()>0&&(isFibreExtendedLunMap||isISCSIExtendedLunMap)){//for fc & iscsi
				if(!device.isCustomizedActive("supportLunFilter"))
					throw new JobException(5, "job_createMap_notSupportLunFilter");
			  if(strBootable.equalsIgnoreCase("disable")) bootable = 0;
			  else if(strBootable.equalsIgnoreCase("enable")) bootable = 1;		
			  else 
					throw new JobException(5, "job_createMap_settingInvalid");
			}
		try
		{
			// bat is never assigned above, so this block is reached only when bat is non-null. A
			// snapshot target that is already assigned to a host, directly or through its
			// belonging BAT, blocks the map.
			if(bat!=null){
				//before create map,if target volume is snapshot ,check if be assigned to host already.
				BAT batForCreateSAS= bat.getBelongBATForCreateSAS();
				ArrayList<ExtendedHostInfo> hostInfos= 
					(ArrayList<ExtendedHostInfo>)device.dataManager.getEIObjects(43);
				ArrayList<ExtendedHostInfo> hostInfosToRemove= new ArrayList<ExtendedHostInfo>();
				for (int i = 0; i < hostInfos.size(); i++) {
					ExtendedHostInfo meHostInfo= hostInfos.get(i);
					if ((meHostInfo.getMediaExtentVolumeId()== bat.getBATUid())||
							((batForCreateSAS!=null)&&
							(meHostInfo.getMediaExtentVolumeId()== batForCreateSAS.getBATUid()))) {
						hostInfosToRemove.add(meHostInfo);
					}
				}
				if (hostInfosToRemove.size()> 0)
					throw new JobException(15,
							"job_createMap_shouldUnassignTargetVol");
				//check if target SAS is online
				SAS belongSAS= bat.getBelongSAS();
				if (belongSAS!= null) {
					boolean online= false;
					// Polls the belonging SAS up to 120 times, one second apart, so it waits about
					// two minutes at most for it to come online. The result does not stop the
					// mapping.
					for (int i = 120; i > 0; i--) {
						device.refreshEIObjectData(belongSAS);
						if (belongSAS.isOnline()) {
							online= true;
							break;
						}
						try {
							Thread.sleep(1000);// wait another 1 seconds
						} catch (Exception ex) {
						}
					}
				}
			}
		}
		catch (Exception exx)
		{
			if(exx instanceof EIException){
				// Status 0xFF9C with addStatus 1 is reported as a map failure that needs a reset.
				// Other EIExceptions fall through without being rethrown.
				if(((EIException)exx).status == 0xFF9C && ((EIException)exx).addStatus == 1){
					throw new JobException(1, "job_createMap_createMapFailNeedReset");
				}
			}
			else
				throw new JobException(1, "job_createMap_createCustomMapFail");
		}
		setMapNewFilterGroup(device,ldlvID, batid_or_partIndex, chId, scsiId, lunId, hLunID, isVV, isSI,bGroup,primary,wwn,iqn,name,AliasOrGroupname,bootable,priority,mode1,isForHA);	
		
		
		return;
	}

	/**
	 * Maps the volume to the given channel/target/LUN, one filter entry per host id.
	 */
	public static void setMapNewFilterGroup(Device device, long esLdLvID, long basbatUid_or_partIndex, int chPhyID,
			int chScsiId, int lunId, int hLunID, boolean isVV, boolean isSI, boolean bIsGroup, int primary,
			String filter, String iqn, String name, String AliasOrGroupname, int bootable, int priority, int mode,
			boolean isForHA) throws JobException {
		boolean bFlag=false;
		boolean bIsMapping=false;
		Channel[] chs=device.getHostChannel();
		Channel ch=null;
		for(int i=0;i<chs.length;i++){
			if(chs[i].getPhysicalChannelNumber()==chPhyID){
				ch=chs[i];
				break;
			}
		}
		if(ch==null)
			throw new JobException(11, "job_createMap_noSuchChl", new String[]{String.valueOf(chPhyID)});
		if(ch.getDriveHostMode()!=Channel.HOST)
			throw new JobException(19, "job_createMap_notHostChl");
		if(ch.isNetHost()){
			//only the lowest channel number of a trunk group can be mapped
			ArrayList trunkGroupList=device.getTrunkGroupByChNum(ch.getPhysicalChannelNumber());
			int minChlNum=-1;
			if(trunkGroupList!=null&&trunkGroupList.size()>0){
				for(Object grpMember:trunkGroupList){
					int chlNum=((Channel)grpMember).getPhysicalChannelNumber();
					if(minChlNum==-1||chlNum<minChlNum)
						minChlNum=chlNum;
				}
				if(ch.getPhysicalChannelNumber()!=minChlNum)
					throw new JobException(20, "job_createMap_minChlNumberInTrunkCanMap");
			}
		}
		int[] idList=null;
		// primary 0 means either slot: the target id is searched first in the slot A list, then in
		// the slot B list only when redundancy is enabled. The matching slot is written back into
		// primary.
		if(primary==0||primary==1){
			idList=ch.getHostIdList(true);
			for(int i=0;i<idList.length;i++){
				if(idList[i]==chScsiId){
					if(primary==0) primary=1;
					bFlag=true;
					break;
				}
			}
		}
		if(!bFlag&&(primary==0||primary==2)&&device.isRedundantEnabled()){
			idList=ch.getHostIdList(false);
			for(int i=0;i<idList.length;i++){
				if(idList[i]==chScsiId){
					if(primary==0) primary=2;
					bFlag=true;
					break;
				}
			}
		}
		if(!bFlag)
			throw new JobException(11, "job_createMap_noSuchTarget", new String[]{String.valueOf(chScsiId)});
		// The map counts as a wildcard only when every host id is sixteen zeros. A wildcard map
		// skips the already-mapped check and maps without a mask.
		boolean isWildCard=true;
		String zerox16="0000000000000000";
		HashSet<String> ids=getMapHostIds(device, ch, primary, filter, iqn, chScsiId, AliasOrGroupname, bIsGroup);
		for(String id:ids){
			if(!id.equalsIgnoreCase(zerox16)){
				isWildCard=false;
				break;
			}
		}
		int mapCount=0;
		int oriTimeoutType=device.getAgent().getIOTimeoutType();
		int maxLun=device.getPage61().getCurrentLuns();
		// lunId must be below the current LUN count from page 61. A value of -1 passes this check
		// and means "use the first free LUN".
		if(lunId>=maxLun)
			throw new JobException(20, "job_createMap_lunNumUnavailable", new String[]{String.valueOf(lunId)});
		if(idList!=null&&idList.length>0){
			for(int i=0;i<idList.length;i++){
				if(idList[i]!=chScsiId)
					continue;
				try{
					for(String id:ids){
						for(int j=0;j<maxLun;j++){
							Vector<LunPackage> v=null;
							v=device.getHostLun(ch.getLogicalChannelNumber(), chScsiId, j);
							// A LUN whose only package has type 0 is not treated as mapped.
							// Otherwise, a package with the same LUN number (unless it has type 2)
							// or the same actual LUN rejects the whole request.
							if(v!=null&&v.size()>0){
								if(isWildCard)
									continue;
								if(v.size()==1){
									LunPackage Lun=v.get(0);
									if(Lun.getPackageType()==0)
										continue;
								}
								//the lun or the actual lun is already mapped
								Iterator iterator=v.iterator();
								while(iterator.hasNext()){
									LunPackage Lun=(LunPackage)iterator.next();
									if((Lun.getPackageType()!=2&&Lun.getLunNo()==lunId)||Lun.getActualLun()==hLunID)
										throw new JobException(19, "job_createMap_cannotMapLunAgain");
								}
							}
							if(j==lunId||lunId==-1){
								int actualLun=-1;
								if(hLunID>=0)
									actualLun=hLunID;
								else
									actualLun=device.getAvailableHLunNum(ch.getLogicalChannelNumber(), chScsiId, j, bootable, id);
								// With a fixed lunId, a missing actual LUN is an error. With lunId
								// -1, the loop moves on to the next LUN instead.
								if(actualLun>=0||lunId!=-1){
									if(actualLun<0)
										throw new JobException(15, "job_createMap_noAvailableActualLun");
									// The agent I/O timeout is raised for the set commands. The
									// finally block restores the original type even when the
									// command fails.
									device.getAgent().setIOTimeout(4);
									if(bIsGroup)
										name=AliasOrGroupname;
									if(isWildCard){
										if(isForHA){
											addEntryToMapSet(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, 0, zerox16, zerox16, name, true, 0);
											// An HA map only records the entry in the map set and
											// returns at once, so only the first host id is
											// handled.
											return;
										}
										if(!(device.isESVA()||device.isDS()))
											device.setHostLun(ch.getLogicalChannelNumber(), chScsiId, j, -1, -1, (int)esLdLvID, (int)basbatUid_or_partIndex);
										else
											device.addSnapshotLunFilterNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, 0, basbatUid_or_partIndex, zerox16, zerox16, name, 0);
									}else{
										if(isForHA){
											addEntryToMapSet(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, mode, "FFFFFFFFFFFFFFFF", id, name, false, priority);
											return;
										}
										if(!(device.isESVA()||device.isDS()))
											device.addHostLunFilterNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, 0, (int)esLdLvID, (int)basbatUid_or_partIndex, "FFFFFFFFFFFFFFFF", id, name);
										else
											device.addSnapshotLunFilter_maskNew(ch.getLogicalChannelNumber(), chScsiId, j, actualLun, 0, mode, basbatUid_or_partIndex, "FFFFFFFFFFFFFFFF", id, name, priority);
									}
									// A refresh failure is ignored, because the map has already
									// been sent to the device.
									try{
										device.refreshHostLuns(ch.getLogicalChannelNumber(), chScsiId, j);
									}catch(Exception e){
									}
									bIsMapping=true;
									mapCount++;
									// Stops after the first LUN mapped for this host id, so each
									// id gets exactly one entry.
									break;
								}
							}
						}
					}
				}catch(AgentException ae){
					throw new JobException(1, "job_createMap_createCustomMapFail");
				}catch(EIException ee){
					if(ee.status==0xFF9C&&ee.addStatus==1)
						throw new JobException(1, "job_createMap_createMapFailNeedReset");
					throw new JobException(1, "job_createMap_createCustomMapFail");
				}finally{
					device.getAgent().setIOTimeout(oriTimeoutType);
				}
				// Only the first slot entry that matches the target id is processed.
				break;
			}
		}
		// Success requires one mapping per host id. Any shortfall is reported as no available
		// actual LUN.
		if(bIsMapping&&mapCount>=ids.size())
			return;
		throw new JobException(15, "job_createMap_noAvailableActualLun", new String[]{String.valueOf(lunId)});
	}
		
	/**
	 * Creates a host LUN map without a custom mask.
	 */
	public static void createHostLunMap(Device dev, long basbatid, boolean isDefaultMap, String defaultMapType,
			boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap, int chId, int scsiId, int lunId, String wwn, String iqn, String host, String groupName, String mask,
			String name, String type, String mode, String assign,  int priority) throws JobException {
		// Delegates with 0 as the logical drive ID and isForHA false.
		createHostLunMap(dev, 0, basbatid, isDefaultMap, defaultMapType,isFibreExtendedLunMap,isISCSIExtendedLunMap,chId, scsiId, lunId, wwn, iqn, host, groupName, mask, name, type, mode, assign, false,priority);
	}
	
	/**
	 * Creates a host LUN map without a custom mask.
	 */
	public static void createHostLunMap(Device dev, long basbatid,  boolean isDefaultMap, String defaultMapType,
			boolean isFibreExtendedLunMap, boolean isISCSIExtendedLunMap,int chId, int scsiId, int lunId, String wwn, String iqn, String host, String groupName, String mask,
			String name, String type, String mode, String assign, boolean isForHA, int priority) throws JobException {
		createHostLunMap(dev, 0, basbatid,isDefaultMap, defaultMapType, isFibreExtendedLunMap, isISCSIExtendedLunMap, chId, scsiId, lunId, wwn, iqn, host, groupName, mask, name, type, mode, assign,
				isForHA, priority);
	}
}
