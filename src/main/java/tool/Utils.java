/*
 * Static helpers for closing resources, formatting and parsing yyyy/MM/dd HH:mm:ss times,
 * extracting and building zip archives, and writing bytes to a file. Most failures are printed
 * rather than thrown. zipFile passes each input to addFileToZip, which recurses into folders and
 * records every file it adds, so that removeOrigin can delete them afterwards.
 */
package tool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Utils {
	/**
	 * Accepts null and prints any close failure instead of throwing it, so it can be used in
	 * finally blocks.
	 */
	public static void close (AutoCloseable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String timeMillsToString (long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		
		// Formats in the default time zone with the English locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
		return sdf.format(calendar.getTime()).toString();
	}

	/**
	 * Throws ParseException when the text does not match yyyy/MM/dd HH:mm:ss.
	 */
	public static Date dateTextToDate (String dateText) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
		sdf.parse(dateText);
		
		return sdf.getCalendar().getTime();
	}
	
	/**
	 * Creates dir if it is missing, then extracts each non-folder entry into it and skips any
	 * entry whose canonical path lands outside dir. With mkdir false, an entry is written only
	 * when its target has no parent folder; with mkdir true, parent folders are created first. The
	 * zip stream is closed in every case.
	 */
	public static void unzipFile (InputStream stream, String dir, boolean mkdir) {
		File dirObj = new File(dir);
		if (!dirObj.exists()) {
			dirObj.mkdirs();
		}
		
		ZipInputStream zis = new ZipInputStream(stream);
		try {
			int BUFFER = 2048;

			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {

				if (entry.isDirectory()) {
					continue;
				}

				System.out.println("Extracting: " + entry);
				File destFile = new File(dir + File.separator + entry.getName());
				// skip entries that would end up outside the target directory
				if (!destFile.getCanonicalPath().startsWith(dirObj.getCanonicalPath() + File.separator)) {
					continue;
				}
				File destinationParent = destFile.getParentFile();

				if (destinationParent == null || mkdir) {
					// create the parent directory structure if needed
					if (destinationParent != null) {
						destinationParent.mkdirs();
					}

					byte data[] = new byte[BUFFER];
					// write the current file to disk
					FileOutputStream fos = null;
					BufferedOutputStream dest = null;
					
					try {
						fos = new FileOutputStream(dir + File.separator + entry.getName());
						dest = new BufferedOutputStream(fos, BUFFER);

						// read and write until last byte is
						// encountered
						int count;
						// Reads only the current entry; read returns -1 at the end of that entry,
						// not at the end of the archive.
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						close(dest);
						close(fos);
					}
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(zis);
		}
	}
	
	/**
	 * Removes sourceDir by its length, then any leading separators. Example: sourceDir "/tmp/out"
	 * and file "/tmp/out/a/b.txt" give "a/b.txt".
	 */
	private static String getRelativePath (String sourceDir, File file) {
		String path = file.getPath().substring(sourceDir.length());
		
		while (path.startsWith(File.separator)) {
			path = path.substring(1);
		}
		
		return path;
	}
	
	private static void addFileToZip (String sourceDir, File file, List<File> zippedFiles, ZipOutputStream zos) {
		int BUFFER_SIZE = 2048;
		if (!file.exists()) {
			return;
		}
		
		if (file.isFile()) {
			ZipEntry entry = new ZipEntry(getRelativePath(sourceDir, file));

			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					zos.putNextEntry(entry);
					int bytesIn = 0;
					byte[] data = new byte[BUFFER_SIZE];
					while ((bytesIn = fis.read(data, 0, BUFFER_SIZE)) != -1) {
						zos.write(data, 0, bytesIn);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					try {
						zos.closeEntry();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					close(fis);
					
					zippedFiles.add(file);
				}
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
		} else if (file.isDirectory()) {
			String path = getRelativePath(sourceDir, file);
			// A folder whose relative path is empty, such as originPath itself, is not descended
			// into.
			if (path.trim().length() > 0) {
				for (File subfile : file.listFiles()) {
					addFileToZip(sourceDir, subfile, zippedFiles, zos);
				}
			}
		}
	}
	
	/**
	 * Resolves each filePath against originPath when originPath is non-empty, so entry names keep
	 * the layout below it. The zip stream closes before the streams under it, so the archive is
	 * finished before the file closes. With removeOrigin, each recorded file is deleted, then
	 * originPath is removed recursively.
	 */
	public static void zipFile (String zipFileName, boolean removeOrigin, String originPath, String... filePaths) {
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		BufferedOutputStream bos = null;
		
		List<File> zippedFiles = new ArrayList<File>();

		try {
			fos = new FileOutputStream(zipFileName);
			bos = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bos);

			for (String filePath : filePaths) {
				File file = new File((originPath != null && !originPath.isEmpty() ? originPath + File.separator : "") + filePath);
				addFileToZip(originPath, file, zippedFiles, zos);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			close(zos);
			close(bos);
			close(fos);
			
			if (removeOrigin) {
				for (File f : zippedFiles) {
					f.delete();
				}
				
				if (originPath != null && !originPath.isEmpty()) {
					File origin = new File(originPath);
					removeFolder(origin);
				}
			}
		}
	}
	
	/**
	 * Deletes the children before the folder, because File.delete fails on a non-empty folder.
	 */
	private static void removeFolder (File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				removeFolder(c);
			}
		}
		
		f.delete();
	}
	
	/**
	 * With an empty originPath, each filePath is used as given and entry names are those paths
	 * without leading separators.
	 */
	public static void zipFile (String zipFileName, boolean removeOrigin, String... filePaths) {
		zipFile(zipFileName, removeOrigin, "", filePaths);
	}
	
	/**
	 * When op is true, the bits of every byte are inverted in the caller's own array, so the array
	 * changes too; for example, 0x0F is written as 0xF0.
	 */
	public static void writeBytesToFile (File f, byte[] data, boolean op) {
		BufferedOutputStream out;
		try {
			out = new BufferedOutputStream(new FileOutputStream(f));
			
			if (op) {
				for (int i = 0; i < data.length; i++) {
					data[i] = (byte) (data[i] ^ 0xFFFFFFFF);
				}
			}
			
			out.write(data);
			out.close();
		} catch (IOException e) {
			Tool.printErrorMsg("writeBytesToFile failed.");
			e.printStackTrace();
		}
	}
}
