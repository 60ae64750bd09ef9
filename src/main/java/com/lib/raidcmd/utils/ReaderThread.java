package com.lib.raidcmd.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one stream to another on its own thread, e.g. the output of a child process to the
 * console, or the console input to a child process.
 */
public class ReaderThread extends Thread
{
	/**
	 * Blocks on the input until data comes or the input ends.
	 */
	public static final int MODE_BLOCKING = 1;

	/**
	 * Reads only what the input has available and otherwise waits a little, so that destroy()
	 * stops the copying without a read of the input being left pending (for the console input,
	 * which is shared with the CLI).
	 */
	public static final int MODE_POLLING = 2;

	protected InputStream m_is = null;
	protected OutputStream m_os = null;
	protected int m_iMode = MODE_BLOCKING;
	protected volatile boolean m_bStop = false;

	/**
	 * @param is the stream to read
	 * @param os the stream to write to
	 * @param iMode MODE_BLOCKING or MODE_POLLING
	 */
	public ReaderThread(InputStream is, OutputStream os, int iMode)
	{
		m_is = is;
		m_os = os;
		m_iMode = iMode;
		setDaemon(true);
	}

	public void run()
	{
		byte[] buffer = new byte[4096];
		try
		{
			while (!m_bStop)
			{
				if (m_iMode == MODE_POLLING && m_is.available() <= 0)
				{
					try
					{
						sleep(50);
					}
					catch (InterruptedException e)
					{
					}
					continue;
				}

				int len = m_is.read(buffer, 0, (m_iMode == MODE_POLLING) ? Math.min(buffer.length, Math.max(1, m_is.available())) : buffer.length);
				if (len < 0)
					break;
				if (len > 0 && !m_bStop)
				{
					m_os.write(buffer, 0, len);
					m_os.flush();
				}
			}
		}
		catch (IOException e)
		{
			//the stream was closed
		}
	}

	/**
	 * Stops the copying. A blocking reader is first given up to a second to copy what is left
	 * before its input ends (the output of a process that has exited); a read still pending after
	 * that ends when its stream is closed.
	 */
	public void destroy()
	{
		if (m_iMode == MODE_BLOCKING && isAlive() && currentThread() != this)
		{
			try
			{
				join(1000);
			}
			catch (InterruptedException e)
			{
			}
		}
		m_bStop = true;
		interrupt();
	}
}
