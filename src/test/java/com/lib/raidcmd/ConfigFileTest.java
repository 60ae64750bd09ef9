package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * Configuration files: the XML configuration, the NVRAM image, files kept by the agent, the
 * support package (zip with the xlsx event books and the HTML configuration), event and action
 * logs, and "read" / "write" of a configuration file.
 */
class ConfigFileTest extends StandInJobs {

	/** The output of the command typed at the prompt, up to the next prompt. */

	@Test
	void configurationIsExportedAsXmlAndReadBack() throws Exception {
		// The exported file is read back, then a file that does not exist is read, then write
		// saves the configuration under another name.
		String out = session("export config cfg.xml\nread cfg.xml -y\nread nofile.xml -y\nwrite w.xml\n");
		assertTrue(part(out, "export config cfg.xml").contains("Saved to cfg.xml"), out);
		String xml = new String(Files.readAllBytes(dir.resolve("cfg.xml")), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<Controller_Name>RAIDSTUB</Controller_Name>") && xml.contains("<Model_Name>GS 3016</Model_Name>"), xml);
		String read = part(out, "read cfg.xml -y");
		assertTrue(read.contains("CLI: Successful") && read.contains("Return: 0x0000"), out);
		String missing = part(out, "read nofile.xml -y");
		assertTrue(missing.contains("No such file: nofile.xml") && missing.contains("Return: 0x000b"), out);
		assertTrue(part(out, "write w.xml").contains("The configuration was saved to w.xml"), out);
		String written = new String(java.nio.file.Files.readAllBytes(dir.resolve("w.xml")), "UTF-8");
		assertTrue(written.contains("GS 3016"), written);
	}

	@Test
	void writeMakesTheFolderOfARelativeName() throws Exception {
		// The name holds a folder that does not exist yet; the write must create sub before saving
		// into it.
		String out = session("write sub/w.xml\n");
		assertTrue(part(out, "write sub/w.xml").contains("The configuration was saved to sub/w.xml"), out);
		assertTrue(Files.readString(dir.resolve("sub/w.xml")).contains("GS 3016"));
	}

	@Test
	void exportedXmlEscapesAnAmpersandInAName() throws Exception {
		String out = session("set controller name A&B\nexport config amp.xml\nset controller name RAIDSTUB\n");
		assertTrue(part(out, "export config amp.xml").contains("Saved to amp.xml"), out);
		// Parsing the file shows the ampersand was escaped: a bare & is not well-formed XML and
		// the parser would throw, and the text content decodes back to A&B.
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("amp.xml").toFile());
		assertEquals("A&B", doc.getElementsByTagName("Controller_Name").item(0).getTextContent());
	}

	@Test
	void nvramImageRestoresTheSettingsItWasTakenWith() throws Exception {
		// The image is taken before the name changes, and the show between export and import
		// confirms the change took effect, so restoring the image is what brings the old name
		// back.
		String out = session("export nvram nv.bin\nset controller name CHANGED\nshow controller\nimport nvram nv.bin -y\n"
				+ "import nvram none.bin -y\n");
		assertTrue(part(out, "export nvram nv.bin").contains("The NVRAM was saved to nv.bin"), out);
		assertTrue(Files.size(dir.resolve("nv.bin")) > 0);
		assertTrue(part(out, "show controller").contains("Name: CHANGED"), out);
		assertTrue(part(out, "import nvram nv.bin -y").contains("CLI: Successful"), out);
		String missing = part(out, "import nvram none.bin -y");
		assertTrue(missing.contains("No such file: none.bin") && missing.contains("Return: 0x000b"), out);
		// A new session still sees the restored name, so the import lasts beyond the session that
		// made it.
		assertTrue(session("show controller\n").contains("Name: RAIDSTUB"));
	}

	@Test
	void fileIsImportedToTheAgentAndExportedBack() throws Exception {
		// 7000 bytes of a repeating pattern, each the low eight bits of i*13 (i = 20 gives 260,
		// stored as 4), so the round trip through the agent can be compared byte for byte.
		byte[] data = new byte[7000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 13);
		Files.write(dir.resolve("local.bin"), data);
		String out = session("import file local.bin kept.bin -y\nexport file kept.bin back.bin\nexport file gone.bin x.bin\n"
				+ "import file nolocal.bin -y\n");
		assertTrue(part(out, "import file local.bin kept.bin -y").contains("CLI: Successful"), out);
		assertTrue(part(out, "export file kept.bin back.bin").contains("CLI: Successful"), out);
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("back.bin")));
		String gone = part(out, "export file gone.bin x.bin");
		assertTrue(gone.contains("Source file not found: gone.bin") && gone.contains("Return: 0x000b"), out);
		// A failed export must leave no local file behind.
		assertFalse(Files.exists(dir.resolve("x.bin")));
		assertTrue(part(out, "import file nolocal.bin -y").contains("Source file not found: nolocal.bin"), out);
	}

	@Test
	void supportPackageHoldsTheEventBooksAndTheConfiguration() throws Exception {
		String out = session("export support sup.zip\nexport coredump cd\n");
		String sup = part(out, "export support sup.zip");
		assertTrue(sup.contains("Saved to sup.zip") && !sup.contains("CLI: Failed"), out);
		assertTrue(part(out, "export coredump cd").contains("CLI: Successful: The controller has no core dump"), out);
		// Entry names are built from the controller's uid as text.
		String uid = String.valueOf(standIn.controller.uid);
		Set<String> names = new HashSet<String>();
		String header = "";
		try (InputStream in = Files.newInputStream(dir.resolve("sup.zip")); ZipInputStream z = new ZipInputStream(in)) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				names.add(e.getName());
				// Only the support log book is read: its bytes are copied out of the zip stream
				// first and then opened as a workbook, whose first sheet's first row gives the
				// column headers joined with "|".
				if (e.getName().equals(uid + "_SupportLog.xlsx")) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = z.read(buf)) > 0;)
						b.write(buf, 0, n);
					try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(b.toByteArray()))) {
						for (Cell c : book.getSheetAt(0).getRow(0))
							header += c.getStringCellValue() + "|";
					}
				}
			}
		}
		assertTrue(header.contains("Severity|") && header.contains("Event|"), header);
		// The configuration XML and the file-system log sit in a folder named after the uid; the
		// two books and the HTML page sit at the top level.
		assertTrue(names.contains(uid + "_SupportLog.xlsx") && names.contains(uid + "_UnhandledLog.xlsx")
				&& names.contains(uid + "_Conf.html") && names.contains(standIn.controller.uid + "/" + uid + "_Conf.xml") && names.contains(standIn.controller.uid + "/FileSysLog.zip"), names.toString());
		// the conf page reads the LAN ports' IP entries (new IP structure)
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(dir.resolve("sup.zip").toFile())) {
			// The archive is opened again as a ZipFile to read one entry by name.
			String conf = new String(z.getInputStream(z.getEntry(uid + "_Conf.html")).readAllBytes(), "UTF-8");
			assertTrue(conf.contains("<li>IP Address: 10.10.1.1</li>\n<li>Subnet Mask: 255.255.255.0</li>\n<li>Gateway: 10.10.1.254</li>"), conf);
		}
	}

	@Test
	void eventAndActionLogsAreSavedToFiles() throws Exception {
		// Two logs are exported, and one unknown log word is refused with its message.
		String out = session("export event ev.txt\nexport actionlog act.txt\nexport nosuch x.txt\n");
		assertTrue(part(out, "export event ev.txt").contains("Saved to ev.txt"), out);
		assertTrue(part(out, "export actionlog act.txt").contains("act.txt"), out);
		String ev = new String(Files.readAllBytes(dir.resolve("ev.txt")), StandardCharsets.UTF_8);
		assertTrue(ev.contains("Controller Name:RAIDSTUB") && ev.contains("Severity"), ev);
		String act = new String(Files.readAllBytes(dir.resolve("act.txt")), StandardCharsets.UTF_8);
		assertTrue(act.contains("Controller Name:RAIDSTUB") && act.contains("Operation"), act);
		String bad = part(out, "export nosuch x.txt");
		assertTrue(bad.contains("Invalid parameter: nosuch") && bad.contains("Return: 0x0005"), out);
	}
}
