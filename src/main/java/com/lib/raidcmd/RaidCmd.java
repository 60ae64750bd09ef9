/*
 * Runs a RAID management command shell. main loads configuration and message tables through
 * initProperties, then one constructor reads commands from piped input, from the program arguments
 * or from an interactive prompt and passes each line to executeCommand. executeCommand splits a
 * line on '|'. handleCommand creates a handler for each part by reflection, using the class that
 * Config names under "CMD_" plus the first word, and a part with no handler is started by
 * runCommand as an operating-system process. println and print echo output into an optional log,
 * while setJBODAndEnclosure and setUpViewByModelName build the idMap slot grid that
 * getDriveSlotNum and setScsiDeviceOperation read.
 */
package com.lib.raidcmd;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.view.model.ParseDef;

import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.agent.CONNECT;
import com.lib.raidcmd.cmdhandlers.agent.SHOW;
import com.lib.raidcmd.cmdhandlers.misc.AbortListenerThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.Config;
import com.lib.raidcmd.utils.DeviceStatPoller;
import com.lib.raidcmd.utils.FileHelper;
import com.lib.raidcmd.utils.Helper;
import com.lib.raidcmd.utils.History;
import com.lib.raidcmd.utils.IHistory;
import com.lib.raidcmd.utils.ReaderThread;
import com.lib.raidcmd.utils.StatisticTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observer;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tool.UnicodeProperties;

/**
 * RaidCmd is the main implementation class for the Raid Cmd application.
 * It provides CLI configuration management for RAID systems.
 */

public class RaidCmd {
	
	public static final String TIME_INIT = "INIT"; //initialization
	public static final String TIME_CMD = "CMD"; //normal command
	public static final String TIME_POLL = "POLL";
	
	//timer for debug
	public static class Timer
	{
		/**
		 * Debug stopwatch. add(key) opens a span, stop() adds the span's elapsed milliseconds to
		 * that key's total, and print() writes the totals only when this flag is true.
		 */
		boolean isDebug = false;
		
		/**
		 * Set once in the constructor, so the total that print reports covers the whole life of
		 * the Timer, not just the measured spans.
		 */
		long m_start = 0;
		long keyStart = 0;
		
		String m_key = "";
		
		/**
		 * Running milliseconds per key. Calling add and stop again with the same key adds to that
		 * key's total instead of replacing it.
		 */
		HashMap<String, Long> keyTime = new HashMap<String, Long>();
		
		public Timer(boolean debug)
		{
			m_start = System.currentTimeMillis();
			isDebug = debug;
		}
		
		public void add(String key)
		{
			// Only one span can be open at a time: a second add before stop overwrites keyStart
			// and m_key, so the earlier span is never recorded.
			keyStart = System.currentTimeMillis();
			m_key = key;
		}
		
		public void stop()
		{
			long minus = System.currentTimeMillis() - keyStart;
			// Example: stopping "CMD" after 1500 ms and later after another 2500 ms stores 4000
			// under "CMD".
			if (keyTime.containsKey(m_key)) minus += keyTime.get(m_key);
			
			keyTime.put(m_key, minus);
		}
		
		public void print()
		{
			// With debug off, nothing is written and no file is touched.
			if(!isDebug) return;

			long total = System.currentTimeMillis() - m_start;
			
			try
			{
				// The file is recreated on each call, so only the latest report is kept.
				PrintWriter writer = new PrintWriter("C://ExportTest.txt", "UTF-8");
				
				for(String key : keyTime.keySet())
				{
					// Integer division truncates to whole seconds, so 4000 ms prints as "4 s" and
					// 999 ms prints as "0 s".
					writer.println("[" + key + "]: " + keyTime.get(key) / 1000 + " s");
				}
				
				writer.println("[Total Time]: " + total / 1000 + " s");
				
				writer.close();
			}
			catch (FileNotFoundException e)
			{
				// A failure to open or encode the file is printed and ignored; no totals are
				// written.
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * The RaidCmd application name.
	 */
	public static final String APPLICATION_NAME = new String("RaidCmd");

	/**
	 * The current version of this RaidCmd application.
	 */
	public static final String VERSION = new String(APPLICATION_NAME + " Version 1.0 - June 2003");

	/**
	 * The prefix to use in identifying properties for specific to RaidCmd
	 */
	protected static final String PROP_PREFIX = new String(APPLICATION_NAME + "." + "Handlers.");

	/**
	 * The prefix to use in identifying any handler level specific properties
	 * in the property file.
	 */
	protected static final String HANDLER_PREFIX = new String("Handlers.");

	/**
	 * The default file name to use for the Commands History File.
	 */
	public static final String HISTORY_FILE_NAME = new String("Commands.History");

	/**
	 * The default file name to use for the RaidCmd output Result.
	 */
	public static String OUTPUT_RESULT_NAME = new String("outputResult.log");

	/**
	 * Internally used variable to execute process commands.
	 */
	protected Process m_process = null;

	/**
	 * Set to the value of the current directory using File as an Object.
	 */
	protected File m_curFile = null;

	/**
	 * The agent being used by RaidCmd.
	 */
	public Agent m_agent = null;

	/**
	 * The device being managed by RaidCmd.
	 */
	public Device m_device = null;

	/**
	 * The statistics tool being used by RaidCmd.
	 */
	public StatisticTool m_statTool = null;

	/**
	 * The device status poller being used by RaidCmd.
	 */
	public DeviceStatPoller m_statPoller = null;

	/**
	 * The Commands History object.
	 */
	public IHistory m_Commands = new History(this);
	/**
	 * Both histories are loaded from the same file, and executeCommand adds every command line to
	 * both, but in this class only m_AllCommands is ever saved back to it.
	 */
	public IHistory m_AllCommands = new History(this);

	/**
	 * The password passed as parameter in initial run.
	 */
	public String m_strPasswd = "";

	/**
	 * Set if we are writting logging output to an output stream.
	 */
	public boolean m_isLog = false;

	/**
	 * Set if only the output, not the commands, is written to the log.
	 */
	public boolean m_isLogOutputOnly = false;

	//Set if writing date and time to log file
	public boolean m_isLogDateTime = false;

	/**
	 * Log file writer.
	 */
	public FileWriter m_pwLogFile = null;

	/**
	 * Replaced by each constructor with a new reader over System.in.
	 */
	public BufferedReader buf = null;

	/**
	 * The hash map containing the devices found by the RaidCmd.
	 */
	public HashMap autoDevices = new HashMap();

	/**
	 * Product settings read by getSets. If product.sets cannot be read, initProperties replaces
	 * this table with Device.setsDef itself.
	 */
	public static Properties cliSets = new Properties();
	public static Properties cliSetsDef = new Properties();
	/**
	 * Translation tables searched by getProperty in this order: cliProp, then cliPropDef, then
	 * cliFSSErrorCodeDef, and finally the key itself.
	 */
	public static UnicodeProperties cliProp;
	public static UnicodeProperties cliPropDef;
	/**
	 * Read only through getErrorCodeProperty, which returns "" for unknown codes.
	 */
	public static UnicodeProperties cliErrorCodeDef;
	public static UnicodeProperties cliFSSCmdExecutType;
	public static UnicodeProperties cliFSSErrorCodeDef;
	
	/**
	 * Both flags start false. supportSnapshot() also requires the matching product setting to be
	 * "true" before it reports support.
	 */
	public boolean supportIscsiIQN = false;
	public boolean supportSnapshot = false;

	/**
	 * Each element is a Vector of five entries: channel number, device ID, model string, list of
	 * Slot objects and enclosure ID. setJBODAndEnclosure adds them, and setUpViewByModelName reads
	 * entries 2 and 3.
	 */
	public ArrayList JBODs = new ArrayList();
	/**
	 * Keyed by channel number. setJBODAndEnclosure keeps a controller slot only if its channel is
	 * a key here. setScsiDeviceOperation builds local maps with the same names, which hide these
	 * fields and do not fill them.
	 */
	public HashMap DCs = new HashMap();
	public HashMap DRCs = new HashMap(); //drive channels
	/**
	 * Counted up by setJBODAndEnclosure and never reset, so a second call adds to the earlier
	 * counts.
	 */
	public int i2cTotal = 0;
	public int sesTotal = 0;

	/**
	 * Total number of grid cells over all tabs, empty cells included, computed by
	 * setUpViewByModelName. initDrivesAndView does nothing while it is 0.
	 */
	int driveCount;
	/**
	 * Default layout of three 4x4 tabs until setUpViewByModelName resizes these arrays to
	 * JBODs.size() + 1 tabs.
	 */
	public int numOfTab = 3;
	public int[] numOfRow = {4, 4, 4};
	public int[] numOfCol = {4, 4, 4};
	/**
	 * Indexed as [tab][row][col]. Tab 0 is the controller and tab n is JBODs entry n-1. A cell
	 * whose id is -1 is not a slot.
	 */
	public SlotInfor[][][] idMap;
	public ParseDef[] modelDef;
	/**
	 * Flat list for the controller's own enclosure: "0", "0", the model string, and, only when
	 * matching slots exist, a slot list at index 3. Its size therefore tells setUpViewByModelName
	 * whether that slot list is present.
	 */
	public Vector enclosure = new Vector();

	public class SlotInfor
	{
		/**
		 * A chl of -1 makes getSlotByScsiID match this cell on id alone.
		 */
		public int chl;
		public int id;

		public SlotInfor(int chl, int id)
		{
			this.chl = chl;
			this.id = id;
		}

	}

	/**
	 * One shared message formatter. Callers fill it with setValues and then read getOutput before
	 * the next command reuses it.
	 */
	public StdOutput stdOP = new StdOutput(this);
	public ConcurrentHashMap<String, ScheduleMgr> scheMgrList = new ConcurrentHashMap<String, ScheduleMgr>();

	/**
	 * Regular expression for splitting a command line into arguments. Its alternatives match a
	 * bare word ending in a space, a key=value pair in double or single quotes, a quoted string,
	 * or a hyphenated key=value in double quotes; most alternatives require a trailing space.
	 */
	public static String CmdPattern = "([^\"&&[^']]+? )|([a-z\\d]+=?[\"].*?[\"] )|([a-z\\d]+=?['].*?['] )|([\"].*?[\"])|(['].*?['])|([a-z\\d]+=?[\"]??[^\"']*?[\"]?? )|([a-z\\d]+=?[']??[^\"']*?[']?? )|([a-z\\d]+-[a-z\\d]+=?[\"].*?[\"] )";

	/**
	 * Holds the application IP address for connections to the server for RaidCmd.
	 */
	public String m_localIp = "127.0.0.1";

	/**
	 * Held only for other components through the getters and setters near the end of the class.
	 */
	private DeviceHandler deviceHandler = null;
	private Observer serverOb = null;
	
	/**
	 * Chooses the run mode and builds the instance. Each constructor runs its whole session inside
	 * itself, so main returns only after EOF, after "cmd" mode or after an exception.
	 */
	public static void main(String[] args)
	{
		try
		{
			// When a file with this name exists in the working directory, license checks are
			// disabled. An error while checking for the file leaves them enabled.
			File f = new File("deFactoStandard.properties");
			if(f.exists())
			{
				IftLicense.setLicenseDisabled(true);
				System.out.println("[License check disabled]");
			}
		}
		catch (Exception e)
		{
			IftLicense.setLicenseDisabled(false);
		}

		// Must come before any constructor, because the prompt text and all messages are read from
		// the tables this loads.
		RaidCmd.initProperties();
		try
		{
			// Input already waiting on standard input, such as a pipe or a redirected file,
			// selects batch mode first, then program arguments, then the interactive prompt. An
			// IOException from available() ends the program silently.
			if(System.in.available() > 0)
				new RaidCmd(System.in);
			else if( args.length > 0 )
				new RaidCmd(args);
			else new RaidCmd();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * The public initializing of the properties for this Raid application.
	 */
	public static void initProperties()
	{
		//user specific property first, then the general one
		String strUserName = System.getProperty("user.name");
		// The user-specific file is tried first and the general file only if that fails. Example:
		// for user "admin" the first name tried is "RaidCmd.properties.admin". If neither file
		// loads, none of the tables below are filled.
		if ((strUserName != null &&
			Config.initialize(APPLICATION_NAME + ".properties." + strUserName, PROP_PREFIX)) ||
			Config.initialize(APPLICATION_NAME + ".properties", PROP_PREFIX))
		{
			//Device property set
			try
			{
				// Each loading step has its own try block, so one missing resource does not stop
				// the steps after it.
				Device.initProperties();
			}
			catch (Exception ex)
			{
			}
			try
			{
				// Bundled defaults for getSets, read from the classpath next to this class.
				cliSetsDef.load(RaidCmd.class.getResourceAsStream("default.sets"));
			}
			catch (Exception ex2)
			{
			}
			try
			{
				// Optional file in the working directory. It overrides the defaults key by key,
				// because getSets checks cliSets first.
				cliSets.load(new FileInputStream(new File("product.sets")));
			}
			catch (Exception ex3)
			{
				//if product sets read failed then use default 
				cliSets = Device.setsDef;
			}
			try
			{
				cliPropDef = new UnicodeProperties();
				// All four bundled tables are read as UTF-8 inside one try block, so a failure
				// leaves the tables after the failing one null.
				cliPropDef.load(RaidCmd.class.getResourceAsStream("RaidCmd.parameter.properties"), "UTF-8");
				cliErrorCodeDef = new UnicodeProperties();
				cliErrorCodeDef.load(RaidCmd.class.getResourceAsStream("RaidCmd.errorCode.properties"), "UTF-8");
				cliFSSCmdExecutType = new UnicodeProperties();
				cliFSSCmdExecutType.load(RaidCmd.class.getResourceAsStream("RaidCmd.FSSCmdExecuteType.properties"), "UTF-8");
				cliFSSErrorCodeDef = new UnicodeProperties();
				cliFSSErrorCodeDef.load(RaidCmd.class.getResourceAsStream("RaidCmd.FSSErrorCode.properties"), "UTF-8");
			}
			catch (Exception ex4)
			{
			}
			try
			{
				cliProp = new UnicodeProperties();
				// The table is created before loading, so a missing parameter.properties leaves it
				// empty rather than null and getProperty falls back to the bundled tables. This
				// file is read as UTF-16.
				cliProp.load(new FileInputStream(new File("parameter.properties")), "UTF-16");
			}
			catch (Exception ex5)
			{
			}
		}
		else
		{
			// Reached only when neither properties file could be read by Config.
			System.err.println("Could not read property file: " + APPLICATION_NAME + ".properties");
		}
	}


	/**
	 * Clears or sets the cancel flag on both the standalone agent and the device's agent, skipping
	 * either one that is null. handleCommand clears it before every command.
	 */
	public void setCommandCanceled(boolean b)
	{
		if (m_agent != null)
			m_agent.IO_CANCEL = b;
		if (m_device != null && m_device.getAgent() != null)
			m_device.getAgent().IO_CANCEL = b;
	}


	/**
	 * Runs one command line and returns, without loading help files or closing System.err.
	 */
	public RaidCmd(String cmd)
	{
		m_AllCommands.load(HISTORY_FILE_NAME);
		m_Commands.load(HISTORY_FILE_NAME);
		try
		{

			System.out.print(getProperty("general_command_prompt_cli") + ":> ");

			executeCommand(cmd + " ");
			String []tmp = cmd.split( " " );

			for (int i = 0; i < tmp.length; i++)
			{
				// The first "connect" line seen stores its -p password; later lines never replace
				// a stored value.
				if (tmp[i].equals("connect") && m_strPasswd.equalsIgnoreCase(""))
				{
					m_strPasswd = getPassword(tmp);
				}
			}
		}
		catch (Exception me)
		{
		}
	}


	/**
	 * Constructor responsible for on going
	 * command-line activities.
	 *
	 */
	protected RaidCmd()
	{
		// Interactive mode: the prompt and command loop repeat until standard input reaches EOF.
		m_AllCommands.load(HISTORY_FILE_NAME);
		m_Commands.load(HISTORY_FILE_NAME);
		loadHelpFileV1();
		loadHelpFileV2();
		buf =new BufferedReader(new InputStreamReader(System.in));
		// After this, output written to System.err is discarded for the rest of the process, since
		// a closed PrintStream drops writes without throwing.
		System.err.close();
		String input;
		while (true)
		{
			try
			{
				System.out.print(getProperty("general_command_prompt_cli") + ":> ");
				// readLine returns null at EOF, which ends the loop. Exceptions from a command are
				// swallowed and the prompt appears again.
				input = buf.readLine();				
				if (input == null)
					break;
				// Every entry point appends a trailing space before executing, which suits the
				// CmdPattern alternatives that expect a space after each argument.
				this.executeCommand(input + " ");
	            
				String []tmp = input.split( " " );

				for (int i = 0; i < tmp.length; i++)
				{
					if (tmp[i].equals("connect") && m_strPasswd.equalsIgnoreCase(""))
					{
						m_strPasswd = getPassword(tmp);
					}
				}

			}
			catch (Exception me)
			{
			}
		}
	}

	/**
	 * Batch mode: reads all of standard input before running anything, then runs one command per
	 * line and exits.
	 */
	protected RaidCmd(InputStream is)
	{
		m_AllCommands.load(HISTORY_FILE_NAME);
		m_Commands.load(HISTORY_FILE_NAME);
		loadHelpFileV1();
		loadHelpFileV2();
		char buffer[] = new char[4096];
		int readLen = 0;
		String input = "";
		buf = new BufferedReader(new InputStreamReader(System.in));

		try
		{
			// Collects the whole input in 4096-character chunks until read returns -1 at EOF.
			while ((readLen = buf.read(buffer)) > 0)
			{
				input += String.valueOf(buffer, 0, readLen);
			}
	        // Only the "\n\r" sequence is collapsed here. A "\r" left at the end of a "\r\n" line
	        // is whitespace that executeCommand's trim removes.
	        input = input.replaceAll("\n\r", "\n");
	        // StringTokenizer skips empty tokens, so blank lines are never executed. Example:
	        // "a\n\nb" yields "a" and "b".
	        StringTokenizer st = new StringTokenizer(input, "\n");

	        String cmd = "";
	        int i = 0;
	        while (st.hasMoreTokens())
	        {
	        	cmd = st.nextToken();
	            try
	            {
		        	System.err.close();
		       	  	// The command is echoed after the prompt so the output shows which command
		       	  	// produced which result.
		       	  	System.out.println(getProperty("general_command_prompt_cli") + ":> " + cmd);
		    		executeCommand(cmd + " ");
	            }
	            catch(Exception me)
	            {
	            }
	            i++;
	        }
			// Exits after the last line even when commands failed, since each command's exceptions
			// are swallowed above.
			System.exit(0);
		}
		catch (IOException me)
		{
		}
	}

	/**
	 * Argument mode: builds a "connect" command from the first argument and runs it before the
	 * remaining arguments, or runs a script with -f.
	 */
	public RaidCmd(String[] args)
	{
		CONNECT conn = null;
		m_AllCommands.load(HISTORY_FILE_NAME);
		m_Commands.load(HISTORY_FILE_NAME);
		loadHelpFileV1();
		loadHelpFileV2();
		buf = new BufferedReader(new InputStreamReader(System.in));
		String[] IP = getIP(args);
		String connectStr = "";
		// Starting connect target: the first argument, plus " password=" and the -p value when one
		// is given. With -local the target is empty.
		if (!getPassword(args).equals(""))
			connectStr = checkLocal(args) ? "" : (args[0] + " password=" + getPassword(args));
		else
			connectStr = checkLocal(args) ? "" : (args[0]);

		// Any argument exactly equal to "-f" selects script mode (the else branch below).
		if (!checkRunScript(args))
		{
			// "cmd" as the first argument runs the rest as one command line without connecting.
			// The constructor then returns, so main ends without System.exit.
			if (args.length > 1 && args[0].equalsIgnoreCase("cmd")) {
				System.out.print("Running cmd...\n");
				String tmp = "";

				for (int i = 1; i < args.length; i++)
					tmp = tmp + args[i] + " ";
				this.executeCommand(tmp);
				return;
			}

			// Anything that is not a dotted IPv4 address is resolved with InetAddress here, which
			// replaces the connect target built above.
			if (!isValidIp(IP[0]))
			{
				try
				{
					String myIp = "";
					String myPort = "";

					// Fewer than three parts means a host name or host:port. Three to eight parts
					// are treated as an IPv6 address without a port, and nine parts as an IPv6
					// address with a port.
					if (IP == null || IP.length < 3 || IP.length > 9)
					{
						if (!args[0].startsWith("index=") && !args[0].startsWith("uid=") && !args[0].startsWith("password="))
						{
							// Resolves a host name to its numeric address. A port that follows it
							// is kept as given.
							myIp = InetAddress.getByName(IP[0]).getHostAddress();
							if (IP.length > 1 && IP[1] != null && !IP[1].equalsIgnoreCase(""))
							{
								myPort = IP[1];
								connectStr = myIp + ":" + myPort;
							}
							else
								connectStr = myIp;
						}
						else
							connectStr = "127.0.0.1";
					}
					else
					{
						if(IP.length == 9)
						{
							myIp = InetAddress.getByName(args[0].substring(0, args[0].lastIndexOf(":"))).getHostAddress();
							myPort = args[0].substring(args[0].lastIndexOf(":") + 1, args[0].length());
							connectStr = myIp + ":" + myPort;	
						}
						else
						{
							// With three to eight parts, the whole first argument is resolved as
							// one address.
							connectStr = InetAddress.getByName(args[0]).getHostAddress();
						}
					}
				}
				catch (Exception e)
				{
					// A name that cannot be resolved ends the program before any command runs.
					System.out.print("Error running command, please check the input parameters !\n");
					System.exit(0);
				}
				// the address was resolved again above; the password given with -p goes with it
				if (!getPassword(args).equals(""))
					connectStr += " password=" + getPassword(args);
			}

			// index=, uid= and password= arguments are moved into the connect command and blanked
			// out, so the command loop below does not repeat them.
			for(int i=0; i<args.length; i++)
			{
				if(args[i].startsWith("index=") || args[i].startsWith("uid=") || args[i].startsWith("password="))
				{
					if(connectStr.length()==0)
						connectStr+=args[i];
					else
						connectStr+=(" "+args[i]);
					args[i]="";
				}
			}

			boolean writeLog = false;
			String logFileName = "";

			if (args.length > 2 &&  args [args.length - 2].equalsIgnoreCase("-log"))
			{
				logFileName = args[args.length - 1];
				writeLog = true;
			}

			try
			{
				System.err.close();

				if (writeLog)
				{
					m_isLog = true;
					m_isLogOutputOnly = true;
					// Opened in append mode, with only output lines logged, because
					// m_isLogOutputOnly is set just above.
					m_pwLogFile = new FileWriter(logFileName, true);
					args [args.length - 2] = "";
					args [args.length - 1] = "";
				}

				String tmp = "";

				for (int i = 0; i < args.length; i++)
				{
					if (i == 0)
						tmp = tmp + "connect " + connectStr + "|";
					else if (!args[i].equalsIgnoreCase("") && !args[i].equals("-p") && !args[i - 1].equals("-p"))
						tmp = tmp + " " + args[i];
				}
				this.executeCommand(tmp);
				m_AllCommands.save(HISTORY_FILE_NAME);
				
				// System.exit does not return, so the finally block below runs only when something
				// before this line throws.
				System.exit(0);
			}
			catch (Exception me)
			{}
			finally
			{
				// Restores console-only output and closes the log file that was opened for -log.
				if (writeLog)
				{
					m_isLog = false;
					m_isLogOutputOnly = false;

					try
					{
						m_pwLogFile.flush();
						m_pwLogFile.close();
					}
					catch (IOException e) {}
				}
			}
		}
		else
		{
			// Script mode: -f names the script, and the optional -o names a file that receives a
			// timestamped log of the run.
			String scfile = getScriptFileName(args);
			boolean logflag = (getOutputFileName(args) != null) ? true : false;
			if (logflag)
			{
				// Overwrites the shared static default, so this output name stays in effect for
				// the rest of the process.
				OUTPUT_RESULT_NAME = getOutputFileName(args);
			}

			if (scfile == null)
			{
				while (true)
				{
					try
					{
						buf = new BufferedReader(new InputStreamReader(System.in));
						System.err.close();
						System.out.print(getProperty("general_command_prompt_cli") + ":> ");
						String input = buf.readLine();
						if (input == null)
							break;
						executeCommand(input + " ");
					}
					catch (Exception me)
					{
					}
				}
			}
			else
			{
				try
				{
					System.err.close();

					// Logging is switched on before the script runs so that the script's own
					// commands are captured.
					if (logflag)
						executeCommand("set log enable " + OUTPUT_RESULT_NAME + " -t");

					System.out.print(getProperty("general_command_prompt_cli") + ":> " + "RunScript " + scfile + " " + "\n");

					executeCommand("RunScript " + scfile + " ");
					m_AllCommands.save(HISTORY_FILE_NAME);

					System.exit(0);
				}
				catch (Exception me)
				{}
				
				// Reached only when the script run above throws, because the successful path ends
				// in System.exit.
				executeCommand("set log enable " + OUTPUT_RESULT_NAME);
				m_AllCommands.save(HISTORY_FILE_NAME);
			}
		}
	}
	public AbortListenerThread abortListenerThread = null;

	/**
	 * Starts a listener thread on the given port with the given abort command string, and keeps it
	 * so other code can reach it through abortListenerThread.
	 */
	public void startInterruptHandler(int port, String abortCmd) throws IOException{
		abortListenerThread = new AbortListenerThread(this, port, abortCmd);
		abortListenerThread.start();
	}


    /**
     * Each entry is a five-string list: command, description, syntax, detail, example. The list is
     * static and only ever added to, so loading twice in one process duplicates entries.
     */
    public static ArrayList<ArrayList<String>> HelpArrayV2 = new ArrayList<ArrayList<String>>();
    
    /**
     * A customised file in the working directory takes precedence over the help resource bundled
     * with the class.
     */
    String HelpFileV2 = "HelpV2.dat";
    String HelpFileV2Cus = "HelpV2C.dat";

    /**
     * Parses blocks made of a "start" line, prefixed lines, and an "end" line. It returns false at
     * the first line outside a block or when a block ends badly, keeping the entries parsed before
     * that point.
     */
    boolean loadHelpFileV2()
    {
    	try
		{
            BufferedReader br = null;

            try
    		{
            	FileInputStream fis = new FileInputStream(HelpFileV2Cus);
    			br = new BufferedReader(new InputStreamReader(fis));
    		}
    		catch (Exception e4)
    		{
    			br = null;
    		}

            if (br == null)
            	br =  new BufferedReader(new InputStreamReader(RaidCmd.class.getResourceAsStream(HelpFileV2)));


            String cmdStr = "";
            String desStr = "";
            StringBuffer syntaxBuffer = new StringBuffer();
            StringBuffer detailBuffer = new StringBuffer();
            StringBuffer exampleBuffer = new StringBuffer();

            String str = "";
            ArrayList<String> HelpStringArray  = null;
           
            while ( ((str = br.readLine())!= null))
            {
            	if(str.equalsIgnoreCase("start"))
            	{
            		HelpStringArray = new ArrayList<String>();
            		 cmdStr = "";
                	 desStr = "";
            		 syntaxBuffer.setLength(0);
            		 detailBuffer.setLength(0);
            		 exampleBuffer.setLength(0);

            		 //read the entry lines until a line without a known prefix
            		 while (true)
            		 {
            			 // EOF inside a block makes readLine return null. The startsWith call then
            			 // throws, and the outer catch returns false.
            			 str = br.readLine();
            			 if (str.startsWith("Command:"))
            				 cmdStr = str.substring(8);
            			 else if (str.startsWith("Description:"))
            				 desStr = str.substring(12);
            			 else if (str.startsWith("Syntax:"))
            				 syntaxBuffer.append(" "+str.substring(7)+"\n");
            			 else if (str.startsWith("Detail:"))
            				 detailBuffer.append(" "+str.substring(7)+"\n");
            			 else if (str.startsWith("Example:"))
            				 exampleBuffer.append(" "+str.substring(8)+"\n");
            			 else
            				 break;
            		 }
            		
            		// The block must finish with "end". Syntax, Detail and Example lines build up
            		// text, each with a leading space and a newline. Example: "Syntax:show disk"
            		// adds " show disk\n".
            		if( !str.equalsIgnoreCase("end"))
            			return false;
                	
                	HelpStringArray.add(cmdStr); //组装Help List
                	HelpStringArray.add(desStr);
                	HelpStringArray.add(syntaxBuffer.toString());
                	HelpStringArray.add(detailBuffer.toString());
                	HelpStringArray.add(exampleBuffer.toString());
                	
                	HelpArrayV2.add(HelpStringArray);
            	}
            	else
            		return false; //文件格式有误
            }
            
            return true;
		}
		catch (Exception e)
		{
			return false;
		}
    }

    /**
     * Raw help lines, kept in file order.
     */
    public static ArrayList<String> HelpArrayV1 = new ArrayList<String>();
    
    String HelpFileV1 = "HelpV1.dat";
    String HelpFileV1Cus = "HelpV1C.dat";
    
    boolean loadHelpFileV1()
    {
    	try
		{
            BufferedReader br = null;
            
            try
    		{
            	FileInputStream fis = new FileInputStream(HelpFileV1Cus);
    			br = new BufferedReader(new InputStreamReader(fis));
    		}
    		catch (Exception e4)
    		{
    			br = null;
    		}
            
            if (br == null)
            	br =  new BufferedReader(new InputStreamReader(RaidCmd.class.getResourceAsStream(HelpFileV1)));
            
            String str = "";
            // Every line is stored exactly as read, blank lines included.
            while ( ((str = br.readLine())!= null))
            	HelpArrayV1.add(str);
            
            return true;
		}
		catch (Exception e)
		{
			return false;
		}
    }
    
    /**
     * Snapshot values are loaded from the device only when both the field and the product setting
     * allow snapshots. Support is then reported only if the resulting product level is not 0.
     */
    public boolean supportSnapshot()
    {
    	if (supportSnapshot && getSets("supportSnapshot").equals("true"))
    	{
    		RaidToolLib.initSnapshotValues(m_device);
    	}
    	
    	if (supportSnapshot && getSets("supportSnapshot").equals("true") && RaidToolLib.getSnapshotProductLevel() != 0)
    		return supportSnapshot;
    	else 
    		return false;
    }
    
    /**
     * True only when the product setting is "true" and RaidToolLib confirms the controller
     * supports it.
     */
    public boolean supportVolumeCM()
    {
    	if( getSets("supportVolumeCM").equals("true") && RaidToolLib.isControllerSupportVolumeCM(m_device))
    		return true;
    	else
    		return false;
    }

	/**
	 * Accepts any name InetAddress can resolve, including host names, so the check may cause a DNS
	 * lookup.
	 */
	public static boolean isValidIpGeneral(String ip)
    {
        try
        {
            InetAddress.getByName(ip.trim());
        }
        catch(UnknownHostException ex)
        {
        	ex.printStackTrace();
            return false;
        }
         return true;
    }
    
    /**
     * Accepts whole numbers from 0 to 128 inclusive. Example: "64" is accepted, while "129" and
     * "/64" are rejected.
     */
    public static boolean isValidV6Prefix(String prefix)
    {
    	try
    	{
    		int pre = Integer.parseInt(prefix);
    		if(pre<0 || pre>128)
    			return false;
    		else
    			return true;
    	}
    	catch(Exception ex)
    	{
    		return false;
    	}
    }

	public static boolean isValidIp(String ip)
	{
		boolean correctFormat = ip.matches("^[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}$");
		if (correctFormat)
		{
			boolean validIp = true;
			String[] values = ip.split("\\.");
			
			for (int k = 0; k < values.length; k++)
			{
				// At most three digits always fit in a short and are never negative, so only the
				// upper bound can fail.
				short v = Short.valueOf(values[k]);
				if (v < 0 || v > 255)
				{
					validIp = false;
					break;
				}
			}
			return validIp;
		}
		else
			return false;
	}

	public static boolean isValidSntpIp(String ip)
	{
		boolean correctFormat = ip.matches("^([a-zA-Z0-9]\\.{0,61})+([a-zA-Z0-9\\-\\_]([a-zA-Z0-9]{0,60})?\\.)+[a-zA-Z0-9\\-\\_]{1,61}$");
	    if (correctFormat && ip.length() <= 127)
	    	return true;
		else
			return false;
	}

	
	/**
	 * Returns the value after the last "-p". A value of "" or '' written literally in quotes
	 * counts as no password, and no -p gives "".
	 */
	private String getPassword(String [] args)
	{
		String ret = "";
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-p") && !args[i + 1].equalsIgnoreCase("\"\"") && !args[i + 1].equalsIgnoreCase("''"))
			{
				ret = args[i + 1];
			}
		}
		return ret;
	}

	/**
	 * Exact match only, unlike getScriptFileName, which matches any argument that ends in "-f".
	 */
	private boolean checkRunScript(String [] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-f"))
				return true;
		}
		return false;
	}

	/**
	 * Only the first argument is examined.
	 */
	private String[] getIP(String[] args)
	{
		String[] ret = args[0].split(":");
		return ret;
	}

	/**
	 * Matches "-local" in any letter case anywhere in the arguments.
	 */
	private boolean checkLocal(String [] args)
	{
		boolean ret = false;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-local"))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the argument after the first one that ends in "-f", or null when there is none.
	 */
	private String getScriptFileName(String [] args)
	{
		String ret = null;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].endsWith("-f"))
			{
				ret = args[i + 1];
				break;
			}
		}
		return ret;
	}

	/**
	 * Same rule as getScriptFileName, for "-o".
	 */
	private String getOutputFileName(String [] args)
	{
		String ret = null;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].endsWith("-o"))
			{
				ret = args[i + 1];
				break;
			}
		}
		return ret;
	}

	/**
	 * Needs m_device to be connected, and DCs and DRCs filled, before it is called. It sorts the
	 * device's enclosure units into the controller's own enclosure list and the JBODs list.
	 */
	public void setJBODAndEnclosure()
	{
		Set units = m_device.SAFTEDevices.keySet();
		Iterator countUnits = units.iterator(); //so we can calculate the total

		// First pass: counts I2C units (type code 3) and SES units (type code 4) with a non-empty
		// ID, because the second pass needs i2cTotal.
		while (countUnits.hasNext()) //count
		{
			SAFTEUnit unit = (SAFTEUnit)countUnits.next();

			if (unit.typeCode == 3)
			{
				i2cTotal++;
			}
			else if (unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0)
			{
				sesTotal++;
			}
		}

		Iterator listUnits = units.iterator();
		while (listUnits.hasNext())
		{
			SAFTEUnit unit = (SAFTEUnit)listUnits.next();

			// The controller's own enclosure is the I2C unit with index 0. When there are no I2C
			// units, it is the SES unit with index 0 instead.
			if ((unit.typeCode == 3 && unit.I2CIndex == 0) || (i2cTotal == 0 && unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0 && unit.SESIndex == 0))
			{
				enclosure.add("0");
				enclosure.add("0");
				enclosure.add(unit.logicalUnitIDString.trim());

				CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
				// Copies the unit's device list before iterating, so the walk does not run on the
				// shared list directly.
				devices.addAll((CopyOnWriteArrayList)m_device.SAFTEDevices.get(unit));

				ArrayList slots = new ArrayList();
				Iterator j = devices.iterator();
				while (j.hasNext())
				{
					SAFTEDevice dev = (SAFTEDevice)j.next();
					if (dev instanceof Slot)
					{
						Slot s = (Slot)(dev);
						if (DCs.get(new Integer(s.channelNum)) != null || DRCs.get(new Integer(s.channelNum)) != null)
						{
							slots.add(s);
						}
					}
				}
				// The slot list is appended only when at least one slot lies on a known drive
				// channel, which leaves enclosure at size 3 otherwise.
				if (slots.size() > 0)
				{
					enclosure.add(slots);
				}
			}
			else
			{
				// Every other qualifying unit becomes a JBOD: I2C units with an index above 0, and
				// SES units with an ID that were not taken as the controller's enclosure.
				if ((unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0) || (unit.typeCode == 3 && unit.I2CIndex > 0))
				{
					Vector v = new Vector();
					v.add(new Integer(unit.channelNum));
					v.add(new Integer(unit.deviceID));
					v.add(unit.logicalUnitIDString.trim());

					CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
					devices.addAll((CopyOnWriteArrayList)m_device.SAFTEDevices.get(unit));
					ArrayList slots = new ArrayList();
					Iterator j = devices.iterator();
					while (j.hasNext())
					{
						SAFTEDevice dev = (SAFTEDevice)j.next();
						if (dev instanceof Slot)
						{
							Slot s = (Slot)(dev);
							slots.add(s);
						}
					}
					v.add(slots);
					// Completes the five-entry vector described at JBODs.
					v.add(new Integer(unit.enclosureID));
					JBODs.add(v);
				}
			}
		}
	}

	/**
	 * Rebuilds the tab arrays as the controller tab plus one tab per JBOD. Each tab's size and
	 * slot mapping come from a layout definition in the product settings, and driveCount is
	 * recalculated along the way.
	 */
	public void setUpViewByModelName()
	{
		driveCount = 0;
		//always need to add a tab even if there's only one enclosure for the controller
		numOfTab = JBODs.size() + 1;
		numOfRow = new int[numOfTab];
		numOfCol = new int[numOfTab];
		idMap = new SlotInfor[numOfTab][][];
		modelDef = new ParseDef[numOfTab];

		for (int i = 0; i <= JBODs.size(); i++)
		{
			modelDef[i] = new ParseDef(new HashMap(), "");
			if (i != 0)
			{
				String modelName = ((Vector)JBODs.get(i-1)).get(2).toString().trim();
				// Key built from the model name with spaces turned into underscores, such as
				// "JBOD-Model_X" for "Model X". "defaultJbod" is used when no such key exists.
				String def = RaidCmd.getSets("JBOD-" + modelName.replaceAll(" ", "_"));
				if (def.equals("not-defined"))
					def = RaidCmd.getSets("defaultJbod");
				modelDef[i].parseJBODDef(def);
				numOfRow[i] = modelDef[i].getNumOfRow();
				numOfCol[i] = modelDef[i].getNumOfCol();

				int[][] map = modelDef[i].getMap();

				idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
				ArrayList slots = (ArrayList)((Vector)JBODs.get(i-1)).get(3);
				for (int j = 0; j < map.length; j++)
				{
					for (int jj = 0; jj < map[j].length; jj++)
					{
						try
						{
							// Each map cell is an index into the JBOD's slot list. A bad index or
							// cast stores an empty cell (-1, -1) instead of failing the whole
							// layout.
							Slot slot = (Slot)slots.get(map[j][jj]);
							idMap[i][j][jj] = new SlotInfor(slot.channelNum, slot.deviceID);
						}
						catch (Exception ex)
						{
							idMap[i][j][jj] = new SlotInfor(-1, -1);
							ex.printStackTrace();
						}
					}
				}
			}
			else
			{
				String modelName = m_device.getModelName().trim();
				// Definition lookup order: by board ID, then by the model name with underscores,
				// then "defaultModel".
				String def = Device.getModelDefByBoardID(m_device.getBoardID().trim());
				
				if (def.equals("not-defined"))
					def = RaidCmd.getSets(modelName.replaceAll(" ", "_"));
				if (def.equals("not-defined"))
					def = RaidCmd.getSets("defaultModel");
				
				modelDef[i].parseCtlrDef(def);
				numOfRow[i] = modelDef[i].getNumOfRow();
				numOfCol[i] = modelDef[i].getNumOfCol();

				// Arrays.fill puts one shared SlotInfor in every cell of a row, so cells must be
				// replaced, never modified in place.
				idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
				for (int j = 0; j < numOfRow[i]; j++)
					Arrays.fill(idMap[i][j], new SlotInfor(-1, -1));

				int[][] map = modelDef[i].getMap();
				// With no controller slot list, cells keep a channel of -1 and take the map value
				// directly as the SCSI ID, so lookups match them on ID alone.
				if (enclosure.size() <= 3)
				{
					if (map != null)
					{
						for (int j = 0; j < map.length; j++)
						{
							for (int jj = 0; jj < map[j].length; jj++)
							{
								idMap[i][j][jj] = new SlotInfor(-1, map[j][jj]);
							}
						}
					}
				}
				else
				{
					ArrayList slots = new ArrayList();
					slots.addAll((ArrayList)enclosure.get(3));
					if (map != null)
					{
						for (int j = 0; j < map.length; j++)
						{
							for (int jj = 0; jj < map[j].length; jj++)
							{
								try
								{
									Slot slot = (Slot)slots.get(map[j][jj]);
									idMap[i][j][jj] = new SlotInfor(slot.channelNum, slot.deviceID);
								}
								catch (Exception ex)
								{
									idMap[i][j][jj] = new SlotInfor(-1, -1);
								}
							}
						}
					}
				}
			}
			// Counts every cell, empty or not. Example: tabs of 4x4 and 2x12 give 16 + 24 = 40.
			driveCount += (numOfRow[i] * numOfCol[i]);
		}
	}

	/**
	 * Get the slot number for the disk
	 **/
	public int getDriveSlotNum(Disk disk) {
		// Order of lookups: the disk's own slot number, then a search by physical channel and SCSI
		// ID, then each alternate path whose first value is 0, using its second value as the
		// channel. A result of 0 means the slot was not found.
		int slot = disk.getSlotNumber();
		
		if (slot == 0)
			slot = getSlotByScsiID(disk.getPhysicalChannelNumber(), disk.getScsiID());

		// An alternate path is used only while no slot has been found, so the first one that
		// matches wins.
		if (slot == 0) { // try the alternate paths
			int[][] altLogiChlNo = disk.getAltPathLogicalChlNo();
			if (altLogiChlNo != null) {
				for (int k = 0; k < altLogiChlNo.length; k++) {
					if (slot == 0 && altLogiChlNo[k][0] == 0)
						slot = getSlotByScsiID(altLogiChlNo[k][1], disk.getScsiID());
				}
			}
		}
		
		return slot;
	}
	
	/**
	 * Looks up the slot of each drive
	 **/
	public void initDrivesAndView()
	{
		ArrayList disks = m_device.dataManager.getEIObjects(11);

		// Returns when the layout has no cells, so the slot lookup below never runs on an empty
		// idMap.
		if (driveCount == 0)
		{
			return;
		}

		Iterator ii = disks.iterator();
		while (ii.hasNext())
		{
			Disk disk = (Disk)ii.next();

			int slot = disk.getSlotNumber();
			if (slot == 0)
			{
				slot = getSlotByScsiID(disk.getPhysicalChannelNumber(), disk.getScsiID());
			}

			if (slot == 0)
			{ //try the alternate paths
				int[][] altLogiChlNo = disk.getAltPathLogicalChlNo();
                if (altLogiChlNo != null)
				{
					for (int k = 0; k < altLogiChlNo.length; k++)
					{
						if (slot == 0 && altLogiChlNo[k][0] == 0)
						{
							slot = getSlotByScsiID(altLogiChlNo[k][1], disk.getScsiID());
						}
					}
				}
			}
		}
	}

	/**
	 * Gives a 1-based slot number counted across all tabs, or 0 when nothing matches. The first
	 * pass counts each tab's real slots, meaning cells with id 0 or above.
	 */
	private int getSlotByScsiID(int chl, int scsiid) {
		int slot = 0;
		int[] total = new int[idMap.length];
		for (int i = 0; i < idMap.length; i++) { //number of enclosure models (also adding 1 for main controller)
			int count = 0; //not all the places will map to slots
			for (int j = 0; j < idMap[i].length; j++) {
				for (int k = 0; k < idMap[i][j].length; k++) {
					if (idMap[i][j][k].id >= 0)
						count++;
				}
			}
			total[i] = count;
		}
		
		// Searches from the last tab to the first and row by row within a tab, so a JBOD cell is
		// chosen before a controller cell with the same ID.
		for (int i = idMap.length - 1; i >= 0; i--)
		{ //number of enclosure models (also adding 1 for main controller)
			int count = 0; //not all the places will map to slots

			for (int j = 0; j < idMap[i].length; j++)
			{
				for (int k = 0; k < idMap[i][j].length; k++)
				{
					//look up SCSIID and Chl
					boolean found = false;
					// Matches on both channel and ID only when neither side's channel is -1;
					// otherwise the ID alone decides.
					if (chl != -1 && idMap[i][j][k].chl != -1)
					{
						if (idMap[i][j][k].chl == chl && idMap[i][j][k].id == scsiid)
						{
							found = true;
						}
					}
					else
					{
						if (idMap[i][j][k].id == scsiid)
						{
							found = true;
						}
					}

					//fill in drives for slots
					if (idMap[i][j][k].id >= 0) 
						count++;

					//if found, then we're done
					if (found)
					{
						// Adds the real slots of all earlier tabs to the match's position within
						// its own tab. Example: totals [12, 16] with a match at the fifth real
						// slot of tab 1 give 12 + 5 = 17.
						for (int c = 0; c < i; c++)
						{
							slot += total[c];
						}
						slot += count;

						return slot;
					}
				}
			}
		}
		return slot;
	}
	
	/**
	 * Entry point for commands to the CLI.
	 * @param strFullCommand an <code>String</code> object specifying the command
	 * @return an <code>int</code> value specifying the success of handling the command (zero is good)
	 */
	protected int handleCommand(String strFullCommand)
	{
		// Returns -1 when no handler is configured, the class cannot be created, or the handler
		// itself returns -1. executeCommand then runs the line as an external program.
		int retCode = -1;

		String full = strFullCommand;
		
		StringTokenizer st = new StringTokenizer(full, " ");
		String strCommand = st.nextToken();
		// Any word starting with "!" maps to one handler key. Example: for "!3" the parameter
		// string becomes "3".
		if (strCommand.startsWith("!"))
		{
			strCommand = "!";
		}

		// Cuts the command word off the front of the line. Example: "show disk" gives "disk" as
		// parameters and "CMD_SHOW" as the key.
		String strParams = full.substring(strCommand.length()).trim();
		strCommand = "CMD_" + strCommand;
		String strCommandClass = Config.getProperty(strCommand.toUpperCase());

		// A command typed without parameters takes the default parameter string configured for its
		// key.
		if(strParams==null || strParams.length()==0)
		{
			strParams = Config.getPropertyParams(strCommand.toUpperCase());
		}

		if (strCommandClass != null)
		{
			Class cls = getClassForName(strCommandClass);
			if (cls != null)
			{
				try
				{

					// A new handler is created for every command through its public no-argument
					// constructor, so handlers keep no state between commands.
					Constructor aConstructor = cls.getConstructor(null);
					ICommand command = (ICommand)aConstructor.newInstance(null);
					// Clearing the flag first means a cancel from an earlier command does not stop
					// this one.
					setCommandCanceled(false);
                    
					retCode = command.execute(this, strParams);

					return retCode;
				}
				catch (NoSuchMethodException nsme)
				{
					try
					{
						// Where a constructor has closed System.err, these messages produce no
						// output.
						System.err.println("Constructor not found in the '" + strCommand + "' command.");
						return -1;
					}
					catch (Exception s)
					{
						return -1;
					}
				}
				catch (ClassCastException cce)
				{
					try
					{
						System.err.println("Command '" + strCommand + "' does not derive from the command interface.");
						return -1;
					}
					catch (Exception s)
					{
						return -1;
					}
				}
				catch (Exception e)
				{
					return -1;
				}
			}
			else
			{
				// The class could not be loaded. Helper names the dependency it lacks, and either
				// way -1 is returned.
				String strMissing = Helper.getMissingDependantClass(strCommandClass);
				if (strMissing != null)
				{
					try
					{
						System.err.println("Missing class (" + strMissing + ") required to load command.");
						return retCode;
					}
					catch (Exception s)
					{
						return -1;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Entry point for commands to the CLI.
	 * @param strFullCommand an <code>String</code> object specifying the command
	 * @return an <code>int</code> value specifying the success of handling the command (zero is good)
	 */
	protected int handleCommand(String strFullCommand, StdOutput stdOP)
	{
		// Same dispatch as the one-argument form, but the handler must implement ICommand2 and
		// receives the caller's StdOutput. A class implementing only ICommand fails the cast and
		// -1 is returned.
		int retCode = -1;

		String full = strFullCommand;
		
		StringTokenizer st = new StringTokenizer(full, " ");
		String strCommand = st.nextToken();
		
		if (strCommand.startsWith("!"))
		{
			strCommand = "!";
		}
		
		String strParams = full.substring(strCommand.length()).trim();
		strCommand = "CMD_" + strCommand;
		
		String strCommandClass = Config.getProperty(strCommand.toUpperCase());

		if(strParams==null || strParams.length()==0)
		{
			strParams = Config.getPropertyParams(strCommand.toUpperCase());
		}

		if (strCommandClass != null)
		{
			Class cls = getClassForName(strCommandClass);
			if (cls != null)
			{
				try
				{
					Constructor aConstructor = cls.getConstructor(null);
					ICommand2 command = (ICommand2)aConstructor.newInstance(null);
					setCommandCanceled(false);
					retCode = command.execute(this, strParams, stdOP);
					return retCode;
				}
				catch (NoSuchMethodException nsme)
				{
					try
					{
						System.err.println("Constructor not found in the '" + strCommand + "' command.");
						return -1;
					}
					catch (Exception s)
					{
						return -1;
					}
				}
				catch (ClassCastException cce)
				{
					try
					{
						System.err.println("Command '" + strCommand + "' does not derive from the command interface.");
						return -1;
					}
					catch (Exception s)
					{
						return -1;
					}
				}
				catch (Exception e)
				{
					return -1;
				}
			}
			else
			{
				String strMissing = Helper.getMissingDependantClass(strCommandClass);
				if (strMissing != null)
				{
					try
					{
						System.err.println("Missing class (" + strMissing + ") required to load command.");
						return retCode;
					}
					catch (Exception s)
					{
						return -1;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Running a command from the command-line.
	 * @param strFullCommand a <code>String</code> object specifying the command.
	 * @return a <code>boolean</code> value specifying the success of the running the command.
	 */
	protected boolean runCommand(String strFullCommand)
	{
		// Runs the line as an operating-system command in the current directory. Only one process
		// may run at a time, so this returns false while m_process is set.
		if (m_process != null)
			return false;

		m_curFile = new File(System.getProperty("user.dir"));

		StringTokenizer st = new StringTokenizer(strFullCommand, " ");

		String strCmd = null;
		if (st.hasMoreTokens())
		{
			strCmd = st.nextToken();
		}

		// When FileHelper finds the first word, that word is replaced by the resolved path and the
		// rest of the line is kept as typed.
		String strRun = FileHelper.which(m_curFile, strCmd);
		if (strRun == null)
			strRun = strFullCommand;
		else
			strRun = strRun + strFullCommand.substring(strCmd.length());

		ReaderThread inputReader = null;
		ReaderThread outputReader = null;
		ReaderThread errorReader = null;
		Runtime runtime = null;
		try
		{
			// Java versions 1.0 to 1.2 use the exec call without a working directory.
			String jversion = System.getProperty("java.version");
			if (jversion.startsWith("1.2") || jversion.startsWith("1.1") || jversion.startsWith("1.0"))
			{
				m_process = Runtime.getRuntime().exec(strRun, Helper.getEnvironment());
			}
			else
			{
				m_process = Runtime.getRuntime().exec(strRun, Helper.getEnvironment(), m_curFile);
			}

			// Three pump threads connect the console to the process: standard input to the
			// process, and the process's output and error streams to the console.
			inputReader = new ReaderThread(System.in, m_process.getOutputStream(), 2);
			inputReader.start();

			outputReader = new ReaderThread(m_process.getInputStream(), System.out, 1);
			outputReader.start();

			errorReader = new ReaderThread(m_process.getErrorStream(), System.err, 1);
			errorReader.start();

			try
			{
				// Blocks until the process exits. The finally block then releases the threads,
				// streams and m_process before true is returned.
				m_process.waitFor();
				return true;
			}
			catch (Exception e)
			{
			}
		}
		catch (Exception e)
		{
			// Failure to start the process is reported as an unknown command.
			stdOP.setValues("", 1, 6, "command_cmd_unknown", new String[] {"" + strFullCommand}, null, null);
			println(stdOP.getOutput());

			return false;
		}
		finally
		{
			// Any exception during cleanup is swallowed, so cleanup steps after the failing one
			// are skipped.
			try
			{
				inputReader.destroy();
				outputReader.destroy();
				errorReader.destroy();

				m_process.getInputStream().close();
				m_process.getErrorStream().close();
				m_process.getOutputStream().close();

				m_process.destroy();
				m_process = null;

				runtime.exit(0);
				System.in.reset();
			}
			catch (Exception e)
			{
				//do nothing
			}
		}
		return false;
	}

	/**
	 * Saves the full history, closes an open log file and ends the process.
	 */
	public void Close()
	{
		m_AllCommands.save(HISTORY_FILE_NAME);

		if (m_isLog)
		{
			try
			{
				m_pwLogFile.flush();
				m_pwLogFile.close();
			}
			catch (IOException e)
			{
				//do nothing
			}
		}

		System.exit(0);
	}

	/**
	 * Print a blank line
	 */
	public void println()
	{
		println("");
	}
	
	/**
	 * Formats the controller clock: element 0 of getTime() is seconds since the epoch and element
	 * 1 is a zone offset that SHOW turns into a "GMT" suffix. Any failure gives "".
	 */
	private String getCtrlTimeStr()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z", Locale.ENGLISH);
		try
		{
			Date date = new Date(((Long)m_device.getTime().get(0)) * 1000L);
			int zone = ((Integer)m_device.getTime().get(1));// get offset
			String tz = new String(SHOW.getTimeZoneString(zone));
			df.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
			return (df.format(date));
		}
		catch (Exception ee)
		{
		}
		return "";
	}

	public static File outputFile = null;

	/**
	 * Print a line with a carriage return at the end
	 * @param out a <code>String</code> specifying the data to output.
	 */
	public void println(String out)
	{
		// A newline is ensured here, and System.out.println adds another, so console output ends
		// with a blank line. Example: "OK" is printed as "OK\n\n".
		if(!out.endsWith("\n"))
		{
			out = out + "\n";
		}
		if (m_isLog)
		{
			try
			{
				// The log gets CRLF line ends, an optional controller time line, and one extra
				// blank CRLF line per call.
				m_pwLogFile.write(out.replaceAll("(\r\n|\n)", "\r\n"));
				if(m_isLogDateTime)
				{
					m_pwLogFile.write("Time: " + getCtrlTimeStr() + "\r\n");
				}
				m_pwLogFile.write("\r\n");
				m_pwLogFile.flush();
			}
			catch (IOException e)
			{
				//do nothing
			}
		}
		// Text that already ends in a blank line is printed as it is, so no second blank line is
		// added.
		if(out.endsWith("\n\n"))
		{
			System.out.print(out);
		}
		else
		{
			System.out.println(out);
		}
	}

	/**
	 * Print a line without a carriage return at the end
	 * @param out a <code>String</code> specifying the data to output.
	 */
	public void print(String out)
	{
		if (m_isLog)
		{
			try
			{
				// Unlike println, lone "\r" characters are also converted to CRLF, and the time is
				// appended after the text rather than on its own line.
				m_pwLogFile.write(out.replaceAll("(\r\n|\r|\n)", "\r\n"));
				if(m_isLogDateTime)
				{
					m_pwLogFile.write("\r\nTime: " + getCtrlTimeStr());
				}
				m_pwLogFile.flush();
			}
			catch (IOException e)
			{
				//do nothing
			}
		}
		System.out.print(out);
	}

	/**
	 * Writes the command line to the log file only, unless only output is logged.
	 * @param out a <code>String</code> specifying the data to output.
	 */
	public void CmdPrintln(String out)
	{
		if (m_isLog)
		{
			try
			{
				// Command echoes go only to the log and are skipped in output-only mode, which
				// argument mode with -log uses.
				if(m_isLogOutputOnly==false)
				{
					m_pwLogFile.write(out);
					if(m_isLogDateTime)
					{
						m_pwLogFile.write("[" + getCtrlTimeStr() + "]");
					}
					m_pwLogFile.write("\r\n");

					m_pwLogFile.flush();
				}
			}
			catch (IOException e)
			{
				//do nothing
			}
		}
	}

	/**
	 * Reads a product setting, falling back to the default sets.
	 */
	public static String getSets(String propName)
	{
		// Order: product file, then defaults, then the marker "not-defined", which callers compare
		// against. "#P#" becomes a blank line and "#BR#" a newline. Example: "a#BR#b" gives
		// "a\nb".
		return cliSets.getProperty(propName, cliSetsDef.getProperty(propName, "not-defined")).replaceAll("#P#", "\n\n").replaceAll("#BR#", "\n");
	}
	/**
	 * Retrieves the Property value based on the passed in key value.
	 * @param propName a <code>String</code> used as a key to find the property.
	 * @return the <code>String</code> value of the propery for the key
	 */
	public String getProperty(String propName)
	{
		// With translation off, the key itself is returned, so output shows raw message keys.
		if(!getCLIMode().doTranslate())
		{
			return propName;
		}
		return cliProp.getProperty(propName, cliPropDef.getProperty(propName, cliFSSErrorCodeDef.getProperty(propName, propName))).replaceAll("#P#", "\n\n").replaceAll("#BR#", "\n");
	}

	/**
	 * Translates each key and joins the results with split between them. Example: two keys and ",
	 * " give "first, second".
	 */
	public String getProperty(ArrayList<String> propNames, String split)
	{
		String ret = "";
		for(int i = 0; i < propNames.size(); i++)
		{
			if(i > 0)
			{
				ret += split;
			}
			ret += getProperty(propNames.get(i));
		}
		return ret;
	}

	public String getErrorCodeProperty(String propName)
	{
		// Uses only the bundled error-code table and returns "" for unknown codes.
		return cliErrorCodeDef.getProperty(propName, "");
	}

	/**
	 * Will try to load a Class from a given classpath name.
	 * @param strClass a <code>String</code> representing the classname.
	 * @return a <code>Class</code> object for the classname.
	 */
	public static Class getClassForName(String strClass)
	{
		// Only a null name throws. Any Throwable from loading, including linkage errors, gives
		// null instead.
		if (strClass == null)
		{
			throw new IllegalArgumentException("Cannot pass in null class name.");
		}

		try
		{
			return Class.forName(strClass);
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	/**
	 * Executes a command line from the raid command prompt; commands are separated by '|'.
	 * @param strCommand a <code>String</code> specifying the command to be executed.
	 * @return an <code>int</code> value specifying the success of the execution.
	 */
	public int executeCommand(String strCommand)
	{
		// Runs each '|'-separated part in order and returns the code of the last non-empty part,
		// or 0 when the line is null or every part is empty.
		int retCode = 0;
		Vector m_vecCmds = new Vector();

		if (strCommand == null)
			return retCode;

		// StringTokenizer drops empty parts, so "a||b" runs two commands.
		StringTokenizer st = new StringTokenizer(strCommand, "|");
		while (st.hasMoreTokens())
		{
			m_vecCmds.add(st.nextToken());
		}

		// Lines starting with "!" are not echoed to the log.
		if (!strCommand.startsWith("!"))
			CmdPrintln(getProperty("general_command_prompt_cli") + ":> " + strCommand);

		// "show history" is added to the history before it runs, so it appears in its own listing.
		// Every other line is added after it runs.
		if (strCommand.startsWith("show history"))
		{
			// The disabled-history message sets 1, but the parts still run afterwards and their
			// codes replace it.
			if (m_AllCommands.getMaxHistoryCmd() == 0)
			{
				stdOP.setValues("", 1, 1, "command_show_history_disable_history", null, null, null);
				this.println(stdOP.getOutput());

				retCode = 1;
			}

			m_Commands.add(strCommand);
			m_AllCommands.add(strCommand);
		}
		String strCmd;
		for (int i = 0; m_vecCmds.size() > 0; i++)
		{
			strCmd = (String)m_vecCmds.remove(0);

			if (strCmd != null)
			{
				strCmd = strCmd.trim();

				if (strCmd.length() > 0)
				{
					// an unknown internal command is run as an external one
					retCode = handleCommand(strCmd);
					// A part that no handler accepts is started as an external program. The result
					// of that run does not change retCode, which stays -1.
					if (retCode == -1)
					{
						runCommand(strCmd);
					}
				
				}
			}
		}

		if (!strCommand.startsWith("show history"))
		{
			m_Commands.add(strCommand);
			m_AllCommands.add(strCommand);
		}

		return retCode;
	}

	/**
	 * Same as the one-argument form, except the stdOP parameter hides the field and is passed to
	 * the two-argument handleCommand.
	 */
	public int executeCommand(String strCommand, StdOutput stdOP)
	{
		int retCode = 0;
		Vector m_vecCmds = new Vector();

		if (strCommand == null)
			return retCode;

		StringTokenizer st = new StringTokenizer(strCommand, "|");
		while (st.hasMoreTokens())
		{
			m_vecCmds.add(st.nextToken());
		}

		if (!strCommand.startsWith("!"))
			CmdPrintln(getProperty("general_command_prompt_cli") + ":> " + strCommand);

		if (strCommand.startsWith("show history"))
		{
			if (m_AllCommands.getMaxHistoryCmd() == 0)
			{
				stdOP.setValues("", 1, 1, "command_show_history_disable_history", null, null, null);
				this.println(stdOP.getOutput());

				retCode = 1;
			}

			m_Commands.add(strCommand);
			m_AllCommands.add(strCommand);
		}
		String strCmd;
		for (int i = 0; m_vecCmds.size() > 0; i++)
		{
			strCmd = (String)m_vecCmds.remove(0);

			if (strCmd != null)
			{
				strCmd = strCmd.trim();

				if (strCmd.length() > 0)
				{
					// an unknown internal command is run as an external one
					retCode = handleCommand(strCmd, stdOP);
					if (retCode == -1)
					{
						runCommand(strCmd);
					}
				
				}
			}
		}

		if (!strCommand.startsWith("show history"))
		{
			m_Commands.add(strCommand);
			m_AllCommands.add(strCommand);
		}

		return retCode;
	}

	/**
	 * Internal shared routine to set scsi device status
	 */
	public int[] setScsiDeviceOperation(Disk disk, int operation, int action, int modeFlag) throws AgentException, EIException
	{
		Channel chl = null;
		int sts = disk.getDriveStatus();
		int logicalDriveID = disk.getLogicalDriveID();

		int[] formatRWStatus = null; //used for the result
		int status = -1;

		// Spare-pool support changes which combinations of drive status and logical drive ID
		// select class 3 below.
		boolean supportSparePool = m_device.isEISupport("support_Enclosure_Spare", "");

		// Sorts the drive into status class 1, 2 or 3 from its drive status and logical drive ID;
		// the first matching test decides.
		if (sts > 19 && sts != 25)
		{
			status = 2;
		}
		else if (sts == 18)
		{
			status = 3;
		}
		else if (!supportSparePool && sts == 3 && logicalDriveID != 0)
		{
			status = 3;
		}
		else if (!supportSparePool && sts == 9 && logicalDriveID == 0)
		{
			status = 3;
		}
		else if (supportSparePool && sts == 9 && logicalDriveID == 1)
		{
			status = 3;
		}
		else if (supportSparePool && sts == 3 && logicalDriveID != 0)
		{
			status = 3;
		}
		else if (supportSparePool && sts == 9 && logicalDriveID == 0)
		{
			status = 3;
		}
		else
		{
			status = 1;
		}

		DataManager dataManager = m_device.dataManager;
		DataManager dataManagerAlias = m_device.dataManager;
		//Get the Channels
		ArrayList chls = dataManager.getEIObjects(10);

		// These local maps hide the fields of the same names, so the fields are left unchanged.
		HashMap HCs = new HashMap();
		HashMap DCs = new HashMap();
		HashMap RCs = new HashMap();
		HashMap DRCs = new HashMap();
		Iterator i = chls.iterator();

		while (i.hasNext())
		{
			Channel ch = (Channel)i.next();
			// Network channels with mode bit 0x01 clear are left out of every map.
			if (ch.getChannelType() == Channel.Network && (ch.getChannelMode() & 0x01) == 0)
				continue;

			int mode = ch.getChannelMode();
			// Channels whose type has bit 0x40 set go to DRCs or RCs depending on mode bit 0x01.
			// All others are sorted by mode bits 0x01 and 0x200, so DRCs can receive channels from
			// both branches.
			if ((ch.getChannelType() & 0x40) > 0)
			{
				if ((mode & 0x01) == 0)
					DRCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
				else
					RCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
			}
			else
			{
				if ((mode & 0x01) == 1 && (mode & 0x200) == 0) {
					HCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
				}
				else if ((mode & 0x01) == 0 && (mode & 0x200) == 0 && (ch.getChannelType() != Channel.PATA || ch.getChannelType() != Channel.SATA || ch.getChannelType() != Channel.SAS)) {
					DCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
				}
				else if ((mode & 0x01) == 0 && (mode & 0x200) == 0x200) {
					DRCs.put(new Integer(ch.getPhysicalChannelNumber()), ch);
				}
			}
		}

		if (status == 0)
		{
			//Regular Drive
			chl = (Channel)(new ArrayList(DCs.values())).get(0); //get first one
			if (chl == null)
				chl = (Channel)(new ArrayList(DRCs.values())).get(0); //get first one in net channel
		}
		else
		{
			//Spares & RAID Drives
			chl = (Channel)DCs.get(new Integer(disk.getPhysicalChannelNumber()));
			// The channel is looked up by the disk's own physical channel number, first in DCs and
			// then in DRCs.
			if (chl == null)
				chl = (Channel)DRCs.get(new Integer(disk.getPhysicalChannelNumber()));
		}

		// Returns null when no channel was found, or when the channel type's low six bits are not
		// SCSI, SAS or FIBER and the operation is 0 or 5. Other operations continue on such
		// channels.
		if (chl == null ||
			((chl.getChannelType() & 0x3F) != Channel.SCSI && (chl.getChannelType() & 0x3F) != Channel.SAS && (chl.getChannelType() & 0x3F) != Channel.FIBER) &&
			(operation == 0 || operation == 5)
		)
		{
			return null;
		}

		int slot = -1;

		slot = getDriveSlotNum(disk);

		if (status == 0) //regular drive
		{
			int enc = 0;
			int total = 0;
			while (enc < idMap.length && slot <= total + idMap.length * idMap[enc].length * idMap[enc][0].length)
			{ //increase one drive set
				total += (idMap[enc].length * idMap[enc][0].length);
				enc++;
			}

			--enc;

			int row = (slot - 1) / idMap[enc][0].length;
			while (row >= idMap[enc].length) row -= idMap[enc].length; //remove column
			int col = (slot - 1) % idMap[enc][0].length;
			enc = (slot - 1) / (idMap[enc].length * idMap[enc][0].length);
			SlotInfor slotInfo = idMap[enc][row][col];

			//then perform the action
			chl = (Channel)DCs.get(new Integer(slotInfo.chl));
			//if not found, then check net channel
			if (chl == null)
				chl = (Channel)DRCs.get(new Integer(slotInfo.chl));

			if (chl != null)
			{
				switch (operation)
				{
					case 0: //scan
					case 1:
					case 17:
						switch (action)
						{
							case -1:
							case 0:
								m_device.scanScsiDevice(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation);
								break;
							case 1:
							case 2:
							case 3:
								m_device.scanScsiDevice(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action);
								break;
							default:
								break;
						}
						break;
					case 5: //add (clear)
						m_device.addClearScsiDevice(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action);
						break;
					case 9: //format
						switch (action)
						{
							case 0:
								formatRWStatus = m_device.getFormatReadWriteStatus(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action);
								break;
							case 1:
							case 16:
							case 17: //low level format
								m_device.lowLevelFormatDrive(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action);
								break;
							case 20:
							case 23: //read write test
								m_device.readWriteTestDrive(chl.getLogicalChannelNumber(), slotInfo.id, 0, operation, action, modeFlag);
								break;
							default:
								break;
						}
						break;
				}

				return formatRWStatus;
			}
			else
			{
				return formatRWStatus;
			}
		}

		// Each device call below addresses the disk by its own logical channel, SCSI ID and LUN.
		// The channel found above only decides whether a call is made.
		switch (operation)
		{
			case 0: //scan
			case 1:
			case 17:
				switch (action)
				{
					case -1:
					case 0:
						// Actions -1 and 0 use the shorter scanScsiDevice call and actions 1 to 3
						// pass the action along; any other action does nothing.
						m_device.scanScsiDevice(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), operation);
						break;
					case 1:
					case 2:
					case 3:
						m_device.scanScsiDevice(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), operation, action);
						break;
					default:
						break;
				}
				break;
			case 5: //add (clear)
				m_device.addClearScsiDevice(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), operation, action);
				break;
			case 9: //format
				switch (action)
				{
					case 0:
						// Only this case fills formatRWStatus, so an array comes back only for
						// operation 9 with action 0. Every other request returns null.
						formatRWStatus = m_device.getFormatReadWriteStatus(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), operation, action);
						break;
					case 1:
					case 16:
					case 17: //low level format
						m_device.lowLevelFormatDrive(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), operation, action);
						break;
					case 20:
					case 23: //read write test
						m_device.readWriteTestDrive(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), operation, action, modeFlag);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		return formatRWStatus;
	}

	/**
	 * Checks that a name has none of the characters illegal in file names.
	 */
	public boolean chkFileName(String fileName)
	{
		// Rejects names containing any of \ / : * ? " < > |. An empty name passes.
		boolean correct = true;

		if (fileName.indexOf("\\") >= 0 || fileName.indexOf("/") >= 0 || fileName.indexOf(":") >= 0 || fileName.indexOf("*") >= 0
			|| fileName.indexOf("?") >= 0 || fileName.indexOf("\"") >= 0 || fileName.indexOf("<") >= 0 || fileName.indexOf(">") >= 0
			|| fileName.indexOf("|") >= 0)
		{
			correct = false;
		}
		return correct;
	}

	/*
	 * CLI mode settings, including the hidden commands
	 */
	private CLIMode cliMode = new CLIMode();
	
	/**
	 * Mode flags kept separately for each RaidCmd instance. Root mode, once set, has no method
	 * here to turn it off again.
	 */
	public class CLIMode
	{
		private boolean m_isRootUser = false;
		private boolean m_isPrintId =false;
		private boolean m_isInit = false;
		//whether CLI output is JSON
		private boolean m_isJSONMode = false;
		private boolean m_doTranslate = true;

		/**
		 * Enables the hidden commands.
		 */
		public String setRootUser()
		{
			// Calling this again leaves the flag set and returns a different message.
			if (m_isRootUser)
			{
				return "You are already a super user";
			}
			else
				m_isRootUser = true;

			return "Congratulations!! Now you are super user, and you can use some hidden commands!";
		}

		private boolean isRootUser()
		{
			return m_isRootUser;
		}

		public boolean supportFullTier()
		{
			// Both conditions are needed: root mode and the product setting "true".
			if (isRootUser() && RaidCmd.getSets("supportFullTier").equals("true"))
				return true;
			else
				return false;
		}

		public boolean canDoTargetMapping()
		{
			if (isRootUser() && RaidCmd.getSets("canDoTargetMapping").equals("true"))
				return true;
			else
				return false;
		}

		public boolean canAssignRemoteWhenVolumeMapped()
		{
			if (isRootUser() && RaidCmd.getSets("canAssignRemoteWhenVolumeMapped").equals("true"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		/**
		 * Only stored and read back here. Handlers decide what JSON mode changes.
		 */
		public void setJSONMode(boolean isJSONMode)
		{
			this.m_isJSONMode = isJSONMode;
		}

		public boolean isJSONMode()
		{
			return m_isJSONMode;
		}
		
		/**
		 * getProperty reads this flag on every lookup, so turning translation off takes effect on
		 * the next message.
		 */
		public void setTranslate(boolean isTrans)
		{
			this.m_doTranslate = isTrans;	
		}
		
		public boolean doTranslate()
		{
			return this.m_doTranslate;
		}
		
		
		/**
		 * Sets the print-ID flag and the init flag together, so isInit always matches the last
		 * value given here.
		 */
		public void setPrintId(boolean enable)
		{
			m_isPrintId = enable;
			m_isInit = enable;
		}
		
		public boolean isPrintId()
		{
			return m_isPrintId;
		}
		
		public boolean isInit()
		{
			return m_isInit;
		}

		/**
		 * Lists two of the root-only capability checks on separate CRLF lines.
		 */
		public String print()
		{
			return "supportFullTier " + supportFullTier() + "\r\n" +
		   		"canDoTargetMapping " + canDoTargetMapping();
		}
	}
	
	public CLIMode getCLIMode()
	{
		return cliMode;
	}
	
	/**
	 * Stored for other components; nothing in this class calls the handler itself.
	 */
	public void setDeviceHandler(DeviceHandler devHandler)
	{
		deviceHandler = devHandler;
	}

	public DeviceHandler getDeviceHandler()
	{
		return deviceHandler;
	}

	public void setObserver(Observer o)
	{
		serverOb = o;
	}

	public Observer getObserver()
	{
		return serverOb;
	}
	
	/**
	 * Both getters return the same final lock objects on every call, so all callers share one lock
	 * of each kind per RaidCmd.
	 */
	public ReentrantLock getLock()
	{
		return lock;
	}
	
	public ReentrantReadWriteLock getRWlock()
	{
		return rwlock;
	}

	/**
	 * Reads and writes the field on m_device, which must be connected first.
	 */
	public String getFSSCliver()
	{
		return m_device.cliver_nas;
	}

	public void setFSSCliver(String cliver)
	{
		m_device.cliver_nas = cliver;
	}

	private final ReentrantLock lock = new ReentrantLock();
	private final ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();

	private String cliver_nas = null;

	
}
