package com.lib.raidcmd.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringTokenizer;

/**
 * File helpers of the CLI.
 */
public class FileHelper
{
	/**
	 * Finds the program file of a command, as a shell does: a name with a path is taken as it
	 * stands, otherwise the current directory and then each directory of PATH are searched. On
	 * Windows the extensions of PATHEXT are tried as well.
	 * @param curDir the current directory
	 * @param strCmd the command name
	 * @return the full path of the program, or null if none is found
	 */
	public static String which(File curDir, String strCmd)
	{
		if (strCmd == null || strCmd.length() == 0)
			return null;

		String[] exts = new String[] { "" };
		String pathExt = System.getenv("PATHEXT");
		if (File.separatorChar == '\\' && pathExt != null)
		{
			StringTokenizer st = new StringTokenizer(pathExt, File.pathSeparator);
			exts = new String[st.countTokens() + 1];
			exts[0] = "";
			for (int i = 1; i < exts.length; i++)
				exts[i] = st.nextToken().toLowerCase();
		}

		if (strCmd.indexOf('/') >= 0 || strCmd.indexOf(File.separatorChar) >= 0)
		{
			File f = new File(strCmd);
			if (!f.isAbsolute() && curDir != null)
				f = new File(curDir, strCmd);
			return findExecutable(f.getParentFile(), f.getName(), exts);
		}

		String found = findExecutable(curDir, strCmd, exts);
		if (found != null)
			return found;

		String path = System.getenv("PATH");
		if (path == null)
			return null;
		StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
		while (st.hasMoreTokens())
		{
			found = findExecutable(new File(st.nextToken()), strCmd, exts);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String findExecutable(File dir, String name, String[] exts)
	{
		if (dir == null)
			return null;
		for (int i = 0; i < exts.length; i++)
		{
			File f = new File(dir, name + exts[i]);
			if (f.isFile() && f.canExecute())
				return f.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Deletes the files directly in a folder that were last changed longer ago than the given
	 * time. Sub-folders and files that cannot be deleted are left.
	 * @param folderPath the folder
	 * @param timeRange the age in milliseconds from which a file is deleted
	 */
	public static void deleteFolderFilesByTime(Path folderPath, long timeRange)
	{
		if (folderPath == null || !Files.isDirectory(folderPath))
			return;

		long limit = System.currentTimeMillis() - timeRange;
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(folderPath))
		{
			for (Path p : stream)
			{
				try
				{
					if (Files.isRegularFile(p) && Files.getLastModifiedTime(p).toMillis() < limit)
						Files.delete(p);
				}
				catch (IOException e)
				{
				}
			}
		}
		catch (IOException e)
		{
		}
	}
}
