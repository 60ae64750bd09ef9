package com.lib.raidcmd.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The CLI's configuration: the handler map that names the class of each command word, read from
 * the property file, and the reading and writing of the history file.
 * <P>
 * A handler entry is "&lt;prefix&gt;CMD_&lt;WORD&gt;=&lt;class&gt; [default parameters]". The
 * default parameters, if any, are used when the command is given without parameters.
 */
public class Config
{
	/**
	 * Handler entries with the prefix removed from their keys.
	 */
	protected static Properties m_propHandlers = new Properties();

	/**
	 * Reads the handler map. The file is looked for in the working directory first, then at the
	 * root of the class path. Only the entries whose key starts with the prefix are kept.
	 * @param strFileName the name of the property file
	 * @param strPrefix the prefix of the handler keys, e.g. "RaidCmd.Handlers."
	 * @return true if the file was found and read
	 */
	public static synchronized boolean initialize(String strFileName, String strPrefix)
	{
		if (strFileName == null)
			return false;

		InputStream is = null;
		try
		{
			File f = new File(strFileName);
			if (f.isFile())
				is = new FileInputStream(f);
			else
				is = Config.class.getResourceAsStream("/" + strFileName);
			if (is == null)
				return false;

			Properties prop = new Properties();
			prop.load(is);

			Properties handlers = new Properties();
			String prefix = (strPrefix == null) ? "" : strPrefix;
			Enumeration<?> keys = prop.propertyNames();
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				if (key.startsWith(prefix))
					handlers.setProperty(key.substring(prefix.length()), prop.getProperty(key).trim());
			}
			m_propHandlers = handlers;
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * @param strKey the handler key without prefix, e.g. "CMD_SHOW"
	 * @return the class name for the key, or null if there is none
	 */
	public static String getProperty(String strKey)
	{
		String value = m_propHandlers.getProperty(strKey);
		if (value == null)
			return null;
		int pos = indexOfSpace(value);
		return (pos < 0) ? value : value.substring(0, pos);
	}

	/**
	 * @param strKey the handler key without prefix, e.g. "CMD_SHOW"
	 * @return the default parameters for the key; "" if there are none
	 */
	public static String getPropertyParams(String strKey)
	{
		String value = m_propHandlers.getProperty(strKey);
		if (value == null)
			return "";
		int pos = indexOfSpace(value);
		return (pos < 0) ? "" : value.substring(pos).trim();
	}

	/**
	 * @return the handler keys without prefix, e.g. "CMD_SHOW"
	 */
	public static String[] getKeys()
	{
		return m_propHandlers.stringPropertyNames().toArray(new String[0]);
	}

	private static int indexOfSpace(String value)
	{
		for (int i = 0; i < value.length(); i++)
		{
			if (Character.isWhitespace(value.charAt(i)))
				return i;
		}
		return -1;
	}

	/**
	 * Reads a history file from the working directory.
	 * @param strFileName the file name
	 * @return its properties; empty if the file is missing or cannot be read
	 */
	public static Properties loadHistoryProp(String strFileName)
	{
		Properties prop = new Properties();
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(strFileName);
			prop.load(fis);
		}
		catch (IOException e)
		{
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
			}
		}
		return prop;
	}

	/**
	 * Writes properties as "key=value" lines, after a comment line with the header and one with
	 * the date. Values are written as they are, so the caller escapes backslashes itself; only
	 * characters outside printable ASCII are written as \\uXXXX, so Properties.load reads them
	 * back. The stream is flushed, not closed.
	 * @param prop the properties
	 * @param os the stream
	 * @param strHeader the comment; null writes none
	 * @param bSorted true writes the keys in order
	 * @param comparator the order of the keys; null is their natural order
	 */
	public static void store(Properties prop, OutputStream os, String strHeader, boolean bSorted, Comparator<String> comparator) throws IOException
	{
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "ISO-8859-1"));
		if (strHeader != null)
		{
			bw.write("#" + escape(strHeader));
			bw.newLine();
		}
		bw.write("#" + new Date().toString());
		bw.newLine();

		ArrayList<String> keys = new ArrayList<String>();
		Enumeration<?> e = prop.propertyNames();
		while (e.hasMoreElements())
			keys.add((String)e.nextElement());
		if (bSorted)
			Collections.sort(keys, comparator);

		for (String key : keys)
		{
			bw.write(escape(key) + "=" + escape(prop.getProperty(key)));
			bw.newLine();
		}
		bw.flush();
	}

	private static String escape(String str)
	{
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (c < 0x20 || c > 0x7e)
			{
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++)
					sb.append('0');
				sb.append(hex);
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
