package com.lib.raidcmd.utils;

import java.util.Iterator;
import java.util.Map;

/**
 * Small helpers of the CLI.
 */
public class Helper
{
	/**
	 * The environment of this process as "NAME=value" entries, to hand on to a child process.
	 */
	public static String[] getEnvironment()
	{
		Map<String, String> env = System.getenv();
		String[] ret = new String[env.size()];
		int i = 0;
		Iterator<Map.Entry<String, String>> it = env.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, String> entry = it.next();
			ret[i++] = entry.getKey() + "=" + entry.getValue();
		}
		return ret;
	}

	/**
	 * Tells why a class cannot be loaded.
	 * @param strClass the full name of the class
	 * @return the name of the class that is missing (the class itself or one it depends on), or
	 *         null if the class loads
	 */
	public static String getMissingDependantClass(String strClass)
	{
		try
		{
			Class.forName(strClass);
			return null;
		}
		catch (ClassNotFoundException e)
		{
			return strClass;
		}
		catch (NoClassDefFoundError e)
		{
			String missing = e.getMessage();
			if (missing == null)
				return strClass;
			return missing.replace('/', '.');
		}
		catch (Throwable t)
		{
			return strClass;
		}
	}

	/**
	 * Pads a string with a character up to a length; a longer string is returned unchanged.
	 * @param str the string
	 * @param ch the padding character
	 * @param len the length to reach
	 * @param bAppend true pads at the end, false at the start (e.g. "7", '0', 3, false gives "007")
	 */
	public static String padString(String str, char ch, int len, boolean bAppend)
	{
		StringBuffer sb = new StringBuffer(str);
		while (sb.length() < len)
		{
			if (bAppend)
				sb.append(ch);
			else
				sb.insert(0, ch);
		}
		return sb.toString();
	}
}
