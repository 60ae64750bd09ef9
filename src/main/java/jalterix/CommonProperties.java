/*
 * Holds global limits and feature switches as static fields. All of them are final except the
 * first two, which can be changed at runtime.
 */
package jalterix;

public class CommonProperties {
	/**
	 * These two are not final, so any code can change them for everyone who reads them.
	 */
	public static boolean		isAllOpen							= true;
	public static boolean		useCachedTrayImage					= true;
	
	/*specification settings*/
	public final static int		specMaxLD							= 16;
	public final static int		specMaxVLV							= 16;
	public final static int		specMaxVLVPartition					= 128;
	public final static boolean specMaxUseFW						= true;
	/**
	 * 536870912 is 512 × 1024 × 1024, which is 2^29.
	 */
	public final static long	specMaxVLvSize						= 536870912L;
	public final static int     specWizardMaxPartitionCount			= 5; 
	public final static int     specMinVLVExpandSize				= 1024;//min vlv expand size in MB
	public final static int		specMaxSystemPartition				= 1024;
	public final static long	specMinVLvPartitionSize				= 10240L;
	public final static long	specMaxVLvPartitionSize				= 536870912L;
	/**
	 * 2147483648 is 2^31, one more than the largest int, so it has to be a long.
	 */
	public final static long	specMaxVLvPartitionSizeFor8M		= 2147483648L;
	public final static int		specMaxPartitionNameLength			= 32;
	public final static double	specDefaultAllocPartitionFraction	= 0.7;// initial allocated space
	public final static long	specMinFreeSpaceReserve				= 4096L;
	public final static long    specMinVLvFirstElementSize			= 16384L;
	/**
	 * This is worked out in int arithmetic as 67108864, which fits, and is then widened to long.
	 */
	public final static long	specMaxLDSize						= 64 * 1024 * 1024;  //(MB)
	/**
	 * The first three factors multiply as ints to give 4194304, and the 1024L makes the last step
	 * long, for 4294967296 with no overflow.
	 */
	public final static long 	specMaxLDSize_FW611a				= 4 * 1024 * 1024 * 1024L;  //(MB)
	public final static int		specMaxDrive						= 128;
	public final static int		specMaxVolume						= 96;
	
	/*feature settings*/
	public final static boolean ENABLE_CUSTOMIZE_LD					= true;
	/*For multi VLV*/
	public final static int     VIEW_POLICY                         = 2; //2:Status Panel, 1:New View
	/**
	 * Here the value is -1, while the trailing comment describes 0 as refreshing nothing.
	 */
	public final static int     REFRESH_NOTHING_FOR_MULTI_HOST      = -1; //0: refresh nothing
	public final static boolean ENABLE_SED                          = false;
	public final static int     CREATE_POLICY                       = 3; //1:ALL, 2:Multi Y, 3:All Y, 4:Friendly Y, 5:Close
	public final static boolean ENABLE_PREALLOCATE                  = true;
	public final static boolean ENABLE_SYNC_AND_RECLAIM             = true;

	/*For vlv multi-tier*/
	public final static boolean ENABLE_MULTI_TIER_LEVEL_COMMAND		= true;
	public final static boolean	ENABLE_CONFIG_MULTI_TIER_LEVEL		= false;
	public final static boolean	ENABLE_BUTTON_MENU					= false;
	public final static boolean ENABLE_NEW_AUTO_MAPPING             = true; // true, Create Mapping All directly,      false, create by this(VIEW_POLICY, CREATE_POLICY) recipe
	public final static boolean ENABLE_ONBOARD_LOAD_BALANCING       = false;

	public final static int		MAX_ILUN_NUM						= 31;
}
