package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.JobException;
import jalterix.jobs.params.LogicalDriveParam;
import jalterix.jobs.threads.LogicalDriveJobs;
import jalterix.jobs.threads.PoolJobs;
import jalterix.jobs.threads.VirtualVolumeJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.util.ArrayList;
import tool.Tool;

public class SET implements ICommand
{

	private int setPoolTierMigrate( RaidCmd raidcmd, String[] arrayParms )
	{
		if( arrayParms.length < 3 )
		{
			return RaidToolLib.noRequiredParamter( raidcmd );
		}

		if( arrayParms.length > 6 )
		{
			// At most six arguments are accepted. The extra argument named in the error is always
			// arrayParms[5].
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ 5 ] + "" } );
		}

		Device dev = raidcmd.m_device;
		ArrayList< Device > devs = new ArrayList< Device >();
		devs.add( dev );
		new VirtualVolumeJobs( devs );
		PoolJobs poolJobs = new PoolJobs( devs );

		if( !dev.isStorageTieringEISupport()  )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_create_tier_not_support", null );
		}
		
		if( !dev.isStorageTieringLicenseSupport() )
		{
			return RaidToolLib.LicenseInvalid( raidcmd, "command_create_tier_invalid_license", null );
		}

		// Pool data must be loaded before getPoolObject can find the pool. A failure here is
		// ignored, and a missing pool is then reported as not existing.
		try{ dev.initAllSASs(); }catch( Exception e){}
		
		SAS pool = null;
		for( int i = 2 ; i < arrayParms.length ; i++ )
		{

			switch( i )
			{
				case 2:
					long poolId = 0;
					try
					{
						// IDs are given in hexadecimal, so "1A" resolves to pool 26.
						poolId = Long.parseLong( arrayParms[ i ], 16 );
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}

					pool = dev.getPoolObject( poolId );
					if( pool == null )
					{
						return RaidToolLib.notExist( raidcmd, "command_no_such_lv", new String[] { arrayParms[ i ] + "" } );
					}
					if( pool.getTierGroupCount() <= 0 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_lv_has_no_tiering_configuration", new String[] { arrayParms[ i ] + "" } );
					}

					break;
				default:
					break;
			}

		}
		ArrayList<BAS> basList = new ArrayList<BAS>();
		boolean isMigrateDataServ = true;
		String param = null;
		// migration priority: 6 = high, 3 = normal, 0 = low
		int priority = 3;
		for( int i = 3 ; i < arrayParms.length ; i++ )
		{
			param = null;
			// Option names are matched case-insensitively, and the prefix length is cut from the
			// original string. For example, "Part=1,2" yields the value "1,2".
			if( arrayParms[ i ].toLowerCase().startsWith( "part=" ) )
			{
				param = arrayParms[ i ].substring( 5 );
				String[] vvIds = param.split( "," );
				long vvId = 0;
				BAT vv = null;
				
				for( String item : vvIds )
				{
					try
					{
						// Each comma-separated ID is trimmed and parsed as hex. Any failure,
						// including a parse error, stops the whole command, so no partial list is
						// ever migrated.
						vvId = Long.parseLong( item.trim(), 16 );
						vv = null;
						
						vv = dev.getVirtualVolObject( vvId );
						if( vv == null )
						{
							return RaidToolLib.notExist( raidcmd, "command_create_part_not_found", new String[] { item + "" } );
						}
						// A fully provisioned part is allowed only when the device supports
						// full-provision tiering.
						if( !vv.isThinProvision() && !dev.supportFullProvTiering() )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_only_thin_provision_parts_can_do_tier_migration", new String[] { item + "" } );
						}
						basList.add( vv.getOwnBAS() );
					}
					catch( Exception e )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { item + "" } );
					}
					
				}
			}
			else if( arrayParms[ i ].toLowerCase().startsWith( "dataservice=" ) )
			{
				param = arrayParms[ i ].substring( 12 );
				if( param.equalsIgnoreCase( "enable" ) )
				{
					isMigrateDataServ = true;
				}
				else if( param.equalsIgnoreCase( "disable" ) )
				{
					isMigrateDataServ = false;
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { param + "" } );
				}
			}
			else if( arrayParms[ i ].toLowerCase().startsWith( "priority=" ) )
			{
				param = arrayParms[ i ].substring( 9 );
				if( param.equalsIgnoreCase( "high" ) )
				{
					priority = 6;
				}
				else if( param.equalsIgnoreCase( "normal" ) )
				{
					priority = 3;
				}
				else if( param.equalsIgnoreCase( "low" ) )
				{
					priority = 0;
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { param + "" } );
				}
			}
			else
			{
				return RaidToolLib.unknownParamter( raidcmd, "command_cmd_known_param", new String[] { arrayParms[ i ] + "" } );
			}
		}
		
		if( basList.size() == 0 )
		{
			ArrayList<BAT> vvs = pool.getBelongVirtualVol();
			for( BAT vv : vvs )
			{
				if( vv.isThinProvision() || dev.supportFullProvTiering() )
				{
					basList.add( vv.getOwnBAS() );
				}
			}
		}
		
		try
		{
			poolJobs.tierMigrate( pool, isMigrateDataServ, basList, dev, priority, null );
		}
		catch ( Exception e1 )
		{
			return RaidToolLib.Fail( raidcmd );
		}

		// In init mode the pool's cached data is refreshed so later commands see the migration.
		// Refresh errors are ignored because the job has already been submitted.
		if( raidcmd.getCLIMode().isInit() )
		{
			try
			{
				pool.refreshData();
			}
			catch( Exception e){}
		}
		return RaidToolLib.Successful( raidcmd );
	}

	private int setPoolTierReserved( RaidCmd raidcmd, String[] arrayParms )
	{
		if( arrayParms.length < 4 )
		{
			return RaidToolLib.noRequiredParamter( raidcmd );
		}

		if( arrayParms.length > 5 )
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ 5 ] + "" } );
		}

		Device dev = raidcmd.m_device;

		if( !dev.isStorageTieringEISupport()  )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_create_tier_not_support", null );
		}
		
		if( !dev.isStorageTieringLicenseSupport() )
		{
			return RaidToolLib.LicenseInvalid( raidcmd, "command_create_tier_invalid_license", null );
		}

		try{ dev.initAllSASs(); }catch( Exception e){}
		
		SAS pool = null;
		// These defaults are used only if their argument is missing, but the length check needs at
		// least four arguments, so level is always parsed. A missing ratio argument keeps 10.
		int level = 0;
		int ratio = 10;
		
		for( int i = 2 ; i < arrayParms.length ; i++ )
		{

			switch( i )
			{
				case 2:
					long poolId = 0;
					try
					{
						poolId = Long.parseLong( arrayParms[ i ], 16 );
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}

					pool = dev.getPoolObject( poolId );
					if( pool == null )
					{
						return RaidToolLib.notExist( raidcmd, "command_no_such_lv", new String[] { arrayParms[ i ] + "" } );
					}
					if( pool.getTierGroupCount() <= 0 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_lv_has_no_tiering_configuration", new String[] { arrayParms[ i ] + "" } );
					}

					break;
				case 3:
					try
					{
						level = Integer.parseInt( arrayParms[ i ] );
						if( !QuickFunc.isTierValid( dev, level ))
						{
							return RaidToolLib.LicenseInvalid( raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] { dev.getValidTierLevel().length + "", level+""} );
						}
						
						int lastTier = pool.getLastTier();
						ArrayList<Integer> existTiers = pool.getExistTiers();
						// The pool's last tier cannot take a reserve ratio. When it is the only
						// tier, the error lists the existing tiers; otherwise it names the level
						// the user gave.
						if( level == lastTier )
						{
							if( existTiers.size() == 1 )
							{
								return RaidToolLib.invalidParamter( raidcmd, "command_lv_cannot_config_only_tiering", new String[] { pool.getSASIdString() + "", QuickFunc.getArrayListToStr( existTiers ) + "" } );
							}
							else
							{
								return RaidToolLib.invalidParamter( raidcmd, "command_lv_cannot_config_last_tiering", new String[] { pool.getSASIdString() + "", arrayParms[ i ] + "" } );
							}
						}						
						if( !QuickFunc.isTierExist( pool, level ))
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_lv_tiering_configureation_is", new String[] { pool.getSASIdString() + "", QuickFunc.getArrayListToStr( existTiers ) + "" } );
						}
						
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}
					break;
				case 4:
					try
					{
						if( !arrayParms[ i ].endsWith("%") )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
						}
						else
						{
							// Strips the trailing '%' before parsing, so "25%" gives 25. Only
							// 1..99 is accepted; "0%", "100%" and "%" are rejected.
							ratio = Integer.parseInt( arrayParms[ i ].substring( 0,  arrayParms[ i ].length()-1 ) );
							if( ratio < 1 || ratio > 99 )
							{
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
							}
						}
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}
					break;
				default:
					break;
			}

		}
		ArrayList<dataServiceCode.TierValueEntry> tierEntrys = new ArrayList<dataServiceCode.TierValueEntry>();
		dataServiceCode.TierValueEntry entry = new dataServiceCode.TierValueEntry( level, ratio );
		tierEntrys.add( entry );
		try
		{
			if( !pool.setReserveRatio( tierEntrys ) )
			{
				return RaidToolLib.Fail( raidcmd );
			}
		}
		catch( Exception e )
		{
			return RaidToolLib.Fail( raidcmd );
		}
		
		return RaidToolLib.Successful( raidcmd );
	}
	
	private int setVVTierResided( RaidCmd raidcmd, String[] arrayParms )
	{
		if( arrayParms.length < 3 )
		{
			return RaidToolLib.noRequiredParamter( raidcmd );
		}

		if( arrayParms.length > 4 )
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ 4 ] + "" } );
		}

		Device dev = raidcmd.m_device;
		ArrayList< Device > devs = new ArrayList< Device >();
		devs.add( dev );
		VirtualVolumeJobs vvJobs = new VirtualVolumeJobs( devs );

		if( !dev.isStorageTieringEISupport()  )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_create_tier_not_support", null );
		}
		
		if( !dev.isStorageTieringLicenseSupport() )
		{
			return RaidToolLib.LicenseInvalid( raidcmd, "command_create_tier_invalid_license", null );
		}

		// In init CLI mode the data is already loaded, so it is loaded again only outside init
		// mode.
		if( !raidcmd.getCLIMode().isInit() )
		{
			try{ dev.initAllSASs(); }catch( Exception e){}
		}
		BAT vv = null;
		SAS pool = null;
		for( int i = 2 ; i < arrayParms.length ; i++ )
		{

			switch( i )
			{
				case 2:
					long vvId = 0;
					try
					{
						vvId = Long.parseLong( arrayParms[ i ], 16 );
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}
					vv = dev.getVirtualVolObject( vvId );
					if( vv == null )
					{
						return RaidToolLib.notExist( raidcmd, "command_create_part_not_found", new String[] { vvId + "" } );
					}
					pool = vv.getOwnSAS();
					if( pool == null )
					{
						return RaidToolLib.notExist( raidcmd, "command_no_such_lv", new String[] { arrayParms[ i ] + "" } );
					}
					if( pool.getTierGroupCount() <= 0 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_lv_has_no_tiering_configuration", new String[] { arrayParms[ i ] + "" } );
					}

					break;
				default:
					break;
			}

		}
		
		String param = null;
		ArrayList< Integer> tierLevels = new ArrayList< Integer >();
		ArrayList< Integer> tierRatios = new ArrayList< Integer >();
		boolean isAutoRatio = false;
		
		for( int i = 3 ; i < arrayParms.length ; i++ )
		{
			param = null;
			if( arrayParms[ i ].toLowerCase().startsWith( "tier=" ) )
			{
				param = arrayParms[ i ].substring( 5 );
				
				try
				{
					// A comma list such as "tier=0,2" adds tiers 0 and 2. Each tier must be
					// allowed by the license and exist in the pool. A repeated tier= appends
					// again, so duplicates are possible.
					String[] levels = param.split( "[,]" );
					int level = 0;
					for( String lev : levels )
					{
						level = Integer.parseInt( lev );
						if( !QuickFunc.isTierValid( dev, level ))
						{
							return RaidToolLib.LicenseInvalid( raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] { dev.getValidTierLevel().length + "", level+""} );
						}
						if( !QuickFunc.isTierExist( pool, level ))
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_lv_tiering_configureation_is", new String[] { pool.getSASIdString() + "", QuickFunc.getArrayListToStr( pool.getExistTiers() ) + "" } );
						}
						tierLevels.add( level );
					}
				}
				catch( Exception nfe)
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
				}
			}
			else if ( arrayParms[ i ].toLowerCase().startsWith( "auto" ) )
			{
				isAutoRatio = true;
			}
			else
			{
				return RaidToolLib.unknownParamter( raidcmd, "command_cmd_known_param", new String[] { arrayParms[ i ] + "" } );
			}
		}
		
		// Extent and tiering data are refreshed before computing ratios so the optimal split uses
		// current statistics. A failure is only logged, and the calculation goes ahead on the
		// older data.
		if( !raidcmd.getCLIMode().isInit() )
		{
			try
			{
				pool.device.refreshMediaExtents( pool.getSASUid() );
				pool.updateAllTieringAttribute( null );
			}
			catch( Exception exx )
			{
				Tool.printDebugMsg( "pool " + pool.getSASIdString() + ", refreshStatistics ", exx );
			}
		}
		
		if( tierLevels.size() == 0 )
		{
			// With no tier= given, only a bare "auto" is accepted, and then every existing tier of
			// the pool becomes a target. tierRatios is never filled in this method, so the size
			// test here always passes and only isAutoRatio decides.
			if( !isAutoRatio || tierRatios.size() != 0 )
			{
				return RaidToolLib.invalidConfig( raidcmd, "command_specify_the_tier_for_reside_or_auto", null );
			}
			else
			{
				tierLevels.addAll( pool.getExistTiers() );
			}
		}
		// Nothing in this method ever adds to tierRatios, so this always forces auto ratios. The
		// explicit-ratio branch below cannot be reached from the shown parsing.
		if( tierRatios.size() == 0 )
		{
			isAutoRatio = true;
		}
		
		ArrayList<dataServiceCode.TierValueEntry> newratio = null;
		if( !isAutoRatio )
		{
			if( tierLevels.size() != tierRatios.size() )
			{
				return RaidToolLib.invalidConfig( raidcmd, "command_each_tier_level_should_specified_with_tier_ratio", null );
			}
			newratio = new ArrayList<dataServiceCode.TierValueEntry>();
			for( int i = 0 ; i < tierLevels.size() ; i++ )
			{
				dataServiceCode.TierValueEntry entry = new dataServiceCode.TierValueEntry( tierLevels.get( i ), tierRatios.get( i ) );
				newratio.add( entry );
			}
		}
		else
		{
			newratio = QuickFunc.calculateTierOptimalRatioForVV( vv, tierLevels, false );
		}
		
		try
		{
			if( !vv.isThinProvision() && !dev.supportFullProvTiering() )
			{
				return RaidToolLib.invalidConfig( raidcmd, "command_if_selected_full_provisioning_with_initialization_volume_can_reside_in_only_one_tier", null );
			}			
			// More than four tier entries are refused unless the volume is preallocated or its
			// size equals the minimum size of its own BAS.
			if( newratio.size() > 4  && 
					!vv.isPreallocate() &&
					vv.getSize() != vv.getOwnBAS().getMinVirtualVolSize() )
			{
				return RaidToolLib.invalidConfig( raidcmd, "command_max_numberof_tiers_for_volume_has_been_exceeded", null );
			}
			// Tiers the pool is removing cannot be named targets. For example, if tier 2 is being
			// removed and tierLevels is [0,2], the command fails on 2.
			ArrayList<Integer> tierIsRemoving = vv.getOwnSAS().getTiersToRemove();
			for( int tierToRem : tierIsRemoving )
			{
				if( tierLevels.contains( tierToRem ) )
				{
					return RaidToolLib.invalidConfig( raidcmd, "command_tier_with_name_has_removed", new String[] { tierToRem + ""} );
				}
			}
			vvJobs.configTierRatio( vv, newratio, isAutoRatio );
		}
		catch (Exception e )
		{
			return RaidToolLib.Fail( raidcmd );
		}
		return RaidToolLib.Successful( raidcmd );
	
	}
	private int setSSDCacheService( RaidCmd raidcmd, String[] arrayParms, boolean Init  )
	{
		int minParam = 3;
		int maxParam = 4;
		if( arrayParms.length < minParam )
		{
			return RaidToolLib.noRequiredParamter( raidcmd );
		}

		if( arrayParms.length > maxParam )
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ maxParam ] + "" } );
		}

		Device dev = raidcmd.m_device;
		
		if( !dev.supportSSDAsCacheEI() )
		{
			return RaidToolLib.notSupportFW( raidcmd, "SSD_Cache_Pool_msg_FWNotSupport", null );
		}
		
		if( !dev.isSSDasCacheFunctionSupport() )
		{
			return RaidToolLib.LicenseInvalid( raidcmd, "SSD_Cache_Pool_msg_NoValidLicense", null );
		}
		
		boolean isEnable = false;		
		boolean isInit = false;
		for( int i = 2 ; i < arrayParms.length ; i++ )
		{

			switch( i )
			{
				case 2:
					String param = arrayParms[ i ];
					if( param.equalsIgnoreCase( "enable" ) )
					{
						isEnable = true;
					}
					else if( param.equalsIgnoreCase( "disable" ) )
					{
						isEnable = false;
					}
					else
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}
					break;
									
				case 3:
					String str = arrayParms[ i ];
					if( str.equalsIgnoreCase( "-init" ) )
					{
						isInit = true;
					}
					break;
				default:
					break;
			}
    	}
		
		if( !raidcmd.getCLIMode().isInit() )
		{
			dev.refreshCtrlShutdownStatus();
		}
		// Read after the refresh, so in non-init mode the shutdown status is current. In init mode
		// the cached value is used.
		if( dev.isControllerShutdown )
		{
			return RaidToolLib.invalidStatus( raidcmd, "command_devce_has_been_shutdown", null );
		}		
		
		// Pool data is reloaded only when the caller asks and the CLI is not in init mode.
		// Failures are ignored, and the lookup below then works on whatever data is already
		// loaded.
		if( Init && !raidcmd.getCLIMode().isInit() )
		{
			try
			{
				dev.initAllSSDCachePools();
			}
			catch( Exception e){}
		}		

		// type 50: SSD cache pool logical drives
		ArrayList< LogicalDrive> lds = dev.dataManager.getEIObjects( 50 );
		LogicalDrive ld = null;

		// The CLI handles exactly one SSD cache pool. None gives "not exist", and more than one is
		// reported as unsupported.
		if( lds.size() < 1 )
		{
			return RaidToolLib.notExist( raidcmd, "command_ssd_cache_pool_not_exist", null );
		}
		else if( lds.size() > 1 )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_cli_not_support_multi_ssd_cache", null );
		}
		else
		{
			ld = lds.get( 0 );
		}
		
		try
		{
			LogicalDriveJobs ldJobs = new LogicalDriveJobs( 
					new LogicalDriveParam( (isEnable? LogicalDriveJobs.Keys.LD_RESTART.code():LogicalDriveJobs.Keys.LD_SHUTDOWN.code() ) ) );
			// Enabling restarts a logical drive that is shut down, and disabling shuts it down. A
			// request that matches the current state is refused instead of repeating the job.
			if( isEnable )
			{
				if( !ld.isShutdown() )
				{
					return RaidToolLib.invalidStatus( raidcmd, "command_ssd_cache_function_enable_already", null) ;
				}
				
				ldJobs.restartLD( ld );
			}
			else
			{
				if( ld.isShutdown() )
				{
					return RaidToolLib.invalidStatus( raidcmd, "command_ssd_cache_function_disable_already", null) ;
				}
				ldJobs.shutdownLD( ld );
			}
		}
		catch (JobException jobEx )
		{
			return RaidToolLib.Fail( raidcmd, jobEx );
		}      		
    		
		// The "-init" flag only takes effect in init CLI mode. It reloads enclosure, disk and
		// cache-pool data so later commands see the new state; any other word in this position is
		// ignored.
		if( isInit && raidcmd.getCLIMode().isInit() )
		{
			try
			{
				dev.initAllSAFTEDevices();
				dev.initAllDisks();
				dev.initAllSSDCachePools();
			}
			catch( Exception e){}
		}
		
		return RaidToolLib.Successful( raidcmd );
	}

	
}
