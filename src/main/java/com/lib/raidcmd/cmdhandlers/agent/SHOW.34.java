package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.object.DriveInfo;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.DeviceStatPoller;
import com.lib.raidcmd.utils.StatisticTool;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import tool.Tool;

public class SHOW implements ICommand, ICommand2 {
	StdOutput stdOP;
	boolean isRedundant = false;

	/**
	 * Returns the newest element of arr, or 0.0 when arr is null or empty, so callers never see
	 * null.
	 */
	private Double getLast(ArrayList<Double> arr){
		if(arr!=null && !arr.isEmpty()){
			int size = arr.size();
			return arr.get(size - 1);
		}
		return 0.00d;
	}

	/**
	 * Prints one row per drive in the statistic tool's disk map. It also stores each drive's
	 * latency and rate averages in the disk data map under keys like "readLatency3" for slot 3.
	 */
	private int showDiskStatistic(RaidCmd raidcmd, String[] arrayParms) {
		DriveInfo driveInfo = null;
		StatisticTool statisticTool = raidcmd.m_statTool;

		// The statistic tool is created lazily and cached on raidcmd so later commands reuse the
		// same instance.
		if(statisticTool == null){
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}

		// The drive list is rebuilt when the counter is -1 or above 180. It is then reset to 0, so
		// between rebuilds the existing map is reused.
		if(statisticTool.diskInfoMapUpdate == -1 || statisticTool.diskInfoMapUpdate > 180){
			statisticTool.createDriveList();

			for(Map.Entry<Integer, DriveInfo> entry : statisticTool.getDiskInfoMap().entrySet()){
				driveInfo = entry.getValue();
			}
			statisticTool.diskInfoMapUpdate = 0;
		}

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("Slot");
		itemList.add("Read-Latency");
		itemList.add("Read-Rate");
		itemList.add("Write-Latency");
		itemList.add("Write-Rate");
		itemList.add("No-Disk");
		itemList.add("Read-IOPS");
		itemList.add("Write-IOPS");

		ArrayList<String> valueList[] = null;

		int len = 0,idx = 0;

		HashMap<String, Double> diskDataMap = statisticTool.getDiskDataMap();

		len = statisticTool.getDiskInfoMap().size();
		// The row array is sized from the map before iterating, so the loop below must add exactly
		// one row per map entry.
		valueList = new ArrayList[len];

		Iterator<Map.Entry<Integer, DriveInfo>> i = statisticTool.getDiskInfoMap().entrySet().iterator();

		while(i.hasNext()){
			driveInfo = i.next().getValue();

			// Statistics are refreshed per drive before its averages are read into the row.
			statisticTool.getStatisticsInfo(driveInfo);

			valueList[idx] = new ArrayList<String>();
			valueList[idx].add(driveInfo.getSlot() + "");
			valueList[idx].add(driveInfo.averageReadLatency + "");
			valueList[idx].add(driveInfo.averageReadRate + "");
			valueList[idx].add(driveInfo.averageWriteLatency + "");
			valueList[idx].add(driveInfo.averageWriteRate + "");
			valueList[idx].add((driveInfo.isNoDisk?"Yes":"No") + "");
			valueList[idx].add(driveInfo.averageReadIOPS + "");
			valueList[idx].add(driveInfo.averageWriteIOPS + "");

			diskDataMap.put("readLatency" + driveInfo.getSlot(), driveInfo.averageReadLatency);
			diskDataMap.put("writeLatency" + driveInfo.getSlot(), driveInfo.averageWriteLatency);
			diskDataMap.put("readRate" + driveInfo.getSlot(), driveInfo.averageReadRate);
			diskDataMap.put("writeRate" +driveInfo.getSlot(), driveInfo.averageWriteRate);

			idx++;
		}

		stdOP.setValues("", 2, 0, "command_show_disk_count_shown", new String[]{len+""}, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	private int showPoolStatistic(RaidCmd raidcmd, String[] arrayParms) {
		return showPoolStatistic(raidcmd, arrayParms, this.stdOP);
	}

	/**
	 * A null stdOP falls back to raidcmd.stdOP, so both overloads print through a valid output
	 * object.
	 */
	private int showPoolStatistic(RaidCmd raidcmd, String[] arrayParms, StdOutput stdOP) {
		if(stdOP == null)
			stdOP = raidcmd.stdOP;

		// Only up to three tokens are accepted. The first extra token, arrayParms[3], is the one
		// reported as invalid.
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""}, stdOP);
		}

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd, stdOP);
		}

		boolean isRefresh = true;

		// Every token from index 2 on must be "-p" (case-insensitive); any other token aborts with
		// an invalid-parameter result.
		for(int i=2; i<arrayParms.length; i++){
			String param = arrayParms[i];
			if ("-p".equalsIgnoreCase(param))
				isRefresh = false;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param}, stdOP);
		}

		DeviceStatPoller statPoller = raidcmd.m_statPoller;

		ArrayList<SAS> sasList = new ArrayList<>(raidcmd.m_device.dataManager.getEIObjects(20));
		ArrayList<SAS> availableSasList = new ArrayList<>();

		StatisticTool statisticTool = raidcmd.m_statTool;
		if(statisticTool == null){
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("LV-ID");
		itemList.add("Read");
		itemList.add("Write");
		itemList.add("IOPS-Read");
		itemList.add("IOPS-Write");
		itemList.add("Latency-Read");
		itemList.add("Latency-Write");

		ArrayList<String> valueList[] = null;

		int len = 0;

		for(SAS sas : sasList){
			sas.getSASIdString();
			// A volume is listed if it is a pool, is offline, or is an online pool member in fatal
			// failure. Volumes created by BAT are always excluded.
			if((sas.isPool()
					|| (!sas.isOnline()
								|| (RaidToolLibVirtual.isPoolMemberFatalFail(sas) && sas.isOnline())
							)
			   )
			   && !sas.isSASCreatedByBAT()) {
				availableSasList.add(sas);
			}
		}

		for(SAS sas : availableSasList){
			len++;
		}

		// len equals availableSasList.size(), so every slot of valueList is filled by the loop
		// below.
		valueList = new ArrayList[len];

		int idx = 0;

		for(int i=0; i<availableSasList.size(); i++){
			SAS sas = availableSasList.get(i);

			String sasKey = sas.getSASIdString();

			valueList[idx] = new ArrayList<String>();
			valueList[idx].add(sasKey + "");
			// Statistics are looked up by the volume id plus a suffix. The suffixes _r/_w are
			// read/write, _ior/_iow are IOPS and _lr/_lw are latency, matching the column order of
			// itemList.
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_r") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_w") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_ior") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_iow") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_lr") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_lw") + "");

			idx++;
		}

		stdOP.setValues("", 2, 0, "command_show_lv_shown", new String[]{len+""}, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	private int showPartitionStatistic(RaidCmd raidcmd, String[]arrayParms) {
		return showPartitionStatistic(raidcmd, arrayParms, null);
	}

	private int showPartitionStatistic(RaidCmd raidcmd, String[]arrayParms, StdOutput stdOP) {

		if(stdOP == null)
			stdOP = raidcmd.stdOP;

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""}, stdOP);
		}

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd, stdOP);
		}

		boolean isRefresh = true;

		for(int i=2; i<arrayParms.length; i++){
			String param = arrayParms[i];
			if ("-p".equalsIgnoreCase(param))
				isRefresh = false;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param}, stdOP);
		}

		DeviceStatPoller statPoller = raidcmd.m_statPoller;

		ArrayList<SAS> sasList = new ArrayList<>(raidcmd.m_device.dataManager.getEIObjects(20));
		ArrayList<SAS> availableSasList = new ArrayList<>();

		StatisticTool statisticTool = raidcmd.m_statTool;
		if(statisticTool == null){
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}

		// This filter must stay identical to the one in showPoolStatistic so both commands list
		// the same volumes.
		for(SAS sas : sasList){
			sas.getSASIdString();
			if((sas.isPool()
					|| (!sas.isOnline()
							|| (RaidToolLibVirtual.isPoolMemberFatalFail(sas) && sas.isOnline())
						)
				)
				&& !sas.isSASCreatedByBAT()
			  )
				availableSasList.add(sas);
		}

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("LV-ID");
		itemList.add("Partition-ID");
		itemList.add("Read");
		itemList.add("Write");
		itemList.add("IOPS-Read");
		itemList.add("IOPS-Write");
		itemList.add("Latency-Read");
		itemList.add("Latency-Write");

		ArrayList<String> valueList[] = null;

		int len = 0;

		int idx = 0;

		// The first pass only counts the virtual volumes of every listed volume to size valueList.
		// The second pass must walk the same lists in the same order to fill it.
		for(SAS sas : availableSasList){
			ArrayList<BAT> vvs = sas.getBelongVirtualVol();
			Iterator<BAT> i = vvs.iterator();

			while(i.hasNext()){
				BAT vv = i.next();
				len++;
			}
		}
		valueList = new ArrayList[len];

		for(int i=0; i<availableSasList.size(); i++){
			SAS sas = availableSasList.get(i);

			String sasKey = sas.getSASIdString();

			ArrayList<BAT> vvs = sas.getBelongVirtualVol();
			Iterator<BAT> j = vvs.iterator();
			while(j.hasNext()){
				BAT vv = j.next();
				String vvId = vv.getBATIdString();

				valueList[idx] = new ArrayList<String>();
				valueList[idx].add(sasKey + "");
				valueList[idx].add(vvId + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_r") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_w") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_ior") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_iow") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_lr") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_lw") + "");

				idx++;
			}
		}
		stdOP.setValues("", 2, 0, "command_show_part_shown", new String[]{len+""},itemList,valueList);

		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	private int showCtrlStatistic(RaidCmd raidcmd, String[] arrayParms) {
		return showCtrlStatistic(raidcmd, arrayParms, null);
	}

	private int showCtrlStatistic(RaidCmd raidcmd, String[] arrayParms, StdOutput stdOP) {

		if(stdOP == null)
			stdOP = raidcmd.stdOP;

		try {
			// Non-primary statistic keys are shown only when the device both supports and has
			// enabled redundant statistics.
			boolean isRedundant = raidcmd.m_device.supportRedundantStatistics() && raidcmd.m_device.isRedundantEnabled();

			DeviceStatPoller statPoller = raidcmd.m_statPoller;

			String item;

			ArrayList<String> itemList = new ArrayList<String>();
			// Header and value loops walk STATKEYS in the same order with the same predicate, so
			// column i always matches value i.
			for (int i = 0; i < StatisticTool.STATKEYS.values().length; i++) {
				item = StatisticTool.STATKEYS.values()[i].item();
				if (StatisticTool.STATKEYS.values()[i].isPrimary() || isRedundant) {
					boolean hasRW = StatisticTool.STATKEYS.values()[i].hasRW();
					// A key with read/write parts produces three columns: total, read and write.
					if (hasRW == true) {
						itemList.add("(" + item + ")");
						itemList.add("(" + item + "-Read)");
						itemList.add("(" + item + "-Write)");
					} else {
						itemList.add(item);
					}
				}
			}
			ArrayList<String> valueList[] = null;
			valueList = new ArrayList[1];
			valueList[0] = new ArrayList<String>();

			for (int i = 0; i < StatisticTool.STATKEYS.values().length; i++) {
				String key = StatisticTool.STATKEYS.values()[i].key();
				if (StatisticTool.STATKEYS.values()[i].isPrimary() || isRedundant) {
					boolean hasRW = StatisticTool.STATKEYS.values()[i].hasRW();
					if (hasRW == true) {
						valueList[0].add(statPoller.ctlrStatPoller.getLastDataByKey(key) + "");
						valueList[0].add(statPoller.ctlrStatPoller.getLastDataByKey(key + "_r") + "");
						valueList[0].add(statPoller.ctlrStatPoller.getLastDataByKey(key + "_w") + "");
					} else {
						valueList[0].add(statPoller.ctlrStatPoller.getLastDataByKey(key) + "");
					}
				}
			}

			// A single row holds every controller value. No count message is passed, unlike the
			// table commands.
			stdOP.setValues("", 2, 0, "" , null,itemList,valueList);

			raidcmd.println(stdOP.getOutput());
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when an exception was caught above.
		return RaidToolLib.Fail(raidcmd);
	}

	private int showCloudGatewayStatistic(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
		}

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		boolean isRefresh = true;

		for(int i=2; i<arrayParms.length; i++){
			String param = arrayParms[i];
			if ("-p".equalsIgnoreCase(param))
				isRefresh = false;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
		}

		ArrayList<SAS> sasList = new ArrayList<>(raidcmd.m_device.dataManager.getEIObjects(20));

		StatisticTool statisticTool = raidcmd.m_statTool;
		if(statisticTool == null){
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("LV-ID");
		itemList.add("Partition-ID");
		itemList.add("Read-HitRate");
		itemList.add("Used");
		itemList.add("Dirty");
		itemList.add("IOPS-Read");
		itemList.add("IOPS-Write");

		ArrayList<String> valueList[] = null;
		ArrayList<BAT> CloudVolList = new ArrayList<>();

		// Only virtual volumes that are cloud volumes and belong to a volume with a cloud gateway
		// get a row.
		for(SAS sas: sasList){
			if(!sas.hasCloudGateway())
				continue;
			ArrayList<BAT> vvs = sas.getBelongVirtualVol();
			Iterator<BAT> i = vvs.iterator();

			while(i.hasNext()){
				BAT vv = i.next();
				if(vv.getOwnBAS().isCloudVolume() && vv.isVirtualVolume())
					CloudVolList.add(vv);
			}
		}

		valueList = new ArrayList[CloudVolList.size()];

		int idx = 0;

		for(BAT vv : CloudVolList) {
			ArrayList<String> tmpKeys = new ArrayList<>();
			HashMap<String, String> map = null;
			SAS sas = vv.getOwnSAS();
			String vvId = vv.getBATIdString();
			String key = "";
			// Entries 2 to 4 of cloudGateway_CloudVolume are requested. The parse loop below
			// rebuilds the same keys so the map lookups match.
			for(int i = 2; i < 5; i++) {
				key = dataServiceCode.cloudGateway_CloudVolume[i].replace("[VolumeID]", vvId);
				tmpKeys.add(key);
			}

			tmpKeys.add(dataServiceCode.cloudGateway_Pool[12].replace("[BucketID]", SAS.bucketID));
			String keys[] = tmpKeys.toArray(new String[0]);

			// If this call throws, map stays null. Each parse below then fails inside its own try,
			// and that row keeps its defaults of 0 and empty strings.
			try {
				map = raidcmd.m_device.getDataServiceAttrNew(sas, keys);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String ccmios = "";
			String cios = "";
			String cvCU = "";
			String readByteC = "";
			String writeByteC = "";
			long readMissIOC = 0L;
			long readIOC = 0L;
			long capacityCacheLocal = 0L;
			long PoolSize = 0L;
			long vvUsedSize = 0L;
			float readHitRate = 0L;
			float used = 0L;
			float dirty = 0L;

			PoolSize = sas.getPoolSize();
			vvUsedSize = vv.getVVUsedSize();

			for(int i = 2; i < 5; i++){
				key = dataServiceCode.cloudGateway_CloudVolume[i].replace("[VolumeID]", vvId);
				try {
					if(i == 2) {
						ccmios = map.get(key);
						// Takes the text between the first ':' and the first '/' as the read-miss
						// count.
						readMissIOC = Long.parseLong(ccmios.split(":")[1].split("/")[0]);
					} else if(i == 3) {
						cios = map.get(key);
						// The value is parsed as "interval:f0/f1/f2/f3". Field 0 is the read
						// count, and fields 1 and 3 are divided by the interval. For example,
						// "5:200/10240/0/5120" gives readIOC 200, readByteC "2048" and writeByteC
						// "1024".
						String interval = cios.split(":")[0];
						String ciosData = cios.split(":")[1];
						readIOC = Long.parseLong(ciosData.split("/")[0]);
						readByteC = Long.parseLong(ciosData.split("/")[1]) / Integer.parseInt(interval) + "";
						writeByteC = Long.parseLong(ciosData.split("/")[3]) / Integer.parseInt(interval) + "";
					} else {
						String.valueOf((int) (Math.random()*150)+50);
						cvCU = map.get(key);
						capacityCacheLocal = Tool.getUnitStringSize(cvCU.split("/")[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// The zero check avoids division by zero. For example, 25 misses out of 200 reads
				// gives division 0.12, so the hit rate is 100 - 12 = 88.
				if(readIOC != 0)
					readHitRate = 100 - (division(readMissIOC, readIOC, 2)) * 100;
				// If PoolSize is 0, division throws ArithmeticException. The catch below then
				// leaves the remaining percentages at their current values.
				used = (division(vvUsedSize, PoolSize, 2)) * 100;
				// The dirty share is clamped at 0 when local cache capacity exceeds the used size,
				// which also keeps division away from negative numerators.
				if(vvUsedSize - capacityCacheLocal < 0)
					dirty = 0;
				else
					dirty = (division(vvUsedSize - capacityCacheLocal, PoolSize, 2)) * 100;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// "#.##" prints at most two decimals and drops trailing zeros, so 88.0 prints as "88".
			DecimalFormat df = new DecimalFormat("#.##");
			String readHitRatePercent = df.format(readHitRate);
			String usedPercent = df.format(used);
			String dirtyPercent = df.format(dirty);

			valueList[idx] = new ArrayList<String>();
			valueList[idx].add(sas.getSASIdString() + "");
			valueList[idx].add(vvId + "");
			valueList[idx].add(readHitRatePercent + "");
			valueList[idx].add(usedPercent + "");
			valueList[idx].add(dirtyPercent + "");
			valueList[idx].add(readByteC + "");
			valueList[idx].add(writeByteC + "");
			idx++;
		}

		stdOP.setValues("", 2, 0, "command_show_part_shown",new String[]{CloudVolList.size()+""}, itemList,valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	// Divides g by d by long division and returns the quotient truncated to n decimal places.
	private float division(long g, long d, int n) {
		float rc = 0;
		long Q = g/d;
		long r = g%d;
		String decimals = "";
		for(int j=0;j<n;j++) {
			r=r*10;
			decimals+= r/d+"";
			r=r%d;
		}
		String combine=Q+"."+decimals;
		rc=Float.valueOf(combine);
		return rc;
	}

}
