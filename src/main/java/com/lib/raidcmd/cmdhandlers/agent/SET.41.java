package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.Device;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.DatatypeConverter;
import tool.Tool;

public class SET implements ICommand
{
	private int setCloudGatewayTask(RaidCmd raidcmd , final String[] arrayParms) {
		if (arrayParms.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 11)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[11]) });
		}

		Device dev = raidcmd.m_device;

		ArrayList<Device> devs = new ArrayList();
		devs.add(dev);
		String PI = "";
	    String AKey = "";
	    String SecKey = "";
	    String AuCode = "";
	    String PID = "";
	    String GoogleFifthKey = "";
	    String CI = "";
	    String EI = "";
	    String DEK = "";
	    String CE = "";
	    String SSLC = "";
	    String AKey_old = "";
	    String SecKey_old = "";
	    String AuCode_old = "";
	    String PID_old = "";
	    String PI_old = "";
	    String EI_old = "";
	    String DEK_old = "";
	    String CE_old = "";
	    String SSLC_old = "";
	    boolean PI_Changed = false;
	    boolean ALI_Changed = false;
	    boolean DBS_Changed = false;
	    boolean SSLC_Changed = false;
	    boolean DEE_Changed = false;
	    boolean DEK_Changed = false;
	    boolean DCE_Changed = false;
	    SAS pool = null;
	    
		if (arrayParms[1].equals("")){
			return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[] { String.format("%s",arrayParms[1]) });
		} else {
			long poolID = Long.parseLong(arrayParms[1], 16);
			//get pool object with pool id
			try{
				pool = dev.getSASObject(poolID);
			}catch (Exception e) {
				return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[] { String.format("%s",arrayParms[1]) });
			}
			if (pool==null) {
				return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[] { String.format("%s",arrayParms[1]) });
			}
		}
		HashMap<String,String> attrValue = pool.getAttrKeyToValue();
		for(int i=1;i<8;i++)
		{
			String key = dataServiceCode.cloudGateway_Pool[i];
			key = key.replace("[ProviderID]", SAS.providerID);
			key = key.replace("[BucketID]", SAS.bucketID);
			switch(i)
			{
				case 1:
					String[] ProviderInfo = attrValue.get(key).split(":");
					PI_old = ProviderInfo[1];
					break;
				case 2:
					String[] AccountLoginfo =attrValue.get(key).split(":");
					if (pool.providerName.equalsIgnoreCase("Google Cloud OAuth2.0")||pool.providerName.equalsIgnoreCase("KT uCloud Storage")) {
						AKey_old = AccountLoginfo[0];
						SecKey_old = AccountLoginfo[1];
						AuCode_old = AccountLoginfo[2];
						PID_old = AccountLoginfo[3];
						if (AccountLoginfo.length==5)
							GoogleFifthKey= AccountLoginfo[4];		
					}else {
						AKey_old = AccountLoginfo[0];
						if(AccountLoginfo.length>1)
						  SecKey_old = AccountLoginfo[1];
					}
					break;
				case 3:
					SSLC_old = attrValue.get(key);
					break;
				case 4:
					break;
				case 5:
					DEK_old = attrValue.get(key);
					break;
				case 6:
					EI_old = attrValue.get(key);
					break;
				case 7:
					CE_old = attrValue.get(key);
					break;
			}
		}
		for (int i = 2; i < arrayParms.length; i++)
		{
			String param = null;
			if (arrayParms[i].toLowerCase().startsWith("accesskey="))
			{
				param = arrayParms[i].substring("accesskey=".length());
				AKey = param;
				if (AKey.startsWith("\"")&& AKey.endsWith("\""))
					AKey = AKey.substring(1,AKey.length()-1);
				if (AKey.length()>128)
				{
					return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "access key" });
				}else if (AKey.length()<1)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
				}
				if(!(AKey_old.equalsIgnoreCase(param)))
				{
					ALI_Changed = true;
				}
			} else if (arrayParms[i].toLowerCase().startsWith("secretkey="))
			{
				param = arrayParms[i].substring("secretkey=".length());
				SecKey = param;
				if (SecKey.startsWith("\"")&& SecKey.endsWith("\""))
					SecKey = SecKey.substring(1,SecKey.length()-1);
				if (SecKey.length()>128)
				{
					return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "secret key" });
				}else if (SecKey.length()<1)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
				}
				if(!(SecKey_old.equalsIgnoreCase(param)))
				{
					ALI_Changed = true;				
				}			
			} else if (arrayParms[i].toLowerCase().startsWith("authcode="))
				{
					param = arrayParms[i].substring("authcode=".length());
					if (param.startsWith("\"")&& param.endsWith("\""))
						param = param.substring(1,param.length()-1);
					AuCode = param;
					if (AuCode.length()>128)
					{
						return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "auth code" });
					}else if (AuCode.length()<1)
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
					}
					if(!(AuCode_old.equalsIgnoreCase(AuCode)))
					{
						ALI_Changed = true;
					}			
				}else if (arrayParms[i].toLowerCase().startsWith("projectid="))
					{
						param = arrayParms[i].substring("projectid=".length());
						if (param.startsWith("\"")&& param.endsWith("\""))
							param = param.substring(1,param.length()-1);
						PID = param;
						if (PID.length()>128)
						{
							return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "project id" });
						}else if (PID.length()<1)
						{
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
						}
						if(!(PID_old.equalsIgnoreCase(PID)))
						{
							ALI_Changed = true;
						}
					}
					else if (arrayParms[i].toLowerCase().startsWith("enc="))
					{
						param = arrayParms[i].substring("enc=".length());
						if (param.equalsIgnoreCase("enable"))
							{	
								EI = "True";
								
							}								
						else if (param.equalsIgnoreCase("disable"))
							EI = "False"; 
						else
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
						
						if(!(EI_old.equalsIgnoreCase(EI)))
						{
							DEE_Changed = true;
						}
						
					} else if (arrayParms[i].toLowerCase().startsWith("enc-key="))
						{
							param = arrayParms[i].substring("enc-key=".length());
							if (!DEK_old.equals("")){
							HashMap<String, String> poolattrValue = pool.getAttrKeyToValue();
							String key = dataServiceCode.cloudGateway_Pool[10].replace("[ProviderID]", SAS.providerID);
							String status = poolattrValue.get(key);
							if(!(status.equals("DecryptionKeyError")))
							   continue;
							}
							if(EI.equalsIgnoreCase("false"))
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							if(param.equals(""))
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							DEK = param;
							if (DEK.length()>128)
							{
								return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "encryption key" });
							}else if (DEK.length()<1)
							{
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							}
							if(!(DEK_old.equalsIgnoreCase(DEK)))
							{
								DEK_Changed = true;
							}
							
						} else if (arrayParms[i].toLowerCase().startsWith("comp="))
						{
							param = arrayParms[i].substring("comp=".length());
							if (param.equalsIgnoreCase("enable"))
								CE = "True";
							else if(param.equalsIgnoreCase("disable"))
								CE = "False";
							else
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							if(!(CE_old.equalsIgnoreCase(CE)))
							{
								DCE_Changed = true;
							}

						} else if (arrayParms[i].toLowerCase().startsWith("ssl="))
						{
							param = arrayParms[i].substring("ssl=".length());
							if (param.equalsIgnoreCase("enable"))
								SSLC = "Required";
							else if(param.equalsIgnoreCase("disable"))
								SSLC = "Disabled";
							else
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							if(!(SSLC_old.equalsIgnoreCase(SSLC)))
							{
								SSLC_Changed = true;
							}	
							
						} else if (arrayParms[i].toLowerCase().startsWith("server="))
						{
							param = arrayParms[i].substring("server=".length());
							if (param.split("/").length<2)
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							try {
								if (pool.providerName.equalsIgnoreCase("Amazon_S3_Storage") || pool.providerName.equalsIgnoreCase("Microsoft_Azure_Storage")){
								}else if(pool.providerName.equalsIgnoreCase("OpenStack_Swift_Storage")) {
									if (param.split("/")[0].length()==0 || RaidCmd.isValidIp(param.split("/")[0])) {										
									}else {
										return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
									}
								}
								PI = new StringBuilder().append('"').append(pool.providerName).append('"').append(":").append(param).toString();
								if(!(PI_old.equalsIgnoreCase(param)))
								{
									PI_Changed = true;
								}
								
							} catch (Exception e) {
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s", arrayParms[i]) });
							}	
							
						} else if (arrayParms[i].toLowerCase().startsWith("blocksize="))
						{
							param = arrayParms[i].substring("blocksize=".length());
							CI= param;
							DBS_Changed = true;
						    continue;
						}
						else
						{
							return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] { String.format("%s",arrayParms[i]) });
						}
		}
			if(EI.equalsIgnoreCase("true")&&DEK.equalsIgnoreCase("")&&DEK_old.equalsIgnoreCase(""))
				return RaidToolLib.noRequiredParamter(raidcmd,"command_require_parameter", new String[] {"enckey={key}"});
			if (EI.equalsIgnoreCase("false")&&!DEK.equalsIgnoreCase("")){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "enckey={key}" });
			}
			//Combination of Account Logins 
			String ALIAttribute;
			if (pool.providerName.equalsIgnoreCase("Google Cloud OAuth2.0")||pool.providerName.equalsIgnoreCase("KT uCloud Storage"))
				ALIAttribute = new String ("\"" + AKey + "\"" + ":" + "\"" + SecKey + "\"" +":"+"\""+ PID+"\"" +":"+"\""+ AuCode+"\"");
			else if (pool.providerName.equalsIgnoreCase("Microsoft Azure Storage"))
				ALIAttribute = new String ("\"" + AKey + "\"" );
			else
				ALIAttribute = new String ("\"" + AKey + "\"" + ":" + "\"" + SecKey + "\"");
			
			String encrytedKey;
			boolean isSupportCloudProviderKeyEncryption = false;
			Agent agent = dev.getAgent();
			try {
				isSupportCloudProviderKeyEncryption = agent.isSupportCloudProviderKeyEncryption(raidcmd.m_device.uid);
			} catch (Exception e) {
				// ignore. default = false;
			}
			if (isSupportCloudProviderKeyEncryption) {
				encrytedKey = encryptKeys(ALIAttribute);
			} else {
				encrytedKey = ALIAttribute;
			}

			HashMap<String,Integer> attrID = pool.getAttrKeyToID();
			String[] val = new String[1];
			for(int i=1;i<8;i++)
			{
				if(i==5&&EI.equalsIgnoreCase("false"))
					continue;
				String key = dataServiceCode.cloudGateway_Pool[i];
				key = key.replace("[ProviderID]", SAS.providerID);
				key = key.replace("[BucketID]", SAS.bucketID);
				if(i==1)
				{
					val[0] = PI;
					if(!(PI_Changed))
						continue;
				}
				else if(i==2)
					{
						val[0] = encrytedKey;
						if(!(ALI_Changed))
							continue;
					}
					else if(i==3)
						{
							val[0] = SSLC;
							if(!(SSLC_Changed))
							   continue;
						}
						else if(i==4)
							{
								val[0] = CI;
								if(!(DBS_Changed))
									continue;
							}
							else if(i==5)
								{
									val[0] = DEK;
									if(!(DEK_Changed))
										continue;
								}
								else if (i==6)
								{
									val[0] = EI;
									if (!DEE_Changed)
										continue;
								}
								else if (i==7)
								{
									val[0] = CE;
									if (!DCE_Changed)
										continue;
								}
				
				// account logins and encryption key are not written to the log
				String logValue = (i==2||i==5) ? "******" : val[0];
				try{	
					pool.updateCloudGatewayAttrID(null,key);
					Tool.printInfoMsg("Create cloud provider in Setting Pool Attribute:" + key + "/" + logValue);
					dev.setDataServiceAttrOneKeyMultiValue(pool,key, val, pool.getTierAttrGenNum(),new Integer[]{attrID.get(key)});					
				}catch(Exception e){
					Tool.printDebugMsg("Exception happened in Setting Pool Attribute..." + key, e);
					e.printStackTrace();
					try{						
						pool.updateCloudGatewayAttrID(null,key);
						Tool.printInfoMsg("Retry to create cloud provider in Setting Pool Attribute:" + key + "/" + logValue);
						dev.setDataServiceAttrOneKeyMultiValue(pool,key, val, pool.getTierAttrGenNum(),new Integer[]{attrID.get(key)});
					}catch(Exception e2){
						Tool.printDebugMsg("Retry exception happened in Setting Pool Attribute..." + key, e2);
						e2.printStackTrace();
						return RaidToolLib.Fail(raidcmd, "command_set_cloudgateway_failed", new String[] { "" });
					}
				}
			}
			
			// Also refresh pool attributes properly.
			if (raidcmd.getCLIMode().isInit()) {
				try {
					pool.initAttribute();
				} catch (Exception e) {
					Tool.printDebugMsg("Exception happened in init Pool Attribute...", e);
				}
			}			
			return RaidToolLib.Successful(raidcmd);
		
	
	} 
	private String encryptKeys(final String input) {
		String encrypted = encryption_shift(input);
		encrypted = DatatypeConverter.printBase64Binary(encrypted.getBytes(StandardCharsets.UTF_8));
		encrypted = encryption_shift(encrypted);
		return encrypted;
	}
	private String encryption_shift(final String input) {
		final int length = input.length();
		final int numberOfLoop = length / 4;
		final byte[] encrypted = input.getBytes(StandardCharsets.UTF_8);
		// Use 'index' to shift elements from its origin index to another existing index.
		// The for loop will change the shift operations in every 2 times.
		int index = 0;
		int loopCount = 0;
		int indexFrom, indexTo;
		int nextIndexFrom, nextIndexTo;
		for (; loopCount < numberOfLoop; loopCount++) {
			indexFrom = index;
			indexTo = index + 3;
			nextIndexFrom = index + 1;
			nextIndexTo = index + 2;
			if (loopCount % 2 == 0) {
				// 01 02 03 04, 05 06 07 08, ... 
				// to 
				// a) 04 02 03 01, 08 06 07 05, ... 
				// b) 04 03 02 01, 08 07 06 05, ...
				swapTwoChar(encrypted, indexFrom, indexTo);
				swapTwoChar(encrypted, nextIndexFrom, nextIndexTo);
			} else {
				// 01 02 03 04, 05 06 07 08, ...
				// to 
				// a) 03 02 01 04, 07 06 05 08, ...
				// b) 03 04 01 02, 07 08 05 06, ...
				swapTwoChar(encrypted, indexFrom, nextIndexTo);
				swapTwoChar(encrypted, nextIndexFrom, indexTo);
			}
			index = index + 4;
		}
		return new String(encrypted, StandardCharsets.UTF_8);
	}
	
	private void swapTwoChar(byte[] input, final int indexFrom, final int indexTo) {
		byte temp = input[indexFrom];
		input[indexFrom] = input[indexTo];
		input[indexTo] = temp;
	}

}
