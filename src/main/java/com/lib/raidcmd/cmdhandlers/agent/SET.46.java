package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.NASCLIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.UPS;
import jalterix.dataService.BAT;
import jalterix.jobs.params.SystemSettingParam;
import jalterix.jobs.threads.SystemSettingJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import tool.Tool;

public class SET implements ICommand
{

    //Parse the ups CLI command, and setup UPS
    // RET: success: result of RaidToolLib.Successful
    //      failed: return error code
    private int setUPS(RaidCmd raidcmd, String[] arrayParms){
        boolean failed = false;
        Device device = raidcmd.m_device; 

        boolean isEnable = false;

        UPS ups = null;
        SystemSettingParam param = new SystemSettingParam(SystemSettingJobs.Keys.SYS_SETUPSAC.code());
        param.setDevice(device);

        int communityStringCount = 0;

        try{
            device.initAllSAFTEDevices();
        }catch(AgentException e){
            RaidToolLib.printDbg("Agent Exception:" + e.toString(), e);
        	return RaidToolLib.Fail(raidcmd); 
        }catch(EIException e){
            RaidToolLib.printDbg("EI Exception:" + e.toString(), e);
            return RaidToolLib.Fail(raidcmd); 
        }

        ArrayList<jalterix.SAFTE.SAFTEUnit> units = new ArrayList<SAFTEUnit>(
                device.SAFTEDevices.keySet());

        SAFTEDevice saftedDev = null;
        // find the UPS among the devices attached to the enclosure units
        for ( jalterix.SAFTE.SAFTEUnit unit : units )
        {
            if ( unit.typeCode == 5 )
            {
                Iterator iterAttachedDevs = device.SAFTEDevices.get(unit)
                    .iterator();
                while ( iterAttachedDevs.hasNext() )
                {
                    saftedDev = (SAFTEDevice) iterAttachedDevs.next();

                    if ( saftedDev.typeCode == 4 )
                    {
                        ups = (UPS) saftedDev;
                    }
                }
            }
        }

        if(ups == null){
            return RaidToolLib.notExist(raidcmd, "command_sys_not_exist",new String[]{"UPS"});
        }

        communityStringCount = ups.getMaxCommunityStringCount();
        
        if(arrayParms.length<2){
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        
        String option = arrayParms[1];
        if("enable".equalsIgnoreCase(option)||"disable".equalsIgnoreCase(option)){
            ;
        }else{
            return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{option});
        }
        
        if("enable".equalsIgnoreCase(option)){
            isEnable=true;
        }
        if(isEnable){
            if(arrayParms.length<4){
                return RaidToolLib.noRequiredParamter(raidcmd);
            }
            if(arrayParms.length != 4){
                return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[4]});
            }
        }else{ 
            if(arrayParms.length>2){
                return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[2]});
            }
        }
        
        if(isEnable){
            param.setUPSEnable(1); 
            for(int i=2;i<4;i++){
	           String ip = null;
	                if(arrayParms[i].startsWith("ip=")){
    	                ip = arrayParms[i].substring(3);
    	                if (ip.trim().isEmpty())
    	                {
    	                    return RaidToolLib.invalidParamter(raidcmd,"command_ip_empty",null);
    	                    
    	                }
    	                if(arrayParms[i].indexOf(":")!=-1){ 
    	                    if(!RaidToolLib.isIPValid(arrayParms[i],true)){ 
    	                        param.setIPType(2);
    	                    }else{ 
                                return RaidToolLib.invalidParamter(raidcmd,"general_output_unknownIP",new String[]{""+ip});
    	                    }
    	                }else{
    	                    if(!RaidToolLib.isIPValid(arrayParms[i], false)){
                                param.setIPType(1);
    	                    }else{
                                return RaidToolLib.invalidParamter(raidcmd,"general_output_unknownIP",new String[]{""+ip});
    	                    }
    	                }
    	                param.setUPSIP(ip);
                    }else if (arrayParms[i].startsWith("community="))
                    {
                        String communityString = arrayParms[i].substring(10);
                        if (communityString.trim().isEmpty())
                        {
                            return RaidToolLib.invalidParamter(raidcmd,"command_community_empty",null);
                        }
                        param.setUpsSnmpCommunity(communityString);
			        }else{
			            return RaidToolLib.noRequiredParamter(raidcmd);
			        }
            }
       }else{ 
            param.setUPSEnable(0);
            param.setUPSIP("");
            param.setUpsSnmpCommunity(new String("public"));
       }
       SystemSettingJobs systemSettingJobs = new SystemSettingJobs(param);
       try
       {
           if (systemSettingJobs.setUPS()) device.getPeripheralDeviceStatus().refreshData();
       }
       catch (AgentException ae){ return RaidToolLib.Fail(raidcmd); }
       catch (EIException ee){ return RaidToolLib.EIException(raidcmd); }
       
       if(failed){
            return RaidToolLib.Fail(raidcmd);
        }
       return RaidToolLib.Successful(raidcmd);
    }

    private int setIOStatThread(RaidCmd raidcmd, String[] arrayParms){
        if(arrayParms.length<4){
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if(arrayParms.length>5){
            return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[2]});
        }
        String condition = "";
        String type = arrayParms[2];
        int frequency = 1;

        for(int i=3;i<arrayParms.length;i++){
            if(arrayParms[i].startsWith("switch=")){
                condition = arrayParms[i].substring(7);
            }else if(arrayParms[i].startsWith("frequency=")){
                try{
                frequency = Integer.parseInt(arrayParms[i].substring(10));
                }catch(Exception e){
                   return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[i]});
                }
            }else{
                return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[i]});
            }
        }
        Device device = raidcmd.m_device;

        try{
            switch(type){
                case "all":
                    if (condition.equals("enable")){
                        raidcmd.m_statPoller.startChPoller();
                        raidcmd.m_statPoller.startvvAndPoolPoller();
                    }else if(condition.equals("disable")){
                        raidcmd.m_statPoller.stopAllPoller();
                    }
                    raidcmd.m_statPoller.getChannelPoller().changeStatisticFrequency(frequency);
                    raidcmd.m_statPoller.getvvAndPoolPoller().changeStatisticFrequency(frequency);
                    break;
                 case "controller":
                    if (condition.equals("enable")){
                        raidcmd.m_statPoller.startCtrlPoller();
                    }else if(condition.equals("disable")){
                        raidcmd.m_statPoller.stopCtrlPoller();
                    }
                    raidcmd.m_statPoller.getCtrlPoller().changeStatisticFrequency(frequency);
                    break;
                case "channel":
                    if (condition.equals("enable")){
                        raidcmd.m_statPoller.startChPoller();
                    }else if(condition.equals("disable")){
                        raidcmd.m_statPoller.stopChPoller();
                    }
                    raidcmd.m_statPoller.getChannelPoller().changeStatisticFrequency(frequency);
                    break;
                case "volume":
                    if (condition.equals("enable")){
                        raidcmd.m_statPoller.startvvAndPoolPoller();
                    }else if(condition.equals("disable")){
                        raidcmd.m_statPoller.stopvvAndPoolPoller();
                    }
                    raidcmd.m_statPoller.getvvAndPoolPoller().changeStatisticFrequency(frequency);
                    break;
                default:
                    return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{type});
            }
        }catch(Exception e){
            Tool.printDebugMsg(e.toString());
        }
        return RaidToolLib.Successful(raidcmd);
        
    }

    private int setSNMPReceiver(RaidCmd raidcmd, String[] arrayParms) { 
        if (arrayParms.length > 12)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                new String[] { "" + arrayParms[4] });
        }
        if (arrayParms.length < 4)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        Device dev = raidcmd.m_device;

        List<HashMap> snmpRecp = new ArrayList<HashMap>();
        String status;
        String severityStr;
        int severity = 1;
        String[] ips ={};
        String[] recvs = {};
        String[] vers = {};
        String[] names = {};
        String[] auths = {};
        String[] authPWs = {};
        String[] privs = {};
        String[] privPWs = {};

        status = arrayParms[2];
        severityStr = arrayParms[3];

        for (int i = 4; i < arrayParms.length; i++)
        {
            if (arrayParms[i].startsWith("ip="))
            {
                String tempList = arrayParms[i].substring(3);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                ips =  splitString(tempList,",");
            }
            else if (arrayParms[i].startsWith("recvseverity="))
            {
                String tempList = arrayParms[i].substring(13);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                recvs = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("version="))
            {
                String tempList = arrayParms[i].substring(8);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                vers = tempList.split(",", -1);

            }
            else if (arrayParms[i].startsWith("name="))
            {
                String tempList = arrayParms[i].substring(5);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                names = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("auth="))
            {
                String tempList = arrayParms[i].substring(5);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                auths = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("authpw="))
            {
                String tempList = arrayParms[i].substring(7);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                authPWs = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("privacy="))
            {
                String tempList = arrayParms[i].substring(8);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                privs = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("privacypw="))
            {
                String tempList = arrayParms[i].substring(10);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                privPWs = tempList.split(",", -1);
            }
            else
            {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[] { "" + arrayParms[i] });
            }
        }

        try
        {
            HashMap<String,Integer> firstSetting = new HashMap<String,Integer>();
            int isEnable;
            boolean isSupportTestSnmp = false;
            try{
                isSupportTestSnmp = dev.getAgent().isSupportTestSnmp(dev.deviceID);
            }catch(Exception e){
                isSupportTestSnmp = false;
                Tool.printErrorMsg("is supported snmp", e);
            }
            if(isSupportTestSnmp){
	            if (status.equalsIgnoreCase("enable"))
	            { 
	                isEnable = 3;
	            }
	            else if (status.equalsIgnoreCase("enableV3"))
	            {	
	                isEnable = 2;
	            }
	            else if (status.equalsIgnoreCase("enableV1"))
	            { 
	                isEnable = 1;
	            }
	            else if (status.equalsIgnoreCase("disable"))
	            {
	                isEnable = 0;
	            }
	            else
	            {
	                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { status });
	            }
            } else {
                if (status.equalsIgnoreCase("enable"))
                {
                    isEnable = 1;
                }
                else if (status.equalsIgnoreCase("disable"))
                {
                    isEnable = 0;
                }
                else
                {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { status });
                }
            }

            firstSetting.put("enable",isEnable);
            switch(severityStr){ 
                case "Information":
                    severity = 1;
                    break;
                case "Warning":
                    severity = 2;
                    break;
                case "Error":
                    severity = 3;
                    break;
                case "Critical":
                    severity = 4;
                    break;
                default:
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { severityStr } );
            }
            firstSetting.put("severity",severity);
            snmpRecp.add(firstSetting);


            for(int i=0;i<ips.length;i++){
                HashMap<String,Object> recv = new HashMap<String,Object>();
                recv.put("ip",ips[i]);
                if(recvs.length!=0){
                    int receSeverity = -1;
                    switch(recvs[i]){ 
                        case "Information":
                            receSeverity = 1;
                            break;
                        case "Warning":
                            receSeverity = 2;
                            break;
                        case "Error":
                            receSeverity = 3;
                            break;
                        case "Critical":
                            receSeverity = 4;
                            break;
                        default:
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { recvs[i]});
                    }
                    recv.put("recvSeverity",receSeverity);
                }
                if(vers.length!=0){
                    int version=-1;
                    if(vers[i].equalsIgnoreCase("SNMPv1")){ 
                        // SNMPv1 receivers take no name or security settings
                        version = 0;
                        recv.put("version",version);
                        snmpRecp.add(recv);
                        continue;
                    }
                    else if(vers[i].equalsIgnoreCase("SNMPv3")){ 
                        version = 1;
                        recv.put("version",version);
                    }
                    else{
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { vers[i]});
                    }
                }
                if(names.length!=0){
                    recv.put("name",names[i]);
                }
                if(auths.length!=0){
                    int auth=-1;
                    if(auths[i].equalsIgnoreCase("none")){
                        auth = 0;
                    }
                    else if(auths[i].equalsIgnoreCase("MD5")){
                        auth = 1;
                    }
                    else if(auths[i].equalsIgnoreCase("SHA-1")){
                        auth = 2;
                    }
                    else {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { auths[i]});
                    }
                    recv.put("auth",auth);
                }
                if(authPWs.length!=0){
                    recv.put("authPw",authPWs[i]);
                }
                if(privs.length!=0){
                    int privacy=-1;
                    if(privs[i].equalsIgnoreCase("none")){
                        privacy = 0;
                    }
                    else if(privs[i].equalsIgnoreCase("AES")){
                        privacy = 1;
                    }
                    else if(privs[i].equalsIgnoreCase("DES")){
                        privacy = 2;
                    }
                    else {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { privs[i]});
                    }
                    recv.put("privacy",privacy);
                }
                if(privPWs.length!=0){
                    recv.put("privacyPw",privPWs[i]);
                }
                snmpRecp.add(recv);
                
            }

        }catch(Exception e){ 
           Tool.printDebugMsg("set snmp",e) ;
        }
        try
        {
        raidcmd.m_device.setSNMPReceivers(snmpRecp);
        }
        catch(AgentException e){
            if(e.status == 358){
                return RaidToolLib.Fail(raidcmd,"command_no_reservedSpace_set_SNMP",new String[]{""});
            }
            else{
                return RaidToolLib.Fail(raidcmd,"command_set_snmp_receiver_failed",new String[]{""});
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }

    
    private int setSubfolder(RaidCmd raidcmd, String[] arrayParms) { 
        if (arrayParms.length < 5)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 7)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                new String[] { "" + arrayParms[4]});
        }
        Device dev = raidcmd.m_device;

        String desc = "";
        String newName = "";
        long vvID = 0 ;
        int retCode = -1;
        boolean descModified = false;
        boolean nameModified = false;
        boolean needPrompt = true;

        vvID = Long.parseLong(arrayParms[1],16);
        
        String vvName = arrayParms[2];
        String subfolderName = arrayParms[3];
        
        for(int i=4;i<arrayParms.length;i++){
            if(arrayParms[i].startsWith("name=")){
                String pattern = "[a-zA-Z0-9-_.]*";
                nameModified = true;
                newName = arrayParms[i].substring(5);
                if ((newName.startsWith("\"") && newName.endsWith("\"")) ||
                    (newName.startsWith("'") && newName.endsWith("'")))
                {
                    newName = newName.substring(1, newName.length() - 1);
                }
                else if (!newName.matches(pattern) || newName.startsWith("-"))
                {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                        new String[] { "" + arrayParms[i] });
                }
            }
            else if(arrayParms[i].startsWith("desc=")){
                descModified = true;
                desc = arrayParms[i].substring(5);
                if ((desc.startsWith("\"") && desc.endsWith("\"")) ||
                    (desc.startsWith("'") && desc.endsWith("'")))
                {
                    desc = desc.substring(1,desc.length()-1);
                }
            }
            else if(arrayParms[i].equalsIgnoreCase("-y")){
                needPrompt = false;
            }
            else{
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i]});
            }
        }
        BAT vv = dev.getVirtualVolObject(vvID);
        if (vv == null)
        {
            return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[] {String.valueOf(arrayParms[1])});
        }

        if (!vv.ownBAS.isFSVolume())
        {                	
            return RaidToolLib.notExist(raidcmd, "command_not_filesystem_volume", new String[] {String.valueOf(arrayParms[1])});
        }
        if(nameModified && needPrompt){
            PromptMessage prompt = new PromptMessage(raidcmd,"The folder will be renamed and during the process, access to the folder will be interrupted. \nAre you sure you want to continue? (y or n)");
            if (!prompt.DoAsk("y","n")) {
                return RaidToolLib.userAbort(raidcmd);
            }
        }
        try{

            String optionsCmd = "folder options " + vv.getBATIdString() + " " + vvName +( nameModified ? " -e " + subfolderName + " " +newName : "") +(descModified? " -x " + subfolderName + " description=\"" + desc +"\"" : "");
            String oriResp = CommandHandler.executeFSSCommand(raidcmd, optionsCmd, "folderOptions", arrayParms[1], 180, "Set");

            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");

            retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
            return retCode;
            
        }catch(AgentException | NASCLIException | JSONException | EIException e){
            return RaidToolLib.Fail(raidcmd);
        }
    }
}
