package jalterix;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dbflush.DbInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import tool.Tool;
import tool.UnicodeProperties;

public class QuickFunc {
	
	private static UnicodeProperties modelSets = new UnicodeProperties();
	private static UnicodeProperties customModelSets = new UnicodeProperties();

	/** 解析Xml字符串
	 * @param stringReader StringReader xml信息
	 * @return HashMap<String, List<DbInfo>> DBList Map<文件头（包含ip地址和数据库名）：数据信息>
	 */
	public static HashMap<String, List<DbInfo>> readXmlFile(StringReader stringReader) {
		HashMap<String, List<DbInfo>> DBlist = new HashMap<String, List<DbInfo>>();
		try {
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体和外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(stringReader);
			Element rootElm = document.getRootElement(); 
			// Each oracle element becomes one map entry, keyed by "ip:name" from its host child
			// and holding one DbInfo for each other child. Two elements with the same host key
			// overwrite each other, and an element without a host child gets the key "".
			List nodes = rootElm.elements("oracle"); //取出oracle节点内容
			if (nodes.size() != 0) {
				for (int i = 0; i < nodes.size(); i++) {
					List<DbInfo> list = new ArrayList<DbInfo>();
					String key = "";
					Element elm = (Element) nodes.get(i);
					elm.attribute("stype").getValue()
							.toString();
					List childNodes = elm.elements(); 
					for (int j = 0; j < childNodes.size(); j++) {
						Element elmc = (Element) childNodes.get(j);
						String nodeName = elmc.getName().trim(); 
						if (nodeName.equals("host")) {  //把host节点内容放进Map的key中
							List grandChildNodes = elmc.elements();
							String dbname = "";
							String dbip = "";
							for (int m = 0; m < grandChildNodes.size(); m++) {
								Element cnode = (Element) grandChildNodes
										.get(m);
								if (cnode.getName().trim().equals("ip")) {
									dbip = cnode.getText().trim(); // ip地址放进map key中
								}
								if (cnode.getName().trim().equals("name")) {
									dbname = cnode.getText().trim();// 数据库名放进map key中
								}
							}
							key = dbip + ":" + dbname;// map 的Key 是：ip地址和数据库名
						} else { 
							List grandChildNodes = elmc.elements();
							DbInfo dbs = new DbInfo();
							for (int m = 0; m < grandChildNodes.size(); m++) {
								Element cnode = (Element) grandChildNodes
										.get(m);
								if (cnode.getName().trim().equals("ip")) {
									dbs.setIp(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("name")) {
									dbs.setServername(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("port")) {
									dbs.setPort(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("user")) {
									dbs.setUsername(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("pwd")) {
									dbs.setPassword(cnode.getText().trim());
								}
								if (cnode.getName().trim().equals("status")) {
									dbs.setStatus(cnode.getText().trim());
								}
							}
							list.add(dbs);

						}
					}
					DBlist.put(key, list);
				}
				return DBlist;
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());

		}
		return DBlist;
	}
	
	/** 将文本字符串和数据库信息转换成为Vector结构
	 * @param strin String 字符串
	 * @param DBlist HashMap<String, List<DbInfo>> 数据库信息 Map 格式：<文件头（包含ip地址和数据库名）：数据库信息>
	 * @return Vector 转换完成的数据
	 */
	public static Vector readformtxtfile(String strin, HashMap<String, List<DbInfo>> DBlist) {
		Vector t1 = new Vector();
		ArrayList<String> clusterlist = new ArrayList<String>(); // 第[0]条信息
		ArrayList<String> tablelist = new ArrayList<String>(); // 第[1]条信息
		ArrayList<String> dbmodellist = new ArrayList<String>();
		try {
			String strread = "";
			BufferedReader br = new BufferedReader(new StringReader(strin));
			if (clusterlist.size() != 0) {
				clusterlist.clear();
			}
			clusterlist.add(br.readLine()); //第一条数据
			// The first line is the semicolon-separated cluster header; index 3 is read in the
			// loop below, so it needs at least four fields.
			String[] end = clusterlist.get(0).split(";");

			tablelist.clear();
			// Table lines are read up to the first empty line or end of input.
			while ((strread = br.readLine()) != null && !strread.equals("")) {
				if (end[3].contains("db") | end[3].contains("host")) {
					strread.split(";");
					tablelist.add(strread);

				} else {
					tablelist.add(strread);
				}

			}
			
			if (DBlist.size() != 0) {
				Iterator it2 = DBlist.keySet().iterator();
				while (it2.hasNext()) {
					String status = "";
					String db = "";
					String user = "";
					String pwd = "";
					String port = "";
					String ip = "";
					String key = (String) it2.next();
					String[] array2 = key.split(":");
					ip = array2[0].trim();
					db = array2[1].trim();
					List<DbInfo> list = DBlist.get(key);
					if (list.size() != 0) {
						DbInfo dbs = new DbInfo();
						dbs = list.get(0);
						status = dbs.getStatus();
						user = dbs.getUsername();
						pwd = dbs.getPassword();
						port = dbs.getPort();
					}

					// Each database becomes a line in the form status;1;user;pwd;ip;db;port, using
					// only the first DbInfo for that key; type 1 is the Oracle code in getDBFobj.
					String result = status + ";" + "1;" + user + ";" + pwd
							+ ";" + ip + ";" + db + ";" + port;
					tablelist.add(result);
				}
			}

			// The order of the result is fixed, and getDBFobj reads positions 0 and 1: cluster
			// header list, table lines, the DBlist map, then an empty model list.
			t1.add(clusterlist);
			t1.add(tablelist);
			t1.add(DBlist);
			t1.add(dbmodellist);
			return t1;

		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} catch (java.lang.NullPointerException e) {
			System.out.println(e.getMessage());
		}
		return t1;

	}
	
	/** 将传递过来的Vector 进行转换成为一个map 结构
	 */
	public static HashMap getDBFobj(Vector list) {
		HashMap obj = new HashMap();
		List<String> list1 = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		if (list.size() != 0) {
			list1 = (List<String>) list.get(0);
			list2 = (List<String>) list.get(1);
			String cluster = (String) list1.get(0);
			String[] clusterset = cluster.split(";");
			// Header fields are "name:value" pairs in a fixed order: cluster, node, record, then
			// db model; only the value after ':' is compared.
			String[] clu = clusterset[0].split(":");
			String[] node = clusterset[1].split(":");
			String[] record = clusterset[2].split(":");
			String[] dbmodel = clusterset[3].split(":");
			try {
				if (clu[1].equals("Enable")) {
					obj.put("cluster", true);
					if (dbmodel[1].equals("db")) {
						obj.put("clusterModel", "dbc");
						obj.put("nodeip", "");
					} else {
						obj.put("clusterModel", "host");
						obj.put("nodeip", node[1]);
					}

				} else {
					obj.put("cluster", false);
				}
				if (record[1].equals("Enable")) {
					obj.put("flushlog", true);
				} else {
					obj.put("flushlog", false);
				}
			} catch (Exception e) {

			}
		}
		String item;
		String[] tableitem;
		String name;
		String index;
		ArrayList<HashMap<String,String>> arr = new ArrayList<HashMap<String, String>>();
		if (list2.size() != 0) {
			int i = 1;
			for (Iterator it2 = list2.iterator(); it2.hasNext();) {
				item = (String)it2.next();
				tableitem = item.split(";");
				name = "";
				index = "";
				// Blank or empty-status lines are skipped but still advance i, so index stays tied
				// to the line position, starting at 1.
				if (!(tableitem.length != 0) || tableitem[0] == null | tableitem[0].equals("")) {
					i++;
					continue;
				}
				// Type code 1 maps to Oracle, 2 to SQL Server and 3 to MySQL; any other code
				// becomes MS Exchange.
				if (tableitem[1].equals("1")) {
					name = "Oracle";
				} else if (tableitem[1].equals("2")) {
					name = "SQL Server";
				} else if (tableitem[1].equals("3")) {
					name = "MySQL";
				} else {
					name = "MS Exchange";
				}
				index = i + "";
				HashMap<String,String> obj2 = new HashMap<String,String>();
				
				// A line with too few fields stops at the first missing one, and the partly filled
				// map is still added.
				try {
					obj2.put("index", index);
					obj2.put("type", name);
					obj2.put("name", tableitem[5]);
					obj2.put("ip", tableitem[4]);
					obj2.put("enable", tableitem[0]);
					obj2.put("port", tableitem[6]);
					obj2.put("user", tableitem[2]);
					obj2.put("pass", tableitem[3]);
				} catch (Exception e) {
					
				} 
				
				arr.add(obj2);
				i++;

			}

		}
		try {
			obj.put("dbset", arr);
		} catch (Exception e) {
		}
		return obj;
	}
	
	/** 取得通道的最大速度字串
	 */
	public static String getMaxTransferClockString(Channel channel) {
		// define
		int[] SAS_CLKN = new int[] { 3, 5, 10, 21 };
		String[] SAS_CLKS = new String[] { "12.0 Gbps", "6.0 Gbps",
				"3.0 Gbps", "1.5 Gbps" };
		int[] InfiniBand_CLKN = new int[] { 5, 8, 12, 25, 50 };
		String[] InfiniBand_CLKS = new String[] { "100.0 Gbps", "56.0 Gbps",
				"40.0 Gbps", "20.0 Gbps", "10.0 Gbps" };
		int[] SCSI_CLKN = new int[] { 7, 8, 9, 10, 11, 12, 15, 18, 25, 31, 37,
				43, 50, 62, 75, 87, 100 };
		String[] SCSI_CLKS = new String[] { "320 MHz", "160 MHz", "80 MHz",
				"40 MHz", "33 MHz", "20 MHz", "16.6 MHz", "13.8 MHz",
				"10.0 MHz", "8.0 MHz", "6.7 MHz", "5.8 MHz", "5.0 MHz",
				"4.0 MHz", "3.3 MHz", "2.8 MHz", "2.5 MHz" };
		int[] SATA_CLKN = new int[] { 10, 21, 24, 32, 48, 72, 96 };
		String[] SATA_CLKS = new String[] { "3.0 Gbps", "1.5 Gbps",
				"1.33 Gbps", "1.0 Gbps", "660 MHz", "440 MHz", "330 MHz" };
		int[] FIBRE_CLKN = new int[] { 2, 4, 8, 16, 32 };
		String[] FIBRE_CLKS = new String[] { "16.0 Gbps", "8.0 Gbps",
				"4.0 Gbps", "2.0 Gbps", "1.0 Gbps" };
		int[] IDE_CLKN = new int[] { 21, 24, 32, 48, 72, 96 };
		String[] IDE_CLKS = new String[] { "150 MHz", "133 MHz", "100 MHz",
				"66 MHz", "44 MHz", "33 MHz" };
		// run
		String ret = "--";

		// Only the low 6 bits are the type code, so values with higher flag bits still reach the
		// same branches. After the mask, channelType is at most 63, which means the "channelType -
		// 64" tests can never be true.
		int channelType = (int) channel.getChannelType() & 0x3F;
		int maxClk = 0;
		int index;
		// Type 17 reads its speed from getSupportTransferSpeed; every other type uses
		// getMinXferClock as a table key.
		if (channelType == 17)
			maxClk = channel.getSupportTransferSpeed();
		else
			maxClk = channel.getMinXferClock();

		if (channelType == 0 || channelType - 64 == 0
				|| channelType == Channel.iSCSI) {
			// binarySearch needs each *_CLKN array to stay sorted ascending and index-aligned with
			// its *_CLKS array. A clock not found in the table gives a negative index, and the
			// result stays "--".
			index = Arrays.binarySearch(SCSI_CLKN, maxClk);
			if (index >= 0)
				ret = SCSI_CLKS[index];
		} else if (channelType == 2 || channelType - 64 == 2) {
			index = Arrays.binarySearch(FIBRE_CLKN, maxClk);
			if (index >= 0)
				ret = FIBRE_CLKS[index];
		} else if (channelType == Channel.PATA) {
			ret = "133 MHz";
		} else if (channelType == Channel.SATA) {
			index = Arrays.binarySearch(SATA_CLKN, maxClk);
			if (index >= 0)
				ret = SATA_CLKS[index];
		} else if (channelType == Channel.SAS) {
			index = Arrays.binarySearch(SAS_CLKN, maxClk);
			if (index >= 0)
				ret = SAS_CLKS[index];
		} else if (channelType == Channel.InfiniBand) {
			index = Arrays.binarySearch(InfiniBand_CLKN, maxClk);
			if (index >= 0)
				ret = InfiniBand_CLKS[index];
		} else if (channelType == Channel.PCIE) {
			ret = "10.0 Gbps";
		} else if (channelType == Channel.Network) {
			// 网络通道的速度按位标志判断
			if ((int) maxClk >> 7 == 1) {
				ret = "100.0 Gbps";
			} else if ((int) maxClk >> 6 == 1) {
				ret = "50.0 Gbps";
			} else if ((int) maxClk >> 5 == 1) {
				ret = "40.0 Gbps";
			} else if ((int) maxClk >> 4 == 1) {
				ret = "25.0 Gbps";
			} else if ((int) maxClk >> 3 == 1) {
				ret = "10.0 Gbps";
			} else if ((int) maxClk >> 2 == 1) {
				ret = "1.0 Gbps";
			} else if ((int) maxClk >> 1 == 1) {
				ret = "100.0 Mbps";
			} else if ((int) maxClk == 1) {
				ret = "10.0 Mbps";
			}
		}

		return ret;
	}
	
	/**
	 * Both files are read relative to the working directory; a missing file only logs a message
	 * and leaves that property set unchanged.
	 */
	public static void loadModels() {
		String fullPath = "../customize.sets";
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fullPath);
			customModelSets.load(inputStream, "UTF-8");
			inputStream.close();
		} catch (Exception e) {
			Tool.printDebugMsg("does not found customize.sets");
			e.printStackTrace();
		}
		
		try {
			fullPath = "../modellist.sets";
			inputStream = new FileInputStream(fullPath);
			modelSets.load(inputStream, "UTF-8");
			inputStream.close();
		} catch (Exception e) {
			Tool.printDebugMsg("does not found modellist.sets");
			e.printStackTrace();
		}
	}
		/**
		 * " return 'not-defined' mean do not support , return value mean
		 * support."
		 * 
		 * @param iDeviceModelPNID
		 */
		public static String isSupportModel_RealName(String iDeviceModelPNID) {
			// Keys are normalized by trimming, removing " (ES)" and turning spaces into
			// underscores, so "X (ES)" and "X" look up the same entry.
			String key = iDeviceModelPNID.trim().replace(" (ES)", "").replaceAll(" ", "_");
			key = Device.getDefineName(key);
			String supportString = modelSets.getProperty(key,
					"not-defined");
			return supportString;

		}
		
		
		public static String isSupportModel(String isModelName) {
			// replace ' ' with _
			String key = isModelName.trim().replace(" (ES)", "").replaceAll(" ", "_");
			key = Device.getDefineName(key);
			// The customize.sets entry wins over modellist.sets, and "not-defined" means neither
			// file has the key.
			String supportString = customModelSets.getProperty(key,modelSets.getProperty(key,
					"not-defined")); 
			return supportString;
		}
		
		public static String isSupportCustomModel( String isModelName ) {
			String key = isModelName.trim().replace( " (ES)", "" ).replaceAll( " ", "_" );
			return customModelSets.getProperty( key, "not-defined" );			
		}

	public static int getModelSupport(Device device) {

		int ret = 0; // 0 : fail, 1 success
		boolean chk = false;

		String modelName = device.getModelName();
		String RealModelName = "";
		RealModelName = device.getRealDeviceModelName();
		
		String strSupport = isSupportModel(modelName);

		// try to query by RealModelName in case the ModelName can't be found
		if (!"".equals(RealModelName) && strSupport.trim().equalsIgnoreCase("not-defined"))
			strSupport = isSupportModel_RealName(RealModelName);

		// An empty model name always counts as supported, whatever the lookup returned.
		if ("".equals(modelName)) {
			ret = 1;
		} else if (strSupport.trim().equalsIgnoreCase("not-defined")) {
			ret = 0;
		} else {
			ret = 1;
		}

		return ret;

	}
	
	public static HashMap<String,ArrayList<Channel>> getChannelTypeMap(Device dev){
		HashMap<String,ArrayList<Channel>> chTypeMap = new HashMap<String,ArrayList<Channel>>();
		Channel[] chls = dev.getHostChannel();
		Channel[] lanChls = dev.getNetworkChannel();
		ArrayList<Channel> channels = new ArrayList<Channel>();
		Collections.addAll(channels, chls);
		Iterator i = channels.iterator();
		while(i.hasNext()){
			Boolean isDedicatedFile = false;
			Channel ch = (Channel)i.next();
				for(Channel lanCh :lanChls){
					// A host channel sharing its physical number with a network channel that is
					// unshared and has an owner greater than 0 is left out of the map entirely.
					if(ch.getPhysicalChannelNumber()== lanCh.getPhysicalChannelNumber() 
							&& lanCh.isChannelShare()==0 && lanCh.getChannelOwner() >0) {
						isDedicatedFile = true;
						break;
					}
				}
				if(!isDedicatedFile){ 
					String speed = getChannelMaxSpeed(dev,ch);
					// Channels are grouped by type string plus the numeric part of the speed, for
					// example "SAS_12.0"; an unknown speed gives "_--".
					String key = ch.getChannelTypeString()+ "_" + speed.split(" ")[0];
					ArrayList<Channel> chList = null;
					chList = chTypeMap.get(key)==null?(ArrayList<Channel>)new ArrayList<Channel>():chTypeMap.get(key);
					chList.add(ch);
					chTypeMap.put(key, chList);
				}
		}

		return chTypeMap;
	}
	
	public static String getChannelMaxSpeed(Device dev,Channel ch){
		String speed = "";
		Channel chl = ch;
		int channelType = (int) ch.getChannelType() & 0x3F;
		// Type 17 and FCoE host channels take their speed from the network channel with the same
		// physical number, if one exists; otherwise the host channel itself is used.
		if(channelType == 17 || ch.getChlRealType()== Channel.FCoE_HOST){
			for(Channel lanCh :dev.getNetworkChannel()){
				if(ch.getPhysicalChannelNumber()== lanCh.getPhysicalChannelNumber()){
					chl = lanCh;
					break;
				}
			} 
		}
		speed = QuickFunc.getMaxTransferClockString(chl) ;
	
		return speed;
	}
	
	/** 建立或者是修改容量门限值
	 * @param sas	池空间
	 * @param thresholdOperationType 操作类型，0 为修改，其他为新建
	 */
	public static boolean setSASThreshold(SAS sas, int thresholdOperationType,int rowIdx, int percent, int policyCode){
		try {
			SpaceThresholdDes space = null;
			sas.spaceThres = sas.getThreshold();
			// With no existing threshold or no levels, a fresh SpaceThresholdDes(9) is used;
			// otherwise the code edits a copy and writes that copy back to the device.
			if (sas.spaceThres == null || sas.spaceThres.levType.length == 0)
				space = null;
			else
				space = sas.spaceThres.copy();
			if (space == null) {
				space = new SpaceThresholdDes(9);
			}
			
			if (sas == null)
				return false;
	
			if (thresholdOperationType == 0) {
		
				space.modifyCurrent(rowIdx, percent, 1, policyCode, 0);
			}
			else {
				// Creating adds two entries with the same percent and policy, differing only in
				// the last argument, 0 and 1.
				space.createNew(percent, 1, policyCode, 0);
				space.createNew(percent, 1, policyCode, 1);
			}
			
			sas.spaceThres = space.copy();
			sas.device.setSpaceThreadHold(sas);
			
			// The threshold is re-read so sas holds what the device reports after the write, not
			// the local copy.
			sas.spaceThres = sas.getThreshold();
		} catch (Exception ee) {
			Tool.printDebugMsg(ee);
			ee.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static boolean isSameHost(ArrayList objList){
		
		String key=null;
		ArrayList inbandObjList = new ArrayList();
		for(int i=0; i<objList.size(); i++){
			Object obj = objList.get(i);
			if(obj instanceof BAT){
				BAT bat = (BAT)obj;
				if(bat.device.getAgent().inband){
					inbandObjList.add(bat);
				}
			}
		}
		
		Iterator i = inbandObjList.iterator();
		while(i.hasNext()){
			Object o = i.next();
			int uid=0;
			String ip="";
			if(o instanceof BAT){
				BAT vv = (BAT)o;
				uid=vv.device.uid;
				ip=vv.device.getAgent().ip;				
			}
			// The first inband BAT's agent ip becomes the reference. Non-BAT and out-of-band
			// objects are ignored, and an empty or all-out-of-band list returns true.
			if(key==null)
				key = ip;
			else{
				if(!key.equals(ip)){
					return false;
				}
			}
		}

        return true;
	}

	/** 检查设备是否支持该层级
	 */
	public static boolean isTierValid(Device dev, int level) {

		int[] tiers = dev.getValidTierLevel();
		for (int i = 0; i < tiers.length; i++) {
			if (tiers[i] == level)
				return true;
		}
		return false;
	}

	public static boolean isTierExist(SAS pool, int level) {

		ArrayList<Integer> existTiers = pool.getExistTiers();
		for (int i = 0; i < existTiers.size(); i++) {
			if (existTiers.get(i).intValue() == level)
				return true;
		}
		return false;

	}

	public static String getArrayListToStr(ArrayList<Integer> list) {
		String ret = "";
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				ret += ",";
			ret += (list.get(i));
		}
		return ret;
	}
	
	
	public static ArrayList<BAT> getUnhealtyVVs(Device dev){
		ArrayList<BAT> vvsOut = new ArrayList<BAT>();
		ArrayList<BAT> vvs = new ArrayList<BAT>(dev.dataManager.getEIObjects(35));	
		for(BAT vv:vvs){
			if(vv.isFPAndSizeModDASNotZero() || vv.isFPAndTotalSectionCountNotEqualAllocated())
				vvsOut.add(vv);
		}
		return vvsOut;
	}
	
	/** 分组 LD
	 */
	public static ArrayList<ArrayList<Disk>> allocationLDList(Device dev, ArrayList<Disk> availableDisks,int ldCount,int raidLevel, int spareType){
		// The per-LD limit is 67108864 by default and 4294967296 when the device reports
		// supportLD64TBEI; it is compared against getTotalCapaCitySize, in that method's units.
		long ldLimitsize = 67108864L;
		if (dev.supportLD64TBEI())
			ldLimitsize = 4294967296L; 
		//选中的盘按照容量从大到小排序
		Collections.sort(availableDisks,new Comparator(){
			public int compare(Object o1, Object o2) {
				if(((Disk)o1).getDiskSize()>((Disk)o2).getDiskSize()){
					return -1;
				}
				else if(((Disk)o1).getDiskSize()<((Disk)o2).getDiskSize()){
					return 1;				
				}
				return 0;
			}
		});
		int firstSplitLen = checkDiskSplitAmount(raidLevel, spareType,
				availableDisks.size());
		ArrayList<Disk> firstlist = new ArrayList<Disk>();
		firstlist.addAll(availableDisks.subList(0, firstSplitLen));
		long totalCapaCitySize = getTotalCapaCitySize(dev, firstlist, 1, raidLevel, spareType);
		ArrayList<ArrayList<Disk>> allocationList = new ArrayList<ArrayList<Disk>>();
		int availableDisksamount = availableDisks.size();
		// Only when the whole trimmed set exceeds the limit is it cut into several groups;
		// otherwise the single trimmed group is returned and any disk dropped by
		// checkDiskSplitAmount is left out.
		if(totalCapaCitySize > ldLimitsize){
			int splitLen = availableDisksamount/2;
			int basicLen = getRaidLevelBasicSize(raidLevel, spareType);
			long tempSize = 0;
			int offset = 0;
			ArrayList<ArrayList<Disk>> templist = new ArrayList<ArrayList<Disk>>();
			// Each pass shrinks splitLen one disk at a time until the group fits, then takes one
			// group plus, if at least basicLen disks remain, a trailing group of the rest. The
			// loop ends when fewer than basicLen disks remain past offset or splitLen falls below
			// basicLen.
			while( offset + basicLen < availableDisksamount){
				splitLen = checkDiskSplitAmount(raidLevel, spareType, splitLen);
				if( basicLen > splitLen )break;
				ArrayList<Disk> tempSublist = new ArrayList<Disk>();
				ArrayList<Disk> lastSublist = new ArrayList<Disk>();
				tempSublist.addAll(availableDisks.subList(offset, offset + splitLen));
				long currLDsize = getTotalCapaCitySize(dev, tempSublist, 1, raidLevel, spareType);
				if(currLDsize > ldLimitsize) {
					// splitLen only ever shrinks here, so later groups are never larger than the
					// first accepted one.
					splitLen--;
					continue;
				}
				offset = offset+splitLen;
				tempSize += currLDsize;
				templist.add(tempSublist);
				// The trailing group is added only if it also fits; if not, those disks are
				// retried in the next pass.
				if(availableDisksamount - offset >= basicLen){
					int lastLen = checkDiskSplitAmount(raidLevel, spareType, availableDisksamount - offset) ;
					lastSublist.addAll(availableDisks.subList(offset, offset + lastLen));
					long lastLDsize = getTotalCapaCitySize(dev, lastSublist, 1, raidLevel, spareType);
					if(lastLDsize <= ldLimitsize) {
						offset = offset + lastLen;
						tempSize += lastLDsize;
						templist.add(lastSublist);
					}
				}		
			}
			totalCapaCitySize = tempSize;
			allocationList = templist;
		}
		else{
			allocationList.add(firstlist);
		}
		return allocationList;		
	}
	
	public static int checkDiskSplitAmount(int raidLevel, int spareType,int splitLen){		
		// For raidLevel 3 the group size is forced to even when spareType is 0 and to odd when
		// spareType is 1, by dropping one disk. For example, 7 becomes 6 with spareType 0, and 8
		// becomes 7 with spareType 1. Other levels are returned unchanged.
		if( raidLevel == 3 && spareType==0 ) {
			if( splitLen % 2 != 0 )
				splitLen--;
		}
		else if( raidLevel == 3 && spareType==1) {
			if( splitLen % 2 == 0 )
				splitLen--;					
		}
		return splitLen;
	}

}
