package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.ReplicationAdapter;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.jobs.JobException;
import jalterix.jobs.threads.PairJobs;
import jalterix.jobs.threads.SEDJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class UTILITY implements ICommand {

    /**
     * Checks an SED key given as a password or, with -f, as a file name in arrayParms[2]; options
     * ld= and -f may follow at positions 3 and 4. Returns 0 with a "correct" flag, or an error
     * code.
     */
    private int checkSEDKey(RaidCmd raidcmd, String[] arrayParms){
        Device dev = raidcmd.m_device;
        StdOutput stdOP = raidcmd.stdOP;

		/*
		 * Parameter check
		 */
        if(arrayParms.length <= 2){
            return RaidToolLib.noRequiredParamter(raidcmd);
        }else if(arrayParms.length > 5){
            return RaidToolLib.invalidParamter(raidcmd, arrayParms[5]);
        }

        String pwOrFileName = arrayParms[2];
        boolean isPasswordByFile = false;

        LogicalDrive ld = null;
        try {
            dev.initAllLogicalDrives();
        }catch(Exception e){
        }
        ArrayList<LogicalDrive> lds = (ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(12);
        {
            String configMode = "index";
            int ld_index;
            int radix = 10;

            for (int i = 3; i < arrayParms.length; i++) {
                if(arrayParms[i].contains("ld=")){
                    try{
                        // The ld= value is first read as a decimal index; a value above the list
                        // size, or one that is not decimal, is retried as a hexadecimal id, so
                        // "ld=1A" becomes id 26 and switches configMode to "id".
                        ld_index = Integer.parseInt(arrayParms[i].substring(3), radix);
                        // A value equal to lds.size() passes this check as an index, then fails
                        // the bounds test below and is looked up with getLogicalDriveObject using
                        // the decimal value.
                        if (ld_index > lds.size()) {
                            throw new NumberFormatException();
                        }
                    }catch (NumberFormatException e){
                        // The radix stays 16 for any later ld= options in the same command.
                        radix = 16;
                        try{
                            ld_index = Integer.parseInt(arrayParms[i].substring(3), radix);
                            configMode = "id";
                        }catch (NumberFormatException e1){
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]});
                        }
                    }
                    //try to parser option value
                    String id = "";
                    // In "id" mode, or when the index equals the list size, the value goes to
                    // getLogicalDriveObject instead of the list.
                    if(configMode.equals("index") && ld_index < lds.size()){
                        ld = lds.get(ld_index);
                    }else{
                        ld = raidcmd.m_device.getLogicalDriveObject(ld_index);
                    }
                    // A null here covers both an unknown id and a device with no logical drives;
                    // the command stops with code 11 before any key check.
                    if(ld == null)
                    {
                        stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{arrayParms[i].substring(3)}, null, null);
                        raidcmd.println(stdOP.getOutput());
                        return 11;
                    }
                }else if(arrayParms[i].equals("-f")){
                    isPasswordByFile = true;
                }
            }
        }

        // When no ld= option was given, ld is still null when passed to checkSEDKeyByPwd.
        SEDJobs job = new SEDJobs();
        boolean isCorrectPassword = true;
        try {
            // Any exception from the check counts as a wrong password, so a device or file error
            // also reports "correct" as false while the command itself still returns 0.
            job.checkSEDKeyByPwd(dev, ld, pwOrFileName, isPasswordByFile);
        } catch (Exception e) {
            isCorrectPassword = false;
			RaidToolLib.printDbg("wrong password", e);
        }

        ArrayList itemList = new ArrayList();
        ArrayList[] valueList = new ArrayList[1];
        itemList.add("correct");
        valueList[0] = new ArrayList();
        valueList[0].add(isCorrectPassword);

        stdOP.setValues("", 1, 0, "", new String[]{""}, itemList, valueList);
        raidcmd.println(stdOP.getOutput());
        return 0;

    }

    /**
     * Splits a command line into tokens with RaidCmd.CmdPattern; a token fully wrapped in double
     * quotes loses the quotes. A trailing space is appended so the last token matches the same way
     * as the others.
     */
    private String[] getCmdParams(String cmd) {
        Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
        Matcher mat = pat.matcher(cmd+" ");
        int len = 0;
        // The first pass only counts matches so the array can be sized; the second pass fills it.
        for (int i = 0; mat.find(); i++) {
            len++;
        }

        String[] cmdParams = new String[len];
        mat.reset();
        mat = pat.matcher(cmd+" ");
        for (int i = 0; mat.find(); i++) {
            cmdParams[i] = mat.group().trim();
            if (cmdParams[i].startsWith("\"") && cmdParams[i].endsWith("\""))
                cmdParams[i] = cmdParams[i].substring(1, cmdParams[i].length() - 1);
        }
        return cmdParams;
    }

    /**
     * Runs each command in order and echoes it as "CmdN: ..." first. The first failing name lookup
     * stops the whole list and returns its failure code; commands already run are not undone.
     */
    private int executeMultiCmd(RaidCmd raidcmd, String[] cmdList){
        String cmd;
        boolean bFirst = true;
        // execute each command
        for (int i = 0; i < cmdList.length; i++) {
            cmd = cmdList[i];
            try {
                String[] cmdParams = getCmdParams(cmd);
                boolean bResetCmd = false;
                // For "create map", the partition name at token 3 is replaced by its id; host LUNs
                // are refreshed and the mapped check is made only for the first command in the
                // list.
                if (cmd.trim().toLowerCase().startsWith("create map")) {
                    bResetCmd = resetCreateMapCmd(raidcmd, cmdParams, bFirst);
                }

                // When the name was replaced, the command is rebuilt from the tokens with single
                // spaces, which also drops the quotes removed in getCmdParams.
                if (bResetCmd) {
                    cmd = "";
                    for (String cmdParam : cmdParams){
                        cmd += cmdParam+" ";
                    }
                }

            }catch(JobException jobEx){
                return RaidToolLib.Fail(raidcmd, jobEx);
            }

            raidcmd.print("Cmd" + (i + 1) + ": " + cmd + "\r\n");
            raidcmd.executeCommand(cmd);
            bFirst = false;
        }
        return 0;
    }

    /**
     * Accepts one to three of format=, hiddenitem= and translate= after the command word. Settings
     * are applied as each option is read, so an invalid later option still leaves earlier ones
     * changed.
     */
    private int setCLIMode(RaidCmd raidcmd, String[] arrayParms){
        int minParam = 2; //cmd +1.
        int maxParam = 5; //cmd +4.
        String param = "";
        if (arrayParms.length < minParam)
            return RaidToolLib.noRequiredParamter(raidcmd);

        if (arrayParms.length > maxParam)
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[maxParam] + ""});

        RaidCmd.CLIMode cliMode = raidcmd.getCLIMode();
        for (int i=minParam;i<arrayParms.length;i++) {
            param = "";
            if (arrayParms[i].toLowerCase().startsWith("format=")) {
                param = arrayParms[i].substring(7);
                if ("json".equalsIgnoreCase(param)) {
                    cliMode.setJSONMode(true);
                }else if ("normal".equalsIgnoreCase(param)) {
                    cliMode.setJSONMode(false);
                }else
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + ""});
            }else if (arrayParms[i].toLowerCase().startsWith("hiddenitem=")) {
                param = arrayParms[i].substring(11);
                if ("enable".equalsIgnoreCase(param)) {
                    cliMode.setPrintId(true);
                }else if ("disable".equalsIgnoreCase(param)) {
                    cliMode.setPrintId(false);
                }else
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + ""});
            }else if (arrayParms[i].toLowerCase().startsWith("translate=")) {
                param = arrayParms[i].substring(10);
                if ("enable".equalsIgnoreCase(param)) {
                    cliMode.setTranslate(true);
                }else if ("disable".equalsIgnoreCase(param)) {
                    cliMode.setTranslate(false);
                }else
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + ""});
            }else
                return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] { arrayParms[i] + ""});
        }

        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Replaces a partition name at arrayParms[3] with its BAT id string in place and returns true
     * when a match was found. With bCheck set, a partition that is already mapped throws
     * JobException 15.
     */
    private boolean resetCreateMapCmd(RaidCmd raidcmd, String[] arrayParms, boolean bCheck) throws JobException{
        boolean isGet = false;

        if (arrayParms.length > 3){
            if (bCheck) {
                try {
                    raidcmd.m_device.initAllHostLuns();
                }catch(Exception e){
                }
            }
            String batName = arrayParms[3];

            ArrayList<BAT> bats =  (ArrayList<BAT>) raidcmd.m_device.dataManager.getEIObjects(23);
            for (BAT bat : bats) {
                // Names are compared exactly, case included, and only the first matching BAT is
                // used.
                if (bat.getName().equals(batName)) {
                    if (bCheck && bat.isMapped()) {
                        throw new JobException(15, bat.isVirtualSnapshot() ? "command_snapshot_has_mapped" : "command_partition_has_mapped");
                    }

                    arrayParms[3] = bat.getBATIdString();
                    isGet = true;
                    break;
                }
            }
        }
        return isGet;
    }

    /**
     * Runs one ReplicationAdapter operation, chosen by the number in arrayParms[2], on the SMP
     * whose hexadecimal id is arrayParms[1]. Results go to System.out rather than the command
     * output.
     */
    private int testSRA(RaidCmd raidcmd, String[] arrayParms){
        Device dev = raidcmd.m_device;
        try{
            dev.initAllSMSAndSMP();
            dev.initAllHostLuns();
            dev.initAllSASAndBASAndBAT();
        }catch(Exception e){}

        long smpID;
        try{
            smpID = Long.parseLong(arrayParms[1], 16);

        }
        catch (NumberFormatException nfe)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + ""});
        }
        SMP smp = null;
        smp = dev.getSMPObject(smpID);
        if (smp == null) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + ""});
        }
        PairJobs pairJobs = new PairJobs(RaidToolLib.getDevicePool());
        Device target = null;
        if (smp != null) {
            target = pairJobs.tryGetSMPTarDev(smp);
        }

        JSONArray wwns = new JSONArray();
        wwns.put("10000000C9F9584C") ;
        wwns.put("900000") ;

        JSONArray wwnns = new JSONArray();

        ReplicationAdapter ra = null;
        ra = new ReplicationAdapter(dev,target,smp,smp.getSMPIdString());
        int op = 100;
        try {
            // An operation number with no case does nothing and still reports success; a
            // non-numeric value throws NumberFormatException, which is not caught here.
            op = Integer.parseInt(arrayParms[2]);
            switch (op)
            {
                case 0:
                    System.out.println(ra.syncOnce());
                    break;
                case 1:
                    ra.testFailoverStop();
                    break;
                case 2:
                    ra.prepareFailover();
                    break;
                case 5:
                    ra.prepareRestoreReplication();
                    break;
                case 10:
                    System.out.println(ra.querySyncStatus());
                    break;
                case 11:
                    System.out.println(ra.getMapInfoForSourceVolume());
                    break;
                case 12:
                    System.out.println(ReplicationAdapter.getWWNNAndWWPNByPhyChlNo(dev,1));
                    break;
                case 14:
                    System.out.println(ReplicationAdapter.getChannelInfoByPhyNo(dev,0));
                    break;
                case 15:
                    System.out.println(ra.getLastSnapshotCreatedByTestFailOver());
                    break;
            }
        }
        catch (JobException e)
        {
            return RaidToolLib.Fail(raidcmd, e);
        }

       return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Lists unhealthy partitions, posts the device and partition data, and puts the response code
     * in place of #CODE#. The code stays -1 when the post throws.
     */
    private int checkPartition(RaidCmd raidcmd, String[] arrayParms){
        Device dev = raidcmd.m_device;

		try{
                dev.initAllSASAndBASAndBAT();
		    dev.initRemoteMediaExtents();
		    dev.initAllHostLuns();
		}catch(Exception e){
		}

        ArrayList<BAT> vvsOut=  QuickFunc.getUnhealtyVVs(dev);
        JSONObject postJson = new JSONObject();
        getCheckVVOutput(raidcmd,vvsOut,postJson);
        int responeCode = -1;
        String warningMsg = vvsOut.size() + " unhealthy partition(s) were detected (code: #CODE#).";
        if ((vvsOut.size()) != 0) {
            warningMsg += "\r\n" + "Please contact SI immediately and keep the current situation:\r\n"
            + " 1) Do not reset controller,\r\n"
            + " 2) Do not unplug controller,\r\n"
            + " 3) Do not update firmware.";
        }
        try {
            responeCode = RaidToolLib.sendPost(postJson);
            return RaidToolLib.Successful(raidcmd, "command_sys_successful", new String[] {warningMsg.replace("#CODE#", responeCode + "")});
        }
        catch (Exception e) {
            return RaidToolLib.Fail(raidcmd, "command_sys_failed",
                    new String[] { warningMsg.replace("#CODE#", responeCode + "")});
        }
    }

    /**
     * Prints the device summary and a table of the given partitions, copies the same values into
     * post, and writes both printed blocks to chk.log in the working directory, replacing any
     * earlier file.
     */
    public static int getCheckVVOutput(RaidCmd raidcmd, ArrayList<BAT> vvs, JSONObject post){
        Device dev = raidcmd.m_device;
        ArrayList<String> outputList = new ArrayList<String>();

        //output device data
        ArrayList devItemList = new ArrayList();
        devItemList.add(new String("Series"));
        devItemList.add(new String("Model"));
        devItemList.add(new String("ServiceID"));
        devItemList.add(new String("Version"));

        ArrayList devValueList[] = new ArrayList[1];
        devValueList[0] = new ArrayList();
        devValueList[0].add(Long.toHexString(dev.uid).toUpperCase());
        devValueList[0].add(dev.getModelName());
        // backplaneSN is read as hexadecimal and shown in decimal, so "1F" becomes "31".
        devValueList[0].add(Long.parseLong(dev.backplaneSN, 16) + "");
        devValueList[0].add(dev.getFWVersion());

        try {
            for (int i = 0; i < devItemList.size(); i++) {
                post.put(devItemList.get(i).toString(), devValueList[0].get(i));
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        raidcmd.stdOP.setValues("", 1, -1, "", null, devItemList, devValueList);
        raidcmd.println(raidcmd.stdOP.getOutput());
        outputList.add(raidcmd.stdOP.getOutput());

        //output unhealthy partitions
        ArrayList vvItemList = new ArrayList();
        vvItemList.add(new String("LV-ID"));
        vvItemList.add(new String("Partition-ID"));
        vvItemList.add(new String("Size"));
        vvItemList.add(new String("Min-reserve"));
        vvItemList.add(new String("Total/Allocated"));


        ArrayList vvValueList[] = new ArrayList[vvs.size()];
        for (int i=0;i<vvs.size();i++)
        {
            BAT vv = vvs.get(i);
            vvValueList[i] = new ArrayList();
            vvValueList[i].add(vv.getOwnSAS().getSASIdString());
            vvValueList[i].add(vv.getBATIdString());
            vvValueList[i].add(vv.getSize());
            vvValueList[i].add(vv.getOwnBAS().getMinVirtualVolSize());
            vvValueList[i].add(vv.getNumOfDataBlockFilled()+"/"+vv.getTotalDataBlockEntrySize());
        }

        try {
            JSONArray vvList = new JSONArray();
            for (int i = 0; i < vvValueList.length; i++) {
                JSONObject status = new JSONObject();
                for (int j = 0; j < vvItemList.size(); j++) {
                    status.put(vvItemList.get(j).toString(), vvValueList[i].get(j));
                }
                vvList.put(status);
            }
            // Status holds the partition array as a JSON string, not as a nested array; with no
            // partitions it is "[]".
            post.put("Status", vvList.toString());
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        // With no partitions the header list is passed as null.
        raidcmd.stdOP.setValues("", 2, -1, "", null, vvs.size()==0?null:vvItemList, vvValueList);
        raidcmd.println(raidcmd.stdOP.getOutput());
        outputList.add(raidcmd.stdOP.getOutput());

        File outputFile = new File("chk.log");
        try{
            FileWriter fw = new FileWriter(outputFile);
            for (String ouputStr: outputList){
                fw.write(ouputStr+"\r\n");
            }
            fw.close();
        }catch(IOException ie){

        }

        return 0;
    }

    /**
     * Reads the internal event log chunk by chunk into tmp/internalLog, replacing the file.
     */
    private int getInternalLog(RaidCmd raidcmd, String[] arrayParms){
        Device dev = raidcmd.m_device;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int verProMin = -2;
        int idx = 0;
        File file = new File("tmp"+File.separator+"internalLog");
        BufferedOutputStream outStream;
        try
        {
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            // read event chunks until the device reports no next index
            do {
                // Each request asks for the index after the current one; the value at byte offset
                // 12, length 4, of each chunk becomes the next current index, and 0 ends the loop.
                idx += 1;
                byte[] outputData = dev.readEventWithVerProMin(verProMin, 63, 0, idx);
                outStream.write(outputData);
                idx = Tool.getInt(outputData, 12, 4);
            } while (idx != 0);

            // The stream is closed only on success; an exception thrown inside the loop leaves it
            // open.
            outStream.close();
        }catch (AgentException e)
        {
            return RaidToolLib.Fail(raidcmd);
        }catch (EIException e)
        {
            return RaidToolLib.Fail(raidcmd);
        }catch (IOException ex)
        {
            return RaidToolLib.Fail(raidcmd);
        }


        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Asks the device to simulate a failure of FAN, POWER, CONTROLLER or SMART. Mode defaults to
     * online (0) when no mode= option is given.
     */
    private int setSimulateDevice(RaidCmd raidcmd, String[] arrayParms){
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 3) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + ""});
        }
        Device device = raidcmd.m_device;

        // simulated failure item codes
        int dest=0, mode=0;
        if (arrayParms[1].equalsIgnoreCase("FAN")) {
            dest = 65;
        }else if (arrayParms[1].equalsIgnoreCase("POWER")) {
            dest = 66;
        }else if (arrayParms[1].equalsIgnoreCase("CONTROLLER")) {
            dest = 67;
        }else if (arrayParms[1].equalsIgnoreCase("SMART")) {
            dest = 68;
        }else{
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + ""});
        }

        if (arrayParms.length == 3) {
            if (arrayParms[2].equalsIgnoreCase("mode=online")) {
                mode = 0;
            }else if (arrayParms[2].equalsIgnoreCase("mode=offline")) {
                mode = 1;
            }else{
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + ""});
            }
        }

        try {
            device.setSimulateDeviceFailure(dest, mode);
        }
        catch (AgentException e) {
            return RaidToolLib.Fail(raidcmd);
        }
        catch (EIException e) {
            return RaidToolLib.Fail(raidcmd);
        }

        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Splits the logical drive with hexadecimal id arrayParms[1] into back-to-back partitions from
     * a comma list of sizes.
     */
    private int setCustomPartition(RaidCmd raidcmd, String[] arrayParms){
        if (arrayParms.length < 3) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        Device device = raidcmd.m_device;

        //initial data structure
        try{
            device.initAllDisks();
            device.initAllLogicalDrives();
            device.initAllLogicalVolumes();
        }catch(Exception e){
        }

        try {
            // The id is parsed as an int, so a hexadecimal value above 7FFFFFFF fails and is
            // reported as a failure.
            long ldId = Integer.parseInt(arrayParms[1],16);
            ArrayList<Vector<Long>> parts = new ArrayList<Vector<Long>>();
            long offset = 0;
            String[] sizes = arrayParms[2].split(",");
            for (String s : sizes) {
                // Each partition starts where the previous one ended: sizes "100,200,50" give
                // offset/size pairs 0/100, 100/200 and 300/50.
                long size = Long.parseLong(s);
                Vector<Long> vecL = new Vector<Long>();
                vecL.add(offset);
                vecL.add(size);
                parts.add(vecL);
                offset += size;
            }
            device.setPartition(ldId, parts);
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
            return RaidToolLib.Fail(raidcmd);
        }

        return RaidToolLib.Successful(raidcmd);
    }
}
