/*
 * Opcodes for EI commands sent to the controller, plus page numbers for statistics and names for
 * scheduled tasks. EIException prints an opcode in hex, so Get_Logical_Drive (0x32) appears as
 * "0x32" in its message.
 */
package jalterix;

public interface EICode
{
    /**
     * Most Get and Set commands come in adjacent pairs, with Get on an odd value and Set on the
     * next even one, for example 0x01 and 0x02, 0x11 and 0x12, and 0x51 and 0x52.
     */
    public static final int Get_Controller_Configuration            = 0x01;
    public static final int Set_Controller_Configuration            = 0x02;    
    public static final int Get_DateTime                            = 0x05;
    public static final int Set_DateTime                            = 0x06;
    public static final int Get_Channel_Data                        = 0x11;
    public static final int Set_Channel_Data                        = 0x12;
    public static final int Get_SCSI_Target_Config                  = 0x13;
    public static final int Set_SCSI_Target_Config                  = 0x14;
    public static final int Issue_SCSI_Command                      = 0x18;
    /**
     * Values are grouped by object in steps of 0x10: 0x2x for drive devices, 0x3x for logical
     * drives, 0x4x for partitions, 0x5x for LUN mapping and host ids, 0x6x for logical volumes,
     * and 0x8x for events and statistics.
     */
    public static final int Get_SCSI_Drive_Device_List              = 0x21;
    public static final int Get_SCSI_Drive_Device                   = 0x22;
    public static final int Set_Disk_Data                           = 0x23;    
    public static final int Scan_SCSI_Device			            = 0x24;
    public static final int Get_Peripheral_Device                   = 0x29;
    public static final int Get_Logical_Drive_List                  = 0x31;
    public static final int Get_Logical_Drive                       = 0x32;
    public static final int Set_Logical_Drive                       = 0x33;
    public static final int Delete_Logical_Drive                    = 0x34;
    public static final int Assign_Spare_Disk                       = 0x35;
    public static final int Rebuild_Logical_Drive                   = 0x37;
    public static final int Disk_Media_Scan                         = 0x37;
    public static final int Completed_Logical_Drive                 = 0x39;
    public static final int Get_Partition_Data                      = 0x41;
    public static final int Set_Partition_Data                      = 0x42;
    public static final int Get_Virtual_SCSI_LUN_Def				= 0x51;
    public static final int Set_Virtual_SCSI_LUN_Def				= 0x52;
    public static final int Del_SCSI_LUN							= 0x53;
    public static final int Get_Host_Id_List                        = 0x59;
    public static final int Get_Logical_Volume_List                 = 0x61;
    public static final int Get_Logical_Volume                      = 0x62;
    public static final int Set_Logical_Volume                      = 0x63;
    public static final int Delete_Logical_Volume                   = 0x64;
    public static final int Set_Logical_Volume_Online               = 0x65;
    public static final int Set_Logical_Volume_Offline              = 0x66;
    public static final int Read_Event                              = 0x81;
    public static final int Clear_Event 			                = 0x82;
    public static final int Get_Statistics                          = 0x89;
    public static final int Set_Reset_Statistics                    = 0x8a;
    public static final int Set_Simulate_Device_Failure             = 0x92;
    public static final int Misc_Function                           = 0x08;
    
    /**
     * Page numbers named for the statistics commands. ALLPAGES is 0 and single pages run from 1 to
     * 4, while the I/O channel and drive access pages use 0x11 and 0x41, which are 17 and 65 in
     * decimal.
     */
    public static final int Statistics_Page_Number_ALLPAGES         = 0;
    public static final int Statistics_Page_Number_CONTROLLER       = 1;
    public static final int Statistics_Page_Number_HOST             = 2;
    public static final int Statistics_Page_Number_DRIVE            = 3;
    public static final int Statistics_Page_Number_CACHING          = 4;
    public static final int Statistics_Page_Number_IOCHANNEL        = 0x11;
    public static final int Statistics_Page_Number_DRIVEACCESS      = 0x41;    
    
    /**
     * These identifiers are strings, not numbers, and String.equals on them is case-sensitive, so
     * "mediascan" would not match Scheduled_Task_Identifier_Media_Scan.
     */
    public static final String Scheduled_Task_Identifier_Media_Scan = "MediaScan";    
    public static final String Scheduled_Task_Identifier_Power_Saving = "DrivePowerSave";    
}
