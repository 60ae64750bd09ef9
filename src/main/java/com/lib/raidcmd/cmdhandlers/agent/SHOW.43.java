package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.LunPackage;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleResource;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import tool.Tool;

/**
 * Command handler for SHOW subcommands; each method reports through raidcmd.stdOP and prints
 * either formatted output (printOutput true) or the raw result.
 */
public class SHOW implements ICommand, ICommand2
{
	
	/**
	 * Lists one row per host ID on each fibre, SAS, FCoE or InfiniBand host channel, with its WWNN
	 * and WWPN; arrayParms is not read. Always returns 0 once the host channel type is supported.
	 */
	public int getHostHBAWWNEntry(RaidCmd raidcmd, String[] arrayParms, boolean printOutput)
	{
		// Only devices whose host channels include fibre, SAS or InfiniBand get past this point;
		// any other device gets the not-supported result.
		if((!raidcmd.m_device.isHCFibre())&&(!raidcmd.m_device.isHCSAS())&&(!raidcmd.m_device.isHCInfiniBand()))
		{
			return RaidToolLib.notSupportFW(raidcmd,"command_support_fibre_or_sas_host_channel_only",null);
		}
		
		ArrayList<Channel> chs=new ArrayList<Channel>();
		
		// FCoE channels are kept here even though the device-level check above does not test for
		// FCoE.
		for(Channel ch : raidcmd.m_device.getHostChannel( )) {
			
			if( ch.isFibreHost() || ch.isSASHost() || ch.isFCoEHost() || ch.isInfiniBandHost() ) {
				
				chs.add( ch );
			}

		}
		
		boolean isRedundant=raidcmd.m_device.isRedundantEnabled();
		boolean isAssignByLocation=raidcmd.m_device.isAssignByLocation();    	
		String strValue= "";
		
		ArrayList itemList=new ArrayList();
		
		itemList.add(new String("CH"));
		itemList.add(new String("ID"));		
		itemList.add("WWNN");						
		itemList.add("WWPN");
		
		Vector wwns=null;
		
		try {
			
			// 0xff is passed for two of the three arguments; if either exception is thrown, wwns
			// stays null and every later LUN lookup is skipped.
			wwns=raidcmd.m_device.getHostLun(0xff, 0, 0xff);
		}
		catch(AgentException e)
		{
		}
		catch(EIException e)
		{
		}

		// First pass only counts identifier rows so that valueList can be sized before it is
		// filled. The LUN search inside breaks without recording anything, so the count equals the
		// total length of every ids array.
		int hostIdCnt=0;
		
		for( Channel ch : chs )
		{
			String[][] ids = null;
			
			try 
			{
				ids=raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
			}
			catch(AgentException e)
			{
			}
			catch(EIException e)
			{
			}
			
			// ids is still null here when getHostIdentifier threw, so the loop then throws a
			// NullPointerException.
			for (int j=0; j<ids.length; j++)
			{
				if (wwns!=null && wwns.size()>0)
					{
						LunPackage lun=null;
						
						for (int k=0; k<wwns.size(); k++)
						{
							lun=(LunPackage)wwns.get(k);
						
							if(lun.getPackageType()==1)
							{
								if(lun.getHostId().equalsIgnoreCase(ids[j][2]))		
									{
										break;									
									}
							}
						}
					} 
				
				hostIdCnt++;
			}
		}
		
		ArrayList[] valueList=null;
		
		// valueList gets exactly hostIdCnt slots. The second pass writes one slot per primary ID
		// and, when redundant, one per secondary ID. If the ID lists hold more entries than the
		// identifier array, valueId runs past the end.
		valueList=new ArrayList[hostIdCnt];
		
		int valueId=0;
		
		for( Channel ch : chs )
		{
			String[][] wwnn = null;
			// wwnnC walks the identifier rows of this channel in order: primary IDs first, then
			// secondary IDs. Pairing therefore depends on the device returning the rows in that
			// same order.
			int wwnnC=0;
			
			try 
			{
				wwnn=raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
			}
			catch(AgentException e)
			{
			}
			catch(EIException e)
			{
			}	
				
			String idStr="";
				
			if( ch.getHostIdList(true).length != 0 ) {

				/* Get all primary host ID path from specific channel */	
				int ids[] = ch.getHostIdList(true);
				String tmp = "";

				// Example of a label: with redundancy on and assign-by-location set, primary ID
				// 112 becomes "AID:112". Without redundancy it is "ID:112".
				for( int p=0; p< ids.length; p++ ) {

					/*** initialize with primary/secondary channel vs . ID/Path ID flag ***/
					
					if(isRedundant) {

						tmp = ( isAssignByLocation ? "AID:" : "PID:" )+ ids[p]; 
					}
					else {

						tmp = "ID:" + ids[p]; 
					}

					idStr = tmp;

					valueList[valueId] = new ArrayList();
					valueList[valueId].add(String.valueOf(ch.getPhysicalChannelNumber()));
					valueList[valueId].add(idStr);
					// Columns 1 and 2 of the identifier row fill WWNN and WWPN. Here the LUN
					// search compares against column 1, while the counting pass compares against
					// column 2.
					valueList[valueId].add(wwnn[wwnnC][1]);
					valueList[valueId].add(wwnn[wwnnC][2]);

					if (wwns!=null && wwns.size()>0)
					{
						LunPackage lun=null;
							
						for (int k=0; k<wwns.size(); k++)
						{
							lun=(LunPackage)wwns.get(k);

							if(lun.getPackageType()==1)
							{
								if(lun.getHostId().equalsIgnoreCase(wwnn[wwnnC][1]))					
								{	
									break;
								}
							}
						}
					}

					valueId++;				
					wwnnC++;
				}

			}
			else {

				// These N/A labels are never added to a row, so a channel with no primary IDs
				// contributes no primary rows.
				if(isRedundant)
					idStr = ( isAssignByLocation ? "AID:" : "PID:") + "N/A" ;
				else
					idStr = "ID:N/A" ;
			}

			// Secondary IDs are listed only when redundancy is enabled. With it disabled, this
			// whole block is skipped.
			if(!((ch.getHostIdList(false).length==0) && (isRedundant==false)) ) {

				if(isRedundant) {

					if( ch.getHostIdList(false).length == 0 ) {

											
						if(isRedundant) {

							idStr = ( isAssignByLocation ? "BID:" : "SID:") + "N/A" ;
						}
						else {

							idStr = "ID:N/A" ;
						}	
						// A redundant channel with no secondary IDs skips to the next channel. The
						// N/A label built above is discarded.
						continue; 						
					}

					int ids[] = ch.getHostIdList(false);
					String tmp = "";

					for( int p=0; p< ids.length; p++ ) {

						/*** initialize with primary/secondary channel vs . ID/Path ID flag ***/
						
							if(isRedundant) {

								tmp = ( isAssignByLocation ? "BID:" : "SID:") + ids[p]; 
							}
							else {

								tmp = "ID:" + ids[p]; 
							}
					

						idStr = tmp;

						valueList[valueId] = new ArrayList();
						valueList[valueId].add(String.valueOf(ch.getPhysicalChannelNumber()));
						valueList[valueId].add(idStr);
						valueList[valueId].add(wwnn[wwnnC][1]);
						valueList[valueId].add(wwnn[wwnnC][2]);
	
						if (wwns!=null && wwns.size()>0)
						{
							LunPackage lun=null;
								
							for (int k=0; k<wwns.size(); k++)
							{
								lun=(LunPackage)wwns.get(k);
	
								if(lun.getPackageType()==1)
								{
									if(lun.getHostId().equalsIgnoreCase(wwnn[wwnnC][1]))					
									{
										break;									
									}
								}
							}
						}
	
						valueId++;				
						wwnnC++;
					}

				}
			}


		}

		// With no identifier rows, both headers and values are dropped. Nothing is printed anyway,
		// because valueId is also 0.
		if(hostIdCnt==0)
		{
			itemList.clear();			// clear all value lists
			valueList=null;
		}
		
		if(valueId > 0)
		{
			raidcmd.stdOP.setValues(raidcmd.getProperty("command_show_wwn_fibre_host_channel")+":",2,-1,"",null,itemList,valueList);
		
			if(printOutput)
			{
				raidcmd.println(raidcmd.stdOP.getOutput(0));
			}
			else
			{
				raidcmd.println(raidcmd.stdOP.getResult());
			}
		}
		
		return 0;
	}
	
	/**
	 * Prints a single-column, single-row table holding the device's schedule period from
	 * ScheduleResource.
	 */
	public int showSchedulePeriod(RaidCmd raidcmd, boolean printOutput)
	{
		Device dev = raidcmd.m_device ;
		ArrayList itemList=new ArrayList();
		
		itemList.add(new String("Schedule-Period"));
		ArrayList[] valueList=new ArrayList[1];
		valueList[0]=new ArrayList();
		ScheduleResource Sche = new ScheduleResource();
		valueList[0].add(Sche.getPeriod(dev));
		
		raidcmd.stdOP.setValues( "", 2, -1, "", null, itemList, valueList);
		if(printOutput) {
			
			raidcmd.println(raidcmd.stdOP.getOutput(0));
		}
		else {
			raidcmd.println(raidcmd.stdOP.getResult());
		}
		return 0;
	}
	
	/**
	 * Writes cloud provider credentials and connection settings into the device's data-service
	 * attributes, then lists the buckets that provider reports. With -l it also lists each
	 * bucket's attributes. Expected layout: [2] is the provider token, [3] is the access key, and
	 * [4..10] are optional key=value options.
	 */
	private int showCloudGatewayBucketList(RaidCmd raidcmd,String arrayParms[], boolean printOutput){						
		
		if(arrayParms.length<4){				
			return RaidToolLib.IncompleteCmd(raidcmd);
		}

		if (arrayParms.length>11){
			// At most 11 tokens are accepted, so the first extra one (index 11) is the one
			// reported.
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] {""+arrayParms[11]});
		}

		Device dev = raidcmd.m_device ;	
	
		long poolId = -1 ;
		boolean showList = false ;
		String providerName = "";
		// This marker value is written as the bucket key (dr_id 5) before the bucket names are
		// fetched.
		String bucketName = "!!ListBucket!!";
		String accessKey = "";
		String secretKey = "";
		String authCode = "";
		String projectID = "";
		String server = "";
		String useSSL = "Disabled" ;
		String region = "";
		int secretKeyIdx = 0;
		int authCodeIdx = 0;
		int projectIDIdx = 0;
		String param ;
		String port = "0" ;	// port number
		boolean needRegion = false; 


		//tokenize infomation setting 
		if(arrayParms[2].equalsIgnoreCase("Aliyun_Object_Storage_Service")){

			providerName = "Aliyun Object Storage Service";
			needRegion = true; 

		}else if(arrayParms[2].equalsIgnoreCase("Amazon_S3_Storage")){

			providerName = "Amazon S3 Storage";
			needRegion = true; 


		}else if(arrayParms[2].equalsIgnoreCase("Google_Cloud_OAuth2.0")){

			providerName = "Google Cloud OAuth2.0";
			needRegion = true;											

		}else if(arrayParms[2].equalsIgnoreCase("Microsoft_Azure_Storage")){

			providerName = "Microsoft Azure Storage";

		}else if(arrayParms[2].equalsIgnoreCase("OpenStack_Swift_Storage")){

			providerName = "OpenStack Swift Storage";

		}else if(arrayParms[2].equalsIgnoreCase("KT_uCloud_Storage")){

			providerName = "KT uCloud Storage";						

		}else{

			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[2]});
		}

		accessKey = arrayParms[3];

		// The limit actually checked is 128 characters, although the message key names 32.
		if (accessKey.length() > 128){		
			return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[] {"access key"});
		}							

		//tokenize infomation setting
		for(int i=4; i<arrayParms.length ; i++)
		{								
			param = null ;
			if (arrayParms[i].toLowerCase().startsWith("secretkey="))
			{
				param = arrayParms[i].substring(10);

				// One pair of surrounding double quotes is stripped. For example, secretkey="abc"
				// yields abc.
				if (param.startsWith("\"")&&param.endsWith("\""))
				{
					param = param.substring(1,param.length()-1) ;
				}
				// A nonzero index marks the option as given. This works because options start at
				// index 4, so index 0 can never be a real option.
				secretKeyIdx = i;

				if (providerName.equalsIgnoreCase("Microsoft Azure Storage")){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}

				secretKey = param;

				if (secretKey.length() > 128){		
					return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[] {"secret key"});
				}

				if (secretKey.length()<1){		
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}

			}else if (arrayParms[i].toLowerCase().startsWith("authcode="))
			{
				param = arrayParms[i].substring(9);

				if (param.startsWith("\"")&&param.endsWith("\""))
				{
					param = param.substring(1,param.length()-1) ;
				}
				authCodeIdx = i;

				if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))
				{
					authCode = param;
					if (authCode.length() > 128){		
						return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[] {"secret key"});
					}

					if (authCode.length()<1){		
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
					}
					continue; 
				}
				else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}									
			}else if (arrayParms[i].toLowerCase().startsWith("projectid="))
			{
				param = arrayParms[i].substring(10);

				if (param.startsWith("\"")&&param.endsWith("\""))
				{
					param = param.substring(1,param.length()-1) ;
				}
				projectIDIdx = i;

				if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))
				{
					projectID = param;
					if (projectID.length() > 128){		
						return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[] {"secret key"});
					}

					if (projectID.length()<1){		
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
					}
					continue; 
				}
				else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}																				
			}
			else if (arrayParms[i].toLowerCase().startsWith("server="))
			{
				param = arrayParms[i].substring(7) ;				

				// Requires at least one "/" separating host and port. Google and KT expect
				// host1/port1:host2/port2, for example a.b/80:c.d/443.
				if(param.split("/").length < 2){

					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}
				//server_ip
				try{									

					String server1_ip = "";
					String server2_ip = "";

					if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))					
					{		
						if (param.split(":").length!=2){
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
						}												
						server1_ip = param.split(":")[0].split("/")[0];

						port = param.split(":")[0].split("/")[1];

						server2_ip = param.split(":")[1].split("/")[0];

						String server2_port = param.split(":")[1].split("/")[1];		
						
						// For Google, the second endpoint's port must be 443.
						if(!server2_port.equals("443") && providerName.equalsIgnoreCase("Google Cloud OAuth2.0"))
						{
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
						}
						
					}
					else
					{	
						if (param.split("/").length!=2){
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
						}
						
						server1_ip = param.split("/")[0];

						port = param.split("/")[1];
					}
					
					if(providerName.equalsIgnoreCase("OpenStack Swift Storage"))
					{
						// Only OpenStack Swift requires a literal IP address. Other providers just
						// reject illegal characters, and for them server2_ip stays empty when it
						// is not given.
						if(Tool.isIllegalcharacter(server1_ip) || !RaidCmd.isValidIp(server1_ip))
						{
							return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
						}
					}
					else
					{
						if(Tool.isIllegalcharacter(server1_ip) || Tool.isIllegalcharacter(server2_ip))
						{
							return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_Illegalcharacter", new String[] {""+arrayParms[i]});
						}
					}
					
					// port check
					if(!Tool.isNumberic(port)){										
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
					}

					// Stored as "Provider Name":host/port, with the provider name in quotes.
					server = "\""+providerName+"\""+":"+param;
				}catch(Exception e){

					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});							
				}			
			}
			else if (arrayParms[i].equalsIgnoreCase("-l"))
			{
				showList = true ; 
			}
			else if (arrayParms[i].toLowerCase().startsWith("ssl="))
			{
				param = arrayParms[i].substring(4) ;
				if(param.equalsIgnoreCase("enable")){
					useSSL = "Required";
				}else if(param.equalsIgnoreCase("disable")){
					useSSL = "Disabled";

				}else{

					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("region="))
			{
				param = arrayParms[i].substring(7) ;
				// A non-numeric region throws NumberFormatException, which nothing in this method
				// catches. For providers that do not need a region, the value is parsed and then
				// ignored.
				int index = Integer.valueOf(param);

				if(needRegion)
				{
					if (dev.supportNewRegion()) 
					{
						region = dev.getRegionStringbyProviderNew(providerName,index);
					}
					else
					{
						region = dev.getRegionStringbyProviderOld(providerName,index);
					}
				}				
			}
			else 
			{
				return RaidToolLib.unknownParamter(raidcmd,"command_cmd_known_param", new String[] {""+arrayParms[i]});

			}						
		}

		//Check Secret key if missing
		if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))
		{
			// Google and KT need secretkey, authcode and projectid. Every other provider except
			// Azure needs secretkey.
			if(secretKeyIdx == 0 || authCodeIdx ==0 || projectIDIdx ==0){
				return RaidToolLib.IncompleteCmd(raidcmd);								
			}
		} 
		else 
		{		
			if (secretKeyIdx == 0 && !providerName.equalsIgnoreCase("Microsoft Azure Storage")){
				return RaidToolLib.IncompleteCmd(raidcmd);														
			}
		}

		try
		{																
			SAS pool = new SAS();	 

			String[] val = new String[1]; 

			String DR_key ;

			// Attribute keys 1 to 5 are written in order: server, credentials, SSL, region and
			// bucket marker. Region (4) is written only for providers that use one. A failed write
			// is logged, and the loop continues.
			for(int dr_id = 1 ; dr_id < 6 ; dr_id++) {	

				if(dr_id == 4 && !needRegion)
					continue;

				DR_key = dataServiceCode.cloudGateway_DR_Set[dr_id] ;
				DR_key = DR_key.replace("[ProviderID]", SAS.providerID);
				DR_key = DR_key.replace("[BucketID]", SAS.bucketID);							

				if (dr_id == 1) // Setting server IP and Port
				{
					val[0] = server; 
				}
				else if (dr_id == 2)
				{
					if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))
					{
						// Credentials are joined as quoted fields separated by colons, for example
						// "ak":"sk":"proj":"auth".
						val[0] = "\""+accessKey + "\":\""+secretKey+"\":\""+projectID+"\":\""+authCode+"\"" ; 
					}
					else
					{
						val[0] = "\""+accessKey + "\":\""+secretKey+"\"" ; 
					}					
				}
				else if (dr_id == 3)  // Setting SSL option
				{
					val[0] = useSSL ; 
				}
				else if (dr_id == 4)  // Setting region
				{
					val[0] = region ; 
				}
				else if (dr_id == 5) // Setting Bucket list key
				{
					val[0] = bucketName ; 
				}	
				try {
					dev.setDataServiceAttrOneKeyMultiValue(pool, DR_key, val,0, new Integer[] {0});
				} catch (Exception e) {
					Tool.printDebugMsg("Exception happened in Setting Pool Attribute...", e);
					e.printStackTrace();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// get the bucket list 			
		String status = dev.checkConnectionStatus(null);

		ArrayList<String> BucketNameList = new ArrayList<String>();

		// The connection status is checked only after all attributes are written, so it reflects
		// the new settings.
		if (status.equals("Connected")) 
		{															
			BucketNameList = dev.getBucketNameList();

			if(BucketNameList.size() == 0){ 			
				return RaidToolLib.notExist(raidcmd, "command_show_bucket_not_found", new String[] {""});
			}

			// get the bucket attribute list
			JSONArray BATsData = new JSONArray();	
			if(showList){	
				try
				{
					SAS pool = new SAS();	   
					for (int i=0; i<BucketNameList.size(); i++)
					{
						String BucketName = BucketNameList.get(i) ;	


						String key = null ;
						String[] val = new String[1];
						// Selecting a bucket means writing its name into the bucket key; the
						// attribute list fetched next belongs to that bucket.
						key = dataServiceCode.cloudGateway_Pool[9];
						key = key.replace("[BucketID]", SAS.bucketID);
						val[0] = BucketName; 

						try {
							dev.setDataServiceAttrOneKeyMultiValue(pool, key, val,0, new Integer[] {0});
						} catch (Exception e) {
							Tool.printDebugMsg("Exception happened in getting bucket Attribute...", e);
							e.printStackTrace();
						}	

						status = dev.checkConnectionStatus(null);
						// If the connection drops for one bucket, an empty array is stored for it
						// so that BATsData stays index-aligned with BucketNameList.
						if (!status.equals("Connected")) 
						{
							JSONArray emptyData = new JSONArray( ) ; 
							BATsData.put(emptyData);							
						}
						else
						{							
							BATsData.put(dev.getVVSIListbyBucket()) ;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				boolean isGetBucketData = false ;
				for(int i = 0 ; i < BucketNameList.size();i++){

					try {
						if (!BATsData.get(i).toString().equals("[]")) {
							isGetBucketData = true ; 
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// With -l, the command fails as not found if every bucket returned an empty
				// attribute list.
				if(!isGetBucketData){ 			
					return RaidToolLib.notExist(raidcmd, "command_show_bucket_not_found", new String[] {""});
				}
			}


			if(printOutput) {			
				raidcmd.println(getCloudGatewayBucketListOutput(raidcmd, BucketNameList, BATsData, showList).getOutput(0, "command_show_lv_shown", new String[] {""+BucketNameList.size()}));								
			}else{						
				raidcmd.println(getCloudGatewayBucketListOutput(raidcmd, BucketNameList, BATsData, showList).getResult()) ;
			}			
			return 0;
		} 
		else 
		{			
			// Known status strings are mapped to message keys. An unrecognised status is passed to
			// Fail unchanged.
			if (status.equals("NotConnected")){ 
				status = "command_show_bucket_not_connected";								
			}else if (status.equals("LockConflict")){
				status = "command_show_bucket_lock_conflict";
			}else if (status.equals("LoginAuthenticationFailed")){
				status = "command_show_bucket_login_authentication_failed";
			}else if (status.equals("DecryptionKeyError")){
				status = "command_show_bucket_decryption_key_error";	
			}else if (status.equals("NoAvailableChannel")){
				status = "command_show_bucket_no_available_channel";
			}								
			return RaidToolLib.Fail(raidcmd, status, new String[] {""});
		}								
	}
	
}
