package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.PAGE31;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import jalterix.dbflush.DbInfo;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.SpinProgressThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.DatatypeConverter;
import org.json.JSONObject;

public class SHOW implements ICommand, ICommand2 {
	StdOutput stdOP;

	public static StdOutput getCloudGatewayOutput(RaidCmd raidcmd, ArrayList poolArray, boolean isGetProviderList, boolean showList) {
		Device dev = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList<String>[] valueList = new ArrayList[poolArray.size()];
		int i;
		if (!isGetProviderList) {
			for (i = 0; i < poolArray.size(); ++i) {
				String bucketName = "--";
				String accessKey = "--";
				String secretKey = "--";
				String server = "--";
				String encryption = "--";
				String encryptionKey = "--";
				String compression = "--";
				String useSSL = "--";
				String Server = "--";
				String projectid = "--";
				String authcode = "--";
				String region = "--";
				String blockSize = "--";
				String status = "--";
				String progress = "--";
				String capacityUsage = "--";

				SAS pool = (SAS) poolArray.get(i);
				HashMap<String, String> attrValue = pool.getAttrKeyToValue();
				for (int k = 0; k < 13; ++k) {
					String key = dataServiceCode.cloudGateway_Pool[k];
					key = key.replace("[ProviderID]", SAS.providerID).replace("[BucketID]", SAS.bucketID);

					switch(k) {
						case 1:
							String[] dataArr_PI = attrValue.get(key).split(":");
							for(int a=1; a<dataArr_PI.length; a++){
								if(a == 1){
									server = dataArr_PI[a];
								}else{
									server = server + ":" + dataArr_PI[a];
								}
							}
							break;
						case 2:
							String[] dataArr_ALI;
							if(attrValue.get(key).startsWith("\"")){
								dataArr_ALI = attrValue.get(key).split("\":\"");
							}else{
								String returnedALI = attrValue.get(key);
								String code = decryptKeys(returnedALI);
								dataArr_ALI = code.split("\":\"");
							}

							for(int a=0; a<dataArr_ALI.length; a++){
								if(a == 0){
									accessKey = dataArr_ALI[a].replace("\"", "");
								}else if(a == 1){
									secretKey = dataArr_ALI[a].replace("\"", "");
								}else if(a == 2){
									projectid = dataArr_ALI[a].replace("\"", "");
								}else if(a == 3){
									authcode = dataArr_ALI[a].replace("\"", "");
								}
							}
							break;
						case 3:
							useSSL = attrValue.get(key);
							break;
						case 4:
							blockSize = attrValue.get(key);
							break;
						case 5:
							encryptionKey = attrValue.get(key);
							
							if(encryptionKey == null){
								encryptionKey = "--";
							}
							break;
						case 6:
							encryption = attrValue.get(key);
							break;
						case 7:
							compression = attrValue.get(key);
							break;
						case 8:
							if(pool.providerName.equalsIgnoreCase("Amazon S3 Storage")){
								region = attrValue.get(key);
							}else if(pool.providerName.equalsIgnoreCase("Aliyun Object Storage Service")){
								region = attrValue.get(key);
							}else if(pool.providerName.equalsIgnoreCase("Google Cloud OAuth2.0")){
								region = attrValue.get(key);
							}
							break;
						case 9:
							bucketName = attrValue.get(key);
							
							if(bucketName.equals("!!NewBucket!!") || bucketName.equals("") || bucketName.startsWith("!!DR!!")){
								bucketName = "--";
							}
							break;
						case 10:
							status = attrValue.get(key);
							break;
						case 12:
							capacityUsage = attrValue.get(key);
							break;
					}
				}
				progress = pool.checkDeletingBucketStatus(dev);
				valueList[i] = new ArrayList<String>();
				valueList[i].add(pool.getSASIdString());
				valueList[i].add(pool.getName());
				valueList[i].add(pool.providerName.equals("") ? "--" : pool.providerName);
				valueList[i].add(bucketName);
				valueList[i].add(status);
				valueList[i].add(capacityUsage);
				valueList[i].add(progress);
				
				if(showList){
					valueList[i].add(server);
					valueList[i].add(accessKey);
					valueList[i].add(secretKey);
					valueList[i].add(projectid);
					valueList[i].add(authcode);
					valueList[i].add(encryption);
					valueList[i].add(encryptionKey);
					valueList[i].add(compression);
					valueList[i].add(useSSL);
					valueList[i].add(region);
				}
			}

			itemList.add("ID");
			itemList.add("Name");
			itemList.add("Provider");
			itemList.add("Container");
			itemList.add("Status");
			itemList.add("Capacity-Usage");
			itemList.add("Progress");
			
			if(showList){
				itemList.add("Server-ip");
				itemList.add("Access-Key");
				itemList.add("Secret-Key");
				itemList.add("Project-ID");
				itemList.add("Authorization-Code");
				itemList.add("Encryption");
				itemList.add("Encryption-Key");
				itemList.add("Compression");
				itemList.add("Use-SSL");
				itemList.add("Region");
			}
		} else {
			valueList[0] = new ArrayList<String>();
			valueList[0].add(dev.ProviderList.toString());
			itemList.add("Provider-List");
		}

		if(showList){
			raidcmd.stdOP.setValues("", 1, -1, "", null, (poolArray.size() == 0) ? null : itemList, valueList);
		}else{
			raidcmd.stdOP.setValues("", 2, -1, "", null, (poolArray.size() == 0) ? null : itemList, valueList);
		}

		return raidcmd.stdOP;
	}

	/**
	 * 解码存储的密钥<br>
	 * @param originalKeys 源密钥
	 * @return 解码后的密钥
	 */
	private static String decryptKeys(String originalKeys){
		String shiftedStringBeforeConvertToBase64 = decryption_shift(originalKeys);

		byte[] base64 = DatatypeConverter.parseBase64Binary(shiftedStringBeforeConvertToBase64);
		String shiftedStringAfterConvertToBase64 = decryption_shift(new String(base64, StandardCharsets.UTF_8));

		return shiftedStringAfterConvertToBase64;
	}

	private static String decryption_shift(String unshiftKeys){
		int times = unshiftKeys.length() / 4;

		byte[] bytes = unshiftKeys.getBytes(StandardCharsets.UTF_8);
		for(int i=0; i<times; i++){
		    int firstChar = i * 4;
		    int lastChar = (i+1) * 4 - 1;
		    if(i % 2 == 0){
		        swapTwoChar(bytes,firstChar,lastChar);
		        swapTwoChar(bytes,firstChar+1,lastChar-1);
            }else {
                swapTwoChar(bytes,firstChar,lastChar-1);
                swapTwoChar(bytes,firstChar+1,lastChar);
            }
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void swapTwoChar(byte[] bytes, int i, int j){
		byte swapByte = bytes[i];
		bytes[i] = bytes[j];
		bytes[j] = swapByte;
	}

	private int showVirtualVolume(RaidCmd raidcmd, String[] arrayParms, boolean bl)
	{
		if (arrayParms.length > 5) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[5]).toString() });
		}
		boolean showList = false;

		boolean isInit = true;
		boolean showAll = true;
		HashMap<Long,Boolean> vvIds = new HashMap();
		HashMap<Long,Boolean> poolIds = new HashMap();

		for (int i = 1; i < arrayParms.length; ++i) {
			try
			{
				if (arrayParms[i].startsWith("part=")) {
					showAll = false;
					String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split("[,]");
					for (int j = 0; j < ids.length; ++j) {
						vvIds.put(Long.valueOf(Long.parseLong(ids[j], 16)), Boolean.valueOf(false));
					}
				}
				else if (arrayParms[i].startsWith("lv=")) {
					showAll = false;
					String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split("[,]");
					for (int j = 0; j < ids.length; ++j) {
						poolIds.put(Long.valueOf(Long.parseLong(ids[j], 16)), Boolean.valueOf(false));
					}
				}

				else if (arrayParms[i].equalsIgnoreCase("-l"))
					showList = true;
				else if (arrayParms[i].equals("-noinit"))
					isInit = false;
				else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[i]).toString() });
				}if ((vvIds.isEmpty()) || (poolIds.isEmpty()))
					continue;
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[i]).toString() });
			} catch (Exception e) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[i]).toString() }); }
		}
		ArrayList vvsOut = new ArrayList();

		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);
		for (Device dev : devices)
		{
			SpinProgressThread spThread = null;
			if (isInit) {
				try {
					spThread = new SpinProgressThread(raidcmd, true);
					dev.initAllSASAndBASAndBAT();
					dev.initRemoteMediaExtents();
					dev.initAllHostLuns();
				}
				catch (Exception e) {
				}
				finally {
					spThread.setRun(false);
				}
			}

			ArrayList<BAT> vvs = (ArrayList<BAT>)dev.dataManager.getEIObjects(35);
			if (showAll) {
				vvsOut.addAll(vvs);
			} else {
				for (BAT vv : vvs)
					if (vvIds.get(Long.valueOf(vv.getBATUid())) != null) {
						vvsOut.add(vv);
						vvIds.put(Long.valueOf(vv.getBATUid()), Boolean.valueOf(true));
					}
					else if (poolIds.get(Long.valueOf(vv.getOwnSAS().getSASUid())) != null) {
						vvsOut.add(vv);
						poolIds.put(Long.valueOf(vv.getOwnSAS().getSASUid()), Boolean.valueOf(true));
					}

			}

		}

		for (Long id : vvIds.keySet()) {
			if (!((Boolean)vvIds.get(id)).booleanValue()) {
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[] { new StringBuilder().append(Long.toHexString(id.longValue()).toUpperCase()).toString() });
			}
		}
		for (Long id : poolIds.keySet())
		{
			if (!((Boolean)poolIds.get(id)).booleanValue()) {
				boolean poolExist = false;
				for (Device dev : devices) {
					if (dev.getPoolObject(id.longValue()) == null) continue;
					poolExist = true;
					break;
				}

				if (!poolExist) {
					return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] { new StringBuilder().append(Long.toHexString(id.longValue()).toUpperCase()).toString() });
				}
			}
		}if (bl)
			raidcmd.println(getVVOutput(raidcmd, vvsOut, showList).getOutput(0, "command_show_part_shown", new String[] { new StringBuilder().append(vvsOut.size()).toString() }));
		else {
			raidcmd.println(getVVOutput(raidcmd, vvsOut, showList).getResult());
		}

		return 0;
	}

	private int GetControllerSetting(RaidCmd raidcmd, String[] arrayParms)
	{
		int retCode = 0;
		if ((arrayParms.length == 1) || ((arrayParms.length == 2) && (arrayParms[1].equalsIgnoreCase("-noinit"))))
			retCode = GetControllerInformation(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("date"))
			retCode = GetControllerDateTime(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("trigger"))
			retCode = GetControllerEventTrigger(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("parm"))
			retCode = GetControllerDiskRaidParams(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("uid"))
			retCode = GetControllerUniqueIdentifier(raidcmd, arrayParms, true);
		else if (arrayParms[1].equalsIgnoreCase("redundancy"))
			retCode = GetControllerRedundancyStatus(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("daylight-saving"))
			retCode = GetControllerDaylightSaving(raidcmd, arrayParms);
		else {
			this.stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
			raidcmd.println(this.stdOP.getOutput());
			return 5;
		}
		return retCode;
	}

	private int GetControllerCacheParameter(RaidCmd raidcmd, String[] arrayParms, boolean bl) {
		Device device = raidcmd.m_device;
		PAGE31 page31 = device.getPage31();
		int retCode = 0;
		ArrayList itemList = new ArrayList();
		itemList.add(new String("Write-back"));
		itemList.add(new String("Periodic-flush"));
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();

		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; ++i) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		try
		{
			if (isInit) {
				page31.refreshData();
			}
			valueList[0].add(new String(((page31.getMode() & 1L) == 1L) ? "Enable" : "Disable"));
			String str = new StringBuilder().append("WriteBack cache: ").append(((page31.getMode() & 1L) == 1L) ? "Enable" : "Disable").append("\n").toString();
			str = new StringBuilder(String.valueOf(str)).append("Periodic Cache Flush Time: ").toString();
			int mode = (int)((page31.getMode() & 0x70000) >> 16);
			if (mode == 0) {
				str = new StringBuilder(String.valueOf(str)).append("Disabled (Default)").toString();
				valueList[0].add(new String(new StringBuilder(String.valueOf(raidcmd.getProperty("general_disabled"))).append(" (").append(raidcmd.getProperty("general_default")).append(")").toString()));
			} else if (mode == 1) {
				str = new StringBuilder(String.valueOf(str)).append("Continuous Sync").toString();
				valueList[0].add(new String(raidcmd.getProperty("command_show_continuous_sync")));
			} else {
				str = new StringBuilder(String.valueOf(str)).append(raidcmd.m_device.getPageDataValueList(3, 1, 268435457).getValueList()[(mode - 1)]).append(" seconds").toString();
				valueList[0].add(new String(new StringBuilder(String.valueOf(String.valueOf(raidcmd.m_device.getPageDataValueList(3, 1, 268435457).getValueList()[(mode - 1)]))).append(" seconds").toString()));
			}

			this.stdOP.setValues("", 1, 0, "", null, itemList, valueList);
			if (bl)
				raidcmd.println(this.stdOP.getOutput());
			else
				raidcmd.println(this.stdOP.getResult());
		}
		catch (Exception e)
		{
			retCode = 1;
		}
		return retCode;
	}

	private int GetControllerDbFlushParameter(RaidCmd raidcmd, String[] arrayParms, boolean bl) {
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[3]).toString() });
		}
		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		int retCode = 0;
		Device device = raidcmd.m_device;
		Agent agent = device.getAgent();
		String agentip = arrayParms[1];
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = null;
		try
		{
			if ((agent != null) && (!agent.inband))
			{
				agent = device.getFlushAgentMap(agentip);
				agent = new Agent(agentip, 58632, (byte) 4, false, false, false);
				agent.login();
				agent.getAllComm();
				device.setFlushAgentMap(agentip, agent);
				agent.forceLock("", 0, 0);
			}
		}catch (AgentException e){
			e.printStackTrace();
			return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		}
		catch (ConnectException e) {
			e.printStackTrace();
			return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		} catch (IOException e) {
			e.printStackTrace();
			retCode = 1;
		}
		try
		{
			byte[] dbParamData = agent.readFileExt3("DbParam.txt", 0, false);
			byte[] dbListData = null;

			HashMap<String, List<DbInfo>> dblist = new HashMap<String, List<DbInfo>>();
			if (dbListData != null) {
				dblist = QuickFunc.readXmlFile(new StringReader(new String(dbListData)));
			}
			Vector list = QuickFunc.readformtxtfile(new String(dbParamData), dblist);
			agent.setTempDBFSettings(list);

			new JSONObject(QuickFunc.getDBFobj(list));

			HashMap flushData = QuickFunc.getDBFobj(list);
			int num;
			if (arrayParms.length <= 2)
			{
				valueList = new ArrayList[1];
				valueList[0] = new ArrayList();
				if (flushData.get("cluster").toString().equals("true")) {
					valueList[0].add(new String(flushData.get("clusterModel").toString()));
					valueList[0].add(new String(flushData.get("nodeip").toString()));
				} else {
					valueList[0].add(new String(""));
					valueList[0].add(new String(""));
				}
				valueList[0].add(new String(flushData.get("cluster").toString()));
				valueList[0].add(new String(flushData.get("flushlog").toString()));
				itemList.add(new String("clusterModel"));
				itemList.add(new String("nodeip"));
				itemList.add(new String("cluster"));
				itemList.add(new String("flushlog"));
			}
			else {
				if (!arrayParms[2].equals("-l")) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[2]).toString() });
				}
				ArrayList<HashMap<String, String>> dbSet = (ArrayList)flushData.get("dbset");
				valueList = new ArrayList[dbSet.size()];
				num = 0;

				if (dbSet == null) {
					retCode = 11;
				}

				for (HashMap db : dbSet) {
					valueList[num] = new ArrayList();
					String index = (String)db.get("index");
					valueList[num].add(new String(index));
					String type = (String)db.get("type");
					valueList[num].add(new String(type));
					String dbip = (String)db.get("ip");
					valueList[num].add(new String(dbip));
					String enable = (String)db.get("enable");
					valueList[num].add(new String(enable));
					String port = (String)db.get("port");
					valueList[num].add(new String(port));
					String user = (String)db.get("user");
					valueList[num].add(new String(user));
					String name = (String)db.get("name");
					valueList[num].add(new String(name));
					String pass = (String)db.get("pass");
					valueList[num].add(new String(pass));
					String flushlog = flushData.get("flushlog").toString();
					valueList[num].add(new String(flushlog));
					String cluster = flushData.get("cluster").toString();
					valueList[num].add(new String(cluster));

					num++;
				}
				itemList.add(new String("index"));
				itemList.add(new String("type"));
				itemList.add(new String("dbip"));
				itemList.add(new String("enable"));
				itemList.add(new String("port"));
				itemList.add(new String("user"));
				itemList.add(new String("name"));
				itemList.add(new String("password"));
				itemList.add(new String("flushlog"));
				itemList.add(new String("cluster"));
			}
		}catch (AgentException ae) {
			return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		} catch (IOException e) {
			retCode = 21;
		}

		this.stdOP.setValues("", 2, 0, "", null, itemList, valueList);
		if (bl)
			raidcmd.println(this.stdOP.getOutput());
		else
			raidcmd.println(this.stdOP.getResult());

		return retCode;
	}
}
