package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.io.File;
import java.io.FileInputStream;

import tool.Tool;

public class UTILITY implements ICommand
{
	/**
	 * Maps a volume or snapshot image to a host LUN, optionally limited by a wwn, iqn, host or
	 * group filter. Expects arrayParms[1] as "vv", "si" or "snapshot-image", arrayParms[2] as a
	 * hex id, then channel, SCSI id, LUN and up to four option=value arguments. Three arguments
	 * create a default map, and four or five are rejected as incomplete.
	 */
	private int CreateHostLunMapNewFilter(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;
		//
		// check required parameters
		//
		if(arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);

		// More than ten arguments is rejected, naming the first one beyond the limit.
		if(arrayParms.length > 10)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[10] + "" });

		//
		// init host luns
		//
		try
		{
			// A failure here is ignored, so mapping goes ahead with whatever host LUN data is
			// already loaded.
			device.initAllHostLuns();
		}
		catch (Exception e)
		{
		}


		device.dataManager.getEIObjects(35);
		device.dataManager.getEIObjects(23);

		//
		// check vv/si
		//
		boolean isVV = false;
		boolean isSI = false;
		boolean isLD = false;

		if(arrayParms[1].equalsIgnoreCase("vv"))
			isVV = true;
		else if(arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image"))
			isSI = true;
		else
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1] + "" });
		}

		int ldlvIdx = -1;
		int ldlvID = -1;
		int partIdx = 0;

		long batid = 0;
		BAT bat = null;
		LogicalDrive ld = null;

		if(isVV || isSI)
		{
			try
			{
				// The id is parsed as base 16, so "1A" becomes 26; a value above
				// 0x7FFFFFFFFFFFFFFF fails to parse.
				batid = Long.valueOf(arrayParms[2], 16).longValue();
			}
			catch (NumberFormatException nfe)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[2] + "" });
			}
		}

		//
		// if only vv / si in command
		//
		if(arrayParms.length == 3)
		{
			if(RaidToolLib.createDefaultMap(device, batid, null))
				return RaidToolLib.Successful(raidcmd);
			else
				return RaidToolLib.Fail(raidcmd);				

		}
		else if(arrayParms.length < 6)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		String[] params = new String[]{"wwn=", "iqn=", "host=", "group=", "bootable=", "priority=", "assign="};

		//
		// chid, scsiid, lunID
		//
		int chId = -1;
		int scsiId = -1;
		int lunId = -1;

		try
		{
			chId = Integer.parseInt(arrayParms[3]);
			if(chId < 0)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
		}
		catch (NumberFormatException nfe)
		{
			// A filter option in a position where a number is expected gets a more specific
			// message. The last entry, "assign=", is left out of this loop and gets its own
			// message below.
			for(int j=0;j<params.length - 1;j++){
				if(arrayParms[3].startsWith(params[j]))
					return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[3] + ""});
			}
			if( arrayParms[3].startsWith( params[params.length - 1] ) )
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[3] + ""});
			
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
		}

		try
		{
			scsiId = Integer.parseInt(arrayParms[4]);
			if(scsiId < 0)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
		}
		catch (NumberFormatException nfe)
		{
			for(int j=0;j<params.length - 1;j++){
				if(arrayParms[4].startsWith(params[j]))
					return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[4] + ""});
			}
			if(arrayParms[4].startsWith(params[params.length - 1]))
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[4] + ""});

			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
		}

		try
		{
			lunId = Integer.parseInt(arrayParms[5]);
			if(lunId < 0)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5] + ""});
		}
		catch (NumberFormatException nfe)
		{
			for(int j=0;j<params.length - 1;j++){
				if(arrayParms[5].startsWith(params[j]))
					return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[5] + ""});
			}
			if(arrayParms[5].startsWith(params[params.length - 1]))
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[5] + ""});

			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5] + ""});
		}

		int primary = 0;
		String wwn = null;
		String mask = "FFFFFFFFFFFFFFFF";
		String name = null;
		String AliasOrGroupname = null;
		String iqn = null;
		int bootable = 0;
		int priority = 3;	// 1:high  2:low  3:normal
		int type = 0;

		int mode = 0;
		boolean bWwn = false;
		boolean bIqn = false;
		boolean bHost = false;
		boolean bGroup = false;
		int iBootable = -1;
		int iPriority = -1;
		
		String parm = null;
		for(int i=6;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("wwn="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				// Only one of wwn, iqn, host or group is accepted per command; a second one,
				// including a repeat of the same kind, is rejected.
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				bWwn = true;

				// This check runs after bWwn is set, but it returns at once, so the flag never
				// outlives the error.
				if(device.supportIscsiIQN())
					return RaidToolLib.InvalidTarget(raidcmd, "command_parameter_is_only_used_for_fc_model", new String[]{"wwn"});

				wwn = arrayParms[i].substring(4);

				// left-pad the wwn with zeros to 16 hex digits
				if(wwn.length() < 16)
					wwn = ("0000000000000000" + wwn).substring(wwn.length(), 16 + wwn.length());
				
				wwn = wwn.toUpperCase();
				
				if(!RaidToolLib.checkIsValidFilterHexID(wwn))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i].substring(4) + "" });

			}
			else if(arrayParms[i].startsWith("iqn="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				
				if(!device.supportIscsiIQN())
					return RaidToolLib.InvalidTarget(raidcmd, "command_parameter_is_only_used_for_iscsi_model", new String[]{"iqn"});
				
				bIqn = true;

				iqn = arrayParms[i].substring(4);
			}
			else if(arrayParms[i].startsWith("host="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				bHost = true;

				AliasOrGroupname = arrayParms[i].substring(5);
			}
			else if(arrayParms[i].startsWith("group="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				bGroup = true;

				AliasOrGroupname = arrayParms[i].substring(6);
			}
			else if(arrayParms[i].startsWith("assign="))
			{
				// "assign=" is accepted without filtering enabled, since it also applies to plain
				// mappings; 1 selects slot A and 2 selects slot B, while 0 leaves the assignment
				// unset.
				if(arrayParms[i].substring(7).equalsIgnoreCase(ArgString.slotA()))
				{
					primary = 1;
				}
				else if(arrayParms[i].substring(7).equalsIgnoreCase(ArgString.slotB()))
				{
					primary = 2;
				}
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
			}
			else if(arrayParms[i].startsWith("bootable="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				String strBootable = arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				iBootable = i;
				if(strBootable.equalsIgnoreCase("disable"))
					bootable = 0;
				else if(strBootable.equalsIgnoreCase("enable"))
					bootable = 1;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
			}
			else if(arrayParms[i].startsWith("priority="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				String strPriority = arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				iPriority = i;
				if(strPriority.equalsIgnoreCase("high"))
					priority = 1;
				else if(strPriority.equalsIgnoreCase("low"))
					priority = 2;				
				else if(strPriority.equalsIgnoreCase("normal"))
					priority = 3;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
			}
		}
		
		// bootable and priority only make sense with a filter. The stored argument index is always
		// at least 6, so the > 0 test means the option was given.
		if( (bWwn || bIqn || bHost || bGroup) == false )
		{
			if(iPriority > 0)
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[iPriority] + ""});
			if(iBootable > 0)
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[iBootable] + ""});
		}
		
		return setMapNewFilterGroup(raidcmd, batid, chId, scsiId, lunId, isVV, isSI, bGroup,
						primary, wwn, iqn, AliasOrGroupname, bootable, priority);
	}

	/**
	 * Sends a firmware image file to a disk through ATA passthrough. Expects arrayParms[1] as the
	 * file path and arrayParms[2] as the disk index; a missing file throws from FileInputStream
	 * before anything is sent.
	 */
	private void downloadSATADiskFirmwareJOBD(RaidCmd raidcmd, String[] arrayParms) throws Exception {

		System.out.println( "filename=" + arrayParms[ 1 ] + " index=" + arrayParms[ 2 ] );

		String filename = arrayParms[ 1 ];
		String diskIndex = arrayParms[ 2 ];

		File f = new File( filename );
		FileInputStream fin = new FileInputStream( f );
		int rc = 0;
		long dataLength = ( long )f.length();
		long offset = 0;
		byte[] cdb = null;
		String tmpParm[] = null;
		byte[] data = null;

		tmpParm = new String[ 6 ];
		tmpParm[ 0 ] = diskIndex;
		tmpParm[ 1 ] = "start";

		data = new byte[ 27 ];
		data[ 0 ] = 0;
		data[ 1 ] = 0;
		data[ 2 ] = 2;
		data[ 3 ] = 0;
		data[ 4 ] = 7;
		data[ 5 ] = 7;
		data[ 6 ] = 1;
		data[ 7 ] = 7;
		data[ 8 ] = 2;
		// Sector count of the image in 512-byte units, low byte. dataLength / 512 is integer
		// division, so Math.ceil does nothing and a partial last sector is dropped; e.g. 1000
		// bytes gives 1, not 2. Any reliance on rounding up must be added explicitly.
		data[ 9 ] = ( byte )( Math.ceil( dataLength / 512 ) % 256 );
		data[ 10 ] = 3;
		// High byte of the same sector count, so the count wraps above 65535 sectors (about 32
		// MB).
		data[ 11 ] = ( byte )( Math.ceil( dataLength / 512 / 256 ) % 256 );
		data[ 12 ] = 4;
		data[ 13 ] = 0;
		data[ 14 ] = 5;
		data[ 15 ] = 0;
		data[ 16 ] = 6;
		data[ 17 ] = 0;
		data[ 18 ] = 7;
		data[ 19 ] = ( byte )0x92;
		// Bytes 20..26 are filled with 1..7, so the array length of 27 must stay in step with this
		// loop.
		for( int i = 1; i <= 7; i++ )
			data[ 19 + i ] = ( byte )i;

		tmpParm[ 2 ] = Tool.getHexBytesString( data );
		tmpParm[ 3 ] = String.valueOf( dataLength );
		tmpParm[ 4 ] = "write";
		tmpParm[ 5 ] = "SATA";

		// The transfer is "start", then one "data" per chunk, then "end"; the disk index is passed
		// first in each of them.
		PASSTHROUGH.passthroughATACmd( raidcmd, tmpParm );

		raidcmd.println("Transfering data ...");
		boolean debug = false;
		// With debug set, only the "start" command is issued and the file stream is left open.
		if( debug )
			return;
		long tmpDataLen = dataLength;
		// send the file in chunks of up to 2048 bytes
		while(true){
			int bufLen = 2048;
			// The last chunk shrinks to the remaining length so the total bytes sent match the
			// length announced in the "start" command.
			if( tmpDataLen < 2048 )
				bufLen = ( int )tmpDataLen;
			if( bufLen <= 0 )
				break;

			byte dataContent[] = new byte[ bufLen ];
			// read may return fewer bytes than bufLen, or -1 at end of file; offset advances by rc
			// while tmpDataLen drops by bufLen, so a short read makes the two disagree and the
			// unread tail of the buffer is sent as zeros.
			rc = fin.read( dataContent );
			tmpParm = new String[ 4 ];
			tmpParm[ 0 ] = diskIndex;
			tmpParm[ 1 ] = "data";
			tmpParm[ 2 ] = String.valueOf( offset );
			tmpParm[ 3 ] = Tool.getHexBytesString( dataContent );

			PASSTHROUGH.passthroughATACmd( raidcmd, tmpParm );
			offset += rc;
			tmpDataLen -= bufLen;
		}
		raidcmd.println("Transfering data finished.");
		raidcmd.println("Send last command.");
		tmpParm = new String[ 2 ];
		tmpParm[ 0 ] = diskIndex;
		tmpParm[ 1 ] = "end";

		PASSTHROUGH.passthroughATACmd( raidcmd, tmpParm );
	}
}
