/*
 * Starts one embedded Jetty server per JVM that all tests share, and Client sends requests
 * carrying a user parameter while recording the last response. The static helpers reset the
 * database, run SQL with the web app's JDBC settings, write workbooks to upload and turn
 * downloaded workbooks into lines of text to compare.
 */
package foundation;

import foundation.config.Configer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

import signin.SignInFilter;

/**
 * The program as it runs: the web app of src/main/webapp (its web.xml) behind the sign-in stand-in
 * in an embedded Jetty, on the database db/start made. Each client keeps its own session.
 */
public class TestServer {

	private static String base;

	public static synchronized String start() throws Exception {
		if (base == null) {
			// Port 0 lets the system choose a free port; the actual one is read back after start
			// to build base.
			Server server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Parent-first class loading makes the web app use the test classpath's classes, so
			// static state such as Configer is the same for the tests and the server.
			context.setParentLoaderPriority(true);
			context.addFilter(SignInFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
			server.setHandler(context);
			server.start();
			base = "http://localhost:" + server.getURI().getPort();
		}
		return base;
	}

	/** Makes the database afresh from db/schema.sql and db/sample.sql. */
	public static void resetData() throws Exception {
		// Blocks until the script ends, with its combined output in target/db-start.log. A
		// non-zero exit code fails the caller.
		Process process = new ProcessBuilder("db/start").redirectErrorStream(true).redirectOutput(new File("target/db-start.log")).start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("db/start failed, see target/db-start.log");
		}
	}

	/** A client signed in as the user on its first request. */
	public static class Client {
		/**
		 * The default client keeps cookies, so the session begun on the first request carries on
		 * for this Client's later ones.
		 */
		private CloseableHttpClient http = HttpClients.createDefault();
		private String user;
		/**
		 * These hold the status and headers of the last response only. Each send overwrites them,
		 * with null for a header that was absent.
		 */
		public int status;
		public String contentType;
		public String disposition;

		public Client(String user) {
			this.user = user;
		}

		public byte[] get(String path) throws Exception {
			return send(new HttpGet(url(path)));
		}

		public String getText(String path) throws Exception {
			return new String(get(path), "UTF-8");
		}

		/** Posts the files as a multipart form, each under its own part name. */
		public String upload(String path, File... files) throws Exception {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			for (int i = 0; i < files.length; i++) {
				// Parts are named file0, file1, ... by position, and one extra text field is sent
				// along with them.
				builder.addBinaryBody("file" + i, files[i]);
			}
			builder.addTextBody("note", "form field");
			HttpPost post = new HttpPost(url(path));
			post.setEntity(builder.build());
			return new String(send(post), "UTF-8");
		}

		private String url(String path) throws Exception {
			// Adds the user as a query parameter: "/file/x" becomes base + "/file/x?user=alice". A
			// path that already holds "?" gets "&user=alice" instead.
			return start() + path + (path.contains("?") ? "&" : "?") + "user=" + user;
		}

		private byte[] send(HttpUriRequest request) throws Exception {
			HttpResponse response = http.execute(request);
			status = response.getStatusLine().getStatusCode();
			contentType = response.getEntity().getContentType() == null ? null : response.getEntity().getContentType().getValue();
			disposition = response.getFirstHeader("Content-Disposition") == null ? null : response.getFirstHeader("Content-Disposition").getValue();
			return EntityUtils.toByteArray(response.getEntity());
		}
	}

	/**
	 * The cells of each sheet as text, one "a|b|c" line per row from the top (an empty line for a
	 * missing row), sheets as "## name".
	 */
	public static List<String> cells(byte[] workbook) throws Exception {
		return cells(new ByteArrayInputStream(workbook));
	}

	public static List<String> cells(InputStream input) throws Exception {
		List<String> result = new ArrayList<String>();
		Workbook wb = WorkbookFactory.create(input);
		DataFormatter formatter = new DataFormatter();
		for (Sheet sheet : wb) {
			result.add("## " + sheet.getSheetName());
			// next is the row number expected next, so a jump from row 0 to row 2 adds one empty
			// line for the missing row 1.
			int next = 0;
			for (Row row : sheet) {
				for (; next < row.getRowNum(); next++) {
					result.add("");
				}
				next = row.getRowNum() + 1;
				StringBuilder line = new StringBuilder();
				// getLastCellNum is one past the last cell index, or -1 for a row without cells,
				// which then yields an empty line. A missing cell inside a row gives empty text
				// between the bars.
				for (int i = 0; i < row.getLastCellNum(); i++) {
					Cell cell = row.getCell(i);
					line.append(i > 0 ? "|" : "").append(cell == null ? "" : formatter.formatCellValue(cell));
				}
				result.add(line.toString());
			}
		}
		wb.close();
		return result;
	}

	/** The rows of a query, each as "a|b|c". */
	public static List<String> rows(String sql) throws Exception {
		List<String> result = new ArrayList<String>();
		Connection conn = connect();
		try {
			ResultSet rslt = conn.createStatement().executeQuery(sql);
			int count = rslt.getMetaData().getColumnCount();
			while (rslt.next()) {
				StringBuilder line = new StringBuilder();
				for (int i = 1; i <= count; i++) {
					// getString of an SQL NULL is null, which StringBuilder writes as "null".
					line.append(i > 1 ? "|" : "").append(rslt.getString(i));
				}
				result.add(line.toString());
			}
		} finally {
			conn.close();
		}
		return result;
	}

	public static void execute(String sql) throws Exception {
		Connection conn = connect();
		try {
			conn.createStatement().execute(sql);
		} finally {
			conn.close();
		}
	}

	/** A connection with the server's settings. */
	private static Connection connect() throws Exception {
		start();
		// start runs first so the server is up before the JDBC settings are read from Configer.
		return DriverManager.getConnection(Configer.getParam("jdbcUrl"), Configer.getParam("jdbcUser"), Configer.getParam("jdbcPassword"));
	}

	/**
	 * Writes a workbook (xlsx, or xls when the name ends so) with one sheet per name, in order; a
	 * text starting with "=" is a formula, written with its computed value.
	 */
	public static File workbook(String fileName, Object... sheetsAndRows) throws Exception {
		Workbook wb = fileName.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		// Arguments come in pairs of a sheet name and its Object[][] rows, e.g. ("plan", rows).
		for (int k = 0; k < sheetsAndRows.length; k += 2) {
			Sheet sheet = wb.createSheet((String) sheetsAndRows[k]);
			Object[][] rows = (Object[][]) sheetsAndRows[k + 1];
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					Object value = rows[i][j];
					if (value instanceof Number) {
						// Numbers become numeric cells as doubles, so 40 is stored as 40.0 and
						// shown as 40. A null value leaves the cell missing.
						row.createCell(j).setCellValue(((Number) value).doubleValue());
					} else if (value != null && value.toString().startsWith("=")) {
						row.createCell(j).setCellFormula(value.toString().substring(1));
					} else if (value != null) {
						row.createCell(j).setCellValue(value.toString());
					}
				}
			}
		}
		// Computes every formula so the saved file holds cached results that readers without an
		// evaluator can show.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		File file = new File("target/test-files", fileName);
		// Creates target/test-files if needed; a file of the same name is overwritten.
		file.getParentFile().mkdirs();
		OutputStream output = new FileOutputStream(file);
		try {
			wb.write(output);
		} finally {
			output.close();
			wb.close();
		}
		return file;
	}
}
