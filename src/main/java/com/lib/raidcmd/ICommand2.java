package com.lib.raidcmd;

import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

/**
 * A command handler that writes its result to a given output holder instead of the CLI's own.
 */
public interface ICommand2
{
	/**
	 * Runs the command.
	 * @param raidcmd the running CLI
	 * @param strParams the parameters that follow the command word
	 * @param stdOP the output holder the result is put in
	 * @return the return code (0 is success)
	 */
	public int execute(RaidCmd raidcmd, String strParams, StdOutput stdOP);
}
