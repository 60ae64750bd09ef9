package tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs FtpClient's main against a real FTP server on 127.0.0.1 that holds a controller's core dump. */
class FtpClientTest {

	@Test
	void mainDownloadsTheCoreDumpFiles(@TempDir Path home, @TempDir Path dest) throws Exception {
		byte[] dump = "core dump of controller A".getBytes("US-ASCII");
		Files.write(home.resolve("coredumpdataX.A.0001"), dump);
		// Both dump names share the prefix coredumpdata, one followed by X and one by a dot;
		// other.log lacks it and must not be fetched.
		Files.write(home.resolve("coredumpdata.B.0002"), new byte[] { 1, 2, 3 });
		Files.write(home.resolve("other.log"), new byte[] { 9 });

		// writable gives the user WritePermission, which creating the coredumpdata directory in
		// home checked at 335 needs.
		download(home, dest, true, new HashMap<>());
		assertArrayEquals(dump, Files.readAllBytes(dest.resolve("coredumpdataX.A.0001")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dest.resolve("coredumpdata.B.0002")));
		assertFalse(Files.exists(dest.resolve("other.log")));
		assertTrue(Files.isDirectory(home.resolve("coredumpdata")));
	}

	@Test
	void mainKeepsNoFileOfARefusedDownload(@TempDir Path home, @TempDir Path dest) throws Exception {
		Files.write(home.resolve("coredumpdataX.A.0001"), "core dump of controller A".getBytes("US-ASCII"));

		// the server refuses every download
		download(home, dest, false, new HashMap<>(Collections.singletonMap("refuse", new DefaultFtplet() {
			// onDownloadStart runs before the file is sent; writing a 550 reply and returning SKIP
			// makes the server skip its own handling of the request, so the client gets a refusal
			// and no data.
			public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
				session.write(new DefaultFtpReply(550, "Refused"));
				return FtpletResult.SKIP;
			}
		})));
		// A refused download must leave no file under that name in dest, not even an empty one.
		assertFalse(Files.exists(dest.resolve("coredumpdataX.A.0001")));
	}

	/** Serves home over FTP on 127.0.0.1 to the user coredump and runs FtpClient.main into dest. */
	private static void download(Path home, Path dest, boolean writable, Map<String, Ftplet> ftplets) throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the bound port is read back at 374, after the
		// server has started.
		listener.setPort(0);
		serverFactory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		// The clear-text encryptor compares passwords exactly as given, so the password set below
		// is matched literally.
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		serverFactory.setUserManager(users.createUserManager());
		BaseUser user = new BaseUser();
		user.setName("coredump");
		user.setPassword("PASSWORD_PLACEHOLDER");
		user.setHomeDirectory(home.toString());
		// Without WritePermission the server refuses writes by this user, such as MKD.
		if (writable)
			user.setAuthorities(Collections.singletonList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		// The ftplets are set before createServer, so a refusing ftplet sees every download.
		serverFactory.setFtplets(ftplets);
		FtpServer server = serverFactory.createServer();
		server.start();
		try {
			// Host, port and destination reach main as system properties; they are process-wide
			// and stay set after the test returns.
			System.setProperty("ftp.host", "127.0.0.1");
			System.setProperty("ftp.port", String.valueOf(serverFactory.getListener("default").getPort()));
			System.setProperty("ftp.dest", dest.toString());
			FtpClient.main(new String[0]);
		} finally {
			server.stop();
		}
	}
}
