/*
 * A single test writes a header and two rows through XlsxConverter to a temporary file, reopens
 * the file with POI, and checks the "Event Data" sheet: the header sits in row 0, the data in rows
 * 1 and 2, and the strings are as written.
 */
package tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsxConverterTest {

	@Test
	void writtenWorkbookHoldsHeaderAndRows(@TempDir Path dir) throws Exception {
		XlsxConverter converter = new XlsxConverter();
		converter.setHeaderRow(Arrays.asList("Index", "Time", "Severity"));
		// Cells of column 2 matching "Error|Critical" get the error style; the test checks only
		// the values, not the style.
		converter.addHighlightRegex(2, "Error|Critical", XlsxConverter.ERROR_STYLE, true);
		List<List<String>> table = Arrays.asList(
				Arrays.asList("1", "2026/12/01 10:00:00", "Critical"),
				Arrays.asList("2", "2026/12/01 10:05:00", "Information"));
		File out = dir.resolve("events.xlsx").toFile();
		converter.outputWorkbook(table, new String[] { "Integer", "Text", "Text" }, out.getPath());

		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(out))) {
			Sheet sheet = wb.getSheet("Event Data");
			// getLastRowNum is zero-based, so a header plus two data rows gives 2.
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("Severity", sheet.getRow(0).getCell(2).getStringCellValue());
			assertEquals("Critical", sheet.getRow(1).getCell(2).getStringCellValue());
			// Column 1 is typed "Text", so the timestamp stays a string cell; getStringCellValue
			// would throw on a numeric one.
			assertEquals("2026/12/01 10:05:00", sheet.getRow(2).getCell(1).getStringCellValue());
		}
	}
}
