package com.lib.raidcmd.utils;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * History is an implementation of IHistory which is useful when adding
 * command history to command line tools.
 * <P>
 * Supports filtering of history items by prefix.
 * 
 */
public class History implements IHistory 
{
	//for outpput
	RaidCmd raidcmd;

	protected Vector m_vecItems = new Vector();
	protected int m_iCurrent = 0;
	protected int m_iMaxHistoryCmd = 100;

	/**
	 * Create a new history
	 * 
	 */
    public History(RaidCmd raidcmd) {
        this.raidcmd = raidcmd;
    }

	/**
	 * Remove all items in history
	 * 
	 */
	public synchronized void removeAll() {
		m_vecItems.removeAllElements();
	}

	public int getMaxHistoryCmd() {
		return m_iMaxHistoryCmd;
	}

	public void printlnMax() {
		System.out.println("max " + m_iMaxHistoryCmd);
	}

	/**
	 * Read the next item in history
	 * 
	 * @return The next item in history
	 */
	public String getNext() {
		if (m_vecItems.size() > 0) {
			// Stepping stops at the last item, so repeated calls keep returning the newest entry.
			if (m_iCurrent < m_vecItems.size() - 1)
				m_iCurrent++;
			else
				m_iCurrent = m_vecItems.size() - 1;
			return (String) m_vecItems.elementAt(m_iCurrent);
		}
		return null;
	}

	/**
	 * Read the previous item in history
	 * 
	 * @return The previous item in history
	 */
	public String getPrev() {
		if (m_vecItems.size() > 0) {
			// Stepping stops at index 0, so repeated calls keep returning the oldest entry.
			if (m_iCurrent > 0)
				m_iCurrent--;
			else
				m_iCurrent = 0;
			return (String) m_vecItems.elementAt(m_iCurrent);
		}
		return null;
	}

	/**
	 * Get a listing of all the history items
	 * 
	 * @param strSep
	 *            The delimiter, e.g. "\n"
	 * @return The formatted output of the history listing
	 */
	public String getHistory(String strSep) {
		if (strSep == null)
			throw new IllegalArgumentException(
					"Cannot pass in null separator.");
		StringBuffer sbCommands = new StringBuffer(200);
		ArrayList[] valueList=null;
		ArrayList itemList=null;
		// For an empty history both lists stay null and are passed on as null.
		if (m_vecItems.size() != 0) {
			valueList = new ArrayList[m_vecItems.size()];
			itemList = new ArrayList();
			itemList.add(new String("Index"));
			itemList.add(new String("Command"));
		}
		for (int i = 0; i < m_vecItems.size(); i++) {
			
			valueList[i] = new ArrayList();
			valueList[i].add(new String(String.valueOf(i)));
			valueList[i].add(new String((String) m_vecItems.elementAt(i)));

			sbCommands.append(i + ": ");
			sbCommands.append((String) m_vecItems.elementAt(i));
			sbCommands.append(strSep);
		}
		{
			
			
			raidcmd.stdOP.setValues("",
					2,
					0,
					"command_show_history_fond",
					new String[]{String.valueOf(m_vecItems.size())},
					itemList,
					valueList);
		}
		return raidcmd.stdOP.getOutput();
	}

	/**
	 * Get a listing of items starting with given pattern
	 * 
	 * @param strSep
	 *            The delimiter, e.g. "\n"
	 * @param strFilter
	 *            The pattern to filter with
	 * @return The formatted output of the matching history items
	 */
	public String getHistory(String strSep, String strFilter) {
		if ((strSep == null) || (strFilter == null))
			throw new IllegalArgumentException("Cannot pass in null param.");
		StringBuffer sbCommands = new StringBuffer(200);
		String strCur = null;
		int tol = 0;//total

		// Matches are counted first so the row array can be sized exactly.
		for (int i = 0; i < m_vecItems.size(); i++) {
			strCur = (String) m_vecItems.elementAt(i);
			if (strCur.startsWith(strFilter)) {
				tol++;
			}
		}
		ArrayList[] valueList=null;
		ArrayList itemList=null;
		if (tol != 0) {
			valueList = new ArrayList[tol];
			itemList = new ArrayList();
			itemList.add(new String("Index"));
			itemList.add(new String("Command"));
		}
		int index = 0;
		for (int i = 0; i < m_vecItems.size(); i++) {
			strCur = (String) m_vecItems.elementAt(i);
			if (strCur.startsWith(strFilter)) {

				valueList[index] = new ArrayList();
				// The index shown is the item's position in the full history, not its rank among
				// the matches.
				valueList[index].add(new String(String.valueOf(i)));
				valueList[index++].add(new String(strCur));

				sbCommands.append(i + ": ");
				sbCommands.append(strCur);
				sbCommands.append(strSep);
			}
		}
		
		// The not-found message is shown only when the history has items but none match. An empty
		// history reports a count of 0 instead.
		if((tol==0)&&(m_vecItems.size()>0))
		{
			
			
			raidcmd.stdOP.setValues("",
					2,
					11,
					"command_sys_not_exist",
					new String[]{String.valueOf(strFilter)},
					itemList,
					valueList);
		}else
		{
			
			
			raidcmd.stdOP.setValues("",
					2,
					0,
					"command_show_history_fond",
					new String[]{String.valueOf(tol)},
					itemList,
					valueList);
		}
		
		return raidcmd.stdOP.getOutput();
	}

	/**
	 * Retrieve the number of items in history
	 * 
	 * @return The number of items
	 */
	public int size() {
		return m_vecItems.size();
	}

	/**
	 * Add an item to history
	 * 
	 * @param strItem
	 *            The item to add
	 */
	public synchronized void add(String strItem) {
		if (strItem == null)
			throw new IllegalArgumentException("Cannot pass in null item.");
		if (strItem.startsWith("!")) {
			//history recall commands (!...) are not added to the history
			return;
		}
		// When the history is full, the oldest entry is dropped before the new one is considered.
		// This happens even if the new item is then skipped as a repeat, so a full history can
		// shrink by one.
		if (m_vecItems.size() >= m_iMaxHistoryCmd) {
			m_vecItems.remove(0);
		}
		if (m_vecItems.size() > 0) {
			String strLastCommand = (String) m_vecItems.elementAt(
					m_vecItems.size() - 1);
			// A command equal to the most recent entry is not stored again, so repeated commands
			// appear only once in a row.
			if (!strLastCommand.equals(strItem))
				m_vecItems.add(strItem);
		} else
			m_vecItems.add(strItem);
		// The cursor is set one past the last entry, so the next getPrev returns the newest item
		// and getNext returns the last one.
		m_iCurrent = m_vecItems.size();
	}

	/**
	 * Read the next item in history matching filter
	 * 
	 * @param strFilter
	 *            The filter to apply
	 * @return The next matching item
	 */
	public String getNextFilter(String strFilter) {
		if (strFilter == null)
			throw new IllegalArgumentException("Cannot pass in null filter.");
		if (m_vecItems.size() > 0) {
			String strCur = null;
			// The search starts just after the cursor and moves the cursor to the match, so
			// repeated calls step through matching items.
			for (int i = m_iCurrent + 1; i < m_vecItems.size(); i++) {
				strCur = (String) m_vecItems.elementAt(i);
				if (strCur.startsWith(strFilter)) {
					m_iCurrent = i;
					return strCur;
				}
			}
			// If nothing matches after the cursor, the search wraps to the start and may return
			// the current item itself.
			for (int i = 0; i <= m_iCurrent && i < m_vecItems.size(); i++) {
				strCur = (String) m_vecItems.elementAt(i);
				if (strCur.startsWith(strFilter)) {
					m_iCurrent = i;
					return strCur;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Read the previous item in history matching filter
	 * 
	 * @param strFilter
	 *            The filter to apply
	 * @return The previous matching item
	 */
	public String getPrevFilter(String strFilter) {
		if (strFilter == null)
			throw new IllegalArgumentException("Cannot pass in null filter.");
		if (m_vecItems.size() > 0) {
			String strCur = null;
			for (int i = m_iCurrent - 1; i >= 0; i--) {
				strCur = (String) m_vecItems.elementAt(i);
				if (strCur.startsWith(strFilter)) {
					m_iCurrent = i;
					return strCur;
				}
			}
			// This pass wraps from the end back to the cursor, including the cursor position.
			for (int i = m_vecItems.size() - 1; i >= m_iCurrent; i--) {
				strCur = (String) m_vecItems.elementAt(i);
				if (strCur.startsWith(strFilter)) {
					m_iCurrent = i;
					return strCur;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Load history from given file
	 * 
	 * @param strFilename
	 *            The filename to read
	 * @return true if at least one item read correctly, false otherwise
	 */
	public boolean load(String strFilename) {
		if (strFilename == null)
			throw new IllegalArgumentException(
					"Cannot pass in null filename.");
		Properties propHistory = Config.loadHistoryProp(strFilename);
		int iCur = 0;
		boolean bAdded = false;
		String strCur = null;
		String strProperty = null;
		String sMaxHistoryCmd = propHistory.getProperty("MaxHistoryCommandCnt");
		if (sMaxHistoryCmd != null) {
			// A value that is not a number throws NumberFormatException here, before any item is
			// read.
			m_iMaxHistoryCmd = Integer.parseInt(sMaxHistoryCmd);
		}
		// Items are read as History000, History001 and so on, stopping at the first missing
		// number. Entries after a gap are ignored, and the loaded items are appended to any
		// already present.
		while (true) {
			strProperty = "History"
				+ Helper.padString(String.valueOf(iCur),
							'0', 3, false);
			strCur = propHistory.getProperty(strProperty);
			if (strCur != null) {
				m_vecItems.add(strCur);
				bAdded = true;
				iCur++;
			} else
				break;
		}
		m_iCurrent = m_vecItems.size();
		return bAdded;
	}

	/**
	 * Save history to given file
	 * 
	 * @param strFilename
	 *            The filename to create
	 * @return true if all items saved ok, false otherwise
	 */
	public boolean save(String strFilename) {
		if (strFilename == null)
			throw new IllegalArgumentException(
					"Cannot pass in null filename.");
		Properties propHistory = new Properties();
		FileOutputStream fos = null;
		int iStart = 0;
		// Only the newest m_iMaxHistoryCmd items are written. With 120 items and a limit of 100,
		// items 20..119 are saved as History000..History099.
		if (m_vecItems.size() > m_iMaxHistoryCmd) {
			iStart = m_vecItems.size() - m_iMaxHistoryCmd;
		}
		propHistory.setProperty("MaxHistoryCommandCnt", "" + m_iMaxHistoryCmd);
		for (int i = iStart; i < m_vecItems.size(); i++) {
			// Keys are renumbered from History000 in the written file. Lone backslashes are
			// doubled and existing pairs are kept: a\b is written as a\\b, and a\\b stays a\\b.
			// Pairs are first swapped for the marker so they are not doubled again.
			propHistory.setProperty("History"
					+ Helper.padString(
									String.
									valueOf(i - iStart),
									'0',
									3,
									false),
									replace(
											"\\",
											replaceAll(
													"\\\\",
													(String) m_vecItems.
													elementAt(i),
													"@#$%"),
													"\\\\"));
		}
		try {
			fos = new FileOutputStream(strFilename);
			Config.store(propHistory, fos,
					"Command History", true, null);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Get the item at the given index
	 * 
	 * @param iCmdIndex
	 *            Index to get, based from 0 as first item. -1 is the last item
	 *            in the list
	 * @return The item at the index <code>iCmdIndex</code> into the list or
	 *         null if none
	 */
	public String getCommand(int iCmdIndex) {
		try {
			// -1 selects the newest item. An empty history or an out-of-range index returns null
			// through the catch.
			if (iCmdIndex == -1)
				return (String) m_vecItems.lastElement();
			return (String) m_vecItems.elementAt(iCmdIndex);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Find and replace all occurences of a string in another string.
	 * 
	 * @param search
	 *            The String that will be searched for in the original text.
	 * @param text
	 *            The orginal text.
	 * @param replacement
	 *            The string that will be introduced in orginal text's place.
	 * @return The string with all places of 'search' in 'text' replaced with
	 *         'replacement'
	 */
	public String replace(String search, String text, String replacement) {
		// The text goes through the marker in two passes. This keeps replaceAll from looping
		// forever when the replacement contains the search string, as it does when "\\" is
		// replaced with "\\\\".
		return replaceAll("@#$%", replaceAll(search, text, "@#$%"),
				replacement);
	}

	public String replaceAll(String search, String text, String replacement) {
		int index;
		int searchlength = search.length();
		while (text.indexOf(search) != -1) {
			index = text.indexOf(search);
			if (index >= 1) {
				text = text.substring(0, index) + replacement
						+ text.substring(index + searchlength, text.length());
			} else if (index == 0) {
				text = replacement
						+ text.substring(index + searchlength, text.length());
			}
		}
		return text;
	}
	public void SetMaxHistoryCmd(int iMaxCmd)
	{
			m_iMaxHistoryCmd=iMaxCmd;
			// Lowering the limit removes the oldest items at once until the size fits.
			if(m_vecItems.size()>iMaxCmd)
			{
				do{
					m_vecItems.remove(0);
				}while(m_vecItems.size()>iMaxCmd);
			}
	}
}
