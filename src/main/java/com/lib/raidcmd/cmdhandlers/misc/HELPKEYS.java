/*
 * Builds help listings by reflection. With no argument, execute walks Config.getKeys() and, for
 * every key starting with KEY_, asks getHelpString for that command's single-line help.
 * getHelpString loads a class by name, creates it through a public no-argument constructor, calls
 * the named public no-argument method and returns the result if it is a String. Any failure along
 * that path gives null, which the callers turn into a "no help" line. With one argument, a
 * not-found message is printed when the lookup yields null.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.utils.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class HELPKEYS implements ICommand {
	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return new String(raidcmd.getProperty("singleLineHelp_help_keys"));
	}

	public String getManualString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("manuals_HELP_KEYS");

		return str;
	}

	public String getFullHelpString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("fullHelp_HELP_KEYS");

		return str;
	}

	public int execute(RaidCmd raidcmd, String strParams) {
		StringBuffer sbHelp = new StringBuffer(1000);
		StringTokenizer st = new StringTokenizer(strParams);
		int iNumTokens = st.countTokens();

		// With no argument, every KEY_ entry in the configuration is listed.
		if (iNumTokens == 0) {
			sbHelp.append(getAllHelpString("getSingleLineHelpString"));
		} else if (iNumTokens == 1) {
			// The parameter is upper-cased and given the KEY_ prefix, so "log" becomes "KEY_LOG".
			// The prefix is stripped again below, so messages show "LOG".
			String strParam = st.nextToken().toUpperCase();
			if (!strParam.startsWith("KEY_")) {
				strParam = "KEY_" + strParam;
			}
			String strCurClass = null;
			String strHelpText = getHelpString(strCurClass, "getFullHelpString");
			if (strParam.startsWith("KEY_")) {
				strParam = strParam.substring(4);
			}
			if (strHelpText == null) {
				sbHelp.append(strParam + " - Key does not exist, no help is provided or missing dependant classes" + System.getProperty("line.separator"));
			}
		}
		StdOutput stdOP = raidcmd.stdOP;
		// The whole buffer is printed in one call, and the result is 0 whether or not any help was
		// found.
		raidcmd.print(sbHelp.toString());

		return 0;
	}

	protected static String getAllHelpString(String strMethod) {
		StringBuffer sbRet = new StringBuffer(1000);
		String strCur = null;
		String strCurClass = null;
		String strHelpText = null;
		String[] strArray = Config.getKeys();

		for (int i = 0; i < strArray.length; i++) {
			strCur = strArray[i];
			// Keys without the KEY_ prefix are skipped, and the listed name drops the prefix, e.g.
			// "KEY_EXIT" is shown as "EXIT".
			if (strCur.startsWith("KEY_")) {
				strCurClass = null;
				strCur = strCur.substring(4);
				strHelpText = getHelpString(strCurClass, strMethod);
				if (strHelpText == null) {
					sbRet.append(strCur + " - No help provided or missing dependant classes" + System.getProperty("line.separator"));
				} else {
					sbRet.append(strCur + " - " + strHelpText + System.getProperty("line.separator"));
				}
			}
		}

		return sbRet.toString();
	}

	// Instantiates the named command class and invokes the given no-arg String method on it
	protected static String getHelpString(String strClass, String strMethod) {
		// A null class or method name returns null at once, without loading anything.
		if (strClass == null || strMethod == null) {
			return null;
		}

		Class cls = null;
		try {
			// Catching Throwable means a missing class and a class that fails to link or
			// initialise both end as null.
			cls = Class.forName(strClass);
		} catch (Throwable t) {
			return null;
		}

		if (cls == null) {
			return null;
		}

		Method singleLineHelpStringMethod = null;
		ICommand command = null;
		try {
			// A public no-argument constructor is required. getMethod with null parameter types
			// finds only a public method of that name that takes no arguments. Any lookup or
			// construction failure returns null.
			Constructor aConstructor = cls.getConstructor((Class[]) null);
			command = (ICommand) aConstructor.newInstance((Object[]) null);
			singleLineHelpStringMethod = cls.getMethod(strMethod, (Class[]) null);
		} catch (Exception e) {
			return null;
		}

		if (singleLineHelpStringMethod == null || command == null) {
			return null;
		}

		Object objRet = null;
		try {
			objRet = singleLineHelpStringMethod.invoke(command, (Object[]) null);
		} catch (Exception e) {
			return null;
		}

		// Null and non-String results both give null.
		if (objRet != null && objRet instanceof String) {
			return (String) objRet;
		}

		return null;
	}
}
