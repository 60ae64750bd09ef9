package com.lib.raidcmd;

/**
 * A command handler of the CLI. RaidCmd looks up the handler class for the first word of a
 * command line, creates it through its no-argument constructor and passes it the rest of the line.
 */
public interface ICommand
{
	/**
	 * Runs the command.
	 * @param raidcmd the running CLI
	 * @param strParams the parameters that follow the command word
	 * @return the return code (0 is success); -1 makes the CLI run the line as an operating-system command
	 */
	public int execute(RaidCmd raidcmd, String strParams);
}
