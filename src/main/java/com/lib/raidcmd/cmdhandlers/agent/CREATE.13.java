package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.Device;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import jalterix.event.EventGenerater;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.DatatypeConverter;
import tool.Tool;

public class CREATE implements ICommand
{

	private int createCloudGateway(RaidCmd raidcmd, String[] arrayParms)
	{
		if( arrayParms.length < 4 )
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if( arrayParms.length > 14 )
		{			
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[14] + "" });
		}
		
		Device dev = raidcmd.m_device;
		SAS pool;
		ArrayList<Device> devs = new ArrayList<Device>();
		devs.add(dev);
		
		if( !dev.isCloudGatewayLicenseSupport() )
		{
			return RaidToolLib.LicenseExpired(raidcmd);
		}
		
		String providerName = "";
		String bucketName = "!!NewBucket!!";
		String accessKey = "";
		String secretKey = "";
		String authCode = "";
		String projectID = "";
		String server = "";
		String blockSize = "64KB";
		String encryption = "False";
		String encryptionKey = "";
		String compression = "False";
		String useSSL = "Disabled";
		String region = "";
		String param = null;
		boolean needRegion = false;
		int secretKeyIdx = 0;
		int authCodeIdx = 0;
		int projectIDIdx = 0;
		
		int index;
		String port = "0";
		
		if( arrayParms[1].equals("") )
		{
			return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[]{ arrayParms[1] + "" });
		}
		
		long poolId = Long.parseLong(arrayParms[1],16);
		try
		{
			pool = dev.getSASObject( poolId );
			if( pool.hasCloudGateway() )
			{
				return RaidToolLib.notExist(raidcmd, "command_selected_Pool_cloudgateway_exist", new String[]{ arrayParms[1] + "" });
			}
		}
		catch( Exception e )
		{
			return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[]{ arrayParms[1] + "" });
		}
		
		if( pool == null )
		{
			return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[]{ arrayParms[1] + "" });
		}
		
		
		if( arrayParms[2].equalsIgnoreCase("Aliyun_Object_Storage_Service") )
		{
			providerName = "Aliyun Object Storage Service";
			needRegion = true;
		}
		else if( arrayParms[2].equalsIgnoreCase("Amazon_S3_Storage") )
		{
			providerName = "Amazon S3 Storage";
			needRegion = true;
		}
		else if( arrayParms[2].equalsIgnoreCase("Google_Cloud_OAuth2.0") )
		{
			providerName = "Google Cloud OAuth2.0";
			needRegion = true;
		}
		else if( arrayParms[2].equalsIgnoreCase("Microsoft_Azure_Storage") )
		{
			providerName = "Microsoft Azure Storage";
		}
		else if( arrayParms[2].equalsIgnoreCase("OpenStack_Swift_Storage") )
		{
			providerName = "OpenStack Swift Storage";
		}
		else if( arrayParms[2].equalsIgnoreCase("KT_uCloud_Storage") )
		{
			providerName = "KT uCloud Storage";
		}
		else
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[2] + "" });
		}
		
    	if( !dev.ProviderList.contains( providerName ) )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_not_supported", new String[]{ "the provider is" } );
		}
		
		accessKey = arrayParms[3];
		
		if( accessKey.startsWith("\"") && accessKey.endsWith("\"") )
		{
			accessKey = accessKey.substring(1, accessKey.length() - 1 );
			
		}
		
		if( accessKey.length() > 128 )
		{
			return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "access key" } );
		}
		
		for( int i = 4; i < arrayParms.length ; i++ )
		{
			param = null;
				
			if( arrayParms[i].toLowerCase().startsWith("secretkey=") )
			{
				param = arrayParms[i].substring(10);
				if( param.startsWith("\"") && param.endsWith("\"") )
				{
					param = param.substring(1, param.length() -1);
				}
				
				secretKeyIdx = i;
				
				if( providerName.equalsIgnoreCase("Microsoft Azure Storage") )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				
				secretKey = param;
				if( secretKey.length() > 128 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "secret key" } );
				}
			
				if( secretKey.length() < 1 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("authcode=") )
			{
				param = arrayParms[i].substring(9);
				if( param.startsWith("\"") && param.endsWith("\"") )
				{
					param = param.substring(1, param.length() -1);
				}
								
				authCodeIdx = i;
				
				if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
				{
					authCode = param;
					if( authCode.length() > 128 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "secret key" } );
					}
					
					if( authCode.length() < 1 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
					}
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("projectid=") )
			{
				param = arrayParms[i].substring(10);
				if( param.startsWith("\"") && param.endsWith("\"") )
				{
					param = param.substring(1, param.length() -1);
				}
								
				projectIDIdx = i;
				
				if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
				{
					projectID = param;
					if( projectID.length() > 128 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "secret key" } );
					}
					
					if( projectID.length() < 1 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
					}
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("enc=") )
			{
				param = arrayParms[i].substring(4);
				
				if( param.equalsIgnoreCase("enable") )
				{
					encryption = "True";
				}
				else if( param.equalsIgnoreCase("disable") )
				{
					encryption = "False";
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("enc-key=") )
			{
				param = arrayParms[i].substring(8);
				if( param.equals("") )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				encryptionKey = param;
				if( encryptionKey.length() > 128 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[]{ "encryption key" } );
				}
				
				if( encryptionKey.length() < 1 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("comp=") )
			{
				param = arrayParms[i].substring(5);
				if( param.equalsIgnoreCase("enable") )
				{
					compression = "True";
				}
				else if( param.equalsIgnoreCase("disable") )
				{
					compression = "False";
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}		
			}
			else if( arrayParms[i].toLowerCase().startsWith("ssl=") )
			{
				param = arrayParms[i].substring(4);
				if( param.equalsIgnoreCase("enable") )
				{
					useSSL = "Required";
				}
				else if( param.equalsIgnoreCase("disable") )
				{
					useSSL = "Disabled";
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}	
			}
			else if( arrayParms[i].toLowerCase().startsWith("server=") )
			{
				param = arrayParms[i].substring(7);
				if( param.split("/").length < 2 )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				try
				{
					String server1_ip = "";
					String server2_ip = "";
					
					if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
					{
						if( param.split(":").length != 2 )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
						}
				
						server1_ip = param.split(":")[0].split("/")[0];
						port = param.split(":")[0].split("/")[1];
						server2_ip = param.split(":")[1].split("/")[0];
						if( !param.split(":")[1].split("/")[1].equals("443") && providerName.equalsIgnoreCase("Google Cloud OAuth2.0") )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
						}
					}
					else
					{
						if( param.split("/").length != 2 )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
						}
					
						server1_ip = param.split("/")[0];
						port = param.split("/")[1];
					}
					
					if( providerName.equalsIgnoreCase("OpenStack Swift Storage") )
					{
						if( Tool.isIllegalcharacter( server1_ip ) || !RaidCmd.isValidIp( server1_ip ) )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_invalid_ip_address", null );
						}	
					}
					else
					{
						if( Tool.isIllegalcharacter( server1_ip ) || Tool.isIllegalcharacter( server2_ip ) )
						{
							return RaidToolLib.invalidParamter( raidcmd, "cloudgatewayKey_msg_Illegalcharacter", new String[]{ arrayParms[i] + "" });
						}	
					}
					
					if( !Tool.isNumberic( port ) )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
					}
				}
				catch( Exception e )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				server = '\"' + providerName + '\"' + ":" + param;
			}
			else if( arrayParms[i].toLowerCase().startsWith("region=") )
			{
				param = arrayParms[i].substring(7);
				index = Integer.valueOf(param);
				if( !needRegion )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				else
				{
					if( dev.supportNewRegion() )
					{
						region = dev.getRegionStringbyProviderNew(providerName, index);
					}
					else
					{
						region = dev.getRegionStringbyProviderOld(providerName, index);
					}
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("blocksize=") )
			{
				param = arrayParms[i].substring(10);
				if( !param.equals("") )
				{
					blockSize = param;
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("dr=") )
			{				
				param = arrayParms[i].substring(3);
				bucketName = "!!DR!!" + param;
			}
			else
			{
				return RaidToolLib.unknownParamter( raidcmd, "command_cmd_known_param", new String[]{ arrayParms[i] + "" });
			}
		}
		
		if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
		{
			if( secretKeyIdx == 0 || authCodeIdx == 0 || projectIDIdx == 0 )
			{
				return RaidToolLib.IncompleteCmd( raidcmd );
			}
		}
		else if( secretKeyIdx == 0 && !providerName.equalsIgnoreCase("Microsoft Azure Storage") )
		{
			return RaidToolLib.IncompleteCmd( raidcmd );
		}
		
		if( encryption.equalsIgnoreCase("true") && encryptionKey.equalsIgnoreCase("") )
		{
			return RaidToolLib.noRequiredParamter( raidcmd, "command_require_parameter", new String[]{ "enckey={key}" } );
		}
		else if( encryption.equalsIgnoreCase("false") && !encryptionKey.equalsIgnoreCase("") )
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ "enckey={key}" } );
		}
		
		String ALIAttribute;
		if( providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage") )
		{
			ALIAttribute = new String("\"" + accessKey + "\":\"" + secretKey + "\":\"" + projectID + "\":\"" + authCode + "\"");
		}
		else if( providerName.equalsIgnoreCase("Microsoft Azure Storage") )
		{
			ALIAttribute = new String("\"" + accessKey + "\"");
		}
		else
		{
			ALIAttribute = new String("\"" + accessKey + "\":\"" + secretKey + "\"");
		}
		
		boolean isSupportCloudProviderKeyEncryption = false;
		Agent agent = dev.getAgent();
		try {
			isSupportCloudProviderKeyEncryption = agent.isSupportCloudProviderKeyEncryption(raidcmd.m_device.uid);
		} catch (Exception e) {

		}
		
		String encrytedKey;	
		if(isSupportCloudProviderKeyEncryption) {			
			encrytedKey = encryptKeys(ALIAttribute);
		} else {
			encrytedKey = ALIAttribute;
		}
		
		HashMap<String, Integer> attrID = pool.getAttrKeyToID();
		String cgKey = "";
		String[] val = new String[1];
		
		for( int j=0; j<10; j++ )
		{
			if( ( j == 5 && encryption.equalsIgnoreCase("false") ) || ( j == 8 && !needRegion ) )
			{
				continue;
			}
			
			cgKey = dataServiceCode.cloudGateway_Pool[j];
			cgKey = cgKey.replace("[ProviderID]", SAS.providerID);
			cgKey = cgKey.replace("[BucketID]", SAS.bucketID);
					
			if( j == 0 )
			{
				val[0] = SAS.bucketID;
			}
			else if( j == 1 )
			{
				val[0] = server;
			}
			else if( j == 2 )
			{
				val[0] = encrytedKey;
			}
			else if( j == 3 )
			{
				val[0] = useSSL;
			}
			else if( j == 4 )
			{
				val[0] = blockSize;
			}
			else if( j == 5 )
			{
				val[0] = encryptionKey;
			}
			else if( j == 6 )
			{
				val[0] = encryption;
			}
			else if( j == 7 )
			{
				val[0] = compression;
			}
			else if( j == 8 )
			{
				val[0] = region;
			}
			else if( j == 9 )
			{
				val[0] = bucketName;
			}
			
			try{
				// Update attriID list
				pool.updateCloudGatewayAttrID(null, cgKey);

				dev.setDataServiceAttrOneKeyMultiValue( pool, cgKey, val, pool.getTierAttrGenNum(), new Integer[]{ attrID.get(cgKey) } );
			}
			catch( Exception e )
			{
				Tool.printDebugMsg("Exception happened in Setting Pool Attribute..." + cgKey, e);
				e.printStackTrace();
				try {
					//Update attriID list
					pool.updateCloudGatewayAttrID(null, cgKey);
					// keys are not written to the log
					Tool.printInfoMsg("Retry to create cloud provider in Setting Pool Attribute:" + cgKey + "/" + ( ( j == 2 || j == 5 ) ? "******" : val[0] ));
					dev.setDataServiceAttrOneKeyMultiValue( pool, cgKey, val, pool.getTierAttrGenNum(), new Integer[]{ attrID.get(cgKey) } );
				} catch(Exception reet) {
					Tool.printDebugMsg("Retry exception happened in Setting Pool Attribute..." + cgKey, reet);
					reet.printStackTrace();
					return RaidToolLib.Fail(raidcmd, "command_set_cloudgateway_failed", new String[]{ "" });
				}
			}
		}
		
		if( raidcmd.getCLIMode().isInit() )
		{
			try {
				pool.initAttribute();
			} 
			catch (Exception e) 
			{
				Tool.printDebugMsg("Exception happened in init Pool Attribute...", e);
			}
		}
		
		return RaidToolLib.Successful( raidcmd );
	}
	
    private String encryptKeys(String originalKeys)
    {
    	String shiftedStringBeforeConvertToBase64 = encryption_shift(originalKeys);
    	
    	String base64 = DatatypeConverter.printBase64Binary(shiftedStringBeforeConvertToBase64.getBytes(StandardCharsets.UTF_8));
    	
    	String shiftedStringAfterConvertToBase64 = encryption_shift(base64);
    	
    	return shiftedStringAfterConvertToBase64;
    }

    private String encryption_shift(String unshiftKeys)
    {
    	final int times = unshiftKeys.length()/4;    	
    	byte[] bytes = unshiftKeys.getBytes(StandardCharsets.UTF_8);
    	
        for (int i = 0; i < times; i++)
        {
        	final int firstChar = i*4;
        	final int lastChar = (i + 1) * 4 - 1; 

        	if ( i % 2 == 0)
        	{
        		//swap key[i*4], key[(i+1)*4 - 1]
        		swapTwoChar(bytes, firstChar, lastChar);
        		//swap key[i*4 + 1], key[(i+1)*4 - 2]
        		swapTwoChar(bytes, firstChar + 1, lastChar - 1);
        	}
        	else
        	{
        		//swap key[i*4], key[(i+1)*4 - 2]
        		swapTwoChar(bytes, firstChar, lastChar - 1);
        		//swap key[i*4 + 1], key[(i+1)*4 - 1]
        		swapTwoChar(bytes, firstChar + 1, lastChar);
        	}
        }
        
        String ret = new String(bytes, StandardCharsets.UTF_8);
        
        return ret;
    }
    
    private void swapTwoChar(byte[] bytes, int i, int j)
    {    	
    	byte swapByte = bytes[i];
    	bytes[i] = bytes[j];
    	bytes[j] = swapByte;
    }
	private int CreateActionLog( RaidCmd raidcmd, String[] arrayParms )
	{
		if( arrayParms.length < 2 )
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if( arrayParms.length > 5 )
		{			
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4] + "" });
		}
		
		Device dev = raidcmd.m_device;
		ArrayList<Device> devs = new ArrayList<Device>();
		devs.add(dev);
		String[] valueArr = new String[0];
		String[] list = new String[0];
		String[] temp = new String[0];
		String param = "";
		String param2 = "";
		int valNameIdx = -1;
		int ValueIdx = -1;
		int userType = 2;
		boolean islastLog = false;
   		int i;
		
   		int LogID = Integer.parseInt( arrayParms[1], 16);
   		
		for( i = 2; i < arrayParms.length; i++ )
		{
			param = null;
			
			if( arrayParms[i].toLowerCase().startsWith("valuelist=") )
			{
				param = arrayParms[i].substring(10);
				if( ( param.startsWith("\"") && param.endsWith("\"") ) || 
					( param.startsWith("'")  && param.endsWith("'") )
				  )
				{
					param = param.substring(1, param.length() -1);
				}
				ValueIdx = i;
				temp = param.split(",,");
				
				try
				{
					list = new String[temp.length];
					for( int j=0; j< temp.length; j++ )
					{
						param2 = temp[j];
						if( ( param2.startsWith("\"") && param2.endsWith("\"") ) || 
							( param2.startsWith("'") && param2.endsWith("'") )
						  )
						{
							param2 = param2.substring(1, param2.length() -1);
						}
						list[j] = param2;			
					}
					
					valueArr = list;
				}
				catch( Exception e )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
				
			}
			else if( arrayParms[i].toLowerCase().startsWith("usertype=") )
			{
				param = arrayParms[i].substring(9);
				int level = 2;
				try
				{
					level = Integer.parseInt( param );
					if( level < 0 || level > 2 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
					}
					userType = level;
				}
				catch( Exception e )
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				}
			}
			else if( arrayParms[i].toLowerCase().startsWith("-i") )
			{
				islastLog = true;
			}
			else
			{
				return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
			}
		}
		
		EventGenerater evt = new EventGenerater(dev);
		
		try
		{
			evt.genActionLogData( LogID, valueArr, userType, islastLog );
		}
		catch( Exception e )
		{
			return RaidToolLib.Fail( raidcmd, "command_create_actionlog_failed", new String[]{ "" } );
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
}
