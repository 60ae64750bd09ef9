/*
 * Extends the Apache Commons FTPClient so it remembers a host, user and password, and uses them to
 * pull core dump files into a local folder. connect() logs in with the stored credentials and
 * turns a rejected login or an I/O error into a RuntimeException. getCoreDump connects when
 * needed, downloads two groups of matching files in binary mode, and can disconnect at the end.
 * main builds a client from system properties and runs one download.
 */
package tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPFile;

public class FtpClient extends FTPClient {
	/**
	 * Host and login credentials, set by the constructor or by the three-argument connect; only
	 * connect() reads them.
	 */
	private String ip;
	private String id;
	private String password;
	
	public FtpClient (String ip, String id, String password) {
		this.ip = ip;
		this.id = id;
		this.password = password;
	}
	
	/**
	 * Connects on the default port, so setDefaultPort must be called before this to use another
	 * port. On a rejected login it disconnects first, then throws with the server's reply text. An
	 * IOException is wrapped in a RuntimeException.
	 */
	public void connect () throws RuntimeException {
		try {
			super.connect(ip);
			if (!super.login(id, password)) {
				String reply = getReplyString();
				disconnect();
				throw new RuntimeException("FTP client login rejected: " + reply);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("FTP client connect/login exception", e);
		}
	}
	
	public void connect (String ip, String id, String password) throws RuntimeException {
		this.ip = ip;
		this.id = id;
		this.password = password;
		
		connect();
	}
	
	/**
	 * Works in the current remote folder. It first downloads the files that start with the first
	 * prefix pair, then sends MKD, lists the folder again and downloads the files with the second
	 * prefix pair. Returns the milliseconds summed over successful downloads. When a file fails,
	 * its partial local copy is deleted and the loop moves on.
	 */
	public long getCoreDump (String destPath, boolean disconnectAfter) throws RuntimeException, IOException {
		int totalTime = 0;
		FileOutputStream fos = null;
		if (!isConnected()) {
			connect();
		}
		
		try {
			FTPFile[] files = listFiles();

			for (FTPFile file : files) {
				if (file.isFile() && (file.getName().startsWith("coredumpdataX.A.") || file.getName().startsWith("coredumpdataX.B."))) {
					try {
						long begin = Calendar.getInstance().getTimeInMillis();
						fos = new FileOutputStream(destPath + File.separator + file.getName());
						setFileType(FTPClient.BINARY_FILE_TYPE);
						if (!retrieveFile(file.getName(), fos)) {
							throw new IOException("FTP retrieve failed: " + file.getName());
						}
						fos.close();
						long end = Calendar.getInstance().getTimeInMillis();
						totalTime += (int) (end - begin);
					} catch (Exception e) {
						try {
							fos.close();
						} catch (Exception e2) {
						}
						
						File dstFile = new File(destPath + File.separator + file.getName());
						if (dstFile.exists()) {
							dstFile.delete();
						}
					}
				}
			}
			
			// the result of MKD is not checked here
			sendCommand(FTPCmd.MKD, "coredumpdata");

			files = listFiles();

			for (FTPFile file : files) {
				if (file.isFile() && (file.getName().startsWith("coredumpdata.A.") || file.getName().startsWith("coredumpdata.B."))) {
					try {
						long begin = Calendar.getInstance().getTimeInMillis();
						fos = new FileOutputStream(destPath + File.separator + file.getName());
						setFileType(FTPClient.BINARY_FILE_TYPE);
						if (!retrieveFile(file.getName(), fos)) {
							throw new IOException("FTP retrieve failed: " + file.getName());
						}
						fos.close();
						long end = Calendar.getInstance().getTimeInMillis();
						totalTime += (int) (end - begin);
					} catch (Exception e) {
						try {
							fos.close();
						} catch (Exception e2) {
						}
						
						File dstFile = new File(destPath + File.separator + file.getName());
						if (dstFile.exists()) {
							dstFile.delete();
						}
					}
				}
			}

		} finally {
			if (disconnectAfter) {
				try {
					disconnect();
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException("Disconnect FTP exception!", e);
				}
			}
		}
		
		return totalTime;
	}

	public static void main(String[] args) throws IOException {
		
		// The controller's address, FTP port and the local folder come from settings (-Dftp.host,
		// -Dftp.port, -Dftp.dest); by default this machine and the temporary folder.
		FtpClient client = new FtpClient(System.getProperty("ftp.host", "127.0.0.1"), "coredump", "PASSWORD_PLACEHOLDER");
		// Must be set before connect(), because connect() uses the default port.
		client.setDefaultPort(Integer.getInteger("ftp.port", 21));
		try {
			client.getCoreDump(System.getProperty("ftp.dest", System.getProperty("java.io.tmpdir")), true);
		} catch (RuntimeException e1) {
			e1.printStackTrace();
		}
	}
}
