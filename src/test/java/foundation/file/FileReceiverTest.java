/*
 * Drives the upload endpoints over HTTP as user alice, then checks the plan table, the temp table,
 * the session messages and the progress value that each upload leaves. Before each test the sample
 * data is put back. Each workbook is built from rows(), a header plus one data row per code.
 * TestServer.rows returns each result row as its columns joined by "|", so the expected lists
 * compare whole rows in query order.
 */
package foundation.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import foundation.TestServer;
import foundation.file.mapping.UploadMappingLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

/**
 * /file/parse, /file/uploaddata, /file/showmessages and /file/showprogress, with the sample upload
 * mappings: one sheet name per mode of moving rows to the standard table "plan".
 */
public class FileReceiverTest {

	/**
	 * The second title is the label that the sample mapping sends to the name field, as the
	 * queries on name show.
	 */
	private static final Object[] HEAD = { "code", "名称", "qty", "month" };

	/**
	 * JUnit makes a new test object for each test, so each test gets its own client.
	 */
	private TestServer.Client client = new TestServer.Client("alice");

	/**
	 * Tests insert, update, soft-delete and alter rows, so every test starts again from the same
	 * sample data.
	 */
	@Before
	public void reset() throws Exception {
		TestServer.resetData();
	}

	/**
	 * Row 0 is the header and row i+1 holds the i-th code. For example rows("P001", "P002") gives
	 * {P001, " Name P001 ", 10, "202401"} and {P002, " Name P002 ", 11, "202401"}.
	 */
	private static Object[][] rows(String... codes) {
		Object[][] result = new Object[codes.length + 1][];
		result[0] = HEAD;
		for (int i = 0; i < codes.length; i++) {
			// The spaces around the name let the expected "Name P001" show that values are
			// trimmed, and qty counts up from 10 by position.
			result[i + 1] = new Object[] { codes[i], " Name " + codes[i] + " ", i + 10, "202401" };
		}
		return result;
	}

	private String messages() throws Exception {
		return client.getText("/file/showmessages");
	}

	@Test
	public void parseNamesEachSheetsMapping() throws Exception {
		// The workbook helper takes the file name, then pairs of sheet name and rows.
		File file = TestServer.workbook("parse.xlsx", "plan", rows("P001"), "notes", new Object[][] { { "a", "b" } });
		String reply = client.upload("/file/parse", file);
		assertTrue(reply, reply.startsWith("{\"success\":true"));
		// The plan sheet is matched to mapping u1 with temp table temp_plan; the notes sheet is
		// reported by its name and titles, down to its second title b.
		assertTrue(reply, reply.contains("\"id\":\"u1\",\"tempTable\":\"temp_plan\""));
		assertTrue(reply, reply.contains("\"sheetname\":\"notes\""));
		assertTrue(reply, reply.contains("\"columnname\":\"b\""));
	}

	@Test
	public void parseTakesAHeaderWithAGapAndAMappingWithNoSheetName() throws Exception {
		// Inserts mapping u0, which has no sheet name and sorts before u1; the parse below must
		// still pick u1 for the plan sheet.
		TestServer.execute("insert into upload (id, tablename, sheetname, tostandard) values ('u0', 'temp_x', null, 'F')");
		TestServer.execute("insert into uploaddetail (id, columnname, fieldname, parentid, no) values ('u0_1', 'a', 'a', 'u0', 1)");
		Object[][] rows = rows("P003");
		// The null third title leaves a gap, so qty and month move one column to the right. The
		// data row puts "x" under the gap.
		rows[0] = new Object[] { "code", "名称", null, "qty", "month" };
		rows[1] = new Object[] { "P003", "Ruler", "x", 8, "202401" };
		File file = TestServer.workbook("gap.xlsx", "plan", rows);
		try {
			String reply = client.upload("/file/parse", file);
			assertTrue(reply, reply.contains("\"id\":\"u1\",\"tempTable\":\"temp_plan\""));
		} finally {
			TestServer.resetData();
			UploadMappingLoader.getInstance().refreshMapping();
		}
		client.upload("/file/uploaddata/202401", file);
		// Name Ruler and qty 8 show that the value "x" under the gap is skipped and that qty is
		// read from its shifted column.
		assertEquals("P003|Ruler|8", TestServer.rows("select code, name, qty from plan where code = 'P003'").get(0));
	}

	@Test
	public void xlsxUpdatesSoftDeletesAndInsertsWithinTheMonth() throws Exception {
		Object[][] rows = rows("P001", "P002");
		// The remark title has no value in the data rows, which still hold four values each.
		rows[0] = new Object[] { "code", "名称", "qty", "month", "remark" };
		File file = TestServer.workbook("plan.xlsx", "plan", rows);
		client.upload("/file/parse", file);
		client.upload("/file/uploaddata/202401", file);

		// The uploaded P001 and P002 of month 202401 are active. P004, in the same month but not
		// uploaded, is kept but marked F. P005, in month 202402, is untouched.
		assertEquals(Arrays.asList("P001|Name P001|10|202401|T", "P002|Name P002|11|202401|T", "P004|Pen|4|202401|F",
				"P005|Notebook|5|202402|T"), TestServer.rows("select code, name, qty, month, active from plan order by code"));
		assertTrue(messages(), messages().contains("保存成功，共插入数据库[ 2 ]条记录"));
		// The first progress read after the upload gives 99 and the next read gives 0.
		assertEquals("{\"success\":true,\"errors\":[],\"value\":99}", client.getText("/file/showprogress"));
		assertEquals("{\"success\":true,\"errors\":[],\"value\":0}", client.getText("/file/showprogress"));
	}

	@Test
	public void preHandlerRunsAndTheMonthIsQuotedInTheFilter() throws Exception {
		// The quotes stay inside one month value that matches no row, so P001 and P004 stay
		// active. The lower-case code p003 is stored as P003.
		client.upload("/file/uploaddata/202401'or'a'='a", TestServer.workbook("plan.xlsx", "plan", rows("p003")));
		assertEquals(Arrays.asList("P001|T", "P003|T", "P004|T", "P005|T"), TestServer.rows("select code, active from plan order by code"));
	}

	/**
	 * The timeout ends the test after a minute if either upload does not return.
	 */
	@Test(timeout = 60000)
	public void aMonthWithAnAtSignOrNoMonthFiltersTheRowsAsText() throws Exception {
		// Neither the month a@b nor a missing month soft-deletes any row: P001 gets qty 10, P004
		// is updated, and P005 stays active.
		client.upload("/file/uploaddata/a@b", TestServer.workbook("plan.xlsx", "plan", rows("P001")));
		client.upload("/file/uploaddata", TestServer.workbook("plan.xlsx", "plan", rows("P004")));
		assertEquals(Arrays.asList("P001|10|T", "P004|10|T", "P005|5|T"), TestServer.rows("select code, qty, active from plan order by code"));
	}

	@Test
	public void aFormulaOrBlankTextInAnIntegerFieldIsRead() throws Exception {
		Object[][] rows = rows("P001", "P002");
		// The formula =2*3 must be read as 6, and the blank text in the integer qty column as
		// null.
		rows[1][2] = "=2*3";
		rows[2][2] = " ";
		client.upload("/file/uploaddata/202401", TestServer.workbook("plan.xlsx", "plan", rows));
		assertEquals(Arrays.asList("P001|6", "P002|null"), TestServer.rows("select code, qty from plan where active = 'T' and month = '202401' order by code"));
	}

	@Test
	public void aSkippedOrRejectedSheetMovesNoEarlierRowsAndLaterSheetsGoOn() throws Exception {
		client.upload("/file/uploaddata/202401", TestServer.workbook("plan.xlsx", "plan", rows("P001")));
		// Setting every qty to 1 lets the later checks tell whether a rejected upload wrote the
		// value 10 of P001.
		TestServer.execute("update plan set qty = 1");
		Object[][] rejected = rows("P001");
		rejected[1][1] = null;
		// The null name fails a rule, so P001 keeps qty 1.
		client.upload("/file/uploaddata/202401", TestServer.workbook("bad.xlsx", "plan", rejected));
		// The planadd sheet's titles x and y do not fit its mapping, yet the plan sheet after it
		// is still stored. It inserts P002 and marks P001 and P004 F.
		client.upload("/file/uploaddata/202401", TestServer.workbook("two.xlsx", "planadd", new Object[][] { { "x", "y" }, { "1", "2" } }, "plan", rows("P002")));
		assertEquals(Arrays.asList("P001|1|F", "P002|10|T", "P004|1|F", "P005|1|T"), TestServer.rows("select code, qty, active from plan order by code"));
	}

	@Test
	public void aFailingStepOfTheTransferIsReported() throws Exception {
		// The check makes the qty of 10 in rows("P001") fail when rows move to plan. The messages
		// must hold the database's error and must not hold the completion text.
		TestServer.execute("alter table plan add constraint qtymax check (qty < 10)");
		client.upload("/file/uploaddata/202401", TestServer.workbook("plan.xlsx", "plan", rows("P001")));
		assertTrue(messages(), messages().contains("CONSTRAINT `qtymax` failed") && !messages().contains("处理完成"));
	}

	@Test
	public void missingColumnFailsTheExistsRule() throws Exception {
		client.upload("/file/uploaddata/202401", TestServer.workbook("plan.xlsx", "plan", new Object[][] { { "name", "qty" }, { "Pen", 1 } }));
		// The rule names the missing field by its label 编码, not by code.
		assertTrue(messages(), messages().contains("[存在校验]---->校验失败，字段[ 编码 ]不存在"));
	}

	@Test
	public void xlsHardDeletesRowsOfTheMonthNotUploaded() throws Exception {
		// With an .xls planhard sheet, rows of 202401 that were not uploaded (P001, P004) are
		// deleted outright, and P005 of 202402 stays.
		client.upload("/file/uploaddata/202401", TestServer.workbook("planhard.xls", "planhard", rows("P002")));
		assertEquals(Arrays.asList("P002|Name P002", "P005|Notebook"), TestServer.rows("select code, name from plan order by code"));
	}

	@Test
	public void appendOnlyUpdatesAndInserts() throws Exception {
		// Without a month the append mapping deletes and deactivates nothing: P001 is updated,
		// P003 is added, and P004 and P005 stay active.
		client.upload("/file/uploaddata", TestServer.workbook("planadd.xlsx", "planadd", rows("P001", "P003")));
		assertEquals(Arrays.asList("P001|Name P001|T", "P003|Name P003|T", "P004|Pen|T", "P005|Notebook|T"),
				TestServer.rows("select code, name, active from plan order by code"));
	}

	@Test
	public void transferAllReplacesTheMonthOrTheWholeTable() throws Exception {
		// planall with a month replaces only the rows of 202401. The planempty upload below,
		// without a month, empties the whole table first.
		client.upload("/file/uploaddata/202401", TestServer.workbook("planall.xlsx", "planall", rows("P003")));
		assertEquals(Arrays.asList("P003|202401", "P005|202402"), TestServer.rows("select code, month from plan order by code"));

		client.upload("/file/uploaddata", TestServer.workbook("planempty.xlsx", "planempty", rows("P002")));
		assertEquals(Arrays.asList("P002|202401"), TestServer.rows("select code, month from plan order by code"));
	}

	@Test
	public void rulesRejectTheSheetAndSayWhy() throws Exception {
		Object[][] rows = rows("P001", "P009");
		// P001 lacks a name, which trips the not-null rule; P009 trips the sql rule. The sheet is
		// rejected, so temp_plan is emptied and P001 keeps its seeded values.
		rows[1][1] = null;
		client.upload("/file/uploaddata/202401", TestServer.workbook("bad.xlsx", "plan", rows));

		String messages = messages();
		assertTrue(messages, messages.contains("[非空校验]---->校验失败，字段[ name ]存在空值"));
		assertTrue(messages, messages.contains("[sql校验]---->校验失败，字段[ code ]的值[ P009 ]不存在"));
		assertTrue(messages, messages.contains("存在[ 1 ]个错误，保存失败，结束！"));
		assertEquals("0", TestServer.rows("select count(*) from temp_plan").get(0));
		assertEquals("P001|Pencil|1", TestServer.rows("select code, name, qty from plan where code = 'P001'").get(0));
	}

	@Test
	public void noFileChosenIsReported() throws Exception {
		// Neither upload sends a file. uploaddata reports this in the session messages, and parse
		// reports it in its JSON reply.
		client.upload("/file/uploaddata/202401");
		assertTrue(messages(), messages().endsWith("错误：请选择上传文件\"]}"));
		assertEquals("{\"success\":false,\"errors\":[\"请选择上传文件\"],\"value\":null}", client.upload("/file/parse"));
	}

	@Test
	public void csvIsOneSheetNamedAfterTheFile() throws Exception {
		File file = new File("target/test-files/planadd.csv");
		// The file is written in GBK. Its name planadd becomes the sheet name, which selects the
		// append mapping.
		FileUtils.writeStringToFile(file, "code,名称,qty,month\nP002,Eraser C,22,202401\n", "GBK");
		client.upload("/file/uploaddata", file);
		assertEquals(Arrays.asList("P002|Eraser C|22"), TestServer.rows("select code, name, qty from plan where code = 'P002'"));
	}

	@Test
	public void xlsbIsConvertedThenRead() throws Exception {
		client.upload("/file/uploaddata/202401", new File("src/test/resources/upload/plan.xlsb"));
		assertEquals(Arrays.asList("P001|Pencil|10|T", "P002|Eraser|5|T", "P003|Ruler|7|T", "P004|Pen|4|F"),
				TestServer.rows("select code, name, qty, active from plan where month = '202401' order by code"));
		// No file may be left in target/files/save after the converted workbook has been read.
		assertEquals(0, new File("target/files/save").list().length);
	}

	@Test
	public void bigXlsxIsReadThroughSax() throws Exception {
		// SXSSFWorkbook keeps only a window of 100 rows in memory and writes the rest to temporary
		// files.
		SXSSFWorkbook wb = new SXSSFWorkbook(100);
		Object[][] rows = rows("P001", "P005");
		Sheet sheet = wb.createSheet("planempty");
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				if (rows[i][j] instanceof Integer) row.createCell(j).setCellValue((Integer) rows[i][j]);
				else row.createCell(j).setCellValue((String) rows[i][j]);
			}
		}
		// random text that does not compress, so the file passes 10 MB
		Sheet filler = wb.createSheet("filler");
		// The fixed seed makes the file, and so its size, the same on every run.
		Random random = new Random(1);
		for (int i = 0; i < 60000; i++) {
			Row row = filler.createRow(i);
			for (int j = 0; j < 4; j++) {
				// 320 random bits in base 36 give up to 62 characters. Over 60000 rows of 4 cells
				// that is about 15 MB of text.
				row.createCell(j).setCellValue(new BigInteger(320, random).toString(36));
			}
		}
		File file = new File("target/test-files/big.xlsx");
		OutputStream output = new FileOutputStream(file);
		wb.write(output);
		output.close();
		// dispose removes SXSSF's temporary files once the workbook is written.
		wb.dispose();
		// The file type is chosen from the extension and the byte length; this size must select
		// the Sax reader.
		assertEquals(FileType.Sax, FileType.valueOfString("xlsx", file.length()));

		client.upload("/file/uploaddata", file);
		// The planempty sheet empties plan and inserts only its two rows. The filler sheet adds
		// nothing.
		assertEquals(Arrays.asList("P001|Name P001|10", "P005|Name P005|11"), TestServer.rows("select code, name, qty from plan order by code"));
	}
}
