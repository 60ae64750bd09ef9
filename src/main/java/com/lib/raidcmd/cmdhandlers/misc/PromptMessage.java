/*
 * Asks a yes/no or multiple-choice question on the RaidCmd console. Each method prints the stored
 * message followed by ": ", reads one line from raidcmd.buf, and compares it with the given
 * answers ignoring case. DoAskonlyYes asks once. The others repeat the question after printing
 * "Invalid input paramter !" until a listed answer comes. End of input or an IOException ends the
 * question with the default result, false or -1.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.RaidCmd;

import java.io.IOException;

public class PromptMessage
{
	String m_msg = null;
	RaidCmd m_raidcmd = null;
	
	/**
	 * Result of the three-argument DoAsk when the vk_enter answer matches; it is public and static
	 * but not final.
	 */
	public static int NO_INPUT = 99;
	
	public PromptMessage(RaidCmd raidcmd, String msg)
	{
		m_raidcmd = raidcmd;
		m_msg = msg;
	}
	
	/**
	 * Only one read: any other reply, including end of input, prints the abort notice and returns
	 * false.
	 */
	public boolean DoAskonlyYes(String accept)
	{
		boolean ret = false;
		
		try
		{
			m_raidcmd.print(m_msg + ": ");
			String str = m_raidcmd.buf.readLine();
			if (str != null && str.equalsIgnoreCase(accept))
			{
				ret = true;
			}
			else
			{
				m_raidcmd.println("Command Aborted.\nNo data erase.");
			}
		}
		catch (IOException e)
		{
		}
		
		return ret;
	}
	
	public boolean DoAsk(String accept, String deny)
	{
		boolean ret = false;
		boolean loop = false;
		
		try
		{
			do
			{
				m_raidcmd.print(m_msg + ": ");
				String str = m_raidcmd.buf.readLine();
				if (str == null)
				{
					break;
				}
				if (str.equalsIgnoreCase(accept))
				{
					ret = true;
					loop = false;
				}
				else if (str.equalsIgnoreCase(deny))
				{
					loop = false;
				}
				else
				{
					m_raidcmd.println("Invalid input paramter !");
					loop = true;
				}
				
			} while(loop);
		}
		catch (IOException e)
		{
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 for accept, NO_INPUT for vk_enter, and -1 for deny, end of input or a read error;
	 * accept is tested first, so it wins if the two answers are equal.
	 */
	public int DoAsk(String accept, String deny, String vk_enter)
	{
		int ret = -1;
		boolean loop = false;
		
		try
		{
			do
			{
				m_raidcmd.print(m_msg + ": ");
				String str = m_raidcmd.buf.readLine();
				
				if (str == null)
				{
					break;
				}
				if (str.equalsIgnoreCase(accept))
				{
					ret = 0;
					loop = false;
				}
				else if (str.equalsIgnoreCase(deny))
				{
					loop = false;
				}
				else if (str.equalsIgnoreCase(vk_enter))
				{
					ret = NO_INPUT;
					loop = false;
				}
				else
				{
					m_raidcmd.println("Invalid input paramter !");
					loop = true;
				}
				
			} while(loop);
		}
		catch (IOException e)
		{
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 for accept0, 1 for accept1, and -1 for cancel, end of input or a read error.
	 */
	public int DoMultiAsk(String accept0, String accept1, String cancel)
	{
		int ret = -1;
		boolean loop = false;
		
		try
		{
			do
			{
				m_raidcmd.print(m_msg + ": ");
				String str = m_raidcmd.buf.readLine();
				
				if (str == null)
				{
					break;
				}
				if (str.equalsIgnoreCase(accept0))
				{
					ret = 0;
					loop = false;
				}
				else if (str.equalsIgnoreCase(accept1))
				{
					ret = 1;
					loop = false;
				}
				else if (str.equalsIgnoreCase(cancel))
				{
					loop = false;
				}
				else
				{
					m_raidcmd.println("Invalid input paramter !");
					loop = true;
				}
				
			} while(loop);
		}
		catch (IOException e)
		{
		}
		
		return ret;
	}
	
	/**
	 * Replaces the stored message for good, so later calls on the same object show the new text.
	 */
	public int DoMultiAsk(String msg, String accept0, String accept1, String cancel)
	{
		m_msg = msg;
		return DoMultiAsk(accept0, accept1, cancel);
	}
}
