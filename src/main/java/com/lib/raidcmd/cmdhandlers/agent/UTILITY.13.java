package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Disk;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import tool.Tool;

public class UTILITY implements ICommand
{
  // download disk license for the given sn
  public static int downloadHDDLicenseWithSN(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    if(!RaidToolLib.verifyCPUID()) {
          return RaidToolLib.Fail(raidcmd, "command_cpuid_not_matched", null);
    }

    if(arrayParms.length < 6)
      return RaidToolLib.noRequiredParamter(raidcmd);
    else if(arrayParms.length > 6)
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6]+""});

    Device dev = raidcmd.m_device;
    try { dev.initAllDisks(); } catch(Exception e) {}

    int diskIdx = 0;

    try {
      diskIdx = Integer.parseInt(arrayParms[2]);
    } catch(Exception e) {
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
    }
    ArrayList disks = dev.dataManager.getEIObjects(11);
    if(diskIdx >= disks.size())
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});

    Disk disk = (Disk)disks.get(diskIdx);
    if(disk.getDriveStatus() == 63 || disk.getDriveStatus() == 255 ||
        disk.getDriveStatus() == 254) {
      return RaidToolLib.invalidStatus(raidcmd, "", null);
    }

    String sn = "", oemid = "";
		String codeid = "";
		if(arrayParms.length == 6){
      sn = arrayParms[3];
      oemid = arrayParms[4];
			codeid = arrayParms[5];
    } else {
      return RaidToolLib.Fail(raidcmd, "command_argument_missmatch", null);
    }
    String modelName = disk.getDiskModel();
    raidcmd.println("disk model:"+modelName+"\ndisk sn:"+sn);
    //change SN string into HEX
    sn = Tool.getBytesString(sn.getBytes());

    Date dt = new Date();
    String append = String.valueOf(dt.getTime());

    //generate license file
		RaidToolLib.generateLicenseKey4Disk(oemid, sn, modelName, "TmpL" + append, codeid);

    //read file
    byte[] data1 = new byte[0xfc];
		byte[] data2 = new byte[0xfc];
    InputStream is = new FileInputStream("TmpL" + append);
    is.read(data1);
    is.read(data2);
    is.close();
    //delete file
    File tmpF = new File("TmpL" + append);
    tmpF.delete();

    byte[] cdb = new byte[10];
    cdb[0] = (byte)0x4c;
    cdb[1] = (byte)1;
    cdb[2] = (byte)0x40;
    cdb[3] = (byte)0;
    cdb[4] = (byte)0;
    cdb[5] = (byte)0;
    cdb[6] = (byte)0;
    cdb[7] = (byte)0x02;
    cdb[8] = (byte)0x04;
    cdb[9] = (byte)0;

    byte[] data = new byte[0x204];
    data[0] = (byte)0xf;
    data[1] = (byte)0;
    data[2] = (byte)2;
    data[3] = (byte)0;
    data[4] = (byte)0;
    data[5] = (byte)0;
    data[6] = (byte)0x83;
    data[7] = (byte)0xfc;
    for(int i = 8; i <= 0x103; i++) {
      data[i] = data1[i-8];
    }
    data[0x104] = (byte)0;
    data[0x105] = (byte)0x01;
    data[0x106] = (byte)0x83;
    data[0x107] = (byte)0xfc;
    for(int i = 0x108; i <= 0x203; i++) {
      data[i] = data2[i-0x108];
    }

    String[] tmpParm = new String[5];
    tmpParm[0] = "write";
    tmpParm[1] = arrayParms[2];
    tmpParm[2] = Tool.getHexBytesString(cdb);
    tmpParm[3] = "516";
    tmpParm[4] = Tool.getHexBytesString(data);

    return write(raidcmd, tmpParm);
  }

  public static int clearHDDLicense(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    if(!RaidToolLib.verifyCPUID()) {
          return RaidToolLib.Fail(raidcmd, "command_cpuid_not_matched", null);
    }

    if(arrayParms.length < 3)
      return RaidToolLib.noRequiredParamter(raidcmd);
    else if(arrayParms.length > 4)
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});

    Device dev = raidcmd.m_device;
    try { dev.initAllDisks(); } catch(Exception e) {}

    int diskIdx = 0;

    try {
      diskIdx = Integer.parseInt(arrayParms[2]);
    } catch(Exception e) {
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
    }
    ArrayList disks = dev.dataManager.getEIObjects(11);
    if(diskIdx >= disks.size())
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});

    Disk disk = (Disk)disks.get(diskIdx);
    if(! (disk.getDriveStatus() >= 0 && disk.getDriveStatus() <= 9) && disk.getDriveStatus() != 15) {
      return RaidToolLib.invalidStatus(raidcmd, "", null);
    }

    boolean isSATA = true;
    if(arrayParms.length == 4 && !arrayParms[3].equalsIgnoreCase("SATA")) {
      isSATA = false;
    }

    byte[] cdb = new byte[10];
    cdb[0] = (byte)0x4c;
    cdb[1] = (byte)1;
    cdb[2] = (byte)0x40;
    cdb[3] = (byte)0;
    cdb[4] = (byte)0;
    cdb[5] = (byte)0;
    cdb[6] = (byte)0;
    cdb[7] = (byte)0x02;
    cdb[8] = (byte)0x04;
    cdb[9] = (byte)0;

    byte[] data = new byte[0x204];
    data[0] = (byte)0xf;
    data[1] = (byte)0;
    data[2] = (byte)2;
    data[3] = (byte)0;
    data[4] = (byte)0;
    data[5] = (byte)0;
    data[6] = (byte)0x83;
    data[7] = (byte)0xfc;
    for(int i = 8; i <= 0x103; i++) {
      data[i] = (byte)0;
    }
    data[0x104] = (byte)0;
    data[0x105] = (byte)0x01;
    data[0x106] = (byte)0x83;
    data[0x107] = (byte)0xfc;
    for(int i = 0x108; i <= 0x203; i++) {
      data[i] = (byte)0;
    }

    String[] tmpParm = null;
    if(isSATA) {
      tmpParm = new String[6];
    } else {
      tmpParm = new String[5];
    }
    tmpParm[0] = "write";
    tmpParm[1] = arrayParms[2];
    tmpParm[2] = Tool.getHexBytesString(cdb);
    tmpParm[3] = "516";
    tmpParm[4] = Tool.getHexBytesString(data);
    if(isSATA){
      tmpParm[5] = "SATA";
    }

    return write(raidcmd, tmpParm);
  }

  //read disk license
  public static int getHDDLicense(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    if(arrayParms.length < 3)
      return RaidToolLib.noRequiredParamter(raidcmd);
    else if(arrayParms.length > 4)
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});

    try { raidcmd.m_device.initAllDisks(); } catch(Exception e) {}

    try {
      int diskIdx = 0;

      try {
        diskIdx = Integer.parseInt(arrayParms[2]);
      } catch(Exception e) {
        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
      }
      ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
      if(diskIdx >= disks.size())
        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
      Disk disk = (Disk)disks.get(diskIdx);

      if(disk.getDriveStatus() < 0 || disk.getDriveStatus() > 9) {
        return RaidToolLib.invalidStatus(raidcmd, "", null);
      }
      raidcmd.println("disk model:"+disk.getDiskModel()+"\ndisk sn:"+disk.getSerialNumber());
    } catch(Exception e) {}

    boolean isSATA = true;
    if(arrayParms.length == 4 && !arrayParms[3].equalsIgnoreCase("SATA")) {
        isSATA = false;
    }

    byte[] cdb = new byte[10];
    cdb[0] = (byte)0x4d;
    cdb[1] = (byte)0;
    cdb[2] = (byte)0x4f;
    cdb[3] = (byte)0;
    cdb[4] = (byte)0;
    cdb[5] = (byte)0;
    cdb[6] = (byte)0;
    cdb[7] = (byte)0x02;
    cdb[8] = (byte)0x04;
    cdb[9] = (byte)0;

    String[] tmpParm = null;
    if(isSATA) {
      tmpParm = new String[5];
    } else {
      tmpParm = new String[4];
    }
    tmpParm[0] = "read";
    tmpParm[1] = arrayParms[2];
    tmpParm[2] = Tool.getHexBytesString(cdb);
    tmpParm[3] = "516";
    if(isSATA) {
        tmpParm[4] = "SATA";
    }

    return read(raidcmd, tmpParm);
  }

  public static void checkHDDLicense4All(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    Device dev = raidcmd.m_device;
    try { raidcmd.m_device.initAllDisks(); } catch(Exception e) {}

    ArrayList disks = dev.dataManager.getEIObjects(11);
    for(int di = 0; di < disks.size(); di++) {
      Disk disk = (Disk)disks.get(di);
      if(disk.isSESDevice()) {
        continue;
      }

      //confirm disk status
      if(! (disk.getDriveStatus() >= 0 && disk.getDriveStatus() <= 9)) {
        RaidToolLib.invalidStatus(raidcmd, "command_sys_invalid_status", new String[]{disk.getDriveStatusString()+""});
        continue;
      }

      raidcmd.println("Disk slot:"+disk.getSlotNumberNoCumu());

      byte[] reservedData1 = new byte[0xfc], reservedData2 = new byte[0xfc];
      byte[] cdb = new byte[10];
      cdb[0] = (byte)0x4d;
      cdb[1] = (byte)0;
      cdb[2] = (byte)0x4f;
      cdb[3] = (byte)0;
      cdb[4] = (byte)0;
      cdb[5] = (byte)0;
      cdb[6] = (byte)0;
      cdb[7] = (byte)0x02;
      cdb[8] = (byte)0x04;
      cdb[9] = (byte)0;

      //read reserved data
      String[] tmpParm = new String[5];
      tmpParm[0] = "read";
      tmpParm[1] = di+"";
      tmpParm[2] = Tool.getHexBytesString(cdb);
      tmpParm[3] = "516";
      tmpParm[4] = "SATA";

      byte[] tmpData = readWithReturn(raidcmd, tmpParm, false);
      if(tmpData == null || tmpData.length < 512) {
        RaidToolLib.Fail(raidcmd);
        return;
      }

      for(int i = 0; i < 0xfc; i++) {
        reservedData1[i] = tmpData[i+8];
      }
      int len = 0x108;
      for(int i = 0; len < tmpData.length && i < 0xfc; i++, len++) {
        reservedData2[i] = tmpData[len];
      }

      byte[] re = null;
      String SN = disk.getSerialNumber();
      re = RaidToolLib.getDiskSN(dev, di, false);
      if(re == null) {
        RaidToolLib.Fail(raidcmd, "command_return_null_while_getting_disk_firmware_command", null);
        continue;
      }
      SN = Tool.getBytesString(re);

      String msg = "";
	    msg = RaidToolLib.getLicenseKeyInfo4Disk(SN, Tool.getHexBytesString(reservedData1) + Tool.getHexBytesString(reservedData2));
      raidcmd.println(msg);
    }
  }

  //fetch a file by URL
  private int getfile(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    RaidToolLib.getFileByURL(arrayParms[1], arrayParms[2]);
    return RaidToolLib.Successful(raidcmd);
  }

  private int execFile(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    try {
      if(arrayParms.length > 2) {
        raidcmd.println(RaidToolLib.execFile(arrayParms[1], arrayParms[2]));
      } else if(arrayParms.length > 1) {
        raidcmd.println(RaidToolLib.execFile(arrayParms[1], ""));
      } else {
        return RaidToolLib.noRequiredParamter(raidcmd);
      }
    }
    catch(Exception e) { return RaidToolLib.Fail(raidcmd, "command_executing_file_error", null); }

    return RaidToolLib.Successful(raidcmd);
  }

  private int generateLicenseKey4Disk(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    try {
      String oemid = arrayParms[1];
      String sn = arrayParms[2];
      String model = arrayParms[3];
      String filename = arrayParms[4];
      String codeid = arrayParms[5];

			RaidToolLib.generateLicenseKey4Disk(oemid, sn, model, filename, "");
    }
    catch(Exception e) { return RaidToolLib.Fail(raidcmd, "command_executing_file_error", null); }

    return RaidToolLib.Successful(raidcmd);
  }

private int getDriveLog(RaidCmd raidcmd, String[] arrayParms) throws Exception {
	if(arrayParms.length < 1)
		return RaidToolLib.noRequiredParamter(raidcmd);
	else if(arrayParms.length > 2)
		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
	int chl = 0,id = 0,lun = 0;
	
	//get SES channel and id.
	ArrayList ar = RaidToolLib.getSESChlIDLun(raidcmd.m_device);
	chl = (Integer)ar.get(0);
	id = (Integer)ar.get(1);
	
	//check if there is parm "s" and decide the sent cmd is to primary or secondary.
	if(arrayParms.length==2 && arrayParms[1].equalsIgnoreCase("s")){
	  RaidToolLib.setSendCmdToPrimary(false);
	}else{
	  RaidToolLib.setSendCmdToPrimary(true);
	}
	
	//step1. get all existing connection handles.
	byte[] cdb = new byte[3];
	cdb[0] = (byte)0x3c;//command
	cdb[1] = (byte)0x01;//service action
	cdb[2] = (byte)0x03;//DtD Code

	byte[] rHandle = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 0x80);
	if(rHandle == null)
	{
		return RaidToolLib.Fail(raidcmd, "command_get_handle_failed", null);
	}
	//up to 16 entries of 8 bytes, each with a connection handle and the number of phys mapped to it
	ArrayList handles=new ArrayList();
	ArrayList phyCntOfhandle=new ArrayList();
	for(int i = 0; i < 0x80; i+=8)
	{
		if(Tool.getIntInBig(rHandle, i, 4) == -1)//end of handle
		{
			break;
		}
		handles.add(Tool.getIntInBig(rHandle, i, 4));
		phyCntOfhandle.add(Tool.getIntInBig(rHandle, (i+4+2), 1));
	}

    //step2. get the log data for every phy of every existing connection handle.
	
	cdb = new byte[8];
	cdb[0] = (byte)0x3c;//command
	cdb[1] = (byte)0x01;//service action
	cdb[2] = (byte)0x01;//DtD Code

	int cdbTmp = 0;
	int phyCnt = 0;
	byte [] logData = null;
	for(int i = 0; i<handles.size(); i++)
	{
	  cdbTmp = (int)(Integer)handles.get(i);
	  cdb[3] = (byte)((cdbTmp& 0xff000000L)>>>24);
	  cdb[4] = (byte)((cdbTmp& 0xff0000L)>>>16);
	  cdb[5] = (byte)((cdbTmp& 0xff00)>>>8);
	  cdb[6] = (byte)(cdbTmp& 0xff);
	  
	  phyCnt = (int)(Integer)phyCntOfhandle.get(i);
	  if(cdbTmp  != 0)
	    phyCnt = phyCnt -2;
	  
	  raidcmd.println("handle="+Tool.getHexBytesString(cdb, 3, 4));
	  raidcmd.println("phyCnt="+ phyCnt);
	  
	  for(int j = 0; j < phyCnt; j++)
	  {
	    cdb[7] = (byte)j;//a phy num
		logData = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 0x80);
	    if(logData == null)
	    {
		 return RaidToolLib.Fail(raidcmd, "command_read_log_file_failed", null);
	    }
		int phyId = Tool.getIntInBig(logData, 0, 1);
		int systemMapping = Tool.getIntInBig(logData, 2, 2);
		String systemMappingStr = "FFFF";
		if(systemMapping != 0xffff)
		{
		  if(systemMapping == 0xfffe)
		  {
		    systemMappingStr = "IN";
		  }
		  else if(systemMapping == 0xfffd)
		  {
		    systemMappingStr = "OUT";
		  }
		  else
		  {
		    systemMappingStr = String.valueOf(systemMapping & 0xff);
		  }
		}
		
		String invalidDwordCountStr = Tool.getHexBytesString(logData, 4, 4);
		String runningDisparityErrorCountStr = Tool.getHexBytesString(logData, 8, 4);
		String lossOfDwordSyncCountStr = Tool.getHexBytesString(logData, 12, 4);
		String phyResetProblemCountStr = Tool.getHexBytesString(logData, 16, 4);
		raidcmd.println("PHY"+phyId+": "+"("+systemMappingStr+") "+invalidDwordCountStr+" "+runningDisparityErrorCountStr+" "+lossOfDwordSyncCountStr+" "+phyResetProblemCountStr);
	  }
	}
	  
	RaidToolLib.setSendCmdToPrimary(true);
	return RaidToolLib.Successful(raidcmd);
}

private int getHandleInfo(RaidCmd raidcmd, String[] arrayParms) throws Exception
{
	int chl = 0,id = 0,lun = 0;
	ArrayList ar = RaidToolLib.getSESChlIDLun(raidcmd.m_device);
	chl = (int)(Integer)ar.get(0);
	id = (int)(Integer)ar.get(1);
	
	if(arrayParms.length==2 && arrayParms[1].equalsIgnoreCase("s")){
	  RaidToolLib.setSendCmdToPrimary(false);
	}else{
	  RaidToolLib.setSendCmdToPrimary(true);
	}
	
	byte[] cdb = new byte[3];
	cdb[0] = (byte)0x3c;//command
	cdb[1] = (byte)0x01;//service action
	cdb[2] = (byte)0x03;//DtD Code

	byte[] rHandleInfo = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 512);
	if(rHandleInfo == null)
	{
		return RaidToolLib.Fail(raidcmd, "command_get_handle_info_failed", null);
	}
	
	ArrayList handles=new ArrayList();  
	for(int i = 0; i < 512; i+=8)
	{
		if(Tool.getIntInBig(rHandleInfo, i, 4) == -1)//end of handle
		{
			break;
		}
		int logChl = Tool.getIntInBig(rHandleInfo, i+4, 1);
		int logLevel = Tool.getIntInBig(rHandleInfo, i+5, 1);
		int logPhyCnt = Tool.getIntInBig(rHandleInfo, i+6, 1);
		if(Tool.getInt(rHandleInfo, i, 4) != 0)
		{
		  logPhyCnt = logPhyCnt - 2;
		}
		raidcmd.println("Handle:"+Tool.getHexBytesString(rHandleInfo, i, 4)+" Chl:"+logChl+" Level:"+logLevel+" Phy Count:"+logPhyCnt);
	}
	RaidToolLib.setSendCmdToPrimary(true);
	return RaidToolLib.Successful(raidcmd);
}


}
