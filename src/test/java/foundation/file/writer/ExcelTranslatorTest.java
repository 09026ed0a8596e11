/*
 * Converts the sample xlsb to xlsx and that xlsx to xls through ExcelTranslator. Both results are
 * read back to compare their cells, and saving as xlsb must fail with a message naming the format.
 */
package foundation.file.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import foundation.TestServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * ExcelTranslator through the stand-in for Excel: conversions between xlsb, xlsx and xls.
 */
public class ExcelTranslatorTest {

	private static final List<String> PLAN = Arrays.asList("## plan", "code|name|qty|month", "P001|Pencil|10|202401",
			"P002|Eraser|5|202401", "P003|Ruler|7|202401");

	@Test
	public void savesXlsbAsXlsxAndXlsxAsXls() throws Exception {
		File xlsx = new File("target/test-files/translated.xlsx");
		File xls = new File("target/test-files/translated.xls");
		// Creates the output folder before either file is saved into it.
		xlsx.getParentFile().mkdirs();
		ExcelTranslator.saveAs07(new File("src/test/resources/upload/plan.xlsb"), xlsx);
		ExcelTranslator.saveAs03(xlsx, xls);

		assertEquals(PLAN, TestServer.cells(new FileInputStream(xlsx)));
		assertEquals(PLAN, TestServer.cells(new FileInputStream(xls)));
		// The xls must also begin with the fixed four-byte header given here, not only hold the
		// same cells.
		assertTrue(new String(java.nio.file.Files.readAllBytes(xls.toPath()), "ISO-8859-1").startsWith("\u00d0\u00cf\u0011\u00e0"));
	}

	@Test
	public void savingAsXlsbIsBeyondTheStandIn() throws Exception {
		try {
			ExcelTranslator.saveAsXlsb(new File("src/test/resources/upload/plan.xlsb"), new File("target/test-files/out.xlsb"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("saving as xlsb (FileFormat 50) is not supported"));
		}
	}
}
