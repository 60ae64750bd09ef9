package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.MediaScanScheduleDescriptor;
import jalterix.data.ScheduleDescriptor;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class SHOW implements ICommand, ICommand2 {

	StdOutput stdOP;

	private int GetControllerTaskSchedule(RaidCmd raidcmd, boolean retVal) {
		Device device = raidcmd.m_device;

		ArrayList itemList = new ArrayList();
		ArrayList valueList[] = null;

		Vector taskList = null;

		try {
			taskList = device.getScheduledTaskList();

			// (taskList.size()-1) means total number in the list.
			if (taskList.size() <= 1) {
				valueList = new ArrayList[1];
				valueList[0] = new ArrayList(); // each valueList[?] is a vector
												// stands for a result of
												// execution
				this.stdOP.setValues("", 1,
						0, "command_show_schedule_found",
						new String[] { "0" }, itemList, valueList); // full
																	// information
				if (retVal) {
					raidcmd.println(stdOP.getOutput());
					return 0;
				} else {
					raidcmd.println(stdOP.getResult());
					return 0;
				}
			}

			// count the number of media scan schedule
			int tol = 0;
			// This first pass sizes valueList to exactly the number of MediaScan entries. The loop
			// below must use the same filter, or index runs past the array.
			for (int i = 1; i < taskList.size(); i++) {
				ScheduleDescriptor schedule = (ScheduleDescriptor) taskList
						.get(i);
				if (schedule.getIdentifierString().equalsIgnoreCase(
						"MediaScan"))
					tol++;
			}

			valueList = new ArrayList[tol];

			int index = 0;

			for (int i = 1; i < taskList.size(); i++) {
				ScheduleDescriptor schedule = (ScheduleDescriptor) taskList
						.get(i);

				String job = "";
				String ldID = "";

				if (schedule.getIdentifierString().equalsIgnoreCase("MediaScan"))
				{
					valueList[index] = new ArrayList();
					// The ID column holds the position i in the task list, not the position among
					// media scans. IDs can therefore have gaps when other task types sit between
					// them.
					valueList[index].add(String.valueOf(i));

					job += "Media Scan";

					MediaScanScheduleDescriptor ms = (MediaScanScheduleDescriptor) schedule
							.getParameterObj();
					// Destination types 0 and 1 name a single disk. The slot is shown 1-based, so
					// drive id 0 prints "Slot: 1".
					if (ms.getDestinationIdentifierType() == 0
							|| ms.getDestinationIdentifierType() == 1) {
						job += ", Disk CHL: "
								+ ms.getLogicalChannelNumber();
						job += " Slot: "
								+ (ms.getDriveId() + 1)
								+ " LUN: " + ms.getLun();
					} else if (ms.getDestinationIdentifierType() == 17) {
						// Logical drive id 0 stands for all logical drives. A nonzero id is shown
						// in uppercase hex, e.g. 26 gives "1A", and the same text fills the LD-ID
						// column.
						if (ms.getLogicalDriveId() == 0)
							job += ", All logical drives";
						else {
							job += ", Logical drive "
									+ Integer.toHexString(
											ms.getLogicalDriveId())
											.toUpperCase();
							ldID = Integer.toHexString(
									ms.getLogicalDriveId()).toUpperCase();
						}
					} else if (ms.getDestinationIdentifierType() == 18) {
						job += ", All global spares";
					} else if (ms.getDestinationIdentifierType() == 25) {
						job += ", Assigned drives";
					} else if (ms.getDestinationIdentifierType() == 26) {
						job += ", Eligible drives";
					}

					String pri = "";
					String priority = "";
					// Priority bands are 0-9 Low, 10-39 Normal, 40-69 Improved and 70-99 High. Any
					// value above 99 matches no band, which leaves both the job suffix and the
					// Priority column empty.
					if (ms.getPriority() <= 9) {
						pri = " Priority: Low";
						priority = "Low";
					} else if (ms.getPriority() <= 39) {
						pri = " Priority: Normal";
						priority = "Normal";
					} else if (ms.getPriority() <= 69) {
						pri = " Priority: Improved";
						priority = "Improved";
					} else if (ms.getPriority() <= 99) {
						pri = " Priority: High";
						priority = "High";
					}
					job += pri;
					valueList[index].add(new String(job));

					valueList[index].add(new String(
							GetTaskSchedulePeriodString(schedule.getPeriod())));

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
					// Element 1 of the device time vector is the zone used for formatting, and
					// element 0 is the time in seconds. Starting times are in seconds; the 1000L
					// multiply works in long so the millisecond value does not overflow int.
					int zone = (Integer) raidcmd.m_device.getTime().get(1);
					String tz = new String(getTimeZoneString(zone));
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
					valueList[index].add(dateFormat.format(new Date(schedule
							.getStartingTime() * 1000L)));

					Vector timeData = device.getTime();
					long dateTime = (Long) timeData.get(0);
					long localTime = dateTime * 1000L;

					int controllerTimeOffset = device.getCtlrTimeOffset();
					long controllerTime = localTime;

					// The offset is divided by 1000 before being added to seconds, so it is taken
					// as milliseconds and any sub-second part is dropped. For example, an offset
					// of 3600500 adds 3600 s.
					long schedTime = (schedule.getStartingTime() + controllerTimeOffset / 1000) * 1000L;

					dateFormat.format(new Date(schedTime));

					// Both predictions get the same shifted start and current time, so last and
					// next are measured on the same clock.
					long lastTime = device.predictLastTime(schedTime, controllerTime+controllerTimeOffset,
							schedule.getPeriod());
					long nextTime = device.predictNextTime(schedTime, controllerTime+controllerTimeOffset,
							schedule.getPeriod());
					// A prediction of zero or less prints as an empty cell rather than a 1970
					// date.
					valueList[index].add(lastTime <= 0 ? "" : dateFormat
							.format(new Date(lastTime)));
					valueList[index].add(nextTime <= 0 ? "" : dateFormat
							.format(new Date(nextTime)));

					// Schedule mode 1 shows as "Yes" under Exec on Init, and every other mode as
					// "No".
					valueList[index].add(schedule.getMode() == 1 ? "Yes"
							: "No");

					MediaScanScheduleDescriptor msSchedule = (MediaScanScheduleDescriptor) schedule
							.getParameterObj();
					// Only bit 0 of the parameter mode is tested. A clear bit shows "Yes" for
					// concurrent execution.
					valueList[index].add(((byte) msSchedule.getMode() & 0x01) == 0 ? "Yes"
							: "No");

					valueList[index].add(priority);
					String destinationType = "";
					// This column mirrors the destination chosen for the job text. Types 0, 1 and
					// any unknown type leave it empty.
					switch (ms.getDestinationIdentifierType()) {
					case 17:
						if (ms.getLogicalDriveId() == 0)
							destinationType = "all";
						else
							destinationType = "member";
						break;
					case 18:
						destinationType = "spare";
						break;
					case 25:
						destinationType = "assigned";
						break;
					case 26:
						destinationType = "eligible";
						break;
					case 0:
					case 1:
						destinationType = "";
					default:
						break;
					}
					valueList[index].add(destinationType);

					valueList[index].add(ldID);

					index++;
				}
			}

		} catch (AgentException ae) {
			// An agent failure returns 1 with the failure message. An EIException returns 21 with
			// no message. Both print the full output whatever retVal is.
			this.stdOP.setValues("", 1,
					1, "command_show_schedule_failed", null,
					null, null); // only result
			raidcmd.println(this.stdOP.getOutput());
			return 1;
		} catch (EIException e1) {
			this.stdOP
					.setValues("", 1,
							21,
							"", null, null, null);
			raidcmd.println(this.stdOP.getOutput());
			return 21;
		}

		// On this path the list holds at least two entries, so the headers are always added. The
		// 11 headers must stay in the same order as the 11 values added to each row.
		int cnt = taskList.size();
		if (cnt > 0) {
			itemList.add(new String("ID"));
			itemList.add(new String("Job"));
			itemList.add(new String("Period"));
			itemList.add(new String("Start-time"));
			itemList.add(new String("Last-time"));
			itemList.add(new String("Next-time"));
			itemList.add(new String("Exec on Init"));
			itemList.add(new String("Exe Concurr"));
			itemList.add(new String("Priority"));
			itemList.add(new String("Destination Type"));
			itemList.add(new String("(LD-ID)"));
		}
		this.stdOP.setValues("", 1,
				0, "command_show_schedule_found",
				new String[] { valueList.length + "" }, itemList, valueList);

		// retVal selects the full table or the result line only. The return value is 0 either way.
		if (retVal)
			raidcmd.println(this.stdOP.getOutput());
		else
			raidcmd.println(this.stdOP.getResult());

		return 0;

	}

	/**
	 * Builds a one-row detail table for a single SAS. The 14 headers and 14 values are matched by
	 * position, so reordering one list needs the same change in the other.
	 */
	private StdOutput getSASDetialOutput(SAS sas) {
		ArrayList sasItemList = new ArrayList();
		ArrayList sasValueList[] = new ArrayList[1];
		sasValueList[0] = new ArrayList();

		sasItemList.add(new String("SC-ID"));
		sasItemList.add(new String("Status"));
		sasItemList.add(new String("Mount-status"));
		sasItemList.add(new String("Current/Max-media-extent"));
		sasItemList.add(new String("Inode-table-entry"));
		sasItemList.add(new String("All-extent-inode"));
		sasItemList.add(new String("Allocated-inode"));
		sasItemList.add(new String("Data-area-section"));
		sasItemList.add(new String("All-data-area-section"));
		sasItemList.add(new String("Allocated-data-area-section"));
		sasItemList.add(new String("Usage"));
		sasItemList.add(new String("Threshold"));
		sasItemList.add(new String("SS"));
		sasItemList.add(new String("SI"));

		sasValueList[0].add(new String(sas.getSASIdString()));
		sasValueList[0].add(new String(sas.getStatusString()));
		sasValueList[0].add(new String(sas.getMountStateString()));
		sasValueList[0].add(new String(sas.getActualMECount() + " / " + sas.getMaxMECount() ));
		sasValueList[0].add(new String(sas.getInodeTableSize() + "bytes"));
		sasValueList[0].add(new String(
				String.valueOf(sas.getInodesCountMECombined())));
		sasValueList[0].add(new String(
				String.valueOf(sas.getInodesCountAllocated())));
		sasValueList[0].add(new String(sas.getDASsize() + "K"));
		sasValueList[0].add(new String(
				String.valueOf(sas.getDataAreaSectionsCountMECombined())));
		sasValueList[0].add(new String(
				String.valueOf(sas.getDataAreaSectionsAllocatedCount())));

		int totalSI = 0;
		double basSize = 0;
		double totalBasSize = 0;

		// Sizes are a section count times 2 to the power of the section size index. For example,
		// 100 sections with index 3 give 800.
		double sasSize = sas.getDataAreaSectionsCountMECombined()
				* (1 << sas.getDataAreaSectionSize());
		double allocSize = sas.getDataAreaSectionsAllocatedCount()
				* (1 << sas.getDataAreaSectionSize());
		ArrayList tmpBASs = sas.getBelongBAS();
		BAS bas = null;
		// The SI column sums the activated BAT counts over every BAS belonging to this SAS.
		for (Iterator it = tmpBASs.iterator(); it.hasNext();) {
			bas = (BAS) it.next();
			totalSI += bas.getCurrentActivatedBATCnt();
			basSize = bas.getTotalNumOfDataBlocksAllocated()
					* (1 << (int) bas.getDataBlockSizeIndex());
			totalBasSize += basSize;
		}

		double ratio = basSize * 100 / sasSize;
		String ratioStr = String.valueOf(ratio);

		ratioStr.subSequence(0, ratioStr.indexOf('.') + 2);

		ArrayList belongMEs = sas.getBelongMediaExtent();
		belongMEs.size();
		int spaceListLength = 0;

		spaceListLength = sas.getThresholdCount();

		ArrayList belongBASs = sas.getBelongBAS();
		belongBASs.size();

		sasValueList[0].add(new String(ratioStr + "%"));
		sasValueList[0].add(new String(String.valueOf(spaceListLength)));
		sasValueList[0].add(new String(String.valueOf(sas.getBelongBAS()
				.size())));
		sasValueList[0].add(new String(String.valueOf(totalSI)));

		// Output goes into the instance's shared stdOP, so each call overwrites the previous
		// table.
		this.stdOP.setValues("", 1,
				-1, "", null, sasItemList, sasValueList);
		return this.stdOP;

	}

	/**
	 * Builds one row per SAS in list order; an empty list gives zero rows. The result is written
	 * into raidcmd.stdOP and that same object is returned, so a later call replaces its contents.
	 */
	public static StdOutput getSASOutput(RaidCmd raidcmd,
			ArrayList<SAS> aSASs) {
		int SASCnt = aSASs.size();
		ArrayList sasValueList[] = new ArrayList[SASCnt];
		ArrayList sasItemList = new ArrayList();

		sasItemList.add(new String("SC-ID"));
		sasItemList.add(new String("Status"));
		sasItemList.add(new String("Usage"));
		sasItemList.add(new String("Threshold"));
		sasItemList.add(new String("Extent"));
		sasItemList.add(new String("SS"));
		sasItemList.add(new String("SI"));

		for (int i = 0; i < SASCnt; i++) {
			sasValueList[i] = new ArrayList();
			SAS sas = aSASs.get(i);

			int totalSI = 0;
			double basSize = 0;
			double totalBasSize = 0;

			double sasSize = sas.getDataAreaSectionsCountMECombined()
					* (1 << sas.getDataAreaSectionSize());
			double allocSize = sas.getDataAreaSectionsAllocatedCount()
					* (1 << sas.getDataAreaSectionSize());
			ArrayList tmpBASs = sas.getBelongBAS();
			BAS bas = null;
			for (Iterator it = tmpBASs.iterator(); it.hasNext();) {
				bas = (BAS) it.next();
				totalSI += bas.getCurrentActivatedBATCnt();
				basSize = bas.getTotalNumOfDataBlocksAllocated()
						* (1 << (int) bas.getDataBlockSizeIndex());
				totalBasSize += basSize;
			}

			double ratio = basSize * 100 / sasSize;
			String ratioStr = String.valueOf(ratio);

			ratioStr.subSequence(0, ratioStr.indexOf('.') + 2);

			ArrayList belongMEs = sas.getBelongMediaExtent();
			// The Extent column counts the media extents belonging to this SAS.
			int SASMeCnt = belongMEs.size();
			int spaceListLength = 0;

			spaceListLength = sas.getThresholdCount();

			ArrayList belongBASs = sas.getBelongBAS();
			belongBASs.size();

			sasValueList[i] = new ArrayList();
			sasValueList[i].add(new String(sas.getSASIdString().toUpperCase()));
			sasValueList[i].add(new String(sas.getStatusString()));
			sasValueList[i].add(new String(ratioStr + "%"));
			sasValueList[i].add(new String(String.valueOf(spaceListLength)));
			sasValueList[i].add(new String(String.valueOf(SASMeCnt)));
			sasValueList[i].add(new String(String.valueOf(sas.getBelongBAS()
					.size())));
			sasValueList[i].add(new String(String.valueOf(totalSI)));
		}

		raidcmd.stdOP.setValues("", 2,
				-1, "", null, sasItemList, sasValueList);

		return raidcmd.stdOP;
	}

	/**
	 * Builds a one-row detail table for a single media extent. The 18 headers and 18 values are
	 * matched by position.
	 */
	private StdOutput getSASMEDetialOutput(SASMediaExtent sasMe) {
		ArrayList meItemList = new ArrayList();
		ArrayList meValueList[] = new ArrayList[1];
		meValueList[0] = new ArrayList();
		meItemList.add(new String("Extent-ID"));
		meItemList.add(new String("Index"));
		meItemList.add(new String("Status"));
		meItemList.add(new String("LD/LV"));
		meItemList.add(new String("ID"));
		meItemList.add(new String("Part"));
		meItemList.add(new String("Logical-offset"));
		meItemList.add(new String("Base-offset"));
		meItemList.add(new String("Size"));
		meItemList.add(new String("Logical-media-ID"));
		meItemList.add(new String("Mount-status"));
		meItemList.add(new String("Inode-table-entry"));
		meItemList.add(new String("All-extent-inode"));
		meItemList.add(new String("Allocated-inode"));
		meItemList.add(new String("Data-area-section"));
		meItemList.add(new String("Data-data-area-section"));
		meItemList.add(new String("Allocated-data-area-section"));
		meItemList.add(new String("SC-ID"));

		meValueList[0].add(new String(sasMe.getMediaExtendIdString()
				.toUpperCase()));
		meValueList[0]
				.add(new String(String.valueOf(sasMe
						.getMediaExtentIndexInSAS())));

		meValueList[0].add(new String(sasMe.getStatusString()));
		// Partition type 0 shows as LD, and every other type as LV.
		meValueList[0].add(new String((sasMe.getPartitionType() == 0) ? "LD"
				: "LV"));
		meValueList[0].add(
				String.valueOf(sasMe.getLdLvIdString()));
		meValueList[0].add(
				String.valueOf(sasMe.getPartitionTag()));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getLogicalOffsetOfBaseOfMediaExtent())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getMediaExtendBaseOffset())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getMediaExtentSize())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getLogicalMediaID())));

		meValueList[0].add(new String(sasMe.getMountStateString()));
		meValueList[0].add(new String(sasMe.getInodeTableSize() + "bytes"));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getTotalNumberofInodesinMediaExtent())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getNumberOfInodesAlreadyAllocated())));
		meValueList[0].add(new String(sasMe.getDASsize() + "K"));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getTotalNumberOfDataAreaSectionsInMediaExtent())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getDataAreaSectionsAlreadyAllocatedCount())));
		meValueList[0].add(new String(sasMe.getSASIdString()));

		this.stdOP.setValues("", 1,
				-1, "", null, meItemList, meValueList);
		return this.stdOP;
	}

	/**
	 * Builds one row per media extent in list order, with the six columns in header order. An
	 * empty list gives zero rows, and the shared raidcmd.stdOP is overwritten.
	 */
	public static StdOutput getSASMEOutput(RaidCmd raidcmd,
			ArrayList belongMEs) {
		int SASMECnt = belongMEs.size();
		ArrayList meItemList = new ArrayList();
		ArrayList meValueList[] = new ArrayList[SASMECnt];
		meItemList.add(new String("Index"));
		meItemList.add(new String("Extent-ID"));
		meItemList.add(new String("SC-ID"));
		meItemList.add(new String("LD/LV"));
		meItemList.add(new String("ID"));
		meItemList.add(new String("Part"));

		for (int j = 0; j < SASMECnt; j++) {
			SASMediaExtent sasMe = (SASMediaExtent) belongMEs.get(j);
			meValueList[j] = new ArrayList();
			meValueList[j]
					.add(new String(String.valueOf(sasMe
							.getMediaExtentIndexInSAS())));
			meValueList[j].add(new String(sasMe.getMediaExtendIdString()
					.toUpperCase()));
			meValueList[j].add(new String(sasMe.getSASIdString()));
			meValueList[j].add(new String((sasMe.getPartitionType() == 0) ? "LD"
					: "LV"));
			meValueList[j].add(
					String.valueOf(sasMe.getLdLvIdString()));
			meValueList[j].add(
					String.valueOf(sasMe.getPartitionTag()));

		}

		raidcmd.stdOP.setValues("", 2,
				-1, "", null, meItemList, meValueList);

		return raidcmd.stdOP;
	}

}
