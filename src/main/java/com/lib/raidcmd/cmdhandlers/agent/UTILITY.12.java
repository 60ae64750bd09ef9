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

/**
 * Disk-level commands that build raw command blocks and hand them to write/read. Disks are always
 * looked up by their 0-based position in the list returned by getEIObjects(11).
 */
public class UTILITY implements ICommand
{

    /**
     * Expects exactly two parameters, the second being a 0-based disk index. A non-numeric index
     * is not caught here and propagates as an exception.
     */
    private int getIdentifyDriveModelName(RaidCmd raidcmd, String[] arrayParms) throws Exception
    {
        if (arrayParms.length > 2)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
            {
                    arrayParms[1] + ""
            });
        }

        if (arrayParms.length < 2)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        Device dev = raidcmd.m_device;
        int chl = 0;
        int devid = 0;
        int lun = 0;

        // If the index is past the end of the list, or the disk's status is 63, chl and devid keep
        // their initial 0. The model name is then queried for channel 0, id 0 rather than an error
        // being reported.
        ArrayList disks = dev.dataManager.getEIObjects(11);
        int diskIdx = 0;
        diskIdx = Integer.parseInt(arrayParms[1]);        
        for (int i = 0; i < disks.size(); i++)
        {
            if (i != diskIdx)
            {
                continue;
            }
            
            Disk disk = (Disk)disks.get(i);
            if (disk.getDriveStatus() == 63)
            {
                break;
            }
            chl = disk.getLogicalChannelNumber();
            devid = disk.getScsiID();
        }

        String name = RaidToolLib.getDriveModelName(dev, chl, devid, lun, true);
        raidcmd.println("Model Name = " + name);
        
        return 0;
    }
    
    /**
     * Builds a fixed 6-byte command block for disk index 0 and forwards it through read with a
     * transfer length of 252.
     */
    private int readTest(RaidCmd raidcmd, String[] arrayParms) throws Exception
    {
        byte[] cdb = new byte[6];
        cdb[0] = 0x08;
        cdb[1] = 0x01;
        cdb[2] = 0x00;
        cdb[3] = 0x00;
        cdb[4] = 0x01;
        cdb[5] = 0x00;
        
        String[] tmpParm = new String[4];
        tmpParm[0] = "read";
        tmpParm[1] = "0";
        tmpParm[2] = Tool.getHexBytesString(cdb);
        tmpParm[3] = "252";

        return read(raidcmd, tmpParm);

    }
    
    /**
     * Builds a fixed 6-byte command block for disk index 0 with a 512-byte buffer. Only the first
     * 100 bytes hold the pattern 0, 1, …, 99; the rest stay 0.
     */
    private int writeTest(RaidCmd raidcmd, String[] arrayParms) throws Exception
    {
        byte[] cdb = new byte[6];
        cdb[0] = 0xA;
        cdb[1] = 0x1;
        cdb[2] = 0x0;
        cdb[3] = 0x0;
        cdb[4] = 0x1;
        cdb[5] = 0x0;

        byte[] data = null;
        data = new byte[512];
        
        for( int i = 0 ; i < 100 ; i ++ ){
            data[i] = (byte)(i);
        }

        
        String[] tmpParm = new String[5];
        tmpParm[0] = "write";
        tmpParm[1] = "0";
        tmpParm[2] = Tool.getHexBytesString(cdb);
        tmpParm[3] = "512";
        tmpParm[4] = Tool.getHexBytesString(data);

        return write(raidcmd, tmpParm);

    }
    
    /**
     * Parameters are: name, 0-based disk index, command block as hex, data length, data as hex,
     * and optionally a sixth entry. Five or six entries are accepted; anything else is rejected
     * before any disk access.
     */
    private static int write(RaidCmd raidcmd, String[] arrayParms) throws Exception
    {
        int WritefirmwareParamterCount = 5;

        if (arrayParms.length < WritefirmwareParamterCount)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > WritefirmwareParamterCount + 1)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[5] + ""
                    });
        }

        Device dev = raidcmd.m_device;

        int diskIdx = 0; // 0-base
        int length = 0;

        try
        {
            diskIdx = Integer.parseInt(arrayParms[1]);
        }
        catch (Exception e)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[1] + ""
                    });
        }

        try
        {
            length = Integer.parseInt(arrayParms[3]);
        }
        catch (Exception e)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[3] + ""
                    });
        }

        boolean isSATA = true;

        // With exactly five entries, entry 4 is the data hex string, so isSATA is true only if
        // that string equals "SATA". With six entries, isSATA stays true whatever entry 5 holds.
        // Callers that want the SMART enable step therefore pass six entries.
        if (arrayParms.length == 5)
        {
            String tmpStr = arrayParms[4];
            if (!tmpStr.equalsIgnoreCase("SATA"))
            {
                isSATA = false;
            }
        }

        int chl = 0;
        int id = 0;
        int lun = 0;

        // Get Disk location based on diskIdx
        try
        {
            ArrayList disks = dev.dataManager.getEIObjects(11);
            // Only the upper bound is checked here. A negative index reaches disks.get, and the
            // catch below swallows the exception.
            if (diskIdx >= disks.size())
            {
                // target disk index out of range
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                        new String[]
                        {
                            arrayParms[0] + ""
                        });
            }

            Disk disk = (Disk) disks.get(diskIdx);

            // Check disk status
            if (disk.getDriveStatus() == 63)
            {
                return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk",
                        new String[]
                        {
                            diskIdx + ""
                        });
            }
            else if (disk.getDriveStatus() == 255)
            {
                return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk",
                        new String[]
                        {
                            diskIdx + ""
                        });
            }
            else if (disk.getDriveStatus() == 254)
            {
                return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk",
                        new String[]
                        {
                            diskIdx + ""
                        });
            }

            chl = disk.getLogicalChannelNumber();
            id = disk.getScsiID();
        }
        catch (Exception e)
        {
            // exception, non-existed disks
        }

        lun = 0;

        // SATA Disk
        if (isSATA)
        {
            RaidToolLib.setSMARTEnable(dev, chl, id, true);
        }
        
        int len2;
        // The hex string is read two characters per byte, so "0A01" becomes {0x0A, 0x01}. An odd
        // trailing character is ignored. A non-hex pair returns invalid parameter before anything
        // is written.
        len2 = arrayParms[2].length() / 2;
        byte[] cdb = new byte[len2];
        try
        {
            for (int i = 0; i < len2; i++)
            {
                cdb[i] = (byte) Integer.parseInt(arrayParms[2].substring(i * 2, (i * 2) + 2),
                        0x10);
            }
        }
        catch (Exception ex)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });
        }

        byte[] data = null;
        int len4 = 0;
        // The data buffer is sized by the length parameter, not by the hex string. If the hex
        // holds more bytes than length, the out-of-range store throws inside this try and is
        // reported as an invalid parameter.
        len4 = arrayParms[4].length() / 2;
        data = new byte[length];
        try
        {
            for (int i = 0; i < len4; i++)
            {
                data[i] = (byte) Integer.parseInt(arrayParms[4].substring(i * 2, (i * 2) + 2),
                        0x10);
            }
        }
        catch (Exception ex)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[4] + ""
                    });
        }

        // When the hex string is shorter than length, the remaining bytes are zero. For example,
        // length 516 with 8 hex bytes leaves bytes 8..515 at 0.
        if (len4 < length)
        {
            for (int i = len4; i < length; i++)
            {
                data[i] = 0x0;
            }
        }
        
        try
        {
            // A false return and a thrown exception are reported with different failure messages.
            boolean ret = RaidToolLib.writeDisk(dev, chl, id, lun, cdb, data);
            if (ret)
            {
                return RaidToolLib.Successful(raidcmd);
            }
            return RaidToolLib.Fail(raidcmd);
        }
        catch (Exception ex)
        {
            return RaidToolLib.Fail(raidcmd, "command_write_disk_fail", null);
        }
    }

    /**
     * Checks the parameter count and that the type index lies in 0..4, then reports success. The
     * type array is not read.
     */
    public static int downloadESVAnEonpathLicense(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        String type[] = {"Dummy", "Standard", "Enterprise", "Enterprise+replica"};
        int ReadfirmwareParamterCount = 3;

        if (arrayParms.length < ReadfirmwareParamterCount)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > ReadfirmwareParamterCount)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[3] + ""
                    });
        }

        int typeIdx = 0; // 0-base
        try
        {
            typeIdx = Integer.parseInt(arrayParms[1]);
        }
        catch (Exception e)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[0] + ""
                    });
        }

        if (typeIdx > 4)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });

        }
        else if (typeIdx < 0)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });

        }

        return RaidToolLib.Successful(raidcmd);
    }
    
    /**
     * Writes a freshly generated license to every non-enclosure disk whose status is 0..9 or 15.
     * The whole run is refused when the CPU id check fails.
     */
    public static void downloadHDDLicense4All(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        if( !RaidToolLib.verifyCPUID() ){
            // hardware id not matched
            RaidToolLib.Fail(raidcmd,"command_cpuid_not_matched",null);
            return;
        }
        Device dev = raidcmd.m_device;
        try{
            // Failures to refresh the disk list are ignored, and the previously known list is
            // used.
            dev.initAllDisks();
            
        }catch( Exception ex ){
            
        }
        ArrayList disks = dev.dataManager.getEIObjects( 11 );
        for( int di = 0 ; di < disks.size() ; di ++ ){
            Disk disk = (Disk) disks.get(di);
            if( disk.isSESDevice() ){
                // enclosure device, skip
                continue;
            }
            raidcmd.println("Disk slot:" + String.valueOf(disk.getSlotNumberNoCumu()));
            if( ( disk.getDriveStatus() >= 0 && 
                    disk.getDriveStatus() <= 9 ) || 
                    disk.getDriveStatus() == 15
                    )
            {
                // serial number
                byte[] re = RaidToolLib.getDiskSN(dev, di ,false);
                if( re!=null ){
                    String oemid = "";
                    String codeid = "";
                    
                    // The argument count is checked only once a serial number has been read. A
                    // wrong count stops the entire loop at the first such disk, so earlier disks
                    // may already be written.
                    if (arrayParms.length != 4)
                    {
                        RaidToolLib.Fail(raidcmd,"command_argument_missmatch",null);
                        return;
                    }else{
                        oemid  = arrayParms[2];
                        codeid = arrayParms[3];
                    }
                    boolean isSATA = true;
                    // Because the count here is 4, this branch never runs and isSATA stays true.
                    // The write therefore always gets six entries, and SMART is enabled.
                    if (arrayParms.length == 3)
                    {
                        String tmpStr = arrayParms[2];
                        if (!tmpStr.equalsIgnoreCase("SATA"))
                        {
                            isSATA = false;
                        }
                    }
                    
                    String modelName = disk.getDiskModel();
                    String SN = Tool.getBytesString(re);
                    
                    StringBuffer s = new StringBuffer();
                    for( int st = 0 ; st < re.length ; st ++ ){
                        s.append( (char)(re[st]));
                    }
                    
                    raidcmd.println( "disk model:" + disk.getVendor() + "\ndisk sn:" + s.toString() );
                    raidcmd.println("OEM ID:"+oemid+"\nCode ID:"+codeid);
                    
                    Date dt = new Date();
                    // The millisecond timestamp makes the temporary file name unique per run. The
                    // file is generated, read back into two 252-byte halves and then deleted.
                    String append = String.valueOf( dt.getTime() );
                    RaidToolLib.generateLicenseKey4Disk(oemid, SN, modelName, "TmpL"+append, codeid);
                    // disk license ready
                    // initiate download utility command
                    
                    // read license file
                    byte[] data1 = new byte[252];
                    byte[] data2 = new byte[252];
                    InputStream is = new FileInputStream( "TmpL"+append );
                    is.read( data1 );
                    is.read( data2 );
                    is.close();
                    File tmpF = new File( "TmpL"+append );
                    tmpF.delete();
                    
                    
                    byte[] cdb = new byte[10];
                    cdb[0] = (byte)0x4c;
                    cdb[1] = (byte)0x1;
                    cdb[2] = (byte)0x40;
                    cdb[3] = (byte) 0;
                    cdb[4] = (byte) 0;
                    cdb[5] = (byte) 0;
                    cdb[6] = (byte) 0;
                    // Bytes 7 and 8 give 0x0204 = 516, matching the 516-byte data buffer passed as
                    // the length below.
                    cdb[7] = (byte) 0x2;
                    cdb[8] = (byte) 0x4;
                    cdb[9] = (byte) 0;
                    
                    byte[] data = null;
                    data = new byte[516];
                    // The buffer is two 258-byte halves. Each half is a 6-byte header ending in
                    // 0x83, 0xFC, and 0xFC = 252 is the size of the license part that follows. The
                    // first half covers 0..259 and the second 260..515.
                    data[0] = (byte)0xF;
                    data[1] = (byte)0x0;
                    data[2] = (byte)0x2;
                    data[3] = (byte)0x0;
                    data[4] = (byte)0x0;
                    data[5] = (byte)0x0;
                    data[6] = (byte)0x83;
                    data[7] = (byte)0xFC;
                    // Indexes 8..259 are exactly 252 bytes, so data1 fills the first half with no
                    // overflow.
                    for( int i = 8 ; i <= 259 ; i ++ ){
                        data[i] = data1[i - 8];
                    }
                    data[260] = (byte)0x0;
                    data[261] = (byte)0x1;
                    data[262] = (byte)0x83;
                    data[263] = (byte)0xFC;
                    // Indexes 264..515 are 252 bytes, taken from data2.
                    for( int i = 264 ; i <= 515 ; i ++ ){
                        data[i] = data2[i - 264];
                    }
                    
                    String[] tmpParm = null;
                    if( isSATA )
                        tmpParm = new String[6];
                    else
                        tmpParm = new String[5];
                    tmpParm[0] = "write";
                    tmpParm[1] = String.valueOf( di );
                    tmpParm[2] = Tool.getHexBytesString(cdb);
                    tmpParm[3] = "516";
                    tmpParm[4] = Tool.getHexBytesString(data);
                    if( isSATA )
                        tmpParm[5] = "SATA";

                    // Each disk's result is reported by write itself. The return value is not
                    // collected, so one failing disk does not stop the rest.
                    write( raidcmd , tmpParm );
                }else{
                    RaidToolLib.Fail(raidcmd,"command_return_null_while_getting_disk_firmware_command",null);
                }
                
            }else{
                RaidToolLib.invalidStatus(raidcmd,"command_sys_invalid_status",new String[]{
                        disk.getDriveStatusString()+""
                });
            }
        }
    }
        
    /**
     * Same layout and command block as the download path, but both 252-byte license areas are
     * zero.
     */
    public static void clearHDDLicense4All(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        if( !RaidToolLib.verifyCPUID() ){
            // hardware id not matched
            RaidToolLib.Fail(raidcmd,"command_cpuid_not_matched",null);
            return;
        }
        Device dev = raidcmd.m_device;
        try{
            dev.initAllDisks();
            
        }catch( Exception ex ){
            
        }
        ArrayList disks = dev.dataManager.getEIObjects( 11 );
        for( int di = 0 ; di < disks.size() ; di ++ ){
            Disk disk = (Disk) disks.get(di);
            if( disk.isSESDevice() ){
                // enclosure device, skip
                continue;
            }
            raidcmd.println("Disk slot:" + String.valueOf(disk.getSlotNumberNoCumu()));
            if( ( disk.getDriveStatus() >= 0 && 
                    disk.getDriveStatus() <= 9 ) || 
                    disk.getDriveStatus() == 15
                    )
            {
                // serial number
                byte[] re = RaidToolLib.getDiskSN(dev, di ,false);
                if( re!=null ){
                    
                    Tool.getBytesString(re);
                    
                    StringBuffer s = new StringBuffer();
                    for( int st = 0 ; st < re.length ; st ++ ){
                        s.append( (char)(re[st]));
                    }
                    
                    raidcmd.println( "disk model:" + disk.getVendor() + "\ndisk sn:" + s.toString() );
                    
                    byte[] cdb = new byte[10];
                    cdb[0] = (byte)0x4c;
                    cdb[1] = (byte)0x1;
                    cdb[2] = (byte)0x40;
                    cdb[3] = (byte) 0;
                    cdb[4] = (byte) 0;
                    cdb[5] = (byte) 0;
                    cdb[6] = (byte) 0;
                    cdb[7] = (byte) 0x2;
                    cdb[8] = (byte) 0x4;
                    cdb[9] = (byte) 0;
                    
                    byte[] data = null;
                    data = new byte[516];
                    data[0] = (byte)0xF;
                    data[1] = (byte)0x0;
                    data[2] = (byte)0x2;
                    data[3] = (byte)0x0;
                    data[4] = (byte)0x0;
                    data[5] = (byte)0x0;
                    data[6] = (byte)0x83;
                    data[7] = (byte)0xFC;
                    for( int i = 8 ; i <= 259 ; i ++ ){
                        data[i] = 0;
                    }
                    data[260] = (byte)0x0;
                    data[261] = (byte)0x1;
                    data[262] = (byte)0x83;
                    data[263] = (byte)0xFC;
                    for( int i = 264 ; i <= 515 ; i ++ ){
                        data[i] = 0;
                    }
                    
                    // Only five entries are passed. In write, entry 4 (the data hex) is then
                    // compared with "SATA", so the SMART enable step is skipped.
                    String[] tmpParm = new String[5];
                    tmpParm[0] = "write";
                    tmpParm[1] = String.valueOf( di );
                    tmpParm[2] = Tool.getHexBytesString(cdb);
                    tmpParm[3] = "516";
                    tmpParm[4] = Tool.getHexBytesString(data);

                    write( raidcmd , tmpParm );
                }else{
                    RaidToolLib.Fail(raidcmd,"command_return_null_while_getting_disk_firmware_command",null);
                }
                
            }else{
                // Unlike the download loop, the status failure here carries an empty message key
                // and no arguments.
                RaidToolLib.invalidStatus(raidcmd,"",null);
            }
        }
    }
    
    /**
     * Reads back 516 bytes from every non-enclosure disk, with no CPU id check and no status
     * filter.
     */
    public static void getHDDLicense4All(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        Device dev = raidcmd.m_device;
        
        try{
            raidcmd.m_device.initAllDisks();
            
        }catch( Exception ex ){
            
        }
        ArrayList disks = dev.dataManager.getEIObjects( 11 );
        for( int di = 0 ; di < disks.size() ; di ++ ){
            Disk disk = (Disk) disks.get(di);
            
            if( disk.isSESDevice() ){
                continue;
            }
            
            raidcmd.println("Disk slot:" + String.valueOf(disk.getSlotNumberNoCumu()));
            
            byte[] cdb = new byte[10];
            cdb[0] = (byte)0x4d;
            cdb[1] = (byte)0x0;
            cdb[2] = (byte)0x4f;
            cdb[3] = (byte) 0;
            cdb[4] = (byte) 0;
            cdb[5] = (byte) 0;
            cdb[6] = (byte) 0;
            // 0x0204 = 516 bytes requested, matching the length passed below.
            cdb[7] = (byte) 0x2;
            cdb[8] = (byte) 0x4;
            cdb[9] = (byte) 0;
            
            String[] tmpParm = null;
            boolean isSATA = true;
            // With exactly three arguments, a third argument other than "SATA" drops the SATA
            // flag. Any other count keeps it set.
            if (arrayParms.length == 3)
            {
                String tmpStr = arrayParms[2];
                if (!tmpStr.equalsIgnoreCase("SATA"))
                {
                    isSATA = false;
                }
            }
            if( isSATA )
                tmpParm = new String[5];
            else
                tmpParm = new String[4];
            tmpParm[0] = "read";
            tmpParm[1] = String.valueOf( di );
            tmpParm[2] = Tool.getHexBytesString(cdb);
            tmpParm[3] = "516";
            if( isSATA )
                tmpParm[4] = "SATA";
            
            read( raidcmd, tmpParm );
        }
    }
    
    /**
     * Parameters are: name, an unused entry, 0-based disk index, OEM id, code id, and optionally a
     * SATA flag. A sixth entry other than "SATA" turns the SATA flag off.
     */
    public static int downloadHDDLicense(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        if( !RaidToolLib.verifyCPUID() )
            return RaidToolLib.Fail(raidcmd,"command_cpuid_not_matched",null);

        int ReadfirmwareParamterCount = 5;

        if (arrayParms.length < ReadfirmwareParamterCount)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > ReadfirmwareParamterCount + 1)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[5] + ""
                    });
        }

        Device dev = raidcmd.m_device;
        try{
            dev.initAllDisks();
            
        }catch( Exception ex ){
            
        }
        
        int diskIdx = 0;
        try
        {
            // The disk index is taken from entry 2, not entry 1 as in write. The original string
            // is forwarded unchanged as write's index.
            diskIdx = Integer.parseInt(arrayParms[2]);
        }
        catch (Exception e)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });
        }

        ArrayList disks = dev.dataManager.getEIObjects( 11 );
        
        // Only the upper bound is checked. A negative index throws from disks.get and propagates
        // to the caller.
        if (diskIdx >= disks.size())
        {
            // target disk index out of range
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });
        }

        Disk disk = (Disk) disks.get(diskIdx);
        if( ( disk.getDriveStatus() >= 0 && 
                disk.getDriveStatus() <= 9 ) || 
                disk.getDriveStatus() == 15
                )
        {
            // serial number
            byte[] re = RaidToolLib.getDiskSN(dev, diskIdx ,false);
            if( re!=null ){
                    String oemid = "";
                    String codeid = "";
                    
                    oemid  = arrayParms[3];
                    codeid = arrayParms[4];
                    
                    boolean isSATA = true;
                    // Unlike the bulk download, the SATA flag here really follows the optional
                    // sixth argument, which decides whether write gets six or five entries.
                    if (arrayParms.length == 6)
                    {
                        String tmpStr = arrayParms[5];
                        if (!tmpStr.equalsIgnoreCase("SATA"))
                        {
                            isSATA = false;
                        }
                    }
                    
                    String modelName = disk.getDiskModel();
                    String SN = Tool.getBytesString(re);
                    
                    StringBuffer s = new StringBuffer();
                    for( int st = 0 ; st < re.length ; st ++ ){
                        s.append( (char)(re[st]));
                    }
                    
                    raidcmd.println( "disk model:" + modelName + "\ndisk sn:" + s.toString() );
                    raidcmd.println("OEM ID:"+oemid+"\nCode ID:"+codeid);
                    
                    Date dt = new Date();
                    String append = String.valueOf( dt.getTime() );
                    RaidToolLib.generateLicenseKey4Disk(oemid, SN, modelName, "TmpL"+append, codeid);
                    // disk license ready
                    // initiate download utility command
                    
                    // read license file
                    byte[] data1 = new byte[252];
                    byte[] data2 = new byte[252];
                    // The license file must hold at least the two 252-byte halves; whatever read
                    // fills goes into the buffer built below.
                    InputStream is = new FileInputStream( "TmpL"+append );
                    is.read( data1 );
                    is.read( data2 );
                    is.close();
                    File tmpF = new File( "TmpL"+append );
                    tmpF.delete();
                    
                    byte[] cdb = new byte[10];
                    cdb[0] = (byte)0x4c;
                    cdb[1] = (byte)0x1;
                    cdb[2] = (byte)0x40;
                    cdb[3] = (byte) 0;
                    cdb[4] = (byte) 0;
                    cdb[5] = (byte) 0;
                    cdb[6] = (byte) 0;
                    cdb[7] = (byte) 0x2;
                    cdb[8] = (byte) 0x4;
                    cdb[9] = (byte) 0;
                    
                    byte[] data = null;
                    data = new byte[516];
                    data[0] = (byte)0xF;
                    data[1] = (byte)0x0;
                    data[2] = (byte)0x2;
                    data[3] = (byte)0x0;
                    data[4] = (byte)0x0;
                    data[5] = (byte)0x0;
                    data[6] = (byte)0x83;
                    data[7] = (byte)0xFC;
                    for( int i = 8 ; i <= 259 ; i ++ ){
                        data[i] = data1[i - 8];
                    }
                    data[260] = (byte)0x0;
                    data[261] = (byte)0x1;
                    data[262] = (byte)0x83;
                    data[263] = (byte)0xFC;
                    for( int i = 264 ; i <= 515 ; i ++ ){
                        data[i] = data2[i - 264];
                    }
                    
                    String[] tmpParm = null;
                    if( isSATA )
                        tmpParm = new String[6];
                    else
                        tmpParm = new String[5];
                    tmpParm[0] = "write";
                    tmpParm[1] = arrayParms[2];
                    tmpParm[2] = Tool.getHexBytesString(cdb);
                    tmpParm[3] = "516";
                    tmpParm[4] = Tool.getHexBytesString(data);
                    if( isSATA )
                        tmpParm[5] = "SATA";

                    // This single-disk form returns write's status, so the caller sees the outcome
                    // of the write itself.
                    return write( raidcmd , tmpParm );
            }else{
                return RaidToolLib.Fail(raidcmd,"command_return_null_while_getting_disk_firmware_command",null);
            }
            
        }else{
            return RaidToolLib.invalidStatus(raidcmd,"command_sys_invalid_status",new String[]{
                    disk.getDriveStatusString()+""
            });
        }        
    }

}
