package wellano;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lib.raidcmd.Cli;

/** Untitled1's main compares a backup data file with a tape image and reports where they differ. */
class Untitled1Test {

	@Test
	void mainReportsTheFirstDifferingOffset(@TempDir Path dir) throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Files.write(dir.resolve("data0"), data);
		// Only byte 2050 differs between data0 and testimg, so it is the first and only differing
		// offset.
		data[2050] ^= 0x55;
		Files.write(dir.resolve("testimg"), data);
		String out = Cli.startMain(dir, "wellano.Untitled1").waitFor(30);
		assertTrue(out.contains("diff off:2050"), out);
	}
}
