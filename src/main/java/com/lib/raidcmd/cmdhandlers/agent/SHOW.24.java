package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashMap;

public class SHOW implements ICommand, ICommand2 {
    StdOutput stdOP = null;


    /**
     * Builds a single-row detail table for one snapshot set. Values are added in the same order as
     * the headers, so a new column needs a header and a value at the same position. The table is
     * written into the instance stdOP, which must already be set before this is called.
     */
    private StdOutput getBASDetailOutput(BAS bas) {
        ArrayList basItemList = new ArrayList();
        ArrayList[] basValueList = new ArrayList[1];
        basValueList[0] = new ArrayList();

        basItemList.add(new String("SS-ID"));
        basItemList.add(new String("Status"));
        basItemList.add(new String("LD/LV"));
        basItemList.add(new String("ID"));
        basItemList.add(new String("Part"));
        basItemList.add(new String("Current/Max-image"));
        basItemList.add(new String("Mount-status"));
        basItemList.add(new String("Activated"));
        basItemList.add(new String("Unrecovered-inconsistencies"));
        basItemList.add(new String("SC-unrecovered-inconsistencies"));
        basItemList.add(new String("Block-size"));
        basItemList.add(new String("Data-block"));
        basItemList.add(new String("SI-allocated-data-block"));
        basItemList.add(new String("Activated-Si-ID"));
        basItemList.add(new String("SC-ID"));
        basItemList.add(new String("Name"));
        basItemList.add(new String("Comment"));
        basItemList.add(new String("Purge-type"));
        basItemList.add(new String("Purge-value"));
        basItemList.add(new String("SI"));

        basValueList[0].add(new String(bas.getBASIdString()));
        basValueList[0].add(new String(bas.getStatusString()));
        basValueList[0].add(new String(bas.getPartitionType() == 0 ? "LD" :"LV"));
        basValueList[0].add(new String(bas.getLdLvIdString()));
        basValueList[0].add(new String(String.valueOf(bas.getPartitionTag())));
        basValueList[0].add(new String(String.valueOf(bas.getCurrentActivatedAndValidBATCnt()) + "/" +
                               bas.getMaximumNumOfBAT()));

        basValueList[0].add(new String(bas.getMountStateString()));
        basValueList[0].add(new String(bas.isActive() ? "Yes" : "No"));
        basValueList[0].add(new String(bas.isInconsistencies() ? "Found" : "Not-Found"));
        basValueList[0].add(new String(bas.isInconsistenciesOwnedSAS() ? "Found" : "Not-Found"));
        basValueList[0].add(new String(String.valueOf(bas.getBlockSizeString())));
        basValueList[0].add(new String(String.valueOf(bas.getDataBlockSize())));
        basValueList[0].add(new String(String.valueOf(bas.getTotalNumOfDataBlocksAllocated())));

        // Comma-separated list of active SI IDs, wrapped after the fifth entry
        StringBuffer siBuf = new StringBuffer();
        int j = 0;
        for (int i=0; i<bas.getBelongBAT().size(); i++) {
            BAT bat = (BAT)bas.getBelongBAT().get(i);
            if (bat.isValidActive()) {
                // The check runs before j is incremented, so the line break goes in just before
                // the sixth listed ID. j counts only valid active images, not every entry in the
                // list.
                if (j++ == 5) siBuf.append("\n ");
                siBuf.append(bat.getBATIdString() + ", ");
            }
        }

        // With no valid active image the cell shows "--" instead of being left empty.
        if (siBuf.length() == 0) {
            siBuf.append("--");
        } else {
            // This drops the trailing ", " left after the last ID. It runs only when at least one
            // ID was appended, so the buffer is never shorter than two characters here.
            siBuf.delete(siBuf.length()-2, siBuf.length());
        }

        basValueList[0].add(new String(siBuf));
        basValueList[0].add(new String(bas.getSASIdString()));
        basValueList[0].add(new String(bas.getName()));
        basValueList[0].add(new String(bas.getComment()));
        BackupSchedule purgeOnly = null;
        // The schedule is read only when scheduling is supported; otherwise purgeOnly stays null
        // and both purge columns show "--".
        if( RaidToolLib.isSnapshotSchedulingSupported()) {
            purgeOnly = bas.getBackupSchedule(0);
        }
        if( purgeOnly!= null ) {
            int purgeValue = purgeOnly.purgeThres[0];
            String tail = null;
            // Time-based purge thresholds are in seconds; show them in the largest whole unit
            if( purgeOnly.purgeType[0] == 0 ){
                // Each step down to a larger unit happens only when the value divides exactly, so
                // 36 h stays "36Hour(s)" and 48 h becomes "2Day(s)". A threshold under 3600 s
                // becomes 0, and since 0 divides by both 24 and 7 it prints "0Week(s)".
                purgeValue/=3600;
                if( purgeValue % 24==0 ){
                    purgeValue/=24;
                    if( purgeValue % 7 == 0 ){
                        purgeValue /=7;
                        tail = "Week(s)";
                    }else{
                        tail= "Day(s)";
                    }
                }else{
                    tail = "Hour(s)";
                }
            }
            basValueList[0].add( new String( purgeOnly.purgeType[0] == 0?"Time":"Count"));
            // The unit is appended straight after the number with no space. tail is only set on
            // the time branch, so it must not be appended for count thresholds, or "null" would be
            // printed.
            basValueList[0].add( new String(""+purgeValue) + (purgeOnly.purgeType[0] == 0?tail:""));
        }else {
            basValueList[0].add( new String("--"));
            basValueList[0].add( new String("--"));
        }

        basValueList[0].add(new String(String.valueOf(bas.getCurrentActivatedAndValidBATCnt())));

        stdOP.setValues("", 1, -1,
                        "", null, basItemList, basValueList);

        return stdOP;
    }

    /**
     * Builds one row per snapshot set in a fresh array sized to the list. The LD/LV ID is printed
     * in upper-case hex here, while the detail view uses getLdLvIdString.
     */
    public static StdOutput getBASOutput(RaidCmd raidcmd, ArrayList<BAS> belongBASs) {

        StdOutput stdOP = raidcmd.stdOP;
        int BelongBASCnt = belongBASs.size();

        ArrayList basItemList = new ArrayList();
        basItemList.add(new String("SS-ID"));
        basItemList.add(new String("Name"));
        basItemList.add(new String("SC-ID"));
        basItemList.add(new String("LD/LV"));
        basItemList.add(new String("ID"));
        basItemList.add(new String("Part"));
        basItemList.add(new String("SI"));


        int ldlvid, partTag;
        ArrayList[] basValueList = new ArrayList[BelongBASCnt];
        for (int j=0; j<BelongBASCnt; j++) {

            BAS bas = (BAS)belongBASs.get(j);
            ldlvid = bas.getLdLvId();
            partTag = bas.getPartitionTag();

            basValueList[j] = new ArrayList();

            basValueList[j].add(new String(bas.getBASIdString().toUpperCase()));
            basValueList[j].add(new String(bas.getName()));
            basValueList[j].add(new String(bas.getSASIdString()));
            basValueList[j].add(new String((bas.getPartitionType() == 0)?"LD" : "LV"));
            basValueList[j].add(new String(Integer.toHexString(ldlvid).toUpperCase()));
            basValueList[j].add(new String(String.valueOf(partTag)));
            basValueList[j].add(new String(String.valueOf(bas.getCurrentActivatedAndValidBATCnt())));
        }
        raidcmd.stdOP.setValues("", 2, -1,
                     "", null, basItemList, basValueList);
       return raidcmd.stdOP;
    }

    /**
     * Single-row detail table for one image, written into the instance stdOP. The order of values
     * must match batItemList.
     */
    private StdOutput getBATDetialOutput(BAT bat) {
        ArrayList[] batValueList = new ArrayList[1];
        ArrayList batItemList = new ArrayList();
        batItemList.add(new String("SI-ID"));
        batItemList.add(new String("Index"));
        batItemList.add(new String("Activated-sequence"));
        batItemList.add(new String("Created-time"));
        batItemList.add(new String("Activated-time"));
        batItemList.add(new String("Last-modification-time"));
        batItemList.add(new String("Activation-schedule-time"));
        batItemList.add(new String("Data-blcok"));
        batItemList.add(new String("Filled-block"));
        batItemList.add(new String("Valid-filled-block"));
        batItemList.add(new String("SC-ID"));
        batItemList.add(new String("SS-ID"));
        batItemList.add(new String("Name"));
        batItemList.add(new String("Comment"));

        batValueList[0] = new ArrayList();
        batValueList[0].add(new String(bat.getBATIdString()));
        batValueList[0].add(new String(String.valueOf(bat.getIndexOfBAT())));
        batValueList[0].add(new String(String.valueOf(bat.getActSeqNum())));
        batValueList[0].add(new String(bat.getCreateTimeString()));
        batValueList[0].add(new String(bat.getActActualTimeString()));
        batValueList[0].add(new String(bat.getLastModifyTimeString()));
        batValueList[0].add(new String(bat.getActScheduleTimeString()));
        batValueList[0].add(new String(String.valueOf(bat.getTotalDataBlockEntrySize())));
        batValueList[0].add(new String(String.valueOf(bat.getNumOfDataBlockFilled())));
        batValueList[0].add(new String(String.valueOf(bat.getNumOfBATFilled())));
        batValueList[0].add(new String(bat.getSASIdString()));
        batValueList[0].add(new String(bat.getBASIdString()));
        batValueList[0].add(new String(bat.getName()));
        batValueList[0].add(new String(bat.getComment()));

        stdOP.setValues("", 1, -1,
                        "", null, batItemList, batValueList);

        return stdOP;
    }

    public static StdOutput getSIOutput(RaidCmd raidcmd, ArrayList<Device> devices, ArrayList<BAT> belongBATs, boolean showList) {
        return getSIOutput(raidcmd, devices, belongBATs, showList, true);
    }
    /**
     * isInit controls whether host LUN data is reloaded on every device before rows are built. Any
     * failure during that reload is ignored, so rows may be built from data that was already
     * present.
     */
    public static StdOutput getSIOutput(RaidCmd raidcmd, ArrayList<Device> devices, ArrayList<BAT> belongBATs, boolean showList, boolean isInit) {
        // The two assignments give the same value. The array holds one row per image, with the
        // column set chosen by showList.
        int belongBATCnt = belongBATs.size();
        belongBATCnt = belongBATs.size();
        ArrayList[] batValueList = new ArrayList[belongBATCnt];
        ArrayList batItemList = new ArrayList();
        if(isInit){
	        try{
	        	for(Device device: devices){
	        		device.initAllHostLuns();
	        	}
	        } catch (Exception e) {
			}
        }

        if (showList) {
            batItemList.add("ID");
            batItemList.add("Index");
            batItemList.add("Name");
            batItemList.add("Partition-ID");
            batItemList.add("LV-ID");
            batItemList.add("Created-time");
            batItemList.add("Last-modification-time");
            batItemList.add("Activated-time");
            batItemList.add("Activation-schedule-time");
            batItemList.add("Used");
            batItemList.add("Valid-filled-block");
            batItemList.add("Total-filled-block");
            batItemList.add("Description");
            batItemList.add("Mapped");
            batItemList.add("Mapping");
            batItemList.add("(isFSSnapshot)");
            batItemList.add("Backup-to-Cloud");
            batItemList.add("Status");
            batItemList.add("Progress");
            batItemList.add("Backup-progress");


        } else {
            batItemList.add("Index");
            batItemList.add("SI-ID");
            batItemList.add("Name");
            batItemList.add("Partition-ID");
            batItemList.add("Map");
            batItemList.add("Activated-time");
            batItemList.add("Backup-to-Cloud");
        }

        for (int k=0; k<belongBATCnt; k++) {
            BAT bat = (BAT)belongBATs.get(k);
            batValueList[k] = new ArrayList();
            // The restore-cache refresh runs only for containers that have a cloud gateway. A
            // failure is printed and does not stop the row from being built.
            if (bat.getOwnSAS().hasCloudGateway()) {
            	try{
            		BAS vvBASObj = bat.getOwnBAS().getOwnVV().getOwnBAS();
            		vvBASObj.initAttribute();
            		bat.getOwnSAS().checkandsetFullRestoreCache(vvBASObj, bat , true, true);
	            } catch (Exception e) {
					e.printStackTrace();
				}
            }
            String dateStr = "Not Actived";
            try {
                long date = bat.getActActualTime();
                // A zero or negative activation time means the image was never activated. Only
                // positive values are shifted by Device.BASETIME and formatted.
                if(date>0){
                	date +=Device.BASETIME;
                	Device m_device = raidcmd.m_device;
                	dateStr = Device.chkOffsetDst(raidcmd.m_device,date);
                }else{
                    dateStr = "Not Actived" ;

                }


            } catch (Exception e) {
                dateStr = "Not Actived" ;
                e.printStackTrace();
            }

            if (showList) {
                batValueList[k].add(new String(bat.getBATIdString().toUpperCase()));
                batValueList[k].add(new String(String.valueOf(bat.getIndexOfBAT())));
                batValueList[k].add(new String(bat.getName()));
                batValueList[k].add(new String(bat.getOwnBAS().getOwnVV().getBATIdString()));
                batValueList[k].add(new String(bat.getOwnSAS().getSASIdString()));
                batValueList[k].add(new String(bat.getCreateTimeString()));
                batValueList[k].add(new String(bat.getLastModifyTimeString()));
                batValueList[k].add(new String(dateStr));
                batValueList[k].add(new String(bat.getActScheduleTimeString()));
                batValueList[k].add(String.valueOf(bat.getVVUsedSize()));
                batValueList[k].add( String.valueOf(bat.getNumOfDataBlockFilled()));
                batValueList[k].add( String.valueOf(bat.getNumOfBATFilled()));
                batValueList[k].add(new String(bat.getComment()));
                batValueList[k].add(new String(bat.isMapped() ? "Yes" : "No"));
                ArrayList filters = bat.getMapInfo();
                StringBuffer sb = new StringBuffer();
                for(int fi=0 ; fi<filters.size() ; fi++){
                	filterObject filter = (filterObject)filters.get(fi);
                	sb.append("CH:"+filter.getChannelNum() +"/ID:"+filter.getScsiID()+"/LUN:"+filter.getLunNum());
                	// A separator is added between entries but not after the last one, so a single
                	// mapping has no trailing comma.
                	if( fi != filters.size()-1 )
                		sb.append(", ");
                }
               String lunmapStr = sb.length()==0 ? "" : sb.toString();

                batValueList[k].add(lunmapStr);

                BAT vvBat = raidcmd.m_device.getVirtualVolObject(Long.valueOf(bat.getOwnBAS().getOwnVV().getBATIdString(),16));
				// This compares references with !=, not contents, and the resulting Boolean is
				// added to the row as is, not as text.
				batValueList[k].add( vvBat.getOwnBAS().getVVFS_SYSAttribute()!="" );
                batValueList[k].add( bat.isBackupToCloudSI() );

                String status = bat.showBADonGUI()? "Error" : "OK" ;
                String progress = bat.getOwnSAS().getFullRestoreProgress( bat )[0];
            	batValueList[k].add( status );
            	batValueList[k].add( progress );

            	String key = dataServiceCode.cloudGateway_CloudVolume[9].replace( "[VolumeID]", bat.getBATIdString() );
            	String[] keys2 = {key};
            	String type = "";
            	boolean isSyncComplete = false;
            	try{
	            	HashMap<String,String> datamap = raidcmd.m_device.getDataServiceAttrNew( bat.getOwnSAS() , keys2 , false );
	            	type = raidcmd.m_device.getHashMapValue(datamap, key, "");
	            	isSyncComplete = type.startsWith("SyncComplete");
            	} catch (Exception e) {
            		isSyncComplete = false;
				}

            	// Progress stays "0%" when the attribute lookup fails or returns neither state.
            	String backupProgress = "0%";
            	// For "SyncInProgress" the progress is the text after the first ':'. If that text
            	// is missing, split gives only one element and indexing [1] throws, and this is
            	// outside the try.
            	if( type.startsWith("SyncInProgress")){
            		backupProgress = type.split(":")[1];
            	}else if ( isSyncComplete ){
            		backupProgress = "Done";
            	}

            	batValueList[k].add( backupProgress );
            } else {
                batValueList[k].add( new String(String.valueOf(bat.getIndexOfBAT())) );
                batValueList[k].add( new String(bat.getBATIdString().toUpperCase()) );
                batValueList[k].add( new String(bat.getName()) );
                batValueList[k].add( bat.getOwnBAS().getOwnVV().getBATIdString() );
                batValueList[k].add( new String( bat.isMapped() ? "Yes" : "No") );
                batValueList[k].add( new String(dateStr) );
                batValueList[k].add( new String( bat.isBackupToCloudSI() ? "Yes" : "No") );
            }
        }
        if (showList) {
            // With no images the header list is passed as null, so the table is printed without
            // headers. The list view uses layout 1 and the short view uses layout 2.
            raidcmd.stdOP.setValues("", 1, -1,
                     "", null, belongBATCnt == 0 ? null : batItemList, batValueList);
        } else {
            raidcmd.stdOP.setValues("", 2, -1,
                    "", null, belongBATCnt == 0 ? null : batItemList, batValueList);
        }
        return raidcmd.stdOP;
    }

    /**
     * Output is filled in only when initSnapshotValues succeeds. Otherwise stdOP is returned with
     * whatever it held before.
     */
    public static StdOutput getGlobalAttribute(RaidCmd raidcmd, Device device ){
        StdOutput stdOP = raidcmd.stdOP;

        if( RaidToolLib.initSnapshotValues( device ) ){
            ArrayList globalAttriItemList = new ArrayList();
            ArrayList[] globalAttriValueList = new ArrayList[1];
            globalAttriValueList[0] = new ArrayList();

            globalAttriItemList.add(new String( "Data-service-level"));
            globalAttriItemList.add(new String( "Container-expansion-support"));
            globalAttriItemList.add(new String( "Max-container"));
            globalAttriItemList.add(new String( "Max-active-image-per-set"));
            globalAttriItemList.add(new String( "Max-active-image-per-system"));
            globalAttriItemList.add(new String( "Max-mapped-image"));
            globalAttriItemList.add(new String( "Max-source-volume-per-system"));
            globalAttriItemList.add(new String( "Snapshot-policy-support"));
            // Product level 0 fills all eight columns with "Not Support", so the row always has
            // the same width as the header list.
            if( RaidToolLib.getSnapshotProductLevel() == 0 ){
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
            }else{
                globalAttriValueList[0].add(RaidToolLib.getSnapshotProductLevelString());
                globalAttriValueList[0].add(RaidToolLib.isSnapshotSASExtendSupported()?"Yes":"No");
                globalAttriValueList[0].add("128"); // fixed maximum container count
                globalAttriValueList[0].add(Integer.toString(RaidToolLib.getSnapshotMaxBATPerBAS()));
                globalAttriValueList[0].add(Integer.toString(RaidToolLib.getSnapshotMaxBATPerSys()));
                globalAttriValueList[0].add(Integer.toString(RaidToolLib.getSnapshotMaxBATcanMap()));
                globalAttriValueList[0].add(Integer.toString(RaidToolLib.getSnapshotMaxBASPerSys()));
                globalAttriValueList[0].add(RaidToolLib.isSnapshotSchedulingSupported()?"Yes":"No");
            }
            stdOP.setValues("", 1, -1,
                    "", null, globalAttriItemList, globalAttriValueList);
        }
        return stdOP;
    }
    /**
     * Accepts at most two parameters; with more, it prints error code 5 and returns it before
     * reading any data.
     */
    private int GetControllerSnapshot(RaidCmd raidcmd, String[] arrayParms) {
        long tmpUid = -1;
        boolean showObject = false;
        boolean showAllObjects = false;
        Device device = raidcmd.m_device;
        int SASCnt = -1;
        int SASMeCnt = -1;
        int spaceListLength = -1;
        int BelongBASCnt = -1;
        int BelongBATCnt = -1;

        if (arrayParms.length > 2) {
            stdOP.setValues("", 1, 5,
                            "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }


        // A failed refresh is ignored, and the lists below then hold whatever the data manager
        // already has.
        try { device.initAllSASAndBASAndBAT(); } catch (Exception e) {}

        // Object types 20 to 23 are read as containers, extents, sets and images, matching the
        // casts and the section titles below.
        ArrayList SASs = device.dataManager.getEIObjects(20);
        ArrayList MEs = device.dataManager.getEIObjects(21);
        ArrayList BASs = device.dataManager.getEIObjects(22);
        ArrayList tmpBATs = device.dataManager.getEIObjects(23);
        ArrayList BATs = new ArrayList();

        // Keep only images that were created and are or have been activated
        for( int k=0; k<tmpBATs.size() ; k++ ){
        	BAT bat = (BAT) tmpBATs.get(k) ;
            // An image is listed only if it has a creation time and is either active now or has an
            // activation time. This filtered list also sets the SI count in the summary.
            if( (bat.isActive() || bat.getActActualTime()>0) && bat.getCreateTime()>0 ){
            	BATs.add(bat);
            }
        }

        raidcmd.println( getGlobalAttribute( raidcmd , device ).getOutput( "Glbal-attributes:"));
        raidcmd.println( getSASOutput(raidcmd, SASs).getOutput( "Snapshot-container:"));
        raidcmd.println( getSASMEOutput(raidcmd, MEs).getOutput( "Extent:"));
        raidcmd.println( getBASOutput(raidcmd, BASs).getOutput( "Snapshot-set:"));
        ArrayList<Device> devices = new ArrayList<Device>();
        devices.add(device);
        raidcmd.println( getSIOutput(raidcmd, devices, BATs,false).getOutput( "Snapshot-image:"));

        ArrayList summaryItem = new ArrayList();
        ArrayList[] summaryValue = new ArrayList[1];
        summaryValue[0] = new ArrayList();

        summaryItem.add(new String("SC"));
        summaryItem.add(new String("Extent"));
        summaryItem.add(new String("SS"));
        summaryItem.add(new String("SI"));
        summaryValue[0].add(new String(String.valueOf(SASs.size())));
        summaryValue[0].add(new String(String.valueOf(MEs.size())));
        summaryValue[0].add(new String(String.valueOf(BASs.size())));
        summaryValue[0].add(new String(String.valueOf(BATs.size())));

        // The summary counts come from the lists gathered above, so SI reflects only the filtered
        // images.
        stdOP.setValues("Snapshot-summary:", 1, 0,
                        "", null, summaryItem, summaryValue);
        raidcmd.println(stdOP.getOutput());
        // The return value is whatever code stdOP holds after the summary; the summary itself is
        // set with code 0.
        return stdOP.getRetCode();
    }

}
