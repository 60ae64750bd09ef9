package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import tool.Tool;

public class SET implements ICommand {

    private int setSnmptrap(RaidCmd raidcmd, String[] arrayParms)
    {
        // Index 0 is the command word, so at least one option is required. At most three options
        // fit, covering service, severity and testevent. A fifth element or more is rejected on
        // entry.
        if( arrayParms.length < 2 )//no optional paramter
            return RaidToolLib.noRequiredParamter(raidcmd);
        if( arrayParms.length > 4 ){
            return RaidToolLib.invalidParamter(
                    raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" } );
        }

        // The SNMP config file lives in reserved space, so nothing is parsed or sent when that
        // space is unavailable.
        if( !raidcmd.m_device.isReservedSpaceAvailable() ){
            return RaidToolLib.Fail(raidcmd,"command_cannot_access_reserved_space",null );
        }

       // set switch
        boolean isEditService = false;
        boolean isEditSeverity = false;
        boolean isSendTestEvent = false;

        int severityIdx = -1;
        int serviceIdx = -1;
        for(int i=1 ; i<arrayParms.length ; i++) {
            if(arrayParms[i].startsWith("service=")) {
                if(arrayParms[i].substring("service=".length()).equalsIgnoreCase("enable")) {
                    // Stored values are 1 for enable and 0 for disable, written to byte offset 2
                    // of the config file.
                    serviceIdx = 1;
                }
                else if(arrayParms[i].substring("service=".length()).equalsIgnoreCase("disable")) {
                    serviceIdx = 0;
                }
                else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i]+"" } );
                }
                // If the same option is repeated, the last one wins.
                isEditService = true;
            }
            else if(arrayParms[i].startsWith("severity=")) {
                if(arrayParms[i].substring("severity=".length()).equalsIgnoreCase("notification")) {
                    // Severity codes 1 to 3, for notification, warning and critical, are written
                    // to byte offset 6 of the config file.
                    severityIdx = 1;
                }
                else if(arrayParms[i].substring("severity=".length()).equalsIgnoreCase("warning")) {
                    severityIdx = 2;
                }
                else if(arrayParms[i].substring("severity=".length()).equalsIgnoreCase("critical")) {
                    severityIdx = 3;
                }
                else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i]+"" } );
                }
                isEditSeverity = true;
            }
            else if(arrayParms[i].startsWith("testevent=")) {
                if( arrayParms[i].substring("testevent=".length()).equalsIgnoreCase("enable") )
                    isSendTestEvent = true;
                else if( arrayParms[i].substring("testevent=".length()).equalsIgnoreCase("disable") )
                    isSendTestEvent = false;
                else{
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i]+"" } );
                }
            }
            else{
                return RaidToolLib.unknownParamter(
                        raidcmd,"command_cmd_known_param", new String[]{arrayParms[i]+""} );
            }
        }
        
        // set configurations to be writen into reserved space
        if(isEditService || isEditSeverity) {

            // These size constants are not used by the offset logic below.
            final int CFG_HEADER_SIZE = 8;		//reserve 8 bytes at header
            final int CFG_RECEIVER_DATA_SIZE = 64;		//snmp receiver information cfg

            byte[] snmpTrapData = null;
            boolean isSnmpCfgExist = true;
            try {
                snmpTrapData = raidcmd.m_device.getAgent().readFileExt3("/cfg/snmp.cfg",raidcmd.m_device.deviceID);
            } catch (AgentException e) {
                // A missing file leaves snmpTrapData null, which is then reported as "SNMP
                // configure not exist". Any other I/O error fails at once.
                isSnmpCfgExist = false;
            }	 catch (IOException e) {
                return RaidToolLib.Fail(raidcmd );
            }

            if(snmpTrapData == null || snmpTrapData.length == 0)
                return RaidToolLib.Fail(raidcmd,"command_SNMP_configure_not_exist",null );

            boolean isChanged = false;

            if(isEditService) {		//modify service
                int serviceEnabled = Tool.getInt(snmpTrapData, 2, 1);
                // The file is only written, and the agent only notified, when a value actually
                // changes.
                if( serviceEnabled != serviceIdx) {
                    Tool.setValue(snmpTrapData, serviceIdx, 2, 1);
                    isChanged = true;
                }
            }

            if(isEditSeverity) {		//modify severity
                int serviceSeverity = Tool.getInt(snmpTrapData, 6, 1);
                if( serviceSeverity != severityIdx) {
                    Tool.setValue(snmpTrapData, severityIdx, 6, 1);
                    isChanged = true;
                }
            }

            if( isChanged ) {

                try {
                    raidcmd.m_device.getAgent().writeFileExt3("/cfg/snmp.cfg", snmpTrapData,raidcmd.m_device.deviceID);
                } catch (AgentException e) {
                    return RaidToolLib.Fail(raidcmd);
                }
                
                try {
                    // The agent is given 3 s after the write before it is told to reload. An
                    // interruption only shortens this wait.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    //do nothing
                }

                // send misc request 0x01 to the agent after the configuration is written
                try {
                    // Misc request 0x01 follows the config write. The test event below uses 0x04
                    // and can be sent without any config change.
                    raidcmd.m_device.getAgent().miscRequest(0x01,raidcmd.m_device.deviceID);
                } catch (AgentException e) {
                    return RaidToolLib.Fail(raidcmd);
                }

            }
            
        }

        if( isSendTestEvent ){
            try {
                raidcmd.m_device.getAgent().miscRequest(0x04,raidcmd.m_device.deviceID);
            } catch (AgentException e) {
                return RaidToolLib.Fail(raidcmd);
            }
        }

        return RaidToolLib.Successful(raidcmd );
    }


    private int setRemote( RaidCmd raidcmd, String[] arrayParms )
    {
        // Expected layout: command, ld|part, id, controller-or-"-d", optional "ip=". "-y" may
        // appear anywhere but counts toward the length.
        if( arrayParms.length > 5 )return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[5]+"" } );
        if( arrayParms.length < 4 )return RaidToolLib.noRequiredParamter(raidcmd);

        boolean isLD;
        int ldIdx = 0 ; long vvID = 0;
        Device dev = (Device) raidcmd.m_device;

        // Refresh failures are ignored, and the cached lists below are used as they stand.
        try{
            dev.initAllSASAndBASAndBAT();
            dev.initAllLogicalDrives();
            dev.initAllMediaExtentId();
        }catch(Exception e){}

        ArrayList logicalDrives = dev.dataManager.getEIObjects(12);
        // These two results are discarded; only the calls themselves are kept.
        dev.dataManager.getEIObjects(23);
        dev.dataManager.getEIObjects(22);
        ArrayList extendedHostInfo = dev.dataManager.getEIObjects(43);

        // "-y" turns off every confirmation prompt, including the replication warnings.
        boolean isAsk = true;
        for( String parm : arrayParms ){
            if( parm.equalsIgnoreCase("-y") ){
                isAsk=false;break;
            }
        }
        if( arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive") ){
            isLD = true;
        }else if( arrayParms[1].equalsIgnoreCase("part") || arrayParms[1].equalsIgnoreCase("partition") ){
            isLD = false;
        }else{
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1]+"" } );
        }
        String configMode = "index";
        int radix=10;
        try{
            if( isLD ){
                try{
                    ldIdx = Integer.parseInt(arrayParms[2], radix);
                    // An index past the number of logical drives forces the hex retry below, so
                    // "12" with only 3 drives is read as ID 0x12. A value equal to the size still
                    // passes as decimal and is looked up by ID further down.
                    if( ldIdx > logicalDrives.size() ) throw new NumberFormatException();
                }catch(NumberFormatException nfe){
                    // After decimal parsing fails or the value is out of range, the argument is
                    // reread as hex and treated as a logical drive ID, not a list position.
                    radix=16;
                    try{
                        ldIdx = Integer.parseInt(arrayParms[2], radix);
                        configMode="id";
                    }catch(NumberFormatException nfe2){
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[2]+"" } );
                    }
                }

            }else{
                // Partitions are always identified by a hex UID, never by an index.
                vvID = Long.parseLong(arrayParms[2], 16);
            }
        }catch(NumberFormatException nfe){
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[2]+"" } );
        }

        boolean exist = false;

        LogicalDrive ld = null;
        BAT vv = null;
        if( isLD ){
            // Only an in-range decimal index reads from the list. Everything else, including an
            // index equal to the list size, goes to the ID lookup on the device.
            if( configMode.equals("index") && ldIdx < logicalDrives.size() ){
                ld =  (LogicalDrive) logicalDrives.get(ldIdx);
            }else{
                ld = (LogicalDrive) raidcmd.m_device.getLogicalDriveObject( ldIdx );
            }
        }else{
            vv = ((Device) raidcmd.m_device).getVirtualVolObject(vvID);
        }

        if(isLD&&ld==null){
            return RaidToolLib.notExist(raidcmd, "command_ld_index_not_exist" ,new String[]{ arrayParms[2] } );
        }
        if( !isLD&&vv==null ){

            // A partition with no local object may still carry a remote assignment. That stale
            // media extent host info is cleared on a best-effort basis before reporting "not
            // found". If no media extent matches, mediaID stays null and the resulting exception
            // is swallowed.
            if( dev.isVVAssignedRemote(vvID) ){
                ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
                MediaExtentId mediaID = null;
                for(MediaExtentId meId:meIds)
                {
                    if(meId.getMediaExtentVolumeId() == vvID){
                        mediaID = meId;
                        break;
                    }
                }

                try{
                    dev.unSetMediaExtendedHostInfo( mediaID.source );
                }catch(Exception e){

                }
            }

            return RaidToolLib.notExist(raidcmd, "command_create_part_not_found" ,new String[]{Long.toHexString(vvID).toUpperCase()} );
        }

        // Partitions map to the ID of the logical drive or logical volume that holds them.
        int ldid = isLD?ld.getLogicalDriveID() : vv.getLdLvId();

        MediaExtentId mediaID = null;
        // The media extent is only searched when the device supports media extent access. For
        // partitions, a missing match ends the command with a failure below.
        if( dev.supportMediaExtentAccess ){
            ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
            mediaID = null;
            for(MediaExtentId meId:meIds)
            {
                if(meId.getMediaExtentVolumeId() == vvID){
                    mediaID = meId;
                    break;
                }
            }
        }
        if( !isLD && mediaID==null ){
            return RaidToolLib.Fail(raidcmd );
        }

        // The length check is always true here, because arrays shorter than 4 were rejected on
        // entry. In practice, a fourth argument other than "-d" means assign to that controller,
        // and "-d" means clear.
        if(  (arrayParms.length < 4) || (!arrayParms[3].equalsIgnoreCase("-d")) ){
            if( isLD ){
                for( Object o: extendedHostInfo ){
                    ExtendedHostInfo exHostInfo = (ExtendedHostInfo) o;
                    if( exHostInfo.getLdLvId()==ldid ){
                        exist = true;break;
                    }
                }
                // A logical drive may carry only one remote assignment, and, depending on the CLI
                // mode, only while it is unmapped.
                if( exist ){
                    return RaidToolLib.invalidStatus(
                            raidcmd, "command_remote_assignment_already_exist_for_ld" ,new String[]{Integer.toHexString(ldid).toUpperCase()} );
                }
                if( ld.isMapped() && !raidcmd.getCLIMode().canAssignRemoteWhenVolumeMapped() ){
                    return RaidToolLib.invalidConfig(raidcmd, "command_invalid_config_ld_has_mapped_to_host", null );
                }
            }else{
                for( Object o: extendedHostInfo ){
                    ExtendedHostInfo exHostInfo = (ExtendedHostInfo) o;
                    if( exHostInfo.getMediaExtentVolumeId()==vvID ){
                        exist = true;break;
                    }
                }
                // The same single-assignment and mapping rules apply to partitions.
                if( exist ){
                    return RaidToolLib.invalidStatus(
                            raidcmd, "command_remote_assignment_already_exist_for_partition" ,new String[]{Long.toHexString(vvID).toUpperCase()} );
                }
                if( vv.isMapped() && !raidcmd.getCLIMode().canAssignRemoteWhenVolumeMapped() ){
                    return RaidToolLib.invalidConfig(raidcmd, "command_invalid_config_partition_has_mapped_to_host", null );
                }
            }
            int controllerID=0;
            try{
                // The controller ID is parsed as hex through long, so values up to 0xFFFFFFFF are
                // accepted and then narrowed to int.
                controllerID = (int) Long.parseLong(arrayParms[3], 16);
            }catch(NumberFormatException nfe){
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" } );
            }

            try{
                // Fibre-only models reject the fifth "ip=" argument, and iSCSI-only models require
                // it.
                if( !dev.isISCSI()&&dev.isHCFibre() && arrayParms.length == 5 ){
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" } );
                }else if( dev.isISCSI() && !dev.isHCFibre()&& arrayParms.length == 4 ){
                    return RaidToolLib.invalidConfig(raidcmd, "command_require_ip_address_of_target_device_for_iscsi_model", null );
                }
                // A partition or logical drive cannot be assigned remotely to this same
                // controller.
                if( controllerID == dev.deviceID ){
                    return RaidToolLib.invalidConfig(raidcmd, "command_cannot_assign_partition_to_local_controller", null );
                }

                ArrayList<Long> vvIDs = new ArrayList<Long>();
                vvIDs.add( vvID );		//add VV UID

                try{
                    // If the partition belongs to a BAT used for creating a SAS, that BAT's UID is
                    // sent along with the partition UID. Any failure here, such as no such BAT,
                    // just leaves the list with the partition UID alone.
                    vvIDs.add(dev.getVirtualVolObject(vvID).getBelongBATForCreateSAS().getBATUid());
                    //add UID of the BAT used for creating the SAS
                }catch(Exception e){
                    //ignored when there is no such BAT
                }

                if( arrayParms.length == 5 ){
                    if( arrayParms[4].startsWith("ip=") ){
                    }else{
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" } );
                    }

                    // Several target addresses may be given comma-separated. Each one must pass
                    // validation before anything is assigned.
                    String []ips = arrayParms[4].substring("ip=".length()).split(",");
                    for( String ip: ips ){
                        if( !RaidToolLib.isIPValid(ip, false) ){
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" } );
                        }

                    }
                
                    if( isLD ){
                        dev.setAssignLDToController(ldid, ips,controllerID, true);
                    }else{
                        dev.setAssignVVToController(vvIDs, ips,controllerID);
                    }
                }else{
                    if( isLD ){
                        dev.setAssignLDToController(ldid, "",controllerID, false);
                    }else{
                        // Without "ip=", assignments are made with an empty address.
                        dev.setAssignVVToController(vvIDs, "",controllerID, false);
                    }
                }
            }catch(Exception e){
                return RaidToolLib.Fail(raidcmd );
            }
        }else{

            try{
                if( isLD ){

                    for( Object o: extendedHostInfo ){
                        ExtendedHostInfo exHostInfo = (ExtendedHostInfo) o;
                        if( exHostInfo.getLdLvId()==ldid ){
                            exist = true;break;
                        }
                    }

                    if( !exist ){
                        return RaidToolLib.notExist(raidcmd, "command_no_remote_assignment_for_ld" ,new String[]{Integer.toHexString(ldid).toUpperCase()} );
                    }

                    // Clearing is refused while any known device still has a SAS media extent
                    // built on this logical drive.
                    for(int i = 0; i < RaidToolLib.getDevicePool().size(); i++)
                    {
                        Device otherDev = (Device)RaidToolLib.getDeviceByIdx(i);
                        if(otherDev.getSASMeObjectByLDID(ldid)!=null){
                            return RaidToolLib.invalidStatus(raidcmd, "command_remote_disk_is_used_by_lv", null );
                        }
                    }

                    if( isAsk ){
                        PromptMessage prompt = new PromptMessage( raidcmd,"Are you sure to clear the remote disk assignment? (y or n)" );
                        if(!prompt.DoAsk("y","n")){
                            return RaidToolLib.userAbort(raidcmd);
                        }
                    }

                    dev.setUnassignLDFromController(ldid);
                }else{		//clean VV

                    for( Object o: extendedHostInfo ){
                        ExtendedHostInfo exHostInfo = (ExtendedHostInfo) o;
                        if( exHostInfo.getMediaExtentVolumeId()==vvID ){
                            exist = true;break;
                        }
                    }

                    if( !exist ){
                        return RaidToolLib.notExist(raidcmd, "command_no_remote_assignment_for_partition" ,new String[]{Long.toHexString(vvID).toUpperCase()} );
                    }

                    long vvIDforCreateSAS = 0;
                    MediaExtentId mediaIDforCreateSAS = null;
                    // The BAT UID stays 0 when there is no creating BAT. The search below then
                    // looks for a media extent with volume ID 0.
                    if( vv.getBelongBATForCreateSAS()!=null ){
                        vvIDforCreateSAS = vv.getBelongBATForCreateSAS().getBATUid();
                    }

                    ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
                    mediaIDforCreateSAS = null;
                    for(MediaExtentId meId:meIds)
                    {
                        if(meId.getMediaExtentVolumeId() == vvIDforCreateSAS){
                            mediaIDforCreateSAS = meId;
                            break;
                        }
                    }

                    if( mediaIDforCreateSAS!=null ){
                        ExtendedHostInfo exHostInfo = null;
                        for( Object o: extendedHostInfo ){
                            ExtendedHostInfo temp = (ExtendedHostInfo) o;
                            if( temp.getMediaExtentVolumeId()==vvID ){
                                exHostInfo = temp;break;
                            }
                        }

                        // This relies on exHostInfo being found, which the earlier "exist" check
                        // over the same list guarantees for this vvID.
                        Device srcSMPDevice = RaidToolLib.getDeviceByUID(exHostInfo.getHI_subsystemUid());
                        // An unreachable source device, or any error while querying it, only asks
                        // for confirmation; it never blocks the un-assign. With "-y" all prompts
                        // are skipped.
                        if( srcSMPDevice==null ){
                            if( isAsk ){
                                PromptMessage prompt = new PromptMessage( raidcmd,"Remote device unreachable, might be a target of replication job, still want to un-assign? (y or n)" );
                                if(!prompt.DoAsk("y","n")){
                                    return RaidToolLib.userAbort(raidcmd);
                                }
                            }
                        }else{

                            try{
                                srcSMPDevice.initAllSMSAndSMP();
                                SMS sms = srcSMPDevice.getSMSByBATUid(vvID);
                                if( sms==null ){
                                    if( isAsk ){
                                        PromptMessage prompt = new PromptMessage( raidcmd,"Might be a target of replication job, still want to un-assign? (y or n)" );
                                        if(!prompt.DoAsk("y","n")){
                                            return RaidToolLib.userAbort(raidcmd);
                                        }
                                    }
                                }else{
                                    ArrayList<SMP> smps = srcSMPDevice.getSMPsByDstBATUid(vvID);
                                    int smpCount = 0;
                                    if( smps.size()>0 ){
                                        smpCount = smps.size();
                                        for( int i=0;i<smpCount;i++ ){
                                            SMP smp = smps.get(i);
                                            // Volume-copy pairs only warn when their sync is
                                            // incomplete. Other replication pairs warn when they
                                            // are not yet split. One prompt is shown per offending
                                            // pair.
                                            if( smp.isVolumeCopy()||smp.getVirtualPairAttribute().startsWith("VolCopy") ){
                                                if( !smp.syncComplete() ){
                                                    if( isAsk ){
                                                        PromptMessage prompt = new PromptMessage( raidcmd,"Related Volume-Copy not completed yet, still want to un-assign? (y or n)" );
                                                        if(!prompt.DoAsk("y","n")){
                                                            return RaidToolLib.userAbort(raidcmd);
                                                        }
                                                    }
                                                }
                                            }else if( !smp.isVolSplit() ){
                                                if( isAsk ){
                                                    PromptMessage prompt = new PromptMessage( raidcmd,"Related replication-job not split yet, still want to un-assign? (y or n)" );
                                                    if(!prompt.DoAsk("y","n")){
                                                        return RaidToolLib.userAbort(raidcmd);
                                                    }
                                                }
                                            }

                                        }
                                    }else{
                                        if( isAsk ){
                                            PromptMessage prompt = new PromptMessage( raidcmd,"Might be a target of replication job, still want to un-assign? (y or n)" );
                                            if(!prompt.DoAsk("y","n")){
                                                return RaidToolLib.userAbort(raidcmd);
                                            }
                                        }
                                    }
                                }
                            }catch(Exception e){
                                if( isAsk ){
                                    PromptMessage prompt = new PromptMessage( raidcmd,"Might be a target of replication job, still want to un-assign? (y or n)" );
                                    if(!prompt.DoAsk("y","n")){
                                        return RaidToolLib.userAbort(raidcmd);
                                    }
                                }
                            }

                        }
                    }else if( isAsk ){
                        PromptMessage prompt = new PromptMessage( raidcmd,"Are you sure to clear the remote disk assignment? (y or n)" );
                        if(!prompt.DoAsk("y","n")){
                            return RaidToolLib.userAbort(raidcmd);
                        }
                    }

                    // The partition's own remote host info is cleared first, then the info of the
                    // BAT used for creating the SAS.
                    if( dev.isVVAssignedRemote(vvID) ){
                        dev.unSetMediaExtendedHostInfo( mediaID.source );
                    }

                    if( mediaIDforCreateSAS!=null && dev.isVVAssignedRemote(vvIDforCreateSAS) ){
                        dev.unSetMediaExtendedHostInfo( mediaIDforCreateSAS.source );

                        // wait until the SAS of the source BAT is online again
                        int timeout = 300000;
                        SAS sas = null;

                        // Polls every 5 s for up to about 300 s (300000 ms budget, minus 5000 per
                        // pass, 61 passes in all) until the SAS that holds the source BAT's media
                        // extent reports online. Any exception in a pass still uses up time
                        // through the finally block, so the loop always ends. Once the budget runs
                        // out it falls through without failing the command.
                        while( !(sas!=null&&sas.isOnline())&&timeout>=0 ){
                            try{
                                try{Thread.sleep(5000);}catch(Exception e){}

                                dev.initAllSASs();
                                ArrayList<SASMediaExtent> meList = new ArrayList<SASMediaExtent>((ArrayList<SASMediaExtent>)dev.dataManager.getEIObjects(21));
                                for(SASMediaExtent me : meList)
                                {
                                    if(me.getLogicalMediaID() == vvIDforCreateSAS)
                                    {
                                        sas = me.getOwnSAS();
                                        break;
                                    }
                                }

                            }catch(Exception e){
                            }finally{
                                timeout-=5000;
                            }

                        }
                    }else{
                        // Without a source BAT to watch, a fixed two-minute wait stands in for
                        // polling before the command reports success.
                        try{Thread.sleep(120000);}catch(InterruptedException e){}
                    }


                }
            }catch(Exception e){
                return RaidToolLib.Fail(raidcmd );
            }
        }

        return RaidToolLib.Successful(raidcmd );
    }

}
