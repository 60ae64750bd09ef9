package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Licences of the GS 3016 stand-in: none bought, and the controller accepts no key. */
class LicenseTest extends StandInJobs {

	/** The output of one command of a session, from its prompt to the next (line ends as \n). */

	@Test
	void noLicenceBoughtAndRequestFileExported() throws Exception {
		Path request = dir.resolve("request.bin");
		// The request file goes to an absolute path in the test directory.
		String out = session("show license\nshow license status\nexport license " + request + "\n");
		String lic = part(out, "show license");
		// a licence table row carries its expiry; with nothing bought there is no row
		assertFalse(lic.contains("Snapshot") || lic.contains("Expire"), lic);
		assertTrue(lic.contains("CLI: Successful\nReturn: 0x0000"), lic);
		String status = part(out, "show license status");
		// The status row is keyed by the unique id 5A3C1.
		assertTrue(status.matches("(?s).*\n 5A3C1 +true +false +false +false +0 .*"), status);
		// the request to activate names the subsystem only; it holds no key
		String text = new String(Files.readAllBytes(request), "UTF-8");
		assertTrue(text.contains("OFF_KEYSEQ = 0\n") && text.contains("ESN = ") && text.contains("MODEL = GS 3016\n"), text);
	}

	@Test
	void keysAndActivationAreRefused() throws Exception {
		Path key = dir.resolve("key.lic");
		Files.write(key, "LICENSE KEY 0123456789ABCDEF\n".getBytes("UTF-8"));
		// none.lic is never written; its import gives a different code from the refused key.
		String out = session("set license enable -y\nimport license " + key + " -y\nimport license " + dir.resolve("none.lic")
				+ " -y\nset license enable -z\nshow license\n");
		assertTrue(part(out, "set license enable -y").contains("Invalid status: The license could not be activated\nReturn: 0x000f"), out);
		assertTrue(part(out, "import license " + key + " -y").contains("Failed: The controller did not accept the license file\nReturn: 0x0001"), out);
		assertTrue(part(out, "import license " + dir.resolve("none.lic") + " -y").contains("Return: 0x0012"), out);
		assertTrue(part(out, "set license enable -z").contains("Invalid parameter: -z\nReturn: 0x0005"), out);
		// The refused key and activation leave no licence row behind.
		assertFalse(part(out, "show license").contains("Expire"), out);
	}
}
