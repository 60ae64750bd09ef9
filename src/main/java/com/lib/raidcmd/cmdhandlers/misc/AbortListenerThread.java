package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.RaidCmd;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a TCP port of the loopback address for an interrupt ("set interrupt &lt;port&gt;
 * &lt;command&gt;"). Each connection runs the configured abort command and then cancels the I/O of
 * the command that is running. Closing intListener ends the thread.
 */
public class AbortListenerThread extends Thread
{
	/**
	 * The listening socket.
	 */
	public ServerSocket intListener = null;

	/**
	 * The connection being served, if any.
	 */
	public Socket client = null;

	private RaidCmd m_raidcmd = null;
	private String m_abortCmd = null;

	/**
	 * Opens the listening socket at once, so a port that cannot be used fails here.
	 * @param raidcmd the CLI
	 * @param port the TCP port
	 * @param abortCmd the command line run on each interrupt
	 */
	public AbortListenerThread(RaidCmd raidcmd, int port, String abortCmd) throws IOException
	{
		m_raidcmd = raidcmd;
		m_abortCmd = abortCmd;
		intListener = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		setName("AbortListenerThread " + port);
		setDaemon(true);
	}

	public void run()
	{
		try
		{
			while (!intListener.isClosed())
			{
				client = intListener.accept();
				try
				{
					// The abort command runs first: running a command clears the cancel flag.
					m_raidcmd.executeCommand(m_abortCmd);
					m_raidcmd.setCommandCanceled(true);
				}
				finally
				{
					try
					{
						client.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		catch (IOException e)
		{
			//the listening socket was closed
		}
	}
}
