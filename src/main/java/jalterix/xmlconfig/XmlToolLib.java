/*
 * Gathers configuration, event, action-log, firmware-log, NVRAM and attribute data from a Device
 * and writes it out as text, XML, binary or zip files. Text labels come from getProperty, which
 * reads m_lang first and the static tag set second; the exportToZip overloads funnel into the
 * six-argument version after loading that tag set into m_lang. Configuration dumps go through
 * InfoTreeNodeList, while the virtual-volume export builds its own DefaultMutableTreeNode tree of
 * CfgInfoObject nodes and serializes it twice through outputAsByteArray, once as indented text and
 * once as XML. Static helpers look up devices, media extents and pools across a HashMap of devices
 * keyed as uid/ip strings.
 */
package jalterix.xmlconfig;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.data.filterObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import tool.Tool;
import tool.UnicodeProperties;
import tool.Utils;
import tool.XlsUtil;

/**
 * Instances carry only the label set m_lang, and most helpers are static. An instance built
 * without labels resolves text from the static tag set until an exportToZip overload assigns
 * m_lang.
 */
public class XmlToolLib {

		/**
		 * Constructor of {@code XmlToolLib}. For caclulated event columns by different SW types.
		 * 
		 * @param lang
		 *            UI specified strings key-value sets
		 */
		public XmlToolLib(UnicodeProperties lang) {
			// getProperty consults these labels before the static tag set; any exportToZip
			// overload without a Properties argument replaces them with the tag set.
			m_lang = lang;
		}
		
		/**
		 * Constructor of {@code XmlToolLib}. For UI using.
		 * 
		 */
		public XmlToolLib() {	
	}
	
		/**
		 * Reads firmware.support.def from the classpath into a new set on every call; any
		 * exception is printed and the set is returned as loaded so far, possibly empty, so
		 * callers never receive null.
		 */
		public static UnicodeProperties getFirmwareDef() {
			UnicodeProperties fwDef = new UnicodeProperties();
			try {
				fwDef.clear();
				fwDef.load(XmlToolLib.class.getResourceAsStream("/jalterix/firmware.support.def"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fwDef;
		}
		
		/**
		 * Store fixed strings for JNPC xml/txt tags
		 * 
		 * @return strings key-value sets
		 */
		public static UnicodeProperties getXMLTagSet() {
			// Each call creates and fills a new set, so changes to one result reach neither
			// another result nor the static myProperty copy; callers treat an empty set as a
			// failed load.
			UnicodeProperties sets=new UnicodeProperties();
			try {
				sets.clear();
				sets.load(XmlToolLib.class.getResourceAsStream("/jalterix/XMLTag.sets"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sets;
		}
		
		/**
		 * Looks for config.ini in the working directory, then one and then two levels up, and
		 * loads the first one found; when none exists the name stays config.ini, the open throws
		 * FileNotFoundException, and an empty set is returned.
		 */
		public static UnicodeProperties getConfSetting() {
			UnicodeProperties confSetting=new UnicodeProperties();
			String file = "config.ini";
			if (!(new File(file)).exists()) {
				if ((new File("../"+file)).exists()) {
					file = "../"+file;
				}
				else if ((new File("../../"+file)).exists()) {
					file = "../../"+file;
				}
			}
			try {
				confSetting.load(new FileInputStream(file));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return confSetting;
		}
		
		/**
		 * Loaded once when the class initializes; getProperty falls back to it when m_lang lacks a
		 * key, and no method here reassigns it.
		 */
		static Properties myProperty = getXMLTagSet();
		
		/*
		 * =============
		 * define   constant
		 * =============
		 */
		//byte buffer constant
		static final int BUFFER = 2048;
		
		
		/*
		 * ========================
		 * define private variable
		 * ========================
		 */
		private Properties m_lang;
		
		
		/**
		 * Narrows the generic JNPC_UI and JNPC types to their ESVA, DS or ES variant from the
		 * device flags, checking isESVA before isDS, so a device reporting both gets the ESVA
		 * variant; any other type comes back unchanged. Example: JNPC on a device where only
		 * isDS() is true becomes JNPC_DS.
		 */
		public static InfoTreeNodeList.SWType getDetailSWType(Device dev, InfoTreeNodeList.SWType swtype) {
			if ( swtype == InfoTreeNodeList.SWType.JNPC_UI ) {
				if ( dev.isESVA() ) {
					swtype=InfoTreeNodeList.SWType.JNPC_UI_ESVA;
				} else if ( dev.isDS() ) {
					swtype=InfoTreeNodeList.SWType.JNPC_UI_DS;
				} else {
					swtype=InfoTreeNodeList.SWType.JNPC_UI_ES;
				}
			} else if ( swtype == InfoTreeNodeList.SWType.JNPC ) {
				if ( dev.isESVA() ) {
					swtype=InfoTreeNodeList.SWType.JNPC_ESVA;
				} else if ( dev.isDS() ) {
					swtype=InfoTreeNodeList.SWType.JNPC_DS;
				} else {
					swtype=InfoTreeNodeList.SWType.JNPC_ES;
				}
			}
			return swtype;
		}
		/**
		 * Builds an InfoTreeNodeList after narrowing the type and loading the firmware and config
		 * sets; any exception, including one from the constructor, is swallowed and null is
		 * returned, so callers must check for null.
		 */
		public static InfoTreeNodeList  getInfoList(Device dev, InfoTreeNodeList.SWType swtype, UnicodeProperties jnpcProperty, UnicodeProperties jnpcSets) {
			InfoTreeNodeList retList = null;
			try {
				swtype = getDetailSWType(dev, swtype);
				UnicodeProperties fwDef = getFirmwareDef();
				UnicodeProperties confSetting = getConfSetting();
				retList = new InfoTreeNodeList(dev, jnpcSets, jnpcProperty, fwDef, confSetting, swtype);
			}catch(Exception e) {
			}
			return retList;
		}
		
		
		/**
		 * Export UI related data (including System Info, Events, HostConnectivity...), for JNPC show each Infodata
		 * 
		 * 
		 * @param dev
		 *            Device Handle to get data from FW API
		 * @return 0-- no error 1-- error
		 */
		public int exportToZip(String prefix, Device dev, InfoTreeNodeList.SWType swt, boolean isShowFirstLine) 
	{
			// Defaults the temporary folder to the relative path tmp.
			return exportToZip(prefix, dev, swt, "tmp", isShowFirstLine);
		}
		
		public int exportToZip(String prefix, Device dev, InfoTreeNodeList.SWType swt) 
	{
			// Uses the tmp folder and leaves first-line event rows out of the event log.
			return exportToZip(prefix, dev, swt, "tmp", false);
		}
		
		public int exportToZip(String prefix, Device dev, InfoTreeNodeList.SWType swt, String tmpDir) 
	{
			// Leaves first-line event rows out of the event log.
			return exportToZip(prefix, dev, swt, tmpDir, false);
		}
		
		/**
		 * Export UI related data (including System Info, Events, HostConnectivity...), for JNPC show each Infodata
		 * 
		 * 
		 * @param dev
		 *            Device Handle to get data from FW API
		 * @return 0-- no error 1-- error
		 */
		public int exportToZip(String prefix, Device dev, InfoTreeNodeList.SWType swt, String tmpDir, boolean isShowFirstLine) 
    {
			int retcode=0;
			// The tag set doubles as the label source: an empty set means the resource could not
			// be read, and 1 is returned before any file is written.
			UnicodeProperties sets=getXMLTagSet();
			if (sets.size() == 0) {
				retcode = 1;
				return retcode;
			}
			
			// Overwrites any labels given to the constructor, so getProperty in the later export
			// steps resolves from the tag set first.
			m_lang=sets;
			retcode=exportToZip(prefix, dev, sets, swt, tmpDir, isShowFirstLine);
			
			return retcode;
		}
		
		/**
		 * True only for the three SM types listed; exportToZip uses it to stop early when
		 * config.ini supplied no settings.
		 */
		public static boolean isFromSM(InfoTreeNodeList.SWType currentSWType) {
			if ( currentSWType == InfoTreeNodeList.SWType.Eonstor ||
					currentSWType == InfoTreeNodeList.SWType.EonstorDS ||
					currentSWType == InfoTreeNodeList.SWType.SM_ESVA)
				return true;
			return false;
		}
		
		/**
		 * export the NVRAM to XMLfile, for JNPC show each Infodata
		 * 
		 * @param fileName
		 *            Name of output file. E.g. C:\Xmlfile"
		 * @param dev
		 *            Device Handle to get data from FW API
		 * @param isXML
		 *            flag indicate the exported file format: xml or text
		 * @param lunOnly
		 *            indicate only export host LUN related data
		 * 
		 * @return 0-- no error 1-- error
		 */
		public static int exportNVRAMToXMLorTXT(String fileName, Device dev, InfoTreeNodeList.SWType swtype, boolean isXML, boolean lunOnly) {
			int retcode = 0;
			
			// An empty tag set returns 1 with no file written.
			UnicodeProperties sets=getXMLTagSet();
			if (sets.size() == 0) {
				return 1;
			}
			UnicodeProperties confSetting = getConfSetting();
			UnicodeProperties fwDef = getFirmwareDef();
			try {
				// Failures while loading device data are ignored and the export goes on with
				// whatever InfoTreeNodeList can read.
				dev.initAllData();
			} catch (Exception e) {
			}
			// The tag set serves as both the tag source and the label source here.
			InfoTreeNodeList cfgInfoList = new InfoTreeNodeList(dev, sets, sets, fwDef, confSetting, swtype);
			int[] licenseStatus = dev.getDataServiceStatusByLicenseType("VirtualVolumeSupportLevel");
			// Three outcomes: full XML, host-LUN XML only, or full text; lunOnly matters only when
			// isXML is true, and licenseStatus is passed to the full outputs but not to the
			// host-LUN one.
			if ( isXML ) {
				if ( !lunOnly ) {
					try {
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
						byte[] tmp = cfgInfoList.outputAsByteArrayForVirtual_XML("rootNode", licenseStatus);
						out.write(tmp);
						out.close();
					}catch(IOException ee) {
						retcode=1;
					}
				}
				else {					
					try {
						// When the host-LUN output is null or empty no file is created and 0 is
						// still returned.
						byte[] tmp = cfgInfoList.outputAsByteArray_XML("HostLunSetting");
						if ( tmp != null && tmp.length != 0 ) {
							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
							out.write(tmp);
							out.close();
						}
					}catch(IOException ee) {
						retcode=1;
					}
				}
			}
			else {
				try {
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
					byte[] tmp = cfgInfoList.outputAsByteArrayForVirtual_Text(licenseStatus);
					out.write(tmp);
					out.close();
				}catch(IOException ee) {
					retcode=1;
				}
			}
			return retcode;
		}
		
		/**
		 * Debug stopwatch: add records the milliseconds since the previous add, clear or
		 * construction under a label, and print appends those entries to export_File_path;
		 * cleanFile and print do nothing unless debug was true.
		 */
		public static class Timer {
			long start = 0;
			ArrayList<Long> time = new ArrayList<Long>();
			ArrayList<String> things = new ArrayList<String>();
			boolean isDebug = false;
			String export_File_path = "C://ExportTest.txt";
			public Timer(boolean debug, String file_path) {
				this.start = System.currentTimeMillis();
				this.isDebug = debug;
				if(file_path != null && file_path != "") this.export_File_path = file_path;
			}
			
			/**
			 * Restarts the interval at the current time, so each entry measures only the step
			 * since the last mark.
			 */
			public void add(String thing) {
				long current = System.currentTimeMillis();
				long minus = current - start;
				this.time.add(minus);
				this.things.add(thing);
				start = current;
			}
			
			/**
			 * Drops the recorded entries and restarts the interval without touching the file.
			 */
			public void clear() {
				long current = System.currentTimeMillis();
				this.time.clear();
				this.things.clear();
				start = current;
			}
			
			/**
			 * Truncates the file to one empty line, giving print a fresh file to append to.
			 */
			public void cleanFile() {
				if(!this.isDebug) return;
				try {
					PrintWriter writer = new PrintWriter(this.export_File_path, "UTF-8");
					writer.println("");
					writer.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
			
			/**
			 * Each interval is converted with integer division, so 1999 ms prints as 1 s and the
			 * total sums the truncated values: two intervals of 1500 ms print 1 s each and a total
			 * of 2 s, not 3.
			 */
			public void print(boolean totalTime) {
				if(!this.isDebug) return;
				long total = 0;
				try {
					PrintWriter writer = new PrintWriter(new FileWriter(this.export_File_path, true));
					for(int i = 0; i < this.time.size(); i++) {
						writer.println("["+this.things.get(i)+"]: "+this.time.get(i)/1000+" s");
						total += this.time.get(i)/1000;
					}
					if(totalTime) writer.println("[Total Time]: "+total+" s");
					writer.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		/**
		 * Exports a core dump to fileName and returns 0 on success, 1 on a failure, or 22 when the
		 * GS agent call raises FileNotFoundException. GS devices go through the agent; other
		 * devices have their files written into a folder named after fileName, which is then
		 * zipped.
		 */
		public int ExportCoreDump(String fileName, Device device) {
			int retcode = 0;
			int offset=0, dataLength = 0;
			boolean outband=true;
			Device dev = device;
			try {
				String obip=dev.getManagementPortV4IP();
				// Outband is chosen when the agent is not inband or already has an outband link to
				// the management IP; an exception in this lookup sets 1 but the export still runs
				// with outband left true.
				if (!dev.getAgent().inband || dev.getAgent().hasOutbandIo(obip)) 
					outband=true;
				else
					outband=false;
			} catch (AgentException ae) {
				retcode=1;
				ae.printStackTrace();
			} catch (EIException ee) {
				retcode=1;
				ee.printStackTrace();
			}
			if(device.isGS()) {
				try {
					// On GS devices this assignment replaces any 1 set by the outband check with
					// the agent's own result.
					retcode = dev.getAgent().ExportCoreDump(fileName, dev.deviceID, outband);
				} catch (AgentException e) {
					retcode=1;
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					retcode = 22;
				} catch (IOException e) {
					retcode = 1;
					e.printStackTrace();
				}
			}
			else {
				//call FTP if it is not GS 
				File file = new File(fileName.replaceAll("\\.zip", ""));
				// replaceAll treats its pattern as a regex and removes every .zip, so out.zip
				// gives the folder out, and the archive is written back to out.zip.
				try {
					if(!file.exists())
						Files.createDirectories(file.toPath());
					XlsUtil.writeCoreDump(dev, file);
					// The zip is named after the folder path plus .zip and holds the entries
					// listed in that folder after the write.
					Utils.zipFile(file.getPath()+".zip", true, file.getPath(), file.list());
				}catch (Exception e) {
					retcode=1;
					Tool.printDebugMsg("Export coredump by FTP failed.");
					e.printStackTrace();
				}
			}
			return retcode;
		}
		
		/**
		 * Export UI related data (including System Info, Events, HostConnectivity...), for JNPC show each Infodata
		 * 
		 * 
		 * @param dev
		 *            Device Handle to get data from FW API
		 * 
		 * @return 0-- no error 1-- error
		 */
		public int exportToZip(String prefix, Device dev, Properties sets, InfoTreeNodeList.SWType swtype, String tempFolder, boolean isShowFirstLine) 
		{
			// Ensures tmpf ends with the platform separator, so tmp becomes tmp/ where the
			// separator is /.
			String tmpf=tempFolder+(tempFolder.endsWith(java.io.File.separator)?"":java.io.File.separator);
			// Every output name below is prefixed with the device UID, for example 12345_Log.txt
			// for UID 12345; only the NAS log name has no prefix.
			String devUID = dev.getUID()+"";
			List<File> jnpcFiles = new ArrayList<File>();
			int retcode=0;
			
			swtype = getDetailSWType(dev, swtype);
				
			// Attribute export runs only for VirtualMgr or, after narrowing, JNPC_ESVA, and only
			// when support383Q3FW is set; a plain JNPC type on an ESVA device qualifies because
			// the narrowing happened on the line before.
			boolean isOpAttr = ((swtype == InfoTreeNodeList.SWType.VirtualMgr || swtype == InfoTreeNodeList.SWType.JNPC_ESVA) && dev.support383Q3FW);
			UnicodeProperties confSetting = getConfSetting();
			UnicodeProperties fwDef = getFirmwareDef();
			String EVENT_LOG = devUID+"_Log.txt";
			String CONF_LIST_TEXT_DEV = devUID+"_Conf02.bin";
			String CONF_LIST_XML = devUID+"_Conf.xml";
			String CONF_LIST_TEXT_USER = devUID+"_Conf.txt";
			String HOST_LUN_LIST_XML = devUID+"_HostLun.xml";
			String INTERNAL_EVENT = devUID+"_InternalEvent.bin";
			String EXC_LOG = devUID+"_Exception.bin";
			String NVRAM = devUID+"_Conf01.bin";
			String ATTR_LIST_VIRTUAL = devUID+"_Attr.bin";
			String NAS_SLOG = "FileSysLog.zip";
			
				// Opens an outband link to the management IP when the agent is inband and lacks
				// one, then loads all device data; failures are logged and the export continues
				// with whatever data is available.
				String obip;
				try {
					obip = dev.getManagementPortV4IP();
					Tool.printDebugMsg("Get Management Port IPv4");
					if (obip != null && dev.getAgent().inband && !dev.getAgent().hasOutbandIo(obip))
						dev.getAgent().connectOutbandIo(obip, dev.getAgent().useSSL);
					dev.initAllData();
					Tool.printDebugMsg("Init All Data");
				} catch (AgentException ae) {
					ae.printStackTrace();
					Tool.printErrorMsg("Get Management Port IPv4 agent error");
				} catch (EIException ee) {
					ee.printStackTrace();
					Tool.printErrorMsg("Get Management Port IPv4 EI error");
				}			
			// For the SM types an empty config.ini ends the export here with 0 and no files
			// written.
			if(confSetting.size() == 0 && isFromSM(swtype)) return retcode;
			
	        ByteArrayOutputStream baoutForExc = new ByteArrayOutputStream();
			PrintStream outForExc = new PrintStream( baoutForExc);	
			// The five-argument overload has already set m_lang to the tag set, but a direct call
			// to this method keeps the constructor's labels.
			InfoTreeNodeList cfgInfoList = new InfoTreeNodeList(dev, sets, m_lang, fwDef, confSetting, swtype);
			int[] licenseStatus = dev.getDataServiceStatusByLicenseType("VirtualVolumeSupportLevel");
			Tool.printDebugMsg("Get System Info");
				
				// The user log is capped at 10240 events and written as plain text; the internal
				// log below passes -1 as the count and is written with every byte inverted.
				exportEvent(Paths.get(tmpf, EVENT_LOG).toFile(), dev, false, isShowFirstLine, 10240);
				Utils.writeBytesToFile(Paths.get(tmpf, CONF_LIST_TEXT_DEV).toFile(), cfgInfoList.outputAsByteArrayForVirtual_Text(licenseStatus, false), true);
				Utils.writeBytesToFile(Paths.get(tmpf, CONF_LIST_XML).toFile(), cfgInfoList.outputAsByteArrayForVirtual_XML("rootNode", licenseStatus), false);
				Utils.writeBytesToFile(Paths.get(tmpf, CONF_LIST_TEXT_USER).toFile(), cfgInfoList.outputAsByteArrayForVirtual_Text(licenseStatus), false);
				Utils.writeBytesToFile(Paths.get(tmpf, HOST_LUN_LIST_XML).toFile(), cfgInfoList.outputAsByteArray_XML("HostLunSetting"), false);
				
				//For Debug
				exportEvent(Paths.get(tmpf, INTERNAL_EVENT).toFile(), dev, true, true, -1);
				
				// The boolean result of the NVRAM copy is not used, so a failed upload leaves no
				// file but does not change the return code.
				uploadNVRAM(dev, Paths.get(tmpf, NVRAM).toString());
				
				// For virtual mgr or ESVA, if device supports FW 383Q3.
				try {
					if (isOpAttr) {
						Utils.writeBytesToFile(Paths.get(tmpf, ATTR_LIST_VIRTUAL).toFile(), outputAttrToByteArray(dev), true);
					}
				} catch (Exception e) {
					Tool.printErrorMsg("ATTR_LIST_VIRTUAL failed.");
					e.printStackTrace();
				}
					
				// The NAS log is read only on GS devices and only when a file of that name already
				// exists in the temporary folder; the agent call receives that file.
				if (dev.isGS()&&Paths.get(tmpf, NAS_SLOG).toFile().exists()) {
					try {
						dev.getAgent().read_NAS_SLOG(dev.deviceID, Paths.get(tmpf, NAS_SLOG).toFile());
					} catch (Exception e) {
						Tool.printErrorMsg("NAS_SLOG failed.");
						e.printStackTrace();
					}
				}
		
				try {
					// Lists /log on the device; in each entry index 0 is a type and index 1 a
					// name, and only entries whose type is F, in any case, are copied through
					// readFileExt_9K.
					String[][] fwLogs=dev.getAgent().getFileList(dev.deviceID, "/log");
					for (String[] fileInfo:fwLogs) 
					{
						if(fileInfo[0].equalsIgnoreCase("F")) { 
							// Names supplied by the device are resolved under the temporary folder
							// and skipped when they would land outside it.
							File logFile = resolveInsideFolder(tmpf, fileInfo[1]);
							if (logFile == null) {
								Tool.printErrorMsg(fileInfo[1]+" failed.");
								continue;
							}
							try {
								Utils.writeBytesToFile(logFile, dev.getAgent().readFileExt_9K("/log/"+fileInfo[1], dev.deviceID), true);
							} catch (AgentException ae) {
								Tool.printErrorMsg(fileInfo[1]+" failed.");
								ae.printStackTrace();
								// Either code is reported as a missing file; both branches also
								// print the trace into the in-memory exception stream.
								if (ae.opcode==301 || ae.status==358) {
									System.err.println("File Not Exist! (" + fileInfo[1] + ")");
									if (outForExc != null) {
										outForExc.println("File Not Exist! (" + fileInfo[1] + ")");
										ae.printStackTrace(outForExc);
									}
								}else {
									ae.printStackTrace();
									ae.printStackTrace(outForExc);
								}
							} catch (IOException ie) {
								Tool.printErrorMsg(fileInfo[1]+" failed.");
								ie.printStackTrace();
							}
						}
					}
				}catch(AgentException e) {
					Tool.printErrorMsg("FW logs get files failed.");
					e.printStackTrace();
				}
				
			// Failures in the steps above are logged and never change this value, so the method
			// returns 0 whenever it gets this far.
			return retcode;
		}
		
		/**
		 * Normalizes both paths before comparing, so ../x or a/../../x resolves outside the base
		 * and yields null, an absolute name such as /etc/x also yields null, . resolves to the
		 * base itself and yields null, while a/b stays inside and is returned.
		 */
		private static File resolveInsideFolder(String baseDir, String name) {
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = base.resolve(name).normalize();
			if (!target.startsWith(base) || target.equals(base)) {
				return null;
			}
			return target.toFile();
		}
		
		/**
		 * Formats the UID in decimal and then in hex, so UID 255 gives 255(0xff); toHexString
		 * writes lower-case digits.
		 */
		public static String getDeviceFullName(Device device) {
			return String.format("%s(0x%s)", device.getUID(), Long.toHexString(device.getUID()));
		}
		
		/**
		 * Convert the List of {@link Event} to a UI string table
		 * according to the specific UI controller and column property
		 * 
		 * @param eventList
		 *           The List Structure object to store retrieved events.
		 * @param docName
		 *           Document name used in the hyperlink column
		 * @return one row of strings per event
		 */
		public static List<List<String>> convertEventListToStringTable(List<Event> eventList, String docName) {
			// Builds seven cells per event in the order device, index, severity, time, code, text,
			// link; the table form of exportEvent reads them by those positions.
			List<List<String>> table = new ArrayList<List<String>>();
		
			for (Event evt : eventList) {
				try {
					List<String> row = new ArrayList<String>();
					
					row.add(getDeviceFullName(evt.device)); // device
					row.add(Long.toString(evt.index)); // Index
					row.add(evt.getSeverity()); // Severity
					row.add(Utils.timeMillsToString(evt.getTimeInMillSecs())); // Time
					row.add(evt.getEventCode());
					// Uses the raw event string when the first-line text is empty.
					row.add((evt.getFirstLineEvt().length() != 0) ? evt.getFirstLineEvt() : evt.evtString); // Event string
					// Builds a spreadsheet HYPERLINK formula into docName at the event code minus
					// its first two characters; for a code XY1234 the target is [docName]1234 and
					// the label #XY1234. A code shorter than two characters throws, and the catch
					// skips only that event's row.
					row.add(String.format("HYPERLINK(\"[" + docName + "]%s\",\"%s\")", 
							evt.getEventCode().substring(2), "#" + evt.getEventCode())); // Doc_link
					table.add(row);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			return table;
		}
		
		/**
		 * Write the header of a text-file-based event record file for VSM, includes some general device info
		 * 
		 * @param pw
		 * 				The PrintWriter Stream that is opened to the destination
		 * @param dev
		 * 				The device where records are retrieved.
		 */
		private void writeEventLogHeader(PrintWriter pw, Device dev) {
			// The formatter uses the default time zone, and every header line ends in CRLF
			// regardless of platform.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			String ctrlerTimeStr="";
			try{
				// timeData holds controller seconds and a zone index; def is the remote zone's
				// offset at that instant minus the local zone's offset now, so formatting instant
				// plus def in the local zone prints the controller's wall clock. Example: remote
				// GMT+8, local GMT+0, instant 00:00 UTC gives def of 8 hours and prints 08:00.
				Vector timeData=dev.getTime();
				long timeMiliSeconds=((Long)timeData.get(0)).longValue() *1000;
				String tzStr=Device.getTimeZoneString(((Integer)timeData.get(1)).intValue());
				TimeZone tzRemote = TimeZone.getTimeZone("GMT"+tzStr);
				TimeZone tzLocal = TimeZone.getDefault();
				long def=tzRemote.getOffset(timeMiliSeconds)-tzLocal.getOffset((new Date()).getTime());
				ctrlerTimeStr=getProperty("EvtPaneLogFileCtlrTime")+":"+sdf.format(new Date(timeMiliSeconds+def))+" [GMT"+tzStr+"]\r\n";
			} catch(Exception e){
				// Any failure reading the controller time drops that line from the header instead
				// of aborting.
				ctrlerTimeStr="";
			}
			pw.write(getProperty("EvtPaneColumnTime")+":"+sdf.format(new Date())+"\r\n");
			pw.write(ctrlerTimeStr);
			pw.write(getProperty("EvtPaneLogFileModelName")+":"+dev.getModelName()+"\r\n");
			pw.write(getProperty("EvtPaneLogFileSN")+":"+Long.toHexString(dev.getSerialNum())+"\r\n");
			// An empty controller name prints the N/A label.
			pw.write(getProperty("EvtPaneLogFileCtlrName")+":"+((dev.getControllerName().compareTo("") == 0) ? getProperty("N/A") : dev.getControllerName())+"\r\n\r\n");
		}
		
		/**
		 * Output the event log to output file in text format
		 * use the implementation of VSM to calculate
		 * 
		 * @param file
		 * 				File handler to the file
		 * @param dev
		 * 				The device where records are retrieved.
		 * @param eventTable
		 *			  The List Structure object to store the converted UI event record properties.
		 */
		public int exportEvent(File file, Device dev, List<List<String>> eventTable, boolean internal, boolean isShowFirstLine, int evtCount) {
		    FileOutputStream fos = null;
		    PrintWriter pw = null;
		    List<String> header = Arrays.asList(getProperty("EvtPaneColumnDevice"),
		    		getProperty("EvtPaneColumnIndex"),
		    		getProperty("EvtPaneColumnSeverity"),
		    		getProperty("EvtPaneColumnTime"),
		    		getProperty("EvtPaneColumnCode"),
		    		getProperty("EvtPaneColumnEvent"),
		    		getProperty("EvtPaneColumnHyperlink"));
					
		   try {
			   fos = new FileOutputStream(file);
			   pw = new PrintWriter(fos, true);
			  writeEventLogHeader(pw, dev);
			   // The description column widens to the longest text at index 5 and never drops
			   // below 40 characters; with a longest description of 55 the pattern uses %-55s.
			   int descriptionLen = calculateMaxDescriptionWidth(eventTable);
		       pw.format("%-15s %-15s %-25s %-16s %-28s %-" + descriptionLen + "s %s\r\n", 
		    		   header.get(0), header.get(1), header.get(2), header.get(3), header.get(4), header.get(5), header.get(6));
			  for (List<String> row: eventTable)
			   pw.write(String.format("%-10s %-15s %-25s %-10s %-28s %-" + descriptionLen + "s %s\r\n", 
					   row.get(0), row.get(1), row.get(2), row.get(3), row.get(4), row.get(5), row.get(6)));
			  pw.flush();
		   } catch (FileNotFoundException e) {
			   e.printStackTrace();
		   } finally {
				Utils.close(fos);
				Utils.close(pw);
		   }
		   return 0;
		}
		
		/**
		 * Scans index 5 of every row; an empty table keeps the width at 40.
		 */
		private int calculateMaxDescriptionWidth(List<List<String>> eventTable) {
			int descriptionLen = 40;
			for (List<String> row: eventTable)
				descriptionLen = Math.max(descriptionLen, row.get(5).length());
			return descriptionLen;
		}
		
		/**
		 * Used by JNPC export full single events to text file for debugging only.
		 * @param file: output file
		 * @param dev: Get Model Name and SN info
		 * @param internal: export internal events or not
		 * 
		 * @return 0-- no error 1-- error
		 */
		public int exportEvent(File file, Device dev, boolean internal, boolean isShowFirstLine, int evtCount) 
		{
			// Fetches events through the agent into a raw list, turns them into table rows, and
			// writes the table model's byte rendering to file; returns 0, or 1 after any
			// exception, including a failed fetch or open.
			int retcode = 0;					
			
			// Six column labels; setDataVector pairs the rows from getEnduserOrfirstlineEvent with
			// these identifiers.
			Vector column=new Vector();
			Vector evtAllList=new Vector();
			column.clear();
			column.add(getProperty("EvtPaneColumnIndex"));
			column.add(getProperty("EvtPaneColumnSeverity"));
			column.add(getProperty("EvtPaneColumnType"));
			column.add(getProperty("EvtPaneColumnTime"));
			column.add(getProperty("EvtPaneColumnDescript"));
			column.add(getProperty("EvtPaneColumnCode"));

			PrintStream outForExc=null;
			ByteArrayOutputStream baoutForExc= new ByteArrayOutputStream() ;
			try {			
				outForExc = new PrintStream( baoutForExc);
				LinkedList tmpEvtList=new LinkedList();
				// evtCount is passed to the agent unchanged; exportToZip uses 10240 for the user
				// log and -1 for the internal one.
				dev.getAgent().getAllEvent(dev.deviceID, tmpEvtList, internal, evtCount);
				evtAllList = getEnduserOrfirstlineEvent(dev, isShowFirstLine, tmpEvtList, outForExc); //set data
				EvtTableModel evtAllTableModel = new EvtTableModel(this);
				
				evtAllTableModel.setColumnIdentifiers(column);
				evtAllTableModel.setDataVector(evtAllList, column);
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));						
				byte[] allEvent=evtAllTableModel.outputAsByteArray(dev); //set data
				// Add protection code "xor", only internal events  
				if (internal) {
					// XOR with -1 flips every bit of each byte, so running the same loop over the
					// file contents restores the text; user logs are written unchanged.
					for (int k = 0; k < allEvent.length; k++)
						allEvent[k] ^= -1; //xor(-1)
				}
				out.write(allEvent);
				out.close();
		
		
			} catch (Exception e) {
				retcode = 1;	//Export fail
				e.printStackTrace();
				if (outForExc != null) {
					e.printStackTrace(outForExc);
				}
			}
			return retcode;
		}		
	
		/**
		 * Used by JNPC export full single Acion log to text file for debugging only.
		 * @param file: export log file
		 * @param dev: Get Model Name and SN info
		 * 
		 * @return 0-- no error 1-- error
		 */
		public int exportActionLog(File file, Device dev, int logCount)
		{
			// Same flow as exportEvent, with action-log columns and rows from getActionLogData;
			// logCount goes to the agent unchanged and the bytes are written without inversion.
			// Returns 0, or 1 after any exception.
			int retcode = 0;					
			
			Vector column=new Vector();
			Vector logAllList=new Vector();
			
			column.clear();
			column.add(getProperty("EvtPaneColumnIndex"));
			column.add(getProperty("EvtPaneColumnTime"));
			column.add(getProperty("EvtPaneColumnOperation"));
			column.add(getProperty("EvtPaneColumnTarget"));
			column.add(getProperty("EvtPaneColumnDescript"));
			column.add(getProperty("EvtPaneColumnCode"));

			PrintStream outForExc=null;
			ByteArrayOutputStream baoutForExc= new ByteArrayOutputStream() ;
			try {			
				outForExc = new PrintStream( baoutForExc);
				LinkedList tmpLogList=new LinkedList();
				dev.getAgent().getAllActionLog(dev.deviceID, tmpLogList, logCount);
				logAllList = getActionLogData(dev, tmpLogList, outForExc); //set data						
				ActionLogTableModel logAllTableModel = new ActionLogTableModel(this);
				
				logAllTableModel.setColumnIdentifiers(column);
				logAllTableModel.setDataVector(logAllList, column);
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));						
				byte[] allActionLog=logAllTableModel.outputAsByteArray(dev); //set data
				out.write(allActionLog);
				out.close();
		
		
			} catch (Exception e) {
				retcode = 1;	//Export fail
				e.printStackTrace();
				if (outForExc != null) {
					e.printStackTrace(outForExc);
				}
			}
			return retcode;
		}
		/**
		 * Converts raw events into table rows; one event can yield a description row, a first-line
		 * row, both or none. For new-format events the ID becomes eight upper-case hex digits and
		 * is looked up in the device's string table; a result differing from the ID is split at |
		 * into description and first-line text, each filled from the event parameters and suffixed
		 * with eventCltSlotNum.
		 */
		private static Vector getEnduserOrfirstlineEvent(Device dev, Boolean isShowFirstLine, LinkedList tmpEvtList, PrintStream outForExc) 
		{
			Vector evtAllList=new Vector();
			try {
				for (Iterator j = tmpEvtList.iterator(); j.hasNext();) 
				{
							Event evt = (Event) j.next();
							// invalid events are still exported when they carry a first-line string
							if (!evt.isValid() && "".equals(evt.getFirstLineEvt())) {
								continue;
								}
							String description = "";
							String FirstLineEvt = "";
							if (evt.getSupportNewEvent()) 
							{
								try
								{
									// An ID of 0 falls back to the raw event string as the
									// description.
									if (evt.evtTime.id != 0)
									{
										// Pads a seven-digit ID to eight, e.g. 0x1A2B3C4 becomes
										// 01A2B3C4; shorter IDs are not padded.
										String EventIDstring = Integer.toHexString(evt.evtTime.id).toUpperCase();
										if(EventIDstring.length()==7) EventIDstring="0"+EventIDstring;
										String newEventString = "";
										newEventString = dev.getEventStringByID(EventIDstring);
			                            // A missing entry is treated like an entry equal to the
			                            // ID, which the else branch below handles.
			                            if(newEventString==null)newEventString=EventIDstring;
			                            if(!newEventString.equals(EventIDstring)) //for no new format event, return what we need
			                            {
			                            	// split drops trailing empty parts: A|B gives two
			                            	// parts, A| gives only A and so no first-line text,
			                            	// and |B gives an empty description with first-line
			                            	// text B.
			                            	String[] newEventStringArray = newEventString.split("\\|");
			                                if (!newEventStringArray[0].equals("")) 
			                                {
			                                	description = evt.getNewEventString(newEventStringArray[0], evt.newEvtParamInfoArray, evt.newEvtParamDataArray);
				                                if(!description.equals("")) description = description+evt.eventCltSlotNum;//add 4th parameter -- clusterIndex, slotIndex
		                            		}
			                                if (newEventStringArray.length == 2 && !newEventStringArray[1].equals("")) 
			                                {                            
				                                FirstLineEvt = evt.getNewEventString(newEventStringArray[1], evt.newEvtParamInfoArray, evt.newEvtParamDataArray);
				                                if(!FirstLineEvt.equals("")) FirstLineEvt = FirstLineEvt+evt.eventCltSlotNum;//add 4th parameter -- clusterIndex, slotIndex
		                                		
		                            		}
			                            }
			                            else
			                            {
			                            	// With no table entry the description stays empty, and
			                            	// only the event's own first-line text can produce a
			                            	// row.
			                            	FirstLineEvt = evt.getFirstLineEvt();
			                            }
		                                
									}
		                            else
		                            	description=evt.evtString.toString();
		                            
	                            } catch (Exception e) {}
		                    }
		                    else
		                    {
		                        description=evt.evtString.toString();
		                    }
							// The description row always precedes the first-line row of the same
							// event, and the first-line row is added only when isShowFirstLine is
							// true.
							if (!description.equals("")){
								evtAllList.add(evt.toTableVector_jnpc(description));
							}
							if (!FirstLineEvt.equals("") && isShowFirstLine){
								evtAllList.add(evt.toTableVector_jnpc(FirstLineEvt));
							}
				}
			}catch (Exception e) {
				// An exception outside the per-event block stops the loop and returns the rows
				// built so far.
				Tool.printDebugMsg(e);
				e.printStackTrace();
				if (outForExc!=null) {					
					e.printStackTrace(outForExc);
				}				
			}
			return evtAllList;
		}
		/**
		 * Builds one row per valid action-log entry from its description alone; entries are never
		 * split into a first-line row, and any exception inside the lookup leaves the description
		 * empty so that entry is dropped.
		 */
		private static Vector getActionLogData(Device dev, LinkedList tmpLogList, PrintStream outForExc) 
		{
			Vector logAllList=new Vector();
			try {
			for (Iterator j = tmpLogList.iterator(); j.hasNext();) 
			{
						Event evt = (Event) j.next();
						
	
	                        if (!evt.isValid()) continue;//if invalid, continue without display any data!!!
							String description = "";
                            if (evt.getSupportNewEvent()) 
                            {
								try
								{
									if (evt.evtTime.id != 0) 
									{
										String EventIDstring = Integer.toHexString(evt.evtTime.id).toUpperCase();
										// Same seven-to-eight digit padding as for events, e.g.
										// 0x1A2B3C4 becomes 01A2B3C4.
										if(EventIDstring.length()==7) EventIDstring="0"+EventIDstring;
										String newEventString = dev.getActionLogStringByID(EventIDstring);
			                            // When the lookup returns the ID itself the description
			                            // stays empty and no row is written for that entry.
			                            if(!newEventString.equals(EventIDstring)) //for no new format event, return what we need
			                            {
			                            	String[] newEventStringArray = newEventString.split("\\|");
			                                if (!newEventStringArray[0].equals("")) 
			                                {
			                                	description = evt.getNewEventString(newEventStringArray[0], evt.newEvtParamInfoArray, evt.newEvtParamDataArray);
			
		                            		}
			                            }
									}
		                            else
		                            	description=evt.evtString.toString();
	
	                            } catch (Exception e) {}
		                    }
		                    else
		                    {
		                        description=evt.evtString.toString();
		                    }
	                        if (!description.equals("")) logAllList.add(evt.toTableVector_ActionLog(description)); //set data
	
						
			}
			}catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
				if (outForExc!=null) {					
					e.printStackTrace(outForExc);
				}
				
			}
			return logAllList;
		}
		
		/**
		 * Copies the configuration data block into the nvram file record by record; returns true
		 * also when the device reports a length of zero or less, in which case no file is created,
		 * and false after any exception.
		 */
		private static boolean uploadNVRAM(Device device, String nvram)
	{
			int nvLen = -1;
			int fileOffset = 0;
			int len = -1;
	
			try
			{
				nvLen = device.systemFunction.InitUploadCfgData();
				if (nvLen > 0 )
				{
					// The file is opened only after a positive length is known.
					FileOutputStream nvos = new FileOutputStream(nvram);
					// Each request asks for 512 bytes at the current offset and the offset
					// advances by the bytes returned; if every call returns 512 bytes, a length of
					// 1200 reads at offsets 0, 512 and 1024 and the loop ends at 1536.
					while (fileOffset < nvLen)
					{
						byte[] rc = null;
	                        rc = device.systemFunction.GetUploadCfgDataRecord(512, fileOffset);
						nvos.write(rc, 0, rc.length);
						fileOffset += rc.length;
					}
					nvos.flush();
					nvos.close();
	
				}
				return true;
			} catch (Exception Ex)
			{
				Tool.printDebugMsg(Ex);
				Ex.printStackTrace();
			}
			return false;
	}
	
		/**
		 * Codes 0 and 2 both map to Slot A, and every other value, such as 1 or 3, maps to Slot B.
		 */
		public static String getAssignedControllerString(int assignedController) {
			String ret="";
			if ( assignedController == 0 ) {
				ret="Slot A";
			}
			else if ( assignedController == 2 ) {
				ret="Slot A";
			}
			else {
				ret="Slot B";
			}
			return ret;
		}
		/**
		 * Returns Yes only when the destination UID is nonzero and the BAT found by the
		 * destination SMS's affiliated media ID exists and is mapped; otherwise No.
		 */
		public static String getDestSMSMapped(SMP smp) {
			BAT bat=null;
			if ( smp.getDstSMSUid() != 0 ) {
				bat=smp.device.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
				if ( bat != null && bat.isMapped() ) {
					return "Yes";
				}
			}
			return "No";
		}
		public static Device getDeviceByKey(HashMap<String, Device> keyToDev, String[] key) {
			Device ret=null;
			if ( key.length >= 2 ) {
				ret=keyToDev.get(new String(key[0]+"/"+key[1]));
			}
			return ret;
		}
		/**
		 * Linear scan over a copy of the map values that returns the first device with a matching
		 * uid, or null; null entries are skipped.
		 */
		public static Device getDeviceByUid(HashMap<String, Device> keyToDev, int uid) {
			Device ret=null;
			
			ArrayList cloneDeviceList = new ArrayList(keyToDev.values());
			Iterator i = cloneDeviceList.iterator();
			while(i.hasNext()) {
				Device dev = (Device)i.next();
				if ( dev != null && dev.uid == uid ) {
					ret=dev;
					break;
				}
			}
			return ret;
		}
		/**
		 * Defaults to outband mode, which reports a port address rather than the agent's IP.
		 */
		public static String getDeviceInfo(Device device) {
			return getDeviceInfo(device,true);
		}
		
		public static String getDeviceInfo(Device device, boolean outband) {
			String ret="";
			
			int lanPortCnt=2;
			Channel[] lans=device.getNetworkChannel();
			lanPortCnt = lans.length;
			String[][] lanPortParam = new String[lanPortCnt][23];
			for (int i=0; i< lanPortParam.length; i++) {
				for (int j=0; j<lanPortParam[i].length; j++) {
					lanPortParam[i][j]="";
				}
			}
			for ( int i=0; i < lanPortCnt; i++ ){
				ArrayList mechList=new ArrayList();
				
					byte[] IPEntry=null;
					byte[] dynamicIPEntry=null;
					byte[] staticIPEntry=null;
					int iptype=0;
					int v6iptype=0;
					// Ports with the newer structure supply type codes plus a dynamic and a static
					// entry; the older structure supplies one entry and a mechanism list whose
					// size decides the type.
					if (device.supportNewIPStruc()) {
						iptype=lans[i].getV6ChannelType()[0];
						v6iptype=lans[i].getV6ChannelType()[1];
						dynamicIPEntry = lans[i].getV6IPEntry(mechList)[0];
						staticIPEntry = lans[i].getV6IPEntry(mechList)[1];
					}
					else {
						IPEntry=lans[i].getIPEntry(mechList);
						if (mechList.size() > 1) iptype=0; //none
						else if (mechList.size() == 1) {
							int type=((Integer)mechList.get(0)).intValue();
							if (type == 1) iptype=1; //dhcp
							else if (type == 2) iptype=2; //fixed
							else if (type == 3) iptype=3;	//dhcp+rarp
						}
					}
					
					lanPortParam[i][0]=Integer.toString(iptype);
					lanPortParam[i][5]=Integer.toString(v6iptype);				
					if (device.supportNewIPStruc()) {
						try {
						String[] IPs = new String[device.supportRedundantIP() ?4:2];
						String[] V6IPs = new String[device.supportRedundantIP() ?4:2];
						// The dynamic entry is used when the type is nonzero and such an entry
						// exists, otherwise the static one; any failure here leaves the address
						// slots empty.
						IPs=lans[i].getIPStringArray(iptype > 0 && dynamicIPEntry != null ?dynamicIPEntry:staticIPEntry);
						V6IPs=lans[i].getIPStringArray(v6iptype > 0 && dynamicIPEntry != null ?dynamicIPEntry:staticIPEntry);
						
						lanPortParam[i][11]=IPs[0]; //ip, [1] is mask, v6 ip = 5/6, V6 mask=7
	
						if (device.supportRedundantIP()) {
							lanPortParam[i][17]=IPs[2]; //redmgmip, [3] is redmgmmask, redv6mgmip=11/12, redv6mgmmask=13
						}
						} catch(Exception e) {}
					}
					else {
						try {
							lanPortParam[i][11]=lans[i].getIPString(IPEntry); //ip, [1] is mask
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
			}
			// iSCSI devices report the last port's address and others the first port's; outside
			// outband mode an inband agent's own IP replaces the port address.
			if (outband) {
				ret+=device.getModelName()+", "+(device.isISCSI()?lanPortParam[lanPortParam.length-1][11]:lanPortParam[0][11])+", "+Integer.toHexString(device.uid).toUpperCase();
			}
			else {
				if ( device.isISCSI() ) {
					ret+=device.getModelName()+", "+ (device.getAgent().inband ? device.getAgent().ip:lanPortParam[lanPortParam.length-1][11])+", "+Integer.toHexString(device.uid).toUpperCase();
				}
				else {
					ret+=device.getModelName()+", "+ (device.getAgent().inband ? device.getAgent().ip:lanPortParam[0][11])+", "+Integer.toHexString(device.uid).toUpperCase();
				}
			}
			return ret;
		}
		
		//Get LD/LV ID By Media ExtentUID
		public static long getLdLvIDByMediaID(Device device, long mediaID) {
			// A remote extent finds its pool through the SMS attached to its data-service volume,
			// or else through the local SAS media extent with that ID, and returns the pool's
			// getVLvId; without a remote extent the local BAT's own SAS UID is returned. 0 means
			// nothing matched.
			RemoteMediaExtent rme=device.getRemoteMeByAffId(mediaID);
			long ret=0;
			if ( rme != null ) {
				SMS sms=device.getSMSByBATUid(rme.getDataServiceVolumeID());
				SAS sas=null;
				if ( sms != null ) {
					sas=sms.getOwnSAS();
				}
				else {
					SASMediaExtent me=device.getSASMeObjectByLDID(mediaID);
					if ( me != null  ) {
						sas=me.device.getSASObject(me.getSASUid());
					}
				}
				if ( sas != null ) {
					return sas.getVLvId();
				}
			}
			else {
				BAT vv=device.getBATObject(mediaID);
				if ( vv != null && vv.getOwnSAS() != null ) {
					return vv.getOwnSAS().getSASUid();
				}
			}
			return ret;
		}
		
		public static String getOutbandIP(Device device) {
			return getDeviceInfo(device).split("[,]")[1];
		}
		
		/**
		 * Same lookup path as getLdLvIDByMediaID, returning the pool's getVLvPartName for remote
		 * extents and the BAT's own name for local ones; empty when nothing matches.
		 */
		public static String getPartitionNameByMediaID(Device device, long mediaID) {
			RemoteMediaExtent rme=device.getRemoteMeByAffId(mediaID);
			String ret="";
			if ( rme != null ) {
				SMS sms=device.getSMSByBATUid(rme.getDataServiceVolumeID());
				SAS sas=null;
				if ( sms != null ) {
					sas=sms.getOwnSAS();
				}
				else {
					SASMediaExtent me=device.getSASMeObjectByLDID(mediaID);
					if ( me != null  ) {
						sas=me.device.getSASObject(me.getSASUid());
					}
				}
				if ( sas != null ) {
					return sas.getVLvPartName();
				}
			}
			else {
				BAT vv=device.getBATObject(mediaID);
				if ( vv != null && vv.getOwnSAS() != null ) {
					return vv.getName();
				}
			}
			return ret;
		}
		
		/**
		 * Resolves a label from m_lang first, then from the static tag set, and finally returns
		 * the key itself, so a key missing from both, e.g. Unknown, prints as Unknown. A value in
		 * m_lang that is literally not-defined counts as missing.
		 */
		public String getProperty(String propName) {
			String propValue = "not-defined";
			if ( m_lang != null ) {
				propValue = m_lang.getProperty(propName, "not-defined");
			}
			if ( propValue.equals("not-defined") ) {
				propValue = myProperty.getProperty(propName, propName);
			}
			return propValue;
		}
		
		/**
		 * Codes 0 to 7 and 15 have names; any other code, such as 8, returns Unknown.
		 */
		public static String getRaidLevelString(int RAIDcode){
		    String str="";
		    switch(RAIDcode){
		        case 0:  str="Single Drive"; break;
		        case 1:  str="NRAID"; break;
		        case 2:  str="RAID0"; break;
		        case 3:  str="RAID1"; break;
		        case 4:  str="RAID3"; break;
		        case 5:  str="RAID4"; break;
		        case 6:  str="RAID5"; break;
		        case 7:  str="RAID6"; break;
		        case 15: str="NOT DEFINED"; break;
		        default: str="Unknown";
		    }
		    return str;
		}
		/**
		 * Returns the remote extent with that affiliated ID from the first device that has one,
		 * searching a copy of the map values; null when none does.
		 */
		public static RemoteMediaExtent getRemoteMeByAffId(HashMap<String, Device> keyToDev, long AffId) {
			RemoteMediaExtent ret=null;
			ArrayList cloneDeviceList = new ArrayList(keyToDev.values());
			Iterator i = cloneDeviceList.iterator();
			while(i.hasNext()) {
				Device dev = (Device)i.next();
				if ( (ret=dev.getRemoteMeByAffId(AffId)) != null ) {
					return ret;
				}
			}
			return null;
		}
		/**
		 * Returns Yes only when the source UID is nonzero and the BAT found by the source SMS's
		 * affiliated media ID exists and is mapped; otherwise No.
		 */
		public static String getSrcSMSMapped(SMP smp) {
			BAT bat=null;
			if ( smp.getSrcSMSUid() != 0 ) {
				bat=smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
				if ( bat != null && bat.isMapped() ) {
					return "Yes";
				}				
			}
			return "No";
		}
		/**
		 * Returns the first entry with the given tier, or null; getTierOfVVConfig treats null as
		 * zero percent.
		 */
		public static dataServiceCode.TierValueEntry getTierValueEntryByTier(ArrayList<dataServiceCode.TierValueEntry> entryList, int tier) {
			dataServiceCode.TierValueEntry ret=null;
			for (int i=0; i < entryList.size(); i++) {
				dataServiceCode.TierValueEntry entry=entryList.get(i);
				if ( entry.getTier() == tier ) {
					ret=entry;
					break;
				}
			}
			return ret;
		}
		/**
		 * Collects each distinct device holding a pool element, plus the device behind any remote
		 * extent matching the element's logical media ID, and returns false if any of them lacks
		 * tiering support; a pool with no elements returns true.
		 */
		public static boolean isStorageTieringEISupport(HashMap<String, Device> keyToDev, SAS pool) {
			ArrayList meList=pool.getBelongMediaExtent();
			ArrayList devList=new ArrayList();
			for(Iterator i = meList.iterator(); i.hasNext();){
				SASMediaExtent me=(SASMediaExtent)i.next();
				Device dev=getDeviceByUid(keyToDev, me.device.uid);
				if ( dev != null ) { if ( !devList.contains(dev)) devList.add(dev); }
				RemoteMediaExtent rDisk=getRemoteMeByAffId(keyToDev, me.getLogicalMediaID());
				if ( rDisk != null ) {
					Device dev1=getDeviceByUid(keyToDev, rDisk.getDeviceUid());
					if ( dev1 != null ) { if ( !devList.contains(dev1)) devList.add(dev1); }
				}
			}
			for ( Iterator i=devList.iterator(); i.hasNext(); ) {
				Device tmp=(Device)i.next();
				if ( tmp != null && !tmp.supportTiering() ) {
					return false;
				}
			}
			return true;
		}
		/**
		 * Uses the same device collection as the EI check, then requires each device to have
		 * dummyKeyType 1, tiering support, and an expiry day other than 65535 and 65534; a device
		 * failing this returns false, and an empty pool returns true.
		 */
		public static boolean isStorageTieringLicenseSupport(HashMap<String, Device> keyToDev, SAS pool) {
			ArrayList meList=pool.getBelongMediaExtent();
			ArrayList devList=new ArrayList();
			for(Iterator i = meList.iterator(); i.hasNext();){
				SASMediaExtent me=(SASMediaExtent)i.next();
				Device dev=getDeviceByUid(keyToDev, me.device.uid);
				if ( dev != null ) { if ( !devList.contains(dev)) devList.add(dev); }
				RemoteMediaExtent rDisk=getRemoteMeByAffId(keyToDev, me.getLogicalMediaID());
				if ( rDisk != null ) {
					Device dev1=getDeviceByUid(keyToDev, rDisk.getDeviceUid());
					if ( dev1 != null ) { if ( !devList.contains(dev1)) devList.add(dev1); }
				}
			}
			for ( Iterator i=devList.iterator(); i.hasNext(); ) {
				Device tmp=(Device)i.next();
				if ( !(tmp.dummyKeyType == 1 && tmp.isStorageTieringSupport()
						&& ( !tmp.isStorageTieringSupport() || ( tmp.getStorageTieringExpireDay() != 65535 && tmp.getStorageTieringExpireDay() != 65534 ) )) ) {
					return false;
				}
			}
			return true;
		}
		/**
		 * Writes a subtree depth-first, each parent before its children in child order; a null
		 * node writes nothing. In text mode each line ends in CRLF when os.name starts with WIN
		 * and LF otherwise; in XML mode depth is not used for indentation and a closing branch tag
		 * is followed by a blank line.
		 */
		public static void outputAsByteArray(DefaultMutableTreeNode node, 
				int type, int depth, PrintWriter out) {
		
			if ( node != null ) {
				CfgInfoObject	info= (CfgInfoObject)node.getUserObject();
				// Type 0 writes indented text with one tab per depth level, and any other type
				// writes XML. A branch puts its escaped value in an attrib attribute, while a leaf
				// escapes its text.
				if ( node.getChildCount() > 0  ) {
					if ( type == 0 ) {
						for ( int i=0; i< depth; i++ ) 
							out.write("	");
							if(System.getProperty("os.name").toUpperCase().startsWith("WIN")) {
								out.write(info.toString()+"\r\n");
							}else {
								out.write(info.toString()+"\n");
							}
						for ( int i=0; i < node.getChildCount(); i++ ) {
							outputAsByteArray((DefaultMutableTreeNode)(node.getChildAt(i)), 
									type, depth+1, out);
						}
					}
					else {
						String property="";
						// A branch gets the attrib attribute only when its value is non-empty,
						// e.g. a value a<b becomes attrib="a&lt;b".
						if ( !info.getValueString().equals("") ) {
							property=" attrib=\""+escapeXml(info.getValueString())+"\"";
						}
						out.write("<"+info.XmlTagKey+property+">\n");
						for ( int i=0; i < node.getChildCount(); i++ ) {
							outputAsByteArray((DefaultMutableTreeNode)(node.getChildAt(i)), type, depth+1, out);
						}
						out.write("</"+info.XmlTagKey+">\n\n");
					}
				}
				else {
					if ( type == 0 ) {
						for ( int i=0; i< depth; i++ ) 
							out.write("	");
							if(System.getProperty("os.name").toUpperCase().startsWith("WIN")) {
								out.write(info.toString()+"\r\n");
							}else {
								out.write(info.toString()+"\n");
							}
					}
					else {
						out.write(new String("<"+info.XmlTagKey+">"+escapeXml(info.getValueString())+"</"+info.XmlTagKey+">\n"));
					}
				}
			}
		}
		
		/**
		 * Replaces & first so the entities added afterwards are not escaped again; a<"b"&c becomes
		 * a&lt;&quot;b&quot;&amp;c, and single quotes stay as they are.
		 */
		private static String escapeXml(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
		
		/**
		 * Returns the first BAT found under that affiliated ID across a copy of the devices, or
		 * null.
		 */
		static BAT getBAT(HashMap<String, Device> keyToDev, long affLogicalMediaId){
	        BAT bat=null;
			ArrayList cloneDeviceList = new ArrayList(keyToDev.values());
	        Iterator i = cloneDeviceList.iterator();
	        while (i.hasNext()) {
	        	Device mgr = (Device)i.next();
	            if ((bat=mgr.getBATObject(affLogicalMediaId)) != null){
	                return bat;
	            }
	        }
	        return bat;
	    }
		
		/**
		 * Looks up the extent's LD/LV ID on each listed device in order and returns the first
		 * logical drive found, or null.
		 */
		private static LogicalDrive getLDByMediaExtent(ArrayList<Device> deviceList, SASMediaExtent me) {
	        // search FW objects in all devices until found
			for (Iterator i = deviceList.iterator(); i.hasNext();) {
				Device currentDev = (Device)i.next();
	            LogicalDrive currentLD = currentDev.getLDObject(me.getLdLvId());
	            if (currentLD != null) {
	                return currentLD;
	            }
	        }
	        return null;
	    }
		
		 /**
		  * Same search as getLDByMediaExtent but over every device in the map, and a drive counts
		  * only when it is in fatal failure.
		  */
		 private static LogicalDrive getOfflineLDByMediaExtent(HashMap<String, Device> keyToDev, SASMediaExtent me) {
		        // search FW objects in all devices until found
			ArrayList tmpMgrList = new ArrayList(keyToDev.values());
		    for (Iterator i = tmpMgrList.iterator(); i.hasNext();) {
		        Device currentDev = (Device)i.next();
		        LogicalDrive currentLD = currentDev.getLDObject(me.getLdLvId());
		        if (currentLD != null && currentLD.isFatalFail()) {
		            return currentLD;
		        }
		    }
		    return null;
		}
		 
		   /**
		    * Returns the first BAT with that ID whose owning SAS exists and has no fatally failed
		    * element; BATs without an owning SAS are passed over.
		    */
		   static BAT getOnlineBATByMediaExtent(HashMap<String, Device> keyToDev, long affLogicalMediaId){
				ArrayList tmpMgrList = new ArrayList(keyToDev.values());
		        for (Iterator i = tmpMgrList.iterator(); i.hasNext();) {
		        	Device currentDev = (Device)i.next();
		            BAT bat = currentDev.getBATObject(affLogicalMediaId);
		            SAS sas=null;
		            if ( bat != null && (sas=bat.getOwnSAS()) != null && !isPoolElementFatalFail(keyToDev, sas)) {
		                return bat;
		            }
		        }
		        return null;
		    }
		/**
		 * key holds uid, IP and media ID in that order. The device is found by its uid/ip map key,
		 * or else by uid alone with key[0] parsed as an int, which throws NumberFormatException on
		 * non-numeric text; the last element is parsed as the affiliated media ID. Null when no
		 * device matches.
		 */
		private static RemoteMediaExtent getRemoteMe(HashMap<String, Device> keyToDev, String[] key ) {
			RemoteMediaExtent me=null;
			Device ret=null;
			ret=getDeviceByKey(keyToDev, key);
			if ( ret == null ) {
				ArrayList devs = new ArrayList(keyToDev.values());
				for ( Iterator i=devs.iterator(); i.hasNext(); ) {
					Device dev=(Device)i.next();
					if ( dev.uid == Integer.valueOf(key[0]).intValue() ) {
						ret=dev; break;
					}
				}
			}
			if ( ret != null ) {
				me=ret.getRemoteMeByAffId(Long.valueOf(key[key.length-1]).longValue());
			}
			return me;
		}
		
		private static int getRemoteSubsystemUid(SMP smp) {
			return smp.getDstSMSSubsytemUid();
		}
		
		/**
		 * Builds one row per tier 0 to 3 that has pool capacity: percent nonzero, tier, tier size,
		 * tier allocation, percent, and that share of the volume size. Example: a volume size of
		 * 1000 at 25 percent gives 250.0 in the last cell. A volume without its own BAS or SAS
		 * yields an empty vector, and any exception ends the loop with the rows built so far.
		 */
		private static Vector getTierOfVVConfig(BAT vv, int residingCnt) {
			Vector ret=new Vector();
			BAS bas=null;
			if ( vv != null && (bas=vv.getOwnBAS()) != null ) {
				SAS pool=null;
				if ( (pool=vv.getOwnSAS()) != null ) {
					try {
						ArrayList<dataServiceCode.TierValueEntry> entryList=bas.getTierOptimalDistribution();
						int grpCount=pool.getTierGroupCount();
						int check=(((grpCount < residingCnt))?grpCount:residingCnt);
						int cnt=check;
						ret.clear();
						for ( int tier=0; tier < 4; tier ++ ) {
							Vector row1=new Vector();
							long size=pool.getSizeByTier(tier);
							if ( size == 0 ) continue;
							dataServiceCode.TierValueEntry entry=getTierValueEntryByTier(entryList,tier);
							// A tier without a distribution entry gets 0 percent and false;
							// percentValue is parsed as an int, so non-numeric text throws and
							// ends the table early.
							int p=entry==null?0:Integer.parseInt(entry.percentValue());
							row1.add(new Boolean((p != 0)?true:false));
							row1.add(new Integer(tier));
							row1.add(new Long(size));
							row1.add(new Long(pool.getAllocByTier(tier)));
							row1.add(new Integer(p));
							row1.add(new Double(vv.getVVSize()*(Double.valueOf(p)/100.0)));
							ret.add(row1);
							if ( cnt > 0 ) cnt--;
						}
					} catch(Exception e) {}
				}
			}
			return ret;
		}
		
		/**
		 * A pool counts as failed when any element's logical drive is in fatal failure, looked up
		 * first on the element's own device and, only when absent there, on any device in the map,
		 * where only a fatally failed match counts.
		 */
		private static boolean isPoolElementFatalFail(HashMap<String, Device> keyToDev, SAS pool) {
	        ArrayList meList = pool.getBelongMediaExtent();
	        for (Iterator i = meList.iterator(); i.hasNext(); ) {
	            SASMediaExtent me = (SASMediaExtent) i.next();
	            LogicalDrive ld = null;
	            if ((ld = me.device.getLDObject(me.getLdLvId())) != null) {
	                if (ld.isFatalFail()) {
	                    return true;
	                }
	            } else {    // not found in the owning device
	                LogicalDrive offLineLD = XmlToolLib.getOfflineLDByMediaExtent(keyToDev, me);
	                if (offLineLD != null) {
	                    return true;
	                }
	            }
	        }
	        return false;
	    }
		
		/**
		 * The EI check runs first and the license check only when it passes.
		 */
		private static boolean isStorageTieringSupport(HashMap<String, Device> keyToDev, SAS sas) {
			if ( isStorageTieringEISupport(keyToDev, sas) &&
			     isStorageTieringLicenseSupport(keyToDev, sas) ) return true;
			return false;
		}
		
		/**
		 * Dumps data-service attributes as text in four sections in the fixed order SAS, BAS, BAT,
		 * SMP, each object introduced by its ID line and followed by tab-indented key = value
		 * lines. Devices without support383Q3FW return null. Each request asks for * plus the
		 * class's well-known attribute names, and keys ending in .idList are left out.
		 */
		public static byte[] outputAttrToByteArray(Device dev) throws IOException, AgentException, EIException {
			if ( !dev.support383Q3FW ) return null;
			
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
	        PrintWriter out = new PrintWriter(buf);
	        // Each list is copied from the data manager and its elements are cast to that
	        // section's class in the loops below.
	        ArrayList SASList=new ArrayList(dev.dataManager.getEIObjects(20));
	        ArrayList BASList=new ArrayList(dev.dataManager.getEIObjects(22));
	        ArrayList BATList=new ArrayList(dev.dataManager.getEIObjects(23));
	        ArrayList SMPList=new ArrayList(dev.dataManager.getEIObjects(32));
			String br=(System.getProperty("os.name").toUpperCase().startsWith("WIN")) ? "\r\n" : "\n";
			Iterator iSAS,iBAS,iBAT,iSMP; SAS sas; BAT bat; BAS bas; SMP smp; HashMap<String, String> map; String key;
			
			// Line breaks follow os.name, CRLF on WIN, and section headers are written even when a
			// list is empty.
			out.write("Attribute List:"+br);
			out.write("SAS:"+br);
			iSAS=SASList.iterator();
			while(iSAS.hasNext()) {
				sas=(SAS)iSAS.next();
				ArrayList<String> tmpKeys = new ArrayList<String>();
				tmpKeys.add("*");
				for(int i = 0; i < SAS.wellKnownAttrs.length; i++) {
					tmpKeys.add(SAS.wellKnownAttrs[i]);
				}
		        String[] keys = tmpKeys.toArray(new String[0]);
		        map=dev.getDataServiceAttrNew(sas, keys);

				out.write("SAS ID: "+sas.getSASIdString()+br);
				// Attribute lines appear in the iteration order of the returned map's key set.
				Iterator iMAP=map.keySet().iterator();
				while ( iMAP.hasNext()) {					
					key=(String)iMAP.next();
					if ( key.endsWith(".idList") ) continue;
					out.write("	"+key+" = "+map.get(key)+br);
				}
			}
			out.write("BAS:"+br);
			iBAS=BASList.iterator();
			while(iBAS.hasNext()) {
				bas=(BAS)iBAS.next();
				ArrayList<String> tmpKeys = new ArrayList<String>();
				tmpKeys.add("*");
				for(int i = 0; i < BAS.wellKnownAttrs.length; i++) {
					tmpKeys.add(BAS.wellKnownAttrs[i]);
				}
		        String[] keys = tmpKeys.toArray(new String[0]);
				map=dev.getDataServiceAttrNew(bas, keys);
				out.write("BAS ID: "+bas.getBASIdString()+br);
				Iterator iMAP=map.keySet().iterator();
				while(iMAP.hasNext()) {					
					key=(String)iMAP.next();
					if ( key.endsWith(".idList") ) continue;
					out.write("	"+key+" = "+map.get(key)+br);
				}
			}
			out.write("BAT:"+br);
			iBAT=BATList.iterator();
			while(iBAT.hasNext()) {
				bat=(BAT)iBAT.next();
				ArrayList<String> tmpKeys = new ArrayList<String>();
				tmpKeys.add("*");
				for(int i = 0; i < BAT.wellKnownAttrs.length; i++) {
					tmpKeys.add(BAT.wellKnownAttrs[i]);
				}
		        String[] keys = tmpKeys.toArray(new String[0]);
				map=dev.getDataServiceAttrNew(bat, keys);
				out.write("BAT ID: "+bat.getBATIdString()+br);
				Iterator iMAP=map.keySet().iterator();
				while(iMAP.hasNext()) {
					key=(String)iMAP.next();
					if ( key.endsWith(".idList") ) continue;
					out.write("	"+key+" = "+map.get(key)+br);
				}
			}
			out.write("SMP:"+br);
			iSMP=SMPList.iterator();
			while(iSMP.hasNext()) {
				smp=(SMP)iSMP.next();
				ArrayList<String> tmpKeys = new ArrayList<String>();
				tmpKeys.add("*");
				for(int i = 0; i < SMP.wellKnownAttrs.length; i++) {
					tmpKeys.add(SMP.wellKnownAttrs[i]);
				}
		        String[] keys = tmpKeys.toArray(new String[0]);
				map=dev.getDataServiceAttrNew(smp, keys);
				out.write("SMP ID: "+smp.getSMPIdString()+br);
				Iterator iMAP=map.keySet().iterator();
				while ( iMAP.hasNext()) {
					key=(String)iMAP.next();
					if ( key.endsWith(".idList") ) continue;
					out.write("	"+key+" = "+map.get(key)+br);
				}
			}
	        out.flush();
	        // The PrintWriter wraps the byte buffer with the platform default charset, so the
	        // returned bytes use that encoding.
	        return buf.toByteArray();
		}
		
		/**
		 * Writes virtual_event.txt in the working directory, grouping each ESVA device's events by
		 * pool and by virtual volume. A device whose fetch fails or returns no events is left out
		 * entirely. Each device section repeats the header fields of writeEventLogHeader, with
		 * line breaks taken from os.name.
		 */
		public File outputVirtualEventToTxt(ArrayList<Device> deviceList) throws FileNotFoundException {
			File vfile=new File("virtual_event.txt");	
			BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(vfile));
	        PrintWriter out = new PrintWriter(buf);		
	        Vector column=new Vector();
			column.clear();
			column.add(getProperty("EvtPaneColumnIndex"));
			column.add(getProperty("EvtPaneColumnSeverity"));
			column.add(getProperty("EvtPaneColumnType"));
			column.add(getProperty("EvtPaneColumnTime"));
			column.add(getProperty("EvtPaneColumnDescript"));
			column.add(getProperty("EvtPaneColumnCode"));
			String br=(System.getProperty("os.name").toUpperCase().startsWith("WIN")) ? "\r\n" : "\n";
			Iterator i=deviceList.iterator();
			while(i.hasNext()) {
				Device dev=(Device)i.next();
				if (!dev.isESVA()) continue;
					
				LinkedList tmpEvtList=new LinkedList();
				try {
					// This overload of getAllEvent takes no event count.
					dev.getAgent().getAllEvent(dev.deviceID, tmpEvtList, true);
				} catch (AgentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (tmpEvtList.size() == 0) continue;
				
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				String ctrlerTimeStr="";
				try{
					Vector timeData=dev.getTime();
					// Same controller-time conversion as writeEventLogHeader; a failure omits that
					// line.
					long timeMiliSeconds=((Long)timeData.get(0)).longValue() *1000;
					String tzStr=Device.getTimeZoneString(((Integer)timeData.get(1)).intValue());
					TimeZone tzRemote = TimeZone.getTimeZone("GMT"+tzStr);
					TimeZone tzLocal = TimeZone.getDefault();
					long def=tzRemote.getOffset(timeMiliSeconds)-tzLocal.getOffset((new Date()).getTime());
					ctrlerTimeStr=getProperty("EvtPaneLogFileCtlrTime")+":"+sdf.format(new Date(timeMiliSeconds+def))+" [GMT"+tzStr+"]"+br;
				} catch(Exception e){
					ctrlerTimeStr="";
				}
				out.write(getProperty("EvtPaneColumnTime")+":"+sdf.format(new Date())+br);
				out.write(ctrlerTimeStr);
				out.write(getProperty("EvtPaneLogFileModelName")+":"+dev.getModelName()+br);
				out.write(getProperty("EvtPaneLogFileSN")+":"+Long.toHexString(dev.getSerialNum())+br);
				out.write(getProperty("EvtPaneLogFileCtlrName")+":"+((dev.getControllerName().compareTo("") == 0) ? getProperty("N/A") : dev.getControllerName())+br+br);
				
				ArrayList SASList=new ArrayList(dev.dataManager.getEIObjects(20));
				Iterator iSAS=SASList.iterator();
				while(iSAS.hasNext()) {
					SAS sas=(SAS)iSAS.next();
					// Only SAS objects that report isPool get a section.
					if ( !sas.isPool() ) continue;
					
					out.write("==================================="+br+br);
					out.write("Pool Name: "+sas.getName()+br);
					out.write("Pool ID: "+sas.getSASIdString()+br+br);
					
					// Events match by substring of the ID string, so an event naming several pools
					// or volumes appears under each, and an ID such as 1A also picks up events
					// that mention 1A2.
					Vector evtList=getEvtsByString(tmpEvtList, sas.getSASIdString());
					EvtTableModel evtAllTableModel = new EvtTableModel(this);
					evtAllTableModel.setColumnIdentifiers(column);
					evtAllTableModel.setDataVector(evtList, column);
					// The table bytes are turned back into a String with the default charset
					// before being written.
					out.write(new String(evtAllTableModel.outputAsByteArray(dev, false)));	
					
					ArrayList BATList=sas.getBelongVirtualVol();
					Iterator iBAT=BATList.iterator();
					while(iBAT.hasNext()) {
						BAT bat=(BAT)iBAT.next();
						out.write("==================================="+br+br);
						out.write("VV Name: "+bat.getName()+br);
						out.write("VV ID: "+bat.getBATIdString()+br+br);
						Vector evtList2=getEvtsByString(tmpEvtList, bat.getBATIdString());
						EvtTableModel evtAllTableModel2 = new EvtTableModel(this);
						evtAllTableModel2.setColumnIdentifiers(column);
						evtAllTableModel2.setDataVector(evtList2, column);
						out.write(new String(evtAllTableModel2.outputAsByteArray(dev, false)));
						out.write(br);
					}
				}
			}
			out.flush();
			out.close();
			return vfile;
		}
		
		/**
		 * Keeps valid events whose evtString contains matchString anywhere, in list order,
		 * converted with toTableVector2.
		 */
		public static Vector getEvtsByString(LinkedList tmpEvtList, String matchString) {
			Vector evtAllList=new Vector();
			for (Iterator j = tmpEvtList.iterator(); j.hasNext();) {
				Event evt = (Event)j.next();
				if ( evt.isValid() && evt.evtString.indexOf(matchString) >= 0 ){
					evtAllList.add(evt.toTableVector2());
				}
			}
			return evtAllList;
		}
		
		/**
		 * Exports the virtual configuration and events of the given devices into
		 * tempFolder/virtual.zip and returns that file. Each device is first reopened as a new
		 * Device with its own agent, falling back to the original on failure; only the reopened
		 * ones are force-closed after the files are written, so the caller's devices stay open.
		 * The three files, created in the working directory, are zipped and then deleted.
		 */
		public File outputVirtualFilesToZip(String tempFolder, ArrayList<Device> deviceList) {
			String tmpf = tempFolder+(tempFolder.endsWith(java.io.File.separator)?"":java.io.File.separator);
			File tmpff = new File(tempFolder);
			// mkdirs also creates any missing parent folders.
			if(!tmpff.exists()) tmpff.mkdirs();
			//=======================================================
			ArrayList<Device> newDevList = new ArrayList<Device>();
			HashMap<Device, Boolean> devToNeedClose = new HashMap<Device, Boolean>();
			Iterator i = deviceList.iterator();
			while(i.hasNext()) {
				Device dev = (Device)i.next();
				Device newDev = null;
				boolean isNewDev = false;
				try {
					newDev = new Device(dev.getAgent().ip, dev.getAgent().port, dev.uid, dev.deviceID, (byte)4, dev.getAgent().useSSL); // new Device with new agent object
					isNewDev = true;
				} catch (Exception e) {
					newDev = dev;
				}
				try {
					String obip = newDev.getManagementPortV4IP();
					if (obip != null && newDev.getAgent().inband && !newDev.getAgent().hasOutbandIo(obip))
						newDev.getAgent().connectOutbandIo(obip, newDev.getAgent().useSSL);
					newDev.initAllData();
				} catch (AgentException ae) {
					ae.printStackTrace();
				} catch (EIException ee) {
					ee.printStackTrace();
				}
				newDevList.add(newDev);
				// Records whether this Device was created here, which decides below whether it is
				// force-closed.
				devToNeedClose.put(newDev, isNewDev);
			}
			//=======================================================
			File ret=new File(tmpf+"virtual.zip");
			// The devices were connected and loaded above, so the files reflect data read over the
			// new connections.
			File[] virTxtFile = outputVirtualFiles(newDevList);
			
			//=======================================================
			i = newDevList.iterator();
			while(i.hasNext()) {
				Device dev=(Device)i.next();
				// Devices that fell back to the caller's object are left open.
				if (devToNeedClose.get(dev).booleanValue()) dev.forceClose();
			}
			//=======================================================
			
			try{			
				BufferedInputStream origin = null;
				FileOutputStream dest = new FileOutputStream(ret);
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
				byte data[]=new byte[BUFFER];
				for(int i2=0; i2 < virTxtFile.length; i2++) {
					// Null slots from a failed step and paths that are not regular files are
					// skipped.
					if ( virTxtFile[i2] == null || !virTxtFile[i2].isFile()) continue;
					System.out.println("Adding: "+virTxtFile[i2]);
					FileInputStream fiv=new FileInputStream(virTxtFile[i2].getPath());
					origin = new BufferedInputStream(fiv, BUFFER);
					ZipEntry entry=new ZipEntry(virTxtFile[i2].getName());
					out.putNextEntry(entry);
					int tmpCount;
					// Copies in BUFFER-sized chunks until read returns -1 at the end of the file.
					while ( (tmpCount = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, tmpCount);
					}
					origin.close();
					// Each source file is deleted once copied, so only the zip remains.
					virTxtFile[i2].delete();				
				}
				// Closing the zip stream writes the archive's central directory.
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		/**
		 * Slots 0 and 1 hold the text and XML configuration files and slot 2 the event file; a
		 * slot stays null when its step throws FileNotFoundException.
		 */
		public File[] outputVirtualFiles(ArrayList<Device> deviceList) {
			File[] ret = new File[3];
			try {
				File[] ret1 = outputVirtualToTxtXml(deviceList);
				ret[0] = ret1[0];
				ret[1] = ret1[1];
			} catch (FileNotFoundException e) {
				e.printStackTrace();					
			}
			try {
				ret[2] = outputVirtualEventToTxt(deviceList);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		/**
		 * Returns null when the tag set cannot be read; otherwise the tag set becomes the label
		 * source.
		 */
		public File[] outputVirtualToTxtXml(ArrayList<Device> deviceList) throws FileNotFoundException {				
			UnicodeProperties sets=getXMLTagSet();
			if (sets.size() == 0) {
				return null;
			}
			return outputVirtualToTxtXml(deviceList,sets);
		}
		
		/**
		 * Builds one tree of CfgInfoObject nodes, a timestamp and then one Device node per listed
		 * device with its pools, pool elements, virtual volumes, snapshots and volume copies, and
		 * writes it to virtual_config.txt as indented text and to virtual_config.xml as XML.
		 * Returns both files in that order.
		 */
		public File[] outputVirtualToTxtXml(ArrayList<Device> deviceList, UnicodeProperties lang) throws FileNotFoundException {
			File vfile=new File("virtual_config.txt");
			File vfile2=new File("virtual_config.xml");
			// Only ESVA devices enter the uid/ip map used for remote extents and tiering checks,
			// while the tree below covers every device in the list.
			HashMap<String, Device> keyToDev= new HashMap<String, Device>();
			for(Iterator i = deviceList.iterator(); i.hasNext();){
				Device dev=(Device)i.next();
				if (!dev.isESVA()) continue;
				keyToDev.put(String.valueOf(dev.uid)+"/"+dev.getAgent().getIP(), dev); //one IP , one devices
			}
			BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(vfile));
			BufferedOutputStream buf2 = new BufferedOutputStream(new FileOutputStream(vfile2));
	        PrintWriter out = new PrintWriter(buf);	
	        PrintWriter out2 = new PrintWriter(buf2);
			CfgInfoObject cfgObj=new CfgInfoObject(null, "Virtual Config:", "", "");
			DefaultMutableTreeNode rootNode=new DefaultMutableTreeNode(cfgObj);		
	        DefaultMutableTreeNode node=null, nodec=null, nodecc=null, nodeccc=null, nodecccc=null, nodeccccc=null, nodecccccc=null;
			
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			cfgObj=new CfgInfoObject(null, "Output Time:", sdf.format(new Date()), "");
			node=new DefaultMutableTreeNode(cfgObj);
			rootNode.add(node);

			for(Iterator i = deviceList.iterator(); i.hasNext();){
				Device dev=(Device)i.next();
				// Supplies the flush setting, LUN map and volume pair subtrees attached under this
				// device's nodes.
				InfoTreeNodeList configTreeNode=new InfoTreeNodeList(dev, lang, InfoTreeNodeList.SWType.JNPC_ESVA);
				
				cfgObj=new CfgInfoObject(null, "Device:", "", "");
				node=new DefaultMutableTreeNode(cfgObj);
				rootNode.add(node);				
				cfgObj=new CfgInfoObject(null, "Agent IP:", dev.getAgent().ip, "");
				nodec=new DefaultMutableTreeNode(cfgObj);
				node.add(nodec);
				cfgObj=new CfgInfoObject(null, "Is Agent In-band:", String.valueOf(dev.getAgent().inband), "");
				nodec=new DefaultMutableTreeNode(cfgObj);
				node.add(nodec);
				cfgObj=new CfgInfoObject(null, "Device UID:",
						String.valueOf(dev.uid)+
						" (0x"+
						Integer.toHexString(dev.uid).toUpperCase()+
						")", "");
				nodec=new DefaultMutableTreeNode(cfgObj);
				node.add(nodec);
				cfgObj=new CfgInfoObject(null, "Device Model Name:", dev.getModelName(), "");
				nodec=new DefaultMutableTreeNode(cfgObj);
				node.add(nodec);
				// Same controller-time conversion as writeEventLogHeader; on failure the Device
				// Time node is left out.
				try{
					Vector timeData=dev.getTime();
					long timeMiliSeconds=((Long)timeData.get(0)).longValue() *1000;
					String tzStr=Device.getTimeZoneString(((Integer)timeData.get(1)).intValue());
					TimeZone tzRemote = TimeZone.getTimeZone("GMT"+tzStr);
					TimeZone tzLocal = TimeZone.getDefault();
					long def=tzRemote.getOffset(timeMiliSeconds)-tzLocal.getOffset((new Date()).getTime());
					cfgObj=new CfgInfoObject(null, "Device Time:", sdf.format(new Date(timeMiliSeconds+def))+" [GMT"+tzStr+"]", "");
					nodec=new DefaultMutableTreeNode(cfgObj);
					node.add(nodec);
				} catch(Exception e){}
				

							
				ArrayList SASList=new ArrayList(dev.dataManager.getEIObjects(20));
				ArrayList SASMEList=new ArrayList(dev.dataManager.getEIObjects(21));
				ArrayList filters=new ArrayList(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
				
				// Only SAS objects that report isPool get a Pool node under the device.
				if ( SASList.size() > 0 ) {
					Iterator iSAS=SASList.iterator();
					while(iSAS.hasNext()) {
						SAS sas=(SAS)iSAS.next();
						if ( !sas.isPool() ) continue;									
						
						cfgObj=new CfgInfoObject(null, "Pool:", "", "");
						nodec=new DefaultMutableTreeNode(cfgObj);
						node.add(nodec);
						
						cfgObj=new CfgInfoObject(null, "Pool Name:", sas.getName(), "");
						nodecc=new DefaultMutableTreeNode(cfgObj);
						nodec.add(nodecc);
						cfgObj=new CfgInfoObject(null, "Pool ID:", sas.getSASIdString(), "");
						nodecc=new DefaultMutableTreeNode(cfgObj);
						nodec.add(nodecc);		
						cfgObj=new CfgInfoObject(null, "Pool Size:", Tool.getSizeUnitString(sas.getPoolSize()), "");
						nodecc=new DefaultMutableTreeNode(cfgObj);
						nodec.add(nodecc);
						cfgObj=new CfgInfoObject(null, "Pool Available Size:", Tool.getSizeUnitString(sas.getPoolAvailableSize()), "");
						nodecc=new DefaultMutableTreeNode(cfgObj);
						nodec.add(nodecc);
						cfgObj=new CfgInfoObject(null, "Pool Max Size:", sas.device.supportESVAMaxSize()?Tool.getSizeUnitString(sas.getMaxSize()):getProperty("Unknown"), "");
						nodecc=new DefaultMutableTreeNode(cfgObj);
						nodec.add(nodecc);
						cfgObj=new CfgInfoObject(null, "Pool Status:", sas.getStatusString(), "");
						nodecc=new DefaultMutableTreeNode(cfgObj);
						nodec.add(nodecc);
						cfgObj=new CfgInfoObject(null, "Pool Description:", sas.getComment(), "");
						nodecc = new DefaultMutableTreeNode(cfgObj);
						nodec.add(nodecc);						
						
						// Thresholds come from the pool attribute whose localized label is
						// configDSSAS_TableHeader_Attr_SpaceUtilThres; its comma-separated text
						// becomes one child per non-empty value with a comma kept after it, so
						// 70,80 gives children 70, and 80,.
						HashMap<String, String> allAttrSAS=sas.getAllAttributesToString();
						// Add space utilization threshold info.
						if(allAttrSAS.get(getProperty("configDSSAS_TableHeader_Attr_SpaceUtilThres")) != null) {							
							cfgObj= new CfgInfoObject(null, getProperty("configDSSAS_TableHeader_Attr_SpaceUtilThres")+":", "XML_TAG_Snapshot_Container_Attr_SpaceUtilThres");
							nodecc=new DefaultMutableTreeNode(cfgObj);							
							nodec.add(nodecc);
							for(String thres : String.valueOf(allAttrSAS.get(getProperty("configDSSAS_TableHeader_Attr_SpaceUtilThres"))).split(",")){
								if ( !thres.trim().equals("") ){
									nodecc.add(new DefaultMutableTreeNode(new CfgInfoObject(null, "", thres.trim()+",", "XML_TAG_Snapshot_Container_Attr_SpaceUtilThresValue")));
								}
							}
						} else {
							cfgObj= new CfgInfoObject(null, getProperty("configDSSAS_TableHeader_Attr_SpaceUtilThres")+":", "None", "XML_TAG_Snapshot_Container_Attr_SpaceUtilThres");
							nodecc=new DefaultMutableTreeNode(cfgObj);							
							node.add(nodecc);
						}						
						
						// An element belongs to this pool when its SAS UID matches, and the full
						// element list is rescanned for each pool.
						Iterator iME=SASMEList.iterator();
						while(iME.hasNext()) {
							SASMediaExtent me=(SASMediaExtent)iME.next();
							if ( me.getSASUid() != sas.getSASUid() ) continue;
														
							cfgObj=new CfgInfoObject(null, "Pool Element:", "", "");
							nodecc=new DefaultMutableTreeNode(cfgObj);
							nodec.add(nodecc);
							
							cfgObj=new CfgInfoObject(null, "Element ID:", me.getMediaExtendIdString(), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							cfgObj=new CfgInfoObject(null, "LD ID:", Integer.toHexString(me.getLdLvId()).toUpperCase(), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							cfgObj=new CfgInfoObject(null, "Partition:", (me.getPartitionTag())+"", "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							
							// The local logical drive is searched across every listed device, and
							// the remote extent through the uid/ip map using the element's logical
							// media ID.
							LogicalDrive currentLD=XmlToolLib.getLDByMediaExtent(deviceList, me);
							RemoteMediaExtent remoteMe=XmlToolLib.getRemoteMe(keyToDev, new String[]{String.valueOf(me.device.uid), me.device.getAgent().ip, String.valueOf(me.getLogicalMediaID())});
							
							// With a local drive the element shows RAID level, controller, drive
							// size and device details; otherwise it shows its own extent size and,
							// when remote, the remote subsystem UID.
							if ( currentLD != null ) {
								cfgObj=new CfgInfoObject(null, "Raid Level:", getRaidLevelString(currentLD.getRaidLevel()), "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
								cfgObj=new CfgInfoObject(null, "Controller:", getAssignedControllerString(currentLD.getAssignController()), "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
								cfgObj=new CfgInfoObject(null, "Element Size:", Tool.getSizeUnitString(currentLD.getSize()), "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
								cfgObj=new CfgInfoObject(null, "Device:", currentLD.device.getModelName()+", "+"0x"+Integer.toHexString(currentLD.device.uid).toUpperCase(), "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
								cfgObj=new CfgInfoObject(null, "Device IP:", XmlToolLib.getOutbandIP(currentLD.device), "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);								
							} else {
								cfgObj=new CfgInfoObject(null, "Element Size:", Tool.getSizeUnitString(me.getMediaExtentSize()), "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
								if ( remoteMe != null ) {
									//Subsystem UID is configured as Subsystem UID for Remote media
									cfgObj=new CfgInfoObject(null, "Subsystem UID:", Integer.toHexString(remoteMe.getDeviceUid()).toUpperCase(), "");
									nodeccc=new DefaultMutableTreeNode(cfgObj);
									nodecc.add(nodeccc);
								}
							}
							cfgObj=new CfgInfoObject(null, "Status:", me.getStatusString(), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							
							// Master is yes exactly when no remote extent matched this element.
							cfgObj=new CfgInfoObject(null, "Master:", remoteMe==null?"yes":"no", "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							if ( sas != null && isStorageTieringSupport(keyToDev, sas) ) {
								ArrayList<dataServiceCode.TierMEListEntry> tierMeList=sas.getTierMediaExtentGroup();
								// Tier stays 0 when the element's UID is in no tier group; the
								// labeled break stops both loops at the first match.
								int tier=0;
								tierSearch:
								for ( int k=0; k<tierMeList.size(); k++) {
									dataServiceCode.TierMEListEntry entry=tierMeList.get(k);
									ArrayList uidList=entry.getUidList();
									if ( uidList != null ) {
										for ( int j=0; j< uidList.size(); j++) {
											long id=Long.valueOf(uidList.get(j).toString()).longValue();
											if ( me.getMediaExtentUid() == id ) {
												tier=entry.getTier();
												break tierSearch;
											}
										}
									}
								}
								cfgObj=new CfgInfoObject(null, "Tier:", tier+"", "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
							}
						}
																						
						// Each virtual volume of the pool gets its own node; the first BAS from
						// its virtual snapshot list, if any, supplies the mount status.
						ArrayList<BAT> partVVList=sas.getVirtualPartitionVV();
						for ( int j=0; j < partVVList.size(); j++ ) {

							BAT bat=partVVList.get(j);
							BAS bas=bat.getOwnBAS();
							ArrayList<BAS> basForSSs=bat.getBelongBASForVirtualSnapshot();
							BAS basForSS=null;
							if ( basForSSs.size() > 0 ) basForSS=basForSSs.get(0);
							
							cfgObj=new CfgInfoObject(null, "Virtual Volume:", "", "");
							nodecc=new DefaultMutableTreeNode(cfgObj);
							nodec.add(nodecc);
							
							cfgObj=new CfgInfoObject(null, "VV Name:", bat.getName(), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							cfgObj=new CfgInfoObject(null, "VV Description:", bat.getComment(), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							cfgObj=new CfgInfoObject(null, "VV ID:", bat.getBATIdString(), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							cfgObj=new CfgInfoObject(null, "Size:", Tool.getSizeUnitString(bat.getSize()), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							cfgObj=new CfgInfoObject(null, "Used Size:", Tool.getSizeUnitString(bat.getVVUsedSize()), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							
							if(bas != null) {
								cfgObj=new CfgInfoObject(null, "Min Reserved Size:", Tool.getSizeUnitString(bas.getMinVirtualVolSize()), "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
							}
	
							// Added Valid Data Block Entries Filled: and Total Data Block Entries Filled:		
							cfgObj=new CfgInfoObject(null, "Valid Data Block Entries Filled:", bat.getNumOfDataBlockFilled()+"", "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							cfgObj=new CfgInfoObject(null, "Total Data Block Entries Filled:", bat.getNumOfBATFilled()+"", "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);	
							
							// A nonzero schedule time appends + to the activation time text.
							cfgObj=new CfgInfoObject(null, "Activate Time:",
									((bat.getActScheduleTime() != 0) ? bat.getActActualTimeString()+"+" : bat.getActActualTimeString()), "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							
							if ( basForSS != null ) {
								cfgObj=new CfgInfoObject(null, "Status:", basForSS.getMountStateString(), "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
							}

							if(bas != null) {
								cfgObj=new CfgInfoObject(null, "Full Initialized:", bas.isPreallocate()? "Yes":"No", "");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
							}
	
							configTreeNode.setFlushSettingTreeNodeData(bat,nodecc);
							
							
				            // storage tiering distribution of the virtual volume
				            if ( dev.supportTiering() && dev.isStorageTieringSupport() )
				            {
				                // Cells 1, 4 and 5 give the tier, percent and resided size; rows
				                // whose first cell is false, a zero percentage, are left out.
				                Vector tableData = getTierOfVVConfig(bat, 4);
				                for ( int k=0; k<tableData.size(); k++ ) {
				                    Vector row=(Vector)tableData.elementAt(k);
				                    if ( Boolean.parseBoolean(row.get(0).toString()) )
				                    {
				                        cfgObj=new CfgInfoObject(null, "Tier:", row.get(1).toString()+" = "+row.get(4).toString() + " %, " + "resided " + Tool.getSizeUnitString(Double.parseDouble(row.get(5).toString())), "");
				                        nodeccc=new DefaultMutableTreeNode(cfgObj);
				                        nodecc.add(nodeccc);
				                    }
				                }
				            }

							cfgObj=new CfgInfoObject(null, "Is Mapped:", bat.isMapped() ? "Yes" : "No", "");
							nodeccc=new DefaultMutableTreeNode(cfgObj);
							nodecc.add(nodeccc);
							if ( bat.isMapped() ) {
								cfgObj=new CfgInfoObject(null, getProperty("partitionPanelPartMapInfo")+":", "", "XML_TAG_Partition_MapInfo");
								nodeccc=new DefaultMutableTreeNode(cfgObj);
								nodecc.add(nodeccc);
								// Each filter whose snapshot LV ID equals this volume's BAT UID
								// adds its LUN mapping under the map-info node.
								for( Iterator it = filters.iterator(); it.hasNext();) {
									filterObject filter = (filterObject)it.next();
									if ( filter.getSnapshotLVolId() == bat.getBATUid() ) {
										configTreeNode.setLunMapTreeNodeDataWithLV(filter,nodeccc);
									}
								}
							}
							if ( bat.hasSI() ) {
								// Activated snapshots are listed under the volume only when it
								// reports hasSI.
								ArrayList SSBATList=new ArrayList(bat.device.getActVirtualSnapshotsByVVUid(bat.getBATUid()));
								Iterator iSS=SSBATList.iterator();
								while(iSS.hasNext()) {
									BAT snapshot=(BAT)iSS.next();		
									
									cfgObj=new CfgInfoObject(null, "Snapshot:", "", "");
									nodeccc=new DefaultMutableTreeNode(cfgObj);
									nodecc.add(nodeccc);
									cfgObj=new CfgInfoObject(null, "Snapshot Index:", snapshot.getIndexOfBAT()+"", "");
									nodecccc=new DefaultMutableTreeNode(cfgObj);
									nodeccc.add(nodecccc);
									cfgObj=new CfgInfoObject(null, "Name:", snapshot.getName(), "");
									nodecccc=new DefaultMutableTreeNode(cfgObj);
									nodeccc.add(nodecccc);					
									cfgObj=new CfgInfoObject(null, "ID:", snapshot.getBATIdString(), "");
									nodecccc=new DefaultMutableTreeNode(cfgObj);
									nodeccc.add(nodecccc);
									cfgObj=new CfgInfoObject(null, "Description:", snapshot.getComment(), "");							
									nodecccc=new DefaultMutableTreeNode(cfgObj);
									nodeccc.add(nodecccc);				
									cfgObj=new CfgInfoObject(null, "Activate Time:", snapshot.getActActualTimeString(), "");
									nodecccc=new DefaultMutableTreeNode(cfgObj);
									nodeccc.add(nodecccc);
									cfgObj=new CfgInfoObject(null, "Is Mapped:", snapshot.isMapped()? "Yes":"No", "");
									nodecccc=new DefaultMutableTreeNode(cfgObj);
									nodeccc.add(nodecccc);
									if ( snapshot.isMapped() ) {
										cfgObj=new CfgInfoObject(null, getProperty("partitionPanelPartMapInfo")+":", "", "XML_TAG_Partition_MapInfo");
										nodecccc=new DefaultMutableTreeNode(cfgObj);
										nodeccc.add(nodecccc);
										int filterCnt=0;
										for( Iterator it = filters.iterator(); it.hasNext();) {
											filterObject filter = (filterObject)it.next();
											if ( filter.getSnapshotLVolId() == snapshot.getBATUid() ) {
												configTreeNode.setLunMapTreeNodeDataWithLV(filter,nodecccc);
											}
										}
									}								
								}
							}
						}
					}
				}
				
				
				// Volume copy pairs go under one list node per device, created only when the
				// device has SMP objects.
				ArrayList SMPList=new ArrayList(dev.dataManager.getEIObjects(32));
				if ( SMPList.size() > 0 ) {
					cfgObj=new CfgInfoObject(null, getProperty("VolumeCopyList"), "", getProperty("XML_TAG_VolumeCopy"));
					nodec=new DefaultMutableTreeNode(cfgObj);
					node.add(nodec);
					Iterator iSMP=SMPList.iterator();
					while(iSMP.hasNext()) {
						SMP smp=(SMP)iSMP.next();
						configTreeNode.setVolumePairTreeNodeData(nodec,smp, keyToDev);
					}
				}
			}			
			// Text goes to out and XML to out2 from the same tree, so both files carry the same
			// content.
			outputAsByteArray(rootNode,0,0,out);
			outputAsByteArray(rootNode,1,0,out2);
			out.flush();out.close();
			out2.flush();out2.close();
			
			File[] ret = new File[2];
			ret[0] = vfile;
			ret[1] = vfile2;
			return ret;
		}
}
