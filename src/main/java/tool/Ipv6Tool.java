package tool;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;

/**
 * Helps to reach IPv6 agents.
 */
public class Ipv6Tool
{
	/**
	 * A link-local IPv6 address without a zone can only be reached through one of the local
	 * interfaces. Each interface that is up is tried with a TCP connect to the port until one
	 * answers or the time limit runs out; the address with that interface's zone is returned.
	 * Any other address, or one no interface reaches, is returned unchanged.
	 * @param ip the address text
	 * @param port the TCP port to probe
	 * @param timeout the time limit for all probes together, in milliseconds
	 */
	public static String getConnectIp(String ip, int port, int timeout)
	{
		try
		{
			InetAddress addr = InetAddress.getByName(ip);
			if (!(addr instanceof Inet6Address))
				return ip;

			Inet6Address addr6 = (Inet6Address)addr;
			// Only an unzoned link-local address needs a zone. An address with a scope id or
			// interface already names its link.
			if (!addr6.isLinkLocalAddress() || addr6.getScopeId() != 0 || addr6.getScopedInterface() != null)
				return ip;

			long end = System.currentTimeMillis() + timeout;
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements())
			{
				NetworkInterface ni = nis.nextElement();
				if (!ni.isUp())
					continue;

				// The limit covers all probes together. For example, with a 3000 ms limit and 1200
				// ms already spent, the next interface gets 1800 ms.
				long remaining = end - System.currentTimeMillis();
				if (remaining <= 0)
					break;

				Socket socket = new Socket();
				try
				{
					// The same address bytes, bound to this interface's zone.
					Inet6Address scoped = Inet6Address.getByAddress(null, addr6.getAddress(), ni);
					socket.connect(new InetSocketAddress(scoped, port), (int)remaining);
					// The first interface that accepts the connection wins. The probe socket is
					// closed in finally either way.
					return scoped.getHostAddress();
				}
				catch (Exception e)
				{
					//this interface does not reach it, try the next one
				}
				finally
				{
					try
					{
						socket.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any lookup or enumeration failure returns ip unchanged.
			Tool.printDebugMsg(e);
		}
		return ip;
	}
}
