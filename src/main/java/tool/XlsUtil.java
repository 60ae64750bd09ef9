/*
 * Builds a device's support-log bundle in a target folder: it unpacks a bundled template, fills in
 * a configuration HTML page, fetches the device's events and writes them to two spreadsheets, one
 * with all events and one with only the events newer than the last recorded index. The last
 * exported index for each device is kept in a static XlsInfoObj that all instances share; the
 * first constructor loads it from a serialized file, and it is rewritten after each update. Both
 * export methods follow the same order: config page, events fetched with retries, index looked up
 * before it is advanced, then spreadsheets and an optional coredump. One also zips the CLI results
 * and the whole folder; the other zips the raw event text and returns the folder's file names.
 */
package tool;

import jalterix.Device;
import jalterix.event.Event;
import jalterix.xmlconfig.InfoTreeNodeList;
import jalterix.xmlconfig.XmlToolLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class XlsUtil {
	static Logger log = Logger.getLogger("jnpc_log");

	// file name to put object of xlsUtil into.
	static String OUTPUT_FILE = "XlsInfoObj.ser";
	/**
	 * Shared by every instance and null until the first constructor runs, so the index methods
	 * throw NullPointerException if called before any XlsUtil has been constructed.
	 */
	static XlsInfoObj infoObj = null;

	public XlsUtil() {
		// The state is loaded only once per class; any failure to read or cast the file falls back
		// to a new XlsInfoObj instead of failing construction.
		if (infoObj == null) {
			try {
				infoObj = readFile2Obj(OUTPUT_FILE);
			} catch (Exception e) {
				infoObj = new XlsInfoObj();
			}
		}
	}

	/**
	 * remove the row in a sheet with given index.
	 */
	public static void removeRow(XSSFSheet sheet, int rowIndex) {
		// For a row above the last, the rows below are shifted up by one over it (last row 5,
		// index 2: rows 3..5 become 2..4); the last row itself is removed directly; a negative or
		// out-of-range index changes nothing.
		int lastRowNum = sheet.getLastRowNum();
		if (rowIndex >= 0 && rowIndex < lastRowNum)
			sheet.shiftRows(rowIndex + 1, lastRowNum, -1);
		if (rowIndex == lastRowNum) {
			XSSFRow removingRow = sheet.getRow(rowIndex);
			if (removingRow != null)
				sheet.removeRow(removingRow);
		}
	}

	public int getDeviceHandledIndex(long uid) {
		Integer idx = infoObj.devUnhandledIdx.get(uid);
		// An unknown device gives -1, so getUnhandledEvents keeps every event whose index is 0 or
		// more.
		return idx != null ? idx : -1;
	}

	public void clearDeviceHandledIndex(String uidInHex, boolean write) {
		// Parses the hex UID before the try in the other overload, so "1F" becomes 31 and
		// malformed hex throws NumberFormatException to the caller.
		clearDeviceHandledIndex(Long.parseLong(uidInHex, 16), write);
	}

	public void clearDeviceHandledIndex(long uid, boolean write) {
		try {
			// The entry is dropped in memory even when writing the file fails; write errors are
			// only printed.
			infoObj.devUnhandledIdx.remove(uid);

			if (write)
				writeObj2File(OUTPUT_FILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putDeviceHandledIndex(long uid, int index, boolean write) {
		// The map is updated before the write, so the new index stays in memory even if saving it
		// fails.
		infoObj.devUnhandledIdx.put(uid, index);
		try {
			if (write)
				writeObj2File(OUTPUT_FILE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void writeObj2File(String filename) throws Exception {
		// A null name writes to the default serialized file.
		if (filename == null)
			infoObj.writeObj2File(OUTPUT_FILE);
		else
			infoObj.writeObj2File(filename);
	}

	public XlsInfoObj readFile2Obj(String filename) throws Exception {
		FileInputStream fin = new FileInputStream(filename);
		ObjectInputStream ois = new ObjectInputStream(fin);
		XlsInfoObj obj = (XlsInfoObj) ois.readObject();
		ois.close();

		return obj;
	}


	/**
	 * Synchronized so concurrent exports do not overlap in the converter setup. Columns 2 and 6
	 * are Severity and Hyperlink in the header; the format array lines up with it, so column 3 is
	 * formatted as a date and column 6 as a formula.
	 */
	public synchronized void writeXlsx(String devName, List eventList, String fileName, String title){
		XlsxConverter converter = new XlsxConverter();
		converter.setTitle(title + " EventLog");
		converter.setAuthor("Examplecorp - EonOne");
		converter.setDescription("[EonOne]Event support log for " + devName);
		converter.setHeaderRow(Arrays.asList("Device", "Index", "Severity", "Date/Time", "Code", "Event", "Hyperlink"));
		converter.addHighlightRegex(2, "Error|Critical", XlsxConverter.ERROR_STYLE, true);
		converter.addHighlightRegex(2, "Warning", XlsxConverter.WARNING_STYLE, true);
		converter.addHighlightRegex(2, "Information", XlsxConverter.HIGHLIGHT_STYLE, false);
		converter.addHighlightRegex(6, ".*", XlsxConverter.HYPERLINK_STYLE, false);
		converter.outputWorkbook(eventList, new String[] {"", "", "", "Date", "", "", "Formula"}, fileName);
	}
	
	private List<Event> getUnhandledEvents(List<Event> events, int index){
		List<Event> unhandledEvts = new LinkedList<>();
		for(Event evt : events){
			// Strictly greater, so with a stored index of 120 the event with index 120 is excluded
			// and 121 onward are kept, in list order.
			if(evt.index > index)
				unhandledEvts.add(evt);
		}
		return unhandledEvts;
	}
	
	/**
	 * Try to get event from device.
	 * Retries only when reading the events throws.
	 * @return If success, return events<br>If failed, throw exception
	 */
	private static List<Event> getAllEvents(Device dev, int retryTime) throws Exception {
		List<Event> events = null;

		int tryTime = 0;
		// With retryTime 3, three throwing calls raise tryTime to 3, the loop falls through, and
		// GetEvtFailed is thrown. A call that returns null throws at once without retrying.
		while (true) {
			try {
				events = dev.getAllEvents();
			} catch (Exception e) {
				log.debug("writeXlsx() - getAllEvents failed! " + (tryTime + 1) + " times, " + "UID:" + dev.getUIDName(), e);
				if (++tryTime < retryTime)
					continue;
			}

			if(events == null || tryTime >= retryTime)
				throw new Exception("GetEvtFailed");
			else
				return events;
		}
	}

	/**
	 * Template and config page come first, so a missing template aborts before the device is asked
	 * for events; an event fetch failure also propagates out.
	 */
	public void writeSupportLogXlsConfCoredump(UnicodeProperties lang, UnicodeProperties sets, Device dev, File file,
			boolean bGetCoredump, String docName, boolean isShowFirstLine, InfoTreeNodeList cfgInfoList)
			throws Exception {

		// write out conf and resources.
		writeConfRes(lang, sets, dev, file);
		
		// get events
		List<Event> events = getAllEvents(dev, 3);
		
		// Read before putDeviceHandledIndex below, so the unhandled list covers only events after
		// the previous export.
		int unhandledEventIndex = getDeviceHandledIndex(dev.getUID());
		List<Event> unhandledEvents = getUnhandledEvents(events, unhandledEventIndex);
		
		XmlToolLib xmlToolLib = new XmlToolLib(lang);
		List<List<String>> allEventTable = XmlToolLib.convertEventListToStringTable(
				events, docName);
		List<List<String>> unhandledEventTable = XmlToolLib.convertEventListToStringTable(
				unhandledEvents, docName);
		
		// Create the folder.
		File supportLogFolder = new File(file.getPath() + File.separator + dev.deviceID);
		// The folder is named by deviceID, while the files beside it use the UID.
		if (supportLogFolder.exists() == false) {
			supportLogFolder.mkdir();
		}
		
		// Write schedule.txt
		try {
			// Written inside the device folder so it is included when that folder is zipped;
			// failures are only printed.
			File scheduleFile = new File(supportLogFolder + File.separator + dev.getUID() + "_Schedule.txt");
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(scheduleFile));

			byte[] tmp = cfgInfoList.outputAsByteArray_Text();
			out.write(tmp);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// write out ActionLog.
		try {
			File actLog = new File(file.getPath() + File.separator + dev.getUID() + "_ActionLog.txt");
			xmlToolLib.exportActionLog(actLog, dev, 10240);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// compress the CLI result
		xmlToolLib.exportToZip(file.getPath() + File.separator + dev.deviceID, dev, InfoTreeNodeList.SWType.CLI_DS, supportLogFolder.getPath(),
				isShowFirstLine);
		// delete the raw CLI result for reducing size.
		supportLogFolder.delete();

		// event xlsx file names
		String xlsxEvtFileName = file.getPath() + File.separator + dev.getUID() + "_SupportLog.xlsx";
		String xlsxUnhEvtFileName = file.getPath() + File.separator + dev.getUID() + "_UnhandledLog.xlsx";

		// Stores the last event's index, cast to int, and saves it to disk before the spreadsheets
		// are written, so a spreadsheet failure below still leaves the index advanced. A table of
		// one row leaves it unchanged.
		if (allEventTable.size() > 1)
			putDeviceHandledIndex(dev.getUID(), (int) events.get(events.size()-1).index, true);
		// If device doesn't support to export to XLSX, cause exception.
		try {
			// Spreadsheet failures are printed, so the coredump and final zip still run.
			String devFullName = XmlToolLib.getDeviceFullName(dev);
			writeXlsx(devFullName, allEventTable, xlsxEvtFileName, "SupportLog");
			writeXlsx(devFullName, unhandledEventTable, xlsxUnhEvtFileName, "UnhandledLog");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// write out binary coredump
		if (bGetCoredump) {
			writeCoreDump(dev, file);
		}
		
		// compress the result folder
		Utils.zipFile(file.getPath() + ".zip", true, file.getPath(), file.list());

	}

	/**
	 * Write event table to Excel file.
	 * 
	 * @param bGetCoredump Auto collect coredump if true
	 * @param docName Display document name in collected log
	 * @return String[] Return the file list which collected.
	 */
	public String[] writeEventXlsConfCoredump(UnicodeProperties lang, UnicodeProperties sets, Device dev, File file,
			boolean bGetCoredump, String docName) throws Exception {
		// write out conf and resources.
		writeConfRes(lang, sets, dev, file);

		// Same ordering as writeSupportLogXlsConfCoredump: the unhandled list is built before the
		// stored index is advanced.
		List<Event> events = getAllEvents(dev, 3);

		int unhandledEventIndex = getDeviceHandledIndex(dev.getUID());
		List<Event> unhandledEvents = getUnhandledEvents(events, unhandledEventIndex);

		// upper bound of events to export
		final int maxEventCount = 10240;
		XmlToolLib xmlToolLib = new XmlToolLib(lang);
		List<List<String>> allEventTable = XmlToolLib.convertEventListToStringTable(
				events, docName);
		List<List<String>> unhandledEventTable = XmlToolLib.convertEventListToStringTable(
				unhandledEvents, docName);

		// write out events of original format.
		String originEvtFileName = file.getPath() + File.separator + dev.getUID() + ".txt";
		// The raw event text is written and then zipped to a separate file with the same UID base
		// name.
		xmlToolLib.exportEvent(new File(originEvtFileName), dev, false, false, maxEventCount);
		String zippedOriginEvtFileName = file.getPath() + File.separator + dev.getUID() + ".zip";
		Utils.zipFile(zippedOriginEvtFileName, true, new String[] { originEvtFileName });

		// event xlsx file names
		String xlsxEvtFileName = file.getPath() + File.separator + dev.getUID() + "_SupportLog.xlsx";
		String xlsxUnhEvtFileName = file.getPath() + File.separator + dev.getUID() + "_UnhandledLog.xlsx";

		if (allEventTable.size() > 1)
			putDeviceHandledIndex(dev.getUID(), (int) events.get(events.size()-1).index, true);
			// If device doesn't support to export to XLSX, cause exception.
		try {
			String devFullName = XmlToolLib.getDeviceFullName(dev);
			writeXlsx(devFullName, allEventTable, xlsxEvtFileName, "SupportLog");
			writeXlsx(devFullName, unhandledEventTable, xlsxUnhEvtFileName, "UnhandledLog");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// write out binary coredump
		if (bGetCoredump) {
			writeCoreDump(dev, file);
		}

		// Lists every name in the folder, including the template resources and config page;
		// File.list returns null if the path is not a directory.
		return file.list();
	}

	private static void writeConfRes(UnicodeProperties lang, UnicodeProperties sets, Device dev, File file)
			throws Exception {
		// read in confResource.zip
		Utils.unzipFile(XlsUtil.class.getResourceAsStream("/res/confResource.zip"), file.getPath(), true);

		// read in conf.html as template
		File confTempFile = new File(file.getPath() + File.separator + "deviceId_Conf.html");
		if (!confTempFile.exists())
			throw new Exception("Template device conf.html file not found.");
		// The buffer is sized to the template's length, and the template's bytes are copied
		// verbatim to the head of the output page.
		byte bFile[] = new byte[(int) confTempFile.length()];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(confTempFile);
			fileInputStream.read(bFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.close(fileInputStream);
		}

		// Create config html
		FileOutputStream fs = null;
		try {
			String htmlOut = "";
			InfoTreeNodeList list = XmlToolLib.getInfoList(dev,
					InfoTreeNodeList.SWType.JNPC_UI, lang, sets);
			// With no info list, the page is just the template followed by the closing tags.
			if (list != null) {
				htmlOut = list.outputAsByteArrayForVirtual_HTML();
			}
			
			fs = new FileOutputStream(file.getPath() + File.separator
					+ dev.getUID() + "_Conf.html");
			fs.write(bFile);
			fs.write(htmlOut.getBytes());
			fs.write("</div></html>".getBytes()); 

			
		} catch (Exception e) {
			// Any failure while building or writing the page is wrapped, so callers see one
			// message with the cause attached.
			throw new Exception("Write config file failed", e);
		} finally {
			Utils.close(fs);
		}
		// The template copy is removed so only the UID-named page stays in the bundle.
		confTempFile.delete();
	}

	public static void writeCoreDump(Device dev, File file) throws Exception {
		// fetch coredump over FTP from the device's outband IP
		String ftpSiteIp = dev.getOutBandV4IP();
		// The outband IPv4 address is preferred, with IPv6 as the fallback.
		if (ftpSiteIp == null)
			ftpSiteIp = dev.getOutBandV6IP();
		if (ftpSiteIp != null) {
			FtpClient client = new FtpClient(ftpSiteIp, "coredump", "coredump");
			// Only runtime exceptions from the FTP fetch are caught; checked exceptions propagate
			// to the caller.
			try {
				long spentTime = client.getCoreDump(file.getPath(), true);
				// Integer division turns milliseconds into whole seconds, so 2500 ms logs as 2.
				log.debug("Get coredump data spent " + (spentTime / (long) 1000) + " seconds");
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			// With no address, an error text file is written in place of the dump so the bundle
			// records why it is missing.
			FileOutputStream fs = null;
			try {
				String coreDumpFileName = file.getPath() + File.separator + dev.getUID() + "_coredump_error.txt";

				// write error message to the file.
				fs = new FileOutputStream(coreDumpFileName);
				String err = "Coredump - Cannot get device outband IPv4/IPv6 IP to FTP client.";
				log.debug(err);
				fs.write(err.getBytes());
			} catch (Exception e) {
				throw new Exception("Write config coredump_error.txt failed", e);

			} finally {
				Utils.close(fs);
			}
		}
	}

	public static void main(String[] args) throws IOException {
	}

}
