package com.lib.raidcmd.utils;

/**
 * A list of the command lines entered, which can be listed, recalled by index and kept in a file
 * between runs.
 */
public interface IHistory
{
	/**
	 * Removes all items.
	 */
	public void removeAll();

	/**
	 * @return the most items kept
	 */
	public int getMaxHistoryCmd();

	/**
	 * Sets the most items kept, dropping the oldest ones beyond it.
	 */
	public void SetMaxHistoryCmd(int iMaxCmd);

	/**
	 * Adds a command line.
	 */
	public void add(String strItem);

	/**
	 * @param iCmdIndex index from 0; -1 is the newest item
	 * @return the item, or null if there is none at the index
	 */
	public String getCommand(int iCmdIndex);

	/**
	 * @param strSep the separator between items
	 * @return the listing of all items, formatted for output
	 */
	public String getHistory(String strSep);

	/**
	 * @param strSep the separator between items
	 * @param strFilter the prefix the listed items start with
	 * @return the listing of the matching items, formatted for output
	 */
	public String getHistory(String strSep, String strFilter);

	/**
	 * Adds the items kept in the file.
	 * @return true if at least one item was read
	 */
	public boolean load(String strFilename);

	/**
	 * Writes the items to the file.
	 * @return true if all items were written
	 */
	public boolean save(String strFilename);
}
