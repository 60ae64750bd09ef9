/*
 * Runs the agent discovery command: "show" prints the devices collected so far, and "array" with
 * optional ip=, mask= and -b options clears the shared device map, starts a UDP listener on port
 * 58641, then sweeps the subnet with 8-byte requests to port 58640. The listener parses each reply
 * into a DeviceEntry and files it under "address:port" in the map owned by RaidCmd, locking the
 * map as ShowDiscoveryDevice does when it reads it. In the foreground, execute sends its requests,
 * polls until the listener stops after a receive timeout, then prints a table sorted by IP. With
 * -b it leaves sender threads and the listener running and returns at once, so a later "show"
 * reads what they gathered. A static IP-to-country lookup backed by a colon-separated file sits
 * alongside.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.DeviceEntry;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import tool.Tool;

public class AUTODISCOVERY implements ICommand
{
	/**
	 * Maps "address:port" to a list of DeviceEntry; taken from RaidCmd in execute, written by the
	 * listener thread and read by ShowDiscoveryDevice, both under its lock.
	 */
	HashMap autoDevices;
	/**
	 * Base address the senders sweep around; replaced by each interface's own address during an
	 * automatic scan.
	 */
	byte[] IP;
	/**
	 * Subnet mask bytes; senders read the octet at their index to find its host bits.
	 */
	byte[] MASK;
	StdOutput stdOP;

	class IPComparator implements Comparator<ArrayList<String>>
	{
		public int compare(final ArrayList<String> arg0, final ArrayList<String> arg1)
		{
			try
			{
				final String[] ip1 = arg0.get(0).split("[.]");
				final String[] ip2 = arg1.get(0).split("[.]");
				for (int i = 0; i < ip1.length; i++)
				{
					if (Integer.parseInt(ip1[i]) > Integer.parseInt(ip2[i]))
						return 1;
					if (Integer.parseInt(ip1[i]) < Integer.parseInt(ip2[i]))
						return -1;
				}
				return 0;
			}
			catch (final Exception e)
			{
				return 0;
			}
		}
	}

	/**
	 * Returns the first non-loopback site-local address over all interfaces, tagged with the local
	 * host name; the SunOS paths bind their sockets to it. Any lookup error, and finding none,
	 * surface as UnknownHostException.
	 */
	public InetAddress getLocalHostLANAddress() throws UnknownHostException
	{
		try
		{
			// Just in case this host has multiple IP addresses....
			final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			for (final Enumeration<NetworkInterface> e = interfaces; e.hasMoreElements();)
			{
				final NetworkInterface iface = e.nextElement();
				final Enumeration<InetAddress> adrs = iface.getInetAddresses();
				for (final Enumeration<InetAddress> e1 = adrs; e1.hasMoreElements();)
				{
					final InetAddress addr = e1.nextElement();
					if (!addr.isLoopbackAddress())
					{
						if (addr.isSiteLocalAddress())
							return InetAddress.getByAddress(InetAddress.getLocalHost().getHostName(), addr
									.getAddress());
					}
				}
			}
		}
		catch (final Exception ex)
		{
			throw new UnknownHostException("Failed to determine LANaddress: " + ex);
		}
		throw new UnknownHostException("Failed to locate LAN address.");
	}

	/**
	 * Returns the first IPv4 address that is neither loopback nor link-local, in interface order;
	 * execute uses it on Linux as the default scan base.
	 */
	public InetAddress getLocalHostLANAddress1() throws UnknownHostException
	{
		try
		{
			// Iterate all NICs (network interface cards)...
			for (final Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces
					.hasMoreElements();)
			{
				final NetworkInterface iface = ifaces.nextElement();
				// Iterate all IP addresses assigned to each card...
				for (final Enumeration<InetAddress> inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements();)
				{
					final InetAddress inetAddr = inetAddrs.nextElement();
					// Return the first non-loopback, non-link-local IPv4 address.
					if (!inetAddr.isLoopbackAddress() && !inetAddr.isLinkLocalAddress()
							&& inetAddr instanceof Inet4Address)
						return inetAddr;
				}
			}
		}
		catch (final Exception e)
		{
			throw new UnknownHostException("Failed to determine LANaddress: " + e);
		}
		throw new UnknownHostException("Failed to locate LAN address.");
	}

	/**
	 * Returns 0 on success, 1 when no local address is found and no ip= is given, 4 for an unknown
	 * option, 5 for a bad first word, an unresolvable ip or mask, or a listener that cannot start,
	 * and otherwise the code from IncompleteCmd or ShowDiscoveryDevice.
	 */
	public int execute(final RaidCmd raidcmd, final String strUID)
	{
		stdOP = raidcmd.stdOP;
		autoDevices = raidcmd.autoDevices;
		final Device device = raidcmd.m_device;
		String ip;
		String mask;
		final String password = raidcmd.m_strPasswd;
		final StringTokenizer st = new StringTokenizer(strUID, " ");

		String arrayParms[] = new String[st.countTokens()];

		boolean background = false;
		boolean isAutoScan = true;

		int retCode = 0;

		int i = 0;
		while (st.hasMoreTokens())
		{
			arrayParms[i] = st.nextToken();
			i++;
		}

		//
		// no parameter
		//
		if (arrayParms.length <= 0)
		{
			retCode = RaidToolLib.IncompleteCmd(raidcmd);
			return retCode;
		}

		if (arrayParms[0].equalsIgnoreCase("show") == true)
		{
			retCode = ShowDiscoveryDevice(raidcmd);
			return retCode;
		}
		else if (arrayParms[0].equalsIgnoreCase("array") == true)
		{
			try
			{
				// On Linux the default base comes from the interface scan, elsewhere from
				// resolving the local host name; the class C mask holds until mask= replaces it.
				if (System.getProperty("os.name").toUpperCase().startsWith("LINUX"))
					ip = getLocalHostLANAddress1().getHostAddress();
				else
					ip = InetAddress.getLocalHost().getHostAddress();
				mask = "255.255.255.0";
			}
			catch (final UnknownHostException ex)
			{
				// Not finding a local address is fatal only when the command line has no ip= to
				// replace it.
				ip = "";
				mask = "255.255.255.0";
				if (strUID.indexOf(" ip=") < 0) {
				stdOP.setValues("", 1, 1, "general_output_unknown_local_host",
						null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
				}
			}

			for (i = 1; i < arrayParms.length; i++)
			{
				if (arrayParms[i].startsWith("ip="))
				{
					// An explicit address turns off automatic scanning, so the given IP is used as
					// the base on every interface instead of each interface's own address.
					isAutoScan = false;
					ip = arrayParms[i].substring(3);
					if (System.getProperty("os.name").toUpperCase().startsWith("LINUX")
							&& ip.equalsIgnoreCase("127.0.0.1"))
						mask = "255.255.255.255";
				}
				else if (arrayParms[i].startsWith("mask="))
					mask = arrayParms[i].substring(5);
				else if (arrayParms[i].equalsIgnoreCase("-b"))
					background = true;
				else
				{
					stdOP.setValues("", 1, 4, "command_cmd_known_param",
							new String[] { arrayParms[i] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 4;
				}
			}
		}
		else
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param",
					new String[] { arrayParms[0] + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		try
		{
			// Resolves the dotted string to raw bytes; an unresolvable ip= is reported as an
			// unknown IP.
			IP = InetAddress.getByName(ip).getAddress();
			if (IP == null && !ip.equalsIgnoreCase(""))
				throw new UnknownHostException();
		}
		catch (final UnknownHostException ex)
		{
			stdOP.setValues("", 1, 5, "general_output_unknownIP",
					new String[] { ip + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		try
		{
			MASK = InetAddress.getByName(mask).getAddress();
		}
		catch (final UnknownHostException ex)
		{
			stdOP.setValues("", 1, 5, "general_output_unknownMASK",
					new String[] { mask + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		RaidToolLib.printDbg("AUTODISCOVERY.execute(): ip=" + ip + ", mask=" + mask);
		//
		// Start AutoDiscoveryListenerThread
		//

		AutoDiscoveryListenerThread threadAutoDiscovery = null;
		try
		{
			// Cleared before the listener starts so results of an earlier scan do not mix in; a
			// bind failure on port 58641 is reported as the port being occupied.
			autoDevices.clear();
			threadAutoDiscovery = new AutoDiscoveryListenerThread();
			threadAutoDiscovery.start();
			RaidToolLib.printDbg("AUTODISCOVERY.execute(): receive thread started");
		}
		catch (final SocketException e)
		{
			stdOP.setValues("", 1, 15, "general_output_port_occupied", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		catch (final UnknownHostException e)
		{
			stdOP.setValues("", 1, 5, "general_output_unknownIP",
					new String[] { ip + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		//
		// Start AutoDiscoverySenderThread
		//

		for (i = 0; i < 4; i++)
		{
			if ((0xFF & MASK[i] ^ 0xFF) > 0)
			{
				if (background)
				{
					try
					{
						// A loopback scan skips the interface walk and uses one sender with no
						// bound local address.
						if (!ip.equalsIgnoreCase("127.0.0.1"))
						{
							final Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
							for (final Enumeration e = interfaces; e.hasMoreElements();)
							{
								final NetworkInterface iface = (NetworkInterface) e.nextElement();
								final Enumeration adrs = iface.getInetAddresses();
								for (final Enumeration e1 = adrs; e1.hasMoreElements();)
								{
									final InetAddress addr = (InetAddress) e1.nextElement();
									if (!addr.isLoopbackAddress())
									{
										if (addr instanceof Inet4Address)
										{
											if (isAutoScan)
											{
												final byte[] IPPerIface = addr.getAddress();
												if (IPPerIface != null)
												{
													RaidToolLib.printDbg("AUTODISCOVERY.execute(): local host: "
															+ addr);
													// An automatic scan bases each interface's sweep on
													// that interface's own address.
													IP = IPPerIface;
												}
											}
											// Each thread gets its own copy because the sender
											// writes the octets it is sweeping into the array, and
											// these threads keep running after execute returns.
											final AutoDiscoverySenderThread send = new AutoDiscoverySenderThread(i,
													IP.clone(), addr);
											send.start();
										}
									}
								}
							}
						}
						else
						{
							final AutoDiscoverySenderThread send = new AutoDiscoverySenderThread(i, IP);
							send.start();
						}
					}
					catch (final Exception e)
					{
					}
					// Background mode returns at once; the listener keeps filling autoDevices
					// until it times out, and "show" reads the result.
					stdOP.setValues("", 1, 0, "general_output_backup_discovery", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return retCode;
				}
				else
				{
					// Send the requests over every IPv4 interface and wait for the replies.
					try
					{
						if (!ip.equalsIgnoreCase("127.0.0.1"))
						{
							final Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
							for (final Enumeration e = interfaces; e.hasMoreElements();)
							{
								final NetworkInterface iface = (NetworkInterface) e.nextElement();
								final Enumeration adrs = iface.getInetAddresses();
								for (final Enumeration e1 = adrs; e1.hasMoreElements();)
								{
									final InetAddress addr = (InetAddress) e1.nextElement();
									if (!addr.isLoopbackAddress())
									{
										if (addr instanceof Inet4Address)
										{
											if (isAutoScan)
											{
												final byte[] IPPerIface = addr.getAddress();
												if (IPPerIface != null)
												{
													RaidToolLib.printDbg("AUTODISCOVERY.execute(): local host: "
															+ addr);
													IP = IPPerIface;
												}
											}
											// Returns only after every request for this interface
											// has been sent.
											AutoDiscoverySender(i, IP, addr);
										}
									}
								}
							}
						}
						else
						{
							AutoDiscoverySender(i, IP);
						}
					}
					catch (final Exception e)
					{
					}
					// The listener ends after a single receive times out, that is after 10 s (200
					// s on SunOS) with no reply; poll every 2 s until then.
					while (threadAutoDiscovery.isAlive())
						try
						{
							Thread.currentThread().sleep(2000);
						}
						catch (final Exception e)
						{
						}
					RaidToolLib.printDbg("AUTODISCOVERY.execute(): show devices");
					retCode = ShowDiscoveryDevice(raidcmd);
					return retCode;
				}
			}
			else if (i == 3)
			{
				// Reached only when all four mask octets are 255: the sender sees no host bits at
				// octet 3 and sends a single request to the IP itself. This path does not check
				// -b.
				try
				{
					if (!ip.equalsIgnoreCase("127.0.0.1"))
					{
						final Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
						for (final Enumeration e = interfaces; e.hasMoreElements();)
						{
							final NetworkInterface iface = (NetworkInterface) e.nextElement();
							final Enumeration adrs = iface.getInetAddresses();
							for (final Enumeration e1 = adrs; e1.hasMoreElements();)
							{
								final InetAddress addr = (InetAddress) e1.nextElement();
								if (!addr.isLoopbackAddress())
								{
									if (addr instanceof Inet4Address)
									{
										if (isAutoScan)
										{
											final byte[] IPPerIface = addr.getAddress();
											if (IPPerIface != null)
											{
												RaidToolLib.printDbg("AUTODISCOVERY.execute(): local host: "
														+ addr);
												IP = IPPerIface;
											}
										}
										AutoDiscoverySender(i, IP, addr);
									}
								}
							}
						}
					}
					else
					{
						AutoDiscoverySender(i, IP);
					}
				}
				catch (final Exception e)
				{
				}

				while (threadAutoDiscovery.isAlive())
					try
					{
						Thread.currentThread().sleep(2000);
					}
					catch (final Exception e)
					{
					}
				retCode = ShowDiscoveryDevice(raidcmd);
				return retCode;
			}
		}

		return retCode;
	}

	//
	// this thread just wait to receive reply from agent.
	//
	class AutoDiscoveryListenerThread extends Thread
	{
		/**
		 * Receive socket on port 58641; closed when run ends.
		 */
		DatagramSocket ds = null;

		/**
		 * On SunOS binds to the LAN address with a 200 s receive timeout, elsewhere to all
		 * addresses with 10 s; throws if the port is taken, which execute reports.
		 */
		AutoDiscoveryListenerThread() throws SocketException, UnknownHostException
		{
			if (System.getProperty("os.name").toUpperCase().startsWith("SUNOS"))
			{
				final InetAddress inetAddr = AUTODISCOVERY.this.getLocalHostLANAddress();
				RaidToolLib.printDbg("AutoDiscoveryListenerThread.AutoDiscoveryListenerThread(): inet addr: "
						+ inetAddr.getHostAddress());
				ds = new DatagramSocket(58641, inetAddr);
				ds.setSoTimeout(200000); // 200 seconds
			}
			else
			{
				ds = new DatagramSocket(58641);
				ds.setSoTimeout(10000); // 10 seconds
			}
		}

		/**
		 * Bit k of n, counting the least significant bit as 0.
		 */
		int getBit(final int n, final int k)
		{
			return (n >> k) & 1;
		}

		/**
		 * True when off..off+len lies inside data; comparing off with data.length - len avoids
		 * overflowing off + len. Example: length 50, off 40, len 12 gives 40 <= 38, false.
		 */
		private boolean inRange(final byte[] data, final int off, final int len)
		{
			return off >= 0 && len >= 0 && off <= data.length - len;
		}

		/**
		 * Receives replies until a timeout or any exception, parses each into a DeviceEntry and
		 * adds it to autoDevices unless that address:port already lists the same uid and device
		 * ID. Replies too short, or with name, model or info fields out of range, are dropped by
		 * continue.
		 */
		public void run()
		{
			byte ans[] = new byte[1024];
			try
			{
				while (true)
				{
					// The buffer is reused for each packet; the received bytes are copied out up
					// to the packet length before parsing.
					final DatagramPacket in = new DatagramPacket(ans, ans.length);
					ds.receive(in);
					final byte inBytes[] = Tool.getByte(in.getData(), 0, in.getLength());

					String qip = "";
					String aip = "";
					int port = 0;
					int did = 0;
					int uid = 0;
					boolean isSupportSSL = false;
					int sl;
					int so;
					String strFWInter;
					DeviceEntry newDev = null;
					int serviceProduct = 0;
					int filterDataPort = 0;

					if (!inRange(inBytes, 0, 6))
						continue;

					// Four bytes at offset 2 select the layout: zero means the fixed header with
					// length/offset fields, anything else the compact layout, where these bytes
					// belong to the queried IP.
					final int reserve = Tool.getInt(inBytes, 2, 4);

					if (reserve == 0)
					{
						// The fixed header is 52 bytes; the address field at 8, not the packet's
						// sender, becomes the key address.
						if (!inRange(inBytes, 0, 52))
							continue;
						final int major = Tool.getInt(inBytes, 6, 1);
						final int minor = Tool.getInt(inBytes, 7, 1);
						qip = Tool.getIPString(inBytes, 8);
						aip = qip;
						port = Tool.getInt(inBytes, 22, 2);
						filterDataPort = Tool.getInt(inBytes, 24, 1);
						serviceProduct = Tool.getInt(inBytes, 25, 1);
						// Service product 3 reads SSL support from bit 0 of byte 26 and drops
						// replies whose low two filterDataPort bits are 2 or 3; product 2 always
						// counts as SSL.
						if (serviceProduct == 3)
						{
							isSupportSSL = (Tool.getInt(inBytes, 26, 1) & 1) > 0;
							Tool.printDebugMsg("filterDataPort = " + filterDataPort);
							final int maskOutput = filterDataPort & 0x3;
							if (maskOutput == 2 || maskOutput == 3)
								continue;
						}
						else if (serviceProduct == 2)
							isSupportSSL = true;
						did = Tool.getInt(inBytes, 28, 4);
						uid = Tool.getInt(inBytes, 36, 4);
						// name
						int no, nl, mo, ml;
						// Name and model each come as a 2-byte length then a 2-byte offset into
						// the packet, range-checked before copying.
						nl = Tool.getInt(inBytes, 44, 2);
						no = Tool.getInt(inBytes, 46, 2);
						if (!inRange(inBytes, no, nl))
							continue;
						final String name = new String(Tool.getByte(inBytes, no, nl));
						// model
						ml = Tool.getInt(inBytes, 48, 2);
						mo = Tool.getInt(inBytes, 50, 2);
						if (!inRange(inBytes, mo, ml))
							continue;
						final String model = new String(Tool.getByte(inBytes, mo, ml));
						// Minor version 2 adds an info block at offset so of at least 64 bytes:
						// firmware in bytes 4 to 7, an 8-byte status at 8 and 48 bytes of capacity
						// from 16.
						if (minor == 2)
						{
							if (!inRange(inBytes, 0, 56))
								continue;
							// device info.
							sl = Tool.getInt(inBytes, 52, 2);
							so = Tool.getInt(inBytes, 54, 2);
							if (sl < 64 || !inRange(inBytes, so, sl))
								continue;
							final byte[] infoBytes = Tool.getByte(in.getData(), so, sl);
							final int fwMajor = Tool.getInt(infoBytes, 4, 1);
							final int fwMinor = Tool.getInt(infoBytes, 5, 1);
							final int fwEngineer = Tool.getInt(infoBytes, 6, 1);
							final int fwInter = Tool.getInt(infoBytes, 7, 1);
							strFWInter = String.valueOf(fwInter);
							if (fwInter < 10)
								strFWInter = "0" + strFWInter;
							// The engineer number becomes a letter (1 gives 'A') and the internal
							// number is zero-padded: major 1, minor 2, engineer 3, internal 5
							// gives "1.2C.05".
							final String fwVer = fwMajor + "." + fwMinor + (char) (fwEngineer + 65 - 1) + "."
									+ strFWInter;
							final int status = Tool.getInt(infoBytes, 8, 8);
							final ArrayList<Integer> errors = new ArrayList<Integer>();
							// Each set status bit from 2 to 9 adds one fixed code to errors; bits
							// 0, 1 and above 9 are ignored.
							if (getBit(status, 2) == 1)
								errors.add(208);
							if (getBit(status, 3) == 1)
								errors.add(205);
							if (getBit(status, 4) == 1)
								errors.add(204);
							if (getBit(status, 5) == 1)
								errors.add(210);
							if (getBit(status, 6) == 1)
								errors.add(206);
							if (getBit(status, 7) == 1)
								errors.add(207);
							if (getBit(status, 8) == 1)
								errors.add(202);
							if (getBit(status, 9) == 1)
								errors.add(203);
							final byte capBytes[] = Tool.getByte(infoBytes, 16, 48);
							// Capacity holds three 16-byte records, free, used and total, each
							// with a 2-byte unit at +2 and an 8-byte size at +4.
							final int freeUnit = Tool.getInt(capBytes, 2, 2);
							final long freeSize = Tool.getLong(capBytes, 4, 8);
							final int useUnit = Tool.getInt(capBytes, 18, 2);
							final long useSize = Tool.getLong(capBytes, 20, 8);
							final int totalUnit = Tool.getInt(capBytes, 34, 2);
							final long totalSize = Tool.getLong(capBytes, 36, 8);
							newDev = new DeviceEntry(aip, port, did, uid, isSupportSSL, model, name, fwVer, false,
									false, freeSize, freeUnit, useSize, useUnit, totalSize, totalUnit, errors,
									serviceProduct);
						}
						else
						{
							// Other minor versions carry no info block, so firmware is recorded as
							// "Unknow" and no sizes are set.
							newDev = new DeviceEntry(aip, port, did, uid, isSupportSSL, model, name, "Unknow", false,
									false);
						}
					}
					else
					{
						// device
						if (!inRange(inBytes, 0, 21))
							continue;
						// Compact layout: the key address is the packet's sender with the leading
						// '/' of InetAddress.toString() removed; port, device ID and uid sit at
						// 10, 12 and 16.
						qip = Tool.getIPString(inBytes, 2);
						aip = in.getAddress().toString().substring(1);
						port = Tool.getInt(inBytes, 10, 2);
						did = Tool.getInt(inBytes, 12, 4);
						uid = Tool.getInt(inBytes, 16, 4);
						// name
						int nl, ml;
						// One-byte name length at 20, name from 21, then a one-byte model length
						// and the model; checking nl + 1 makes sure the model length byte is
						// present too.
						nl = Tool.getInt(inBytes, 20, 1);
						if (!inRange(inBytes, 21, nl + 1))
							continue;
						final String name = new String(Tool.getByte(inBytes, 21, nl));
						// model
						ml = Tool.getInt(inBytes, 21 + nl, 1);
						if (!inRange(inBytes, 22 + nl, ml))
							continue;
						final String model = new String(Tool.getByte(inBytes, 22 + nl, ml));
						newDev = new DeviceEntry(aip, port, did, uid, isSupportSSL, model, name, "Unknow", false,
								false);
					}
					RaidToolLib.printDbg("AutoDiscoveryListenerThread.run(): " + aip);
					ArrayList<DeviceEntry> devlist;
					// Locked because ShowDiscoveryDevice walks the same map from the command
					// thread.
					synchronized (autoDevices)
					{
					if (autoDevices.containsKey(aip + ":" + port))
					{
						devlist = (ArrayList<DeviceEntry>) autoDevices.get(aip + ":" + port);
						// scan if devlist already include this device, skip it
						boolean bSkip = false;
						for (int i = 0; i < devlist.size(); i++)
						{
							DeviceEntry dev = devlist.get(i);
							// A repeat reply with the same uid and device ID leaves the stored
							// entry in place and the new one is dropped.
							if (dev.uid == uid && dev.deviceID == did)
							{
								bSkip = true;
								dev = newDev;
								break;
							}
						}
						if (bSkip)
							continue;
					}
					else
					{
						devlist = new ArrayList<DeviceEntry>();
						autoDevices.put(aip + ":" + port, devlist);
					}
					try
					{
						devlist.add(newDev);
					}
					catch (final Exception e)
					{
					}
					}
				}
			}
			catch (final IOException ex)
			{
				RaidToolLib.printDbg("AutoDiscovery Stop: Listner: ", ex);
			}
			catch (final Exception e)
			{
				RaidToolLib.printDbg("AutoDiscovery Stop: Listener: ", e);
			}
			// Also reached on timeout, since SocketTimeoutException is an IOException.
			ds.close();
		}
	}

	//
	//this thread sends the discovery requests
	//
	class AutoDiscoverySenderThread extends Thread
	{
		/**
		 * Octet index the sweep starts from.
		 */
		int ipIdx = -1;
		/**
		 * Local address to bind; stays null with the two-argument constructor.
		 */
		InetAddress iAddress = null;
		byte[] Ip;

		AutoDiscoverySenderThread(final int idx, final byte[] ip)
		{
			ipIdx = idx;
			Ip = ip;
		}

		AutoDiscoverySenderThread(final int idx, final byte[] ip, final InetAddress iAddr)
		{
			ipIdx = idx;
			Ip = ip;
			iAddress = iAddr;
		}

		/**
		 * Both constructors lead to the interface-bound sender; with a null iAddress the port-0
		 * socket binds to the wildcard address.
		 */
		public void run()
		{
			AUTODISCOVERY.this.AutoDiscoverySender(ipIdx, Ip, iAddress);
		}
	}

	//
	//look up the country of an IP address
	//
	static Long ip2Int(final String addr)
	{
		final String[] addrArray = addr.split("\\.");
		long num = 0;
		for (int i = 0; i < addrArray.length; i++)
		{
			final int power = 3 - i;
			num += ((Integer.parseInt(addrArray[i]) % 256 * Math.pow(256, power)));
		}
		return num;
	}

	/**
	 * Loads the table on first use, then returns column 2 of the first row whose start and end
	 * columns bound the address, or "" if none. Rows left null or failing to parse are skipped, so
	 * if the file could not be opened every lookup returns "" and no reload happens, since country
	 * is already allocated.
	 */
	static String ip2Country(final String ip)
	{
		if (country == null)
			readIPFile();
		final Long ipVal = ip2Int(ip);
		for (int i = 0; i < country.length; i++)
		{
			try
			{
				if (ipVal >= Long.parseLong(country[i][0]) && ipVal <= Long.parseLong(country[i][1]))
					return country[i][2];
			}
			catch (final Exception e)
			{
			}
		}
		return "";
	}

	/**
	 * Row capacity of the country table; lines beyond it are not read.
	 */
	static final int csvEntryCnt = 93290;
	static String[][] country = null;

	/**
	 * Reads ip-country-name.csv from the working directory into country, one row per line, fields
	 * split on ':'; a line may hold at most three fields. Only IOException is caught, and a
	 * missing file leaves the rows null.
	 */
	static void readIPFile()
	{
		country = new String[csvEntryCnt][3];
		final File file = new File("ip-country-name.csv");
		BufferedReader bufRdr = null;

		try
		{
			bufRdr = new BufferedReader(new FileReader(file));
		}
		catch (final FileNotFoundException e)
		{
			e.printStackTrace();
			return;
		}

		String line = null;
		int row = 0;
		int col = 0;

		try
		{
			// read until end of file
			while (((line = bufRdr.readLine()) != null) && row < country.length)
			{
				// use colon as separator
				final StringTokenizer st = new StringTokenizer(line, ":");
				while (st.hasMoreTokens())
				{
					country[row][col] = st.nextToken();
					col++;
				}
				col = 0;
				row++;
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}

	//
	// audiscover show
	//	
	private int ShowDiscoveryDevice(final RaidCmd raidcmd)
	{
		// Builds a 13-column table, one row per DeviceEntry over all address:port keys, and prints
		// it through stdOP; returns 7 with an empty table when nothing was found, else 0.
		String ret = "";
		int retCode = 0;
		String desc = "";
		final ArrayList itemList = new ArrayList();
		itemList.add(new String("IP"));
		itemList.add(new String("Port"));
		itemList.add(new String("Index"));
		itemList.add(new String("ID"));
		itemList.add(new String("Model"));
		itemList.add(new String("Name"));
		itemList.add(new String("(Type)"));
		itemList.add(new String("(Free-size)"));
		itemList.add(new String("(Used-size)"));
		itemList.add(new String("(Total-size)"));
		itemList.add(new String("(FW-version)"));
		itemList.add(new String("(Status)"));
		itemList.add(new String("(supportSSL)"));
		ArrayList<String>[] valueList = null;
		int total = 0;

		RaidToolLib.printDbg("AUTODISCOVERY.ShowDiscoveryDevice(): device count: " + autoDevices.size());
		synchronized (autoDevices)
		{
		if (autoDevices.size() > 0)
		{
			// get hashmap total size
			for (final Iterator i = autoDevices.keySet().iterator(); i.hasNext();)
			{
				final String key = (String) i.next();
				final ArrayList devlist = (ArrayList) autoDevices.get(key);
				total += devlist.size();
			}
			int valueListCnt = 0;
			// Rows are counted first so the array is sized exactly; the lock spans both passes, so
			// the listener cannot add entries between them.
			valueList = new ArrayList[total];

			for (final Iterator i = autoDevices.keySet().iterator(); i.hasNext();)
			{
				final String key = (String) i.next();
				final ArrayList<DeviceEntry> devlist = (ArrayList<DeviceEntry>) autoDevices.get(key);
				ret = ret + " IP:" + key;
				// Keys are "address:port", split at the first colon.
				final String ip = key.substring(0, key.indexOf(":"));
				final String port = key.substring(key.indexOf(":") + 1);
				// A lone device gets index "1"; in the multi-device branch the Index column holds
				// j from 0 while the text line numbers from j + 1.
				if (devlist.size() == 1)
				{
					valueList[valueListCnt] = new ArrayList();
					valueList[valueListCnt].add(new String(ip));
					valueList[valueListCnt].add(new String(port));
					final DeviceEntry dev = devlist.get(0);
					// index
					valueList[valueListCnt].add(new String("1"));
					// ID
					valueList[valueListCnt].add(new String(Integer.toString(dev.uid)));
					// Model
					valueList[valueListCnt].add(new String(dev.modelName));
					// Name
					valueList[valueListCnt].add(new String(dev.ctlrName));
					// (Type)
					valueList[valueListCnt].add(new String(dev.getServiceTypeString()));
					// (Free-size)
					valueList[valueListCnt].add(new String(dev.getFreeSize()));
					// (Used-size)
					valueList[valueListCnt].add(new String(dev.getUsedSize()));
					// (Total-size)
					valueList[valueListCnt].add(new String(dev.getTotalSize()));
					// (FW version)
					valueList[valueListCnt].add(new String(dev.getFWVer()));
					// (Status)
					valueList[valueListCnt].add(new String(raidcmd.getProperty(dev.getStatus(), ",")));
					// (supportSSL)
					valueList[valueListCnt++].add(new String(dev.getSupportSSL()));
					ret = ret + " ID:" + dev.uid + (dev.ctlrName.length() > 0 ? " Name:" + dev.ctlrName : "");
					ret = ret + " Model:" + dev.modelName + "\n";

					continue;
				}
				if (devlist.size() > 1)
				{
					ret = ret + "\n";
					for (int j = 0; j < devlist.size(); j++)
					{
						valueList[valueListCnt] = new ArrayList();
						valueList[valueListCnt].add(new String(ip));
						valueList[valueListCnt].add(new String(port));
						final DeviceEntry dev = devlist.get(j);
						// index
						valueList[valueListCnt].add(new String(Integer.toString(j)));
						// ID
						valueList[valueListCnt].add(new String(Integer.toString(dev.uid)));
						// Model
						valueList[valueListCnt].add(new String(dev.modelName));
						// Name
						valueList[valueListCnt].add(new String(dev.ctlrName));
						// (Type)
						valueList[valueListCnt].add(new String(dev.getServiceTypeString()));
						// (Free-size)
						valueList[valueListCnt].add(new String(dev.getFreeSize()));
						// (Used-size)
						valueList[valueListCnt].add(new String(dev.getUsedSize()));
						// (Total-size)
						valueList[valueListCnt].add(new String(dev.getTotalSize()));
						// (FW version)
						valueList[valueListCnt].add(new String(dev.getFWVer()));
						// (Status)
						valueList[valueListCnt].add(new String(raidcmd.getProperty(dev.getStatus(), ",")));
						// (SupportSSL)
						valueList[valueListCnt++].add(new String(dev.getSupportSSL()));
						ret = ret + "\t" + (j + 1) + " ID:" + dev.uid
								+ (dev.ctlrName.length() > 0 ? " Name:" + dev.ctlrName : "");
						ret = ret + " Model:" + dev.modelName + "\n";
					}
				}
			}
		}
		}
		// total stays 0 when the map is empty, and valueList is then still null.
		if (total == 0)
		{
			retCode = 7;
			stdOP.setValues("", 2, 7, "", null, itemList, valueList);
		}
		else
		{
			//sort the valueList by IP.
			Arrays.sort(valueList, new IPComparator());
			stdOP.setValues("", 2, 0, "general_output_total_scan_count", new String[] { total + "" },
					itemList, valueList);
		}
		raidcmd.println(stdOP.getOutput());
		return retCode;
	}

	//
	//AutoDiscoveryRequest by specific IPIdx, Ip address and subnet mask
	//
	private void AutoDiscoverySender(final int ipIdx, final byte[] ip)
	{
		// Opens a socket, then sweeps octet ipIdx and recurses into the next octet until index 3,
		// where it sends one request per address. Each recursion level opens and closes its own
		// socket, and the octets of ip are overwritten in place.
		InetAddress server = null;
		final int port = 58640;
		DatagramSocket ds = null;
		// 4-byte header followed by the 4-byte target IP
		final byte[] msg =
		{ (byte) 0xfa, (byte) 0xae, (byte) 0x00, (byte) 0x02, 0, 0, 0, 0 };

		try
		{
			// An unresolvable local host name ends the call here, before any socket is opened.
			server = InetAddress.getLocalHost();
			if (System.getProperty("os.name").toUpperCase().startsWith("SUNOS"))
			{
				// On SunOS the socket is bound to the LAN address, trying local ports 58000 to
				// 58599 until one is free; elsewhere it gets an ephemeral port on any address.
				int localport = 58000;
				boolean trying = true;
				while (trying && localport < 58600)
				{
					try
					{
						final InetAddress inetAddr = getLocalHostLANAddress();
						RaidToolLib.printDbg("AUTODISCOVERY.AutoDiscoverySender(): ip: " + inetAddr.getHostAddress()
								+ ", port: " + localport);
						ds = new DatagramSocket(localport, inetAddr);
						trying = false;
					}
					catch (final SocketException e)
					{
						localport++;
					}
				}
			}
			else
				ds = new DatagramSocket();

		}
		catch (final UnknownHostException ex)
		{
			Tool.printDebugMsg("AutoDiscovery fatal error: UnknownHostException!!");
			return;
		}
		catch (final SocketException ex)
		{
			Tool.printDebugMsg("AutoDiscovery fatal error: SocketException!!");
			return;
		}
		final int mask = (0xFF & MASK[ipIdx] ^ 0xFF);
		if (mask != 0)
			for (int i = 1; i <= mask; i++)
			{
				if (i == 255) // broadcast address
					continue;
				try
				{
					ip[ipIdx] = (byte) i;
					if (ipIdx == 3)
					{
						server = InetAddress.getByAddress(ip);
						RaidToolLib.printDbg("AUTODISCOVERY.AutoDiscoverySender(): send to: " + server);
						// The target address fills bytes 4 to 7 of the request, after the 4-byte
						// header.
						System.arraycopy(ip, 0, msg, 4, 4);
						ds.send(new DatagramPacket(msg, msg.length, server, port));
					}
					else if (ipIdx >= 0 && ipIdx < 3)
						AutoDiscoverySender(ipIdx + 1, ip);
				}
				catch (final UnknownHostException ex)
				{
				}
				catch (final IOException ioEx)
				{
				}
			}
		else
		{ // mask = 0
			// No host bits at this octet: a single request to ip as given.
			try
			{
				server = InetAddress.getByAddress(ip);
				RaidToolLib.printDbg("AUTODISCOVERY.AutoDiscoverySender(): send to: " + server);
				System.arraycopy(ip, 0, msg, 4, 4);
				ds.send(new DatagramPacket(msg, msg.length, server, port));
			}
			catch (final UnknownHostException ex)
			{
			}
			catch (final IOException ioEx)
			{
			}
		}
		ds.close();
	}

	//
	//AutoDiscoveryRequest by specific IPIdx, Ip address and subnet mask for any interface and subnet mask
	//
	private void AutoDiscoverySender(final int ipIdx, final byte[] ip, final InetAddress iAddr)
	{
		// Same sweep as the two-argument form, but the socket is bound to iAddr so requests leave
		// from that interface, and the octet stays inside ip's subnet.
		InetAddress server = null;
		final int port = 58640;
		DatagramSocket ds = null;
		// 4-byte header followed by the 4-byte target IP
		final byte[] msg =
		{ (byte) 0xfa, (byte) 0xae, (byte) 0x00, (byte) 0x02, 0, 0, 0, 0 };

		try
		{
			// On SunOS tries ports 58000 to 58599 on iAddr; elsewhere port 0 asks for any free
			// port on iAddr.
			if (System.getProperty("os.name").toUpperCase().startsWith("SUNOS"))
			{
				int localport = 58000;
				boolean trying = true;
				while (trying && localport < 58600)
				{
					try
					{
						RaidToolLib.printDbg("AUTODISCOVERY.AutoDiscoverySender(): ip: " + iAddr.getHostAddress()
								+ ", port: " + localport);
						ds = new DatagramSocket(localport, iAddr);
						trying = false;
					}
					catch (final SocketException e)
					{
						localport++;
					}
				}
			}
			else
				ds = new DatagramSocket(0, iAddr);

		}
		catch (final SocketException ex)
		{
			Tool.printDebugMsg("AutoDiscovery fatal error: SocketException!!");
			return;
		}
		final int mask = (0xFF & MASK[ipIdx] ^ 0xFF);
		if (mask != 0)
			for (int i = ((ip[ipIdx] < 0) ? ip[ipIdx] & 0xFF : ip[ipIdx]) & ((MASK[ipIdx] < 0) ? MASK[ipIdx] & 0xFF
					: MASK[ipIdx]); i <= (((ip[ipIdx] < 0) ? ip[ipIdx] & 0xFF : ip[ipIdx]) | mask); i++)
			{
				if (i == 255) // broadcast address
					continue;
				// Octet value 0 is skipped only at the last index; at higher octets 0 is a valid
				// part of the address.
				if (i == 0 && ipIdx == 3) // network address
					continue;
				// Keeps only values whose network bits match the base; for a contiguous mask every
				// value in the range passes.
				if ((((ip[ipIdx] < 0) ? ip[ipIdx] & 0xFF : ip[ipIdx]) & ((MASK[ipIdx] < 0) ? MASK[ipIdx] & 0xFF
						: MASK[ipIdx])) != (i & ((MASK[ipIdx] < 0) ? MASK[ipIdx] & 0xFF : MASK[ipIdx])))
					continue;
				try
				{
					// The loop bound and the check above reread ip[ipIdx] after this write; each
					// value written keeps the same network bits, so both stay unchanged.
					ip[ipIdx] = (byte) i;
					if (ipIdx == 3)
					{
						server = InetAddress.getByAddress(ip);
						RaidToolLib.printDbg("AUTODISCOVERY.AutoDiscoverySender(): send to: " + server + ", iAddr ="
								+ iAddr);
						System.arraycopy(ip, 0, msg, 4, 4);
						ds.send(new DatagramPacket(msg, msg.length, server, port));
					}
					else if (ipIdx >= 0 && ipIdx < 3)
						AutoDiscoverySender(ipIdx + 1, ip, iAddr);
				}
				catch (final UnknownHostException ex)
				{
					Tool.printDebugMsg("AutoDiscovery fatal error: UnknownHostExceptio = " + ex);
				}
				catch (final IOException ioEx)
				{
					Tool.printDebugMsg("AutoDiscovery fatal error: IOException = " + ioEx);
				}
			}
		else
		{ // mask = 0
			try
			{
				server = InetAddress.getByAddress(ip);
				RaidToolLib.printDbg("AUTODISCOVERY.AutoDiscoverySender(): send to: " + server + ", iAddr =" + iAddr);
				System.arraycopy(ip, 0, msg, 4, 4);
				ds.send(new DatagramPacket(msg, msg.length, server, port));
			}
			catch (final UnknownHostException ex)
			{
				Tool.printDebugMsg("AutoDiscovery fatal error: UnknownHostExceptio = " + ex);
			}
			catch (final IOException ioEx)
			{
				Tool.printDebugMsg("AutoDiscovery fatal error: IOException = " + ioEx);
			}
		}
		ds.close();
	}
}
