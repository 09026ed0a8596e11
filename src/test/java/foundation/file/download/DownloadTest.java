/*
 * Downloads the sample plan rows through /file/download as user alice. Each request names a
 * FileIO, an operator (FromDB, FromRepository or FromDBAndRepository) and a file type. Text
 * formats are decoded as GBK and compared whole. Excel files are listed by TestServer.cells as "##
 * sheet" lines followed by "|"-joined rows.
 */
package foundation.file.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import foundation.TestServer;
import foundation.file.mapping.FileIOLoader;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /file/download: FileIOs of the sample rows written by each file type's writer, from the template
 * in the repository, or both.
 */
public class DownloadTest {

	private TestServer.Client client = new TestServer.Client("alice");

	/**
	 * Data is reset once for the class; a test that changes a row or a FileIO puts it back in a
	 * finally block.
	 */
	@BeforeClass
	public static void reset() throws Exception {
		TestServer.resetData();
	}

	private String text(String path, String charset) throws Exception {
		return new String(client.get(path), charset);
	}

	@Test
	public void fromDbAsCsvAndText() throws Exception {
		// With month=202401 the third title ends in that value, and the text has no final line
		// break.
		assertEquals("编码,名称,数量202401\nP001,Pencil,1\nP004,Pen,4\nP005,Notebook,5",
				text("/file/download/plan?operator=FromDB&filetype=csv&month=202401", "GBK"));
		// The csv is sent as an attachment, and the txt below is sent inline.
		assertTrue(client.disposition, client.disposition.startsWith("attachment;filename=") && client.disposition.endsWith(".csv"));

		assertEquals("编码\t名称\t数量\nP001\tPencil\t1\nP004\tPen\t4\nP005\tNotebook\t5",
				text("/file/download/plan?operator=FromDB&filetype=txt", "GBK"));
		assertTrue(client.disposition, client.disposition.startsWith("inline;"));
	}

	@Test
	public void csvQuotesAValueWithACommaOrAQuote() throws Exception {
		TestServer.execute("update plan set name = 'Pencil, \"HB\"' where code = 'P001'");
		try {
			// A value with a comma or a quote is wrapped in quotes, and each inner quote is
			// doubled.
			assertTrue(text("/file/download/plan?operator=FromDB&filetype=csv", "GBK").contains("\nP001,\"Pencil, \"\"HB\"\"\",1\n"));
		} finally {
			TestServer.execute("update plan set name = 'Pencil' where code = 'P001'");
		}
	}

	@Test
	public void fromDbAsXlsAndXlsx() throws Exception {
		// The FileIO plan03 writes an xls with the template's Sheet1 and a plan sheet, using the
		// titles code and qty.
		assertEquals(Arrays.asList("## Sheet1", "## plan", "code|qty", "P001|1", "P004|4", "P005|5"),
				TestServer.cells(client.get("/file/download/plan03?operator=FromDB&filetype=xls")));
		assertEquals(Arrays.asList("## Sheet1", "## Sheet2", "## Sheet3", "## plan", "编码|名称|数量", "P001|Pencil|1", "P004|Pen|4",
				"P005|Notebook|5"), TestServer.cells(client.get("/file/download/plan?operator=FromDB&filetype=xlsx")));
	}

	@Test
	public void fromRepositoryAndRewrittenWithData() throws Exception {
		// FromRepository returns only the template's sheets, with no rows.
		assertEquals(Arrays.asList("## Sheet1", "## Sheet2", "## Sheet3"),
				TestServer.cells(client.get("/file/download/plan?operator=FromRepository&filetype=xlsx")));

		// theme lists FileIO names separated by ";", and each one becomes its own sheet after the
		// template's sheets.
		byte[] file = client.get("/file/download/x?operator=FromDBAndRepository&filetype=xlsx&theme=plan;planPage");
		assertEquals(Arrays.asList("## Sheet1", "## Sheet2", "## Sheet3", "## plan", "编码|名称|数量", "P001|Pencil|1", "P004|Pen|4",
				"P005|Notebook|5", "## planPage", "code|name", "P001|Pencil", "P004|Pen", "P005|Notebook"), TestServer.cells(file));

		file = client.get("/file/download/x?operator=FromDBAndRepository&filetype=xls&theme=plan03;planPage");
		assertEquals(Arrays.asList("## Sheet1", "## plan", "code|qty", "P001|1", "P004|4", "P005|5", "## planPage", "code|name", "P001|Pencil",
				"P004|Pen", "P005|Notebook"), TestServer.cells(file));
	}

	@Test
	public void templateTitlesStayAndPlaceEachColumn() throws Exception {
		// The template's titles are kept in their order, 名称 before 编码, and each value is written
		// under its own title.
		assertEquals(Arrays.asList("## plan", "名称|编码", "Pencil|P001", "Pen|P004", "Notebook|P005"),
				TestServer.cells(client.get("/file/download/planTitle?operator=FromDB&filetype=xlsx")));
	}

	@Test
	public void missingOperatorOrTemplateIsRefused() throws Exception {
		assertEquals("{\"success\":false,\"errors\":[\"update error: operator is empty\"],\"value\":null}",
				client.getText("/file/download/plan?filetype=csv"));

		// A missing template file is reported. The FileIO cache is reloaded so the change takes
		// effect, and reloaded again after the reset.
		TestServer.execute("update fileio set template = 'nowhere/none.xlsx' where id = 'f1'");
		FileIOLoader.getInstance().reload();
		try {
			assertEquals("{\"success\":false,\"errors\":[\"template file not exists: nowhere/none.xlsx\"],\"value\":null}",
					client.getText("/file/download/plan?operator=FromDB&filetype=csv"));
		} finally {
			TestServer.resetData();
			FileIOLoader.getInstance().reload();
		}
	}
}
