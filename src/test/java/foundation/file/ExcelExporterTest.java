/*
 * Drives the export paths through the running server as user alice and compares downloaded
 * workbooks cell by cell. The database is reset once before the class and again after the upload
 * test. One test calls FileCenter directly with proxy objects to reach a session with no signed-in
 * user.
 */
package foundation.file;

import static org.junit.Assert.assertEquals;

import foundation.TestServer;
import foundation.user.OnlineUser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /file/exportdata (configured themes and table names) and /file/exportMemory (the DataList of the
 * plan that an upload kept).
 */
public class ExcelExporterTest {

	private TestServer.Client client = new TestServer.Client("alice");

	@BeforeClass
	public static void reset() throws Exception {
		TestServer.resetData();
	}

	@Test
	public void twoThemesFillTwoSheetsWithTheirAliases() throws Exception {
		// Two themes joined by ";" fill Sheet1 and Sheet2 in that order, and the exported workbook
		// carries a third sheet even when it stays empty.
		byte[] file = client.get("/file/exportdata/planList;plan");
		assertEquals(Arrays.asList("## Sheet1", "编码|名称|数量", "P001|Pencil|1", "P004|Pen|4", "P005|Notebook|5",
				"## Sheet2", "code|month", "P001|202401", "P004|202401", "P005|202402", "## Sheet3"), TestServer.cells(file));
	}

	@Test
	public void requestParametersAreBoundNotWrittenIntoTheThemeSql() throws Exception {
		byte[] file = client.get("/file/exportdata/planMonth?month=202402");
		assertEquals(Arrays.asList("## Sheet1", "code|qty", "P005|5", "## Sheet2", "## Sheet3"), TestServer.cells(file));

		// The filter value code='P001' still gives all three rows, so it is not inserted into the
		// SQL.
		file = client.get("/file/exportdata/planList?filter=code%3D%27P001%27");
		assertEquals(Arrays.asList("## Sheet1", "编码|名称|数量", "P001|Pencil|1", "P004|Pen|4", "P005|Notebook|5", "## Sheet2", "## Sheet3"),
				TestServer.cells(file));
	}

	@Test
	public void wrongThemeOrNoUserIsAnswered() throws Exception {
		assertEquals("传入了错误的主题\n", client.getText("/file/exportdata/nosuch"));
		// A bad theme, one inside a list of themes, and the name user are all answered with the
		// same message.
		assertEquals("传入了错误的主题\n", client.getText("/file/exportdata/plan;x-y"));
		assertEquals("传入了错误的主题\n", client.getText("/file/exportdata/user"));

		StringWriter out = new StringWriter();
		FileCenter center = new FileCenter();
		center.init(request(null), response(out));
		center.receive("/exportdata/planList");
		assertEquals("网页过期，请重新登录\n", out.toString().replace("\r", ""));
	}

	@Test
	public void memoryExportWritesThePlanOfTheUploadedMonthReadOnce() throws Exception {
		client.upload("/file/uploaddata/202401", TestServer.workbook("month.xlsx", "plan", new Object[][] { { "code", "name", "qty", "month" },
				{ "p002", "Eraser", 2, "202401" }, { "P004", "Pen", 40, "202401" }, { "P003", "Ruler", 3, "202401" } }));
		try {
			List<String> expected = Arrays.asList("## Sheet1", "P001|1", "P002|2", "P003|3", "P004|40", "## Sheet2", "## Sheet3");
			assertEquals(expected, TestServer.cells(client.get("/file/exportMemory/planMonth?planid=202401")));

			// Changing the table after the first export leaves the second export identical, since
			// exportMemory writes the kept DataList instead of querying again.
			TestServer.execute("update plan set qty = 9");
			assertEquals(expected, TestServer.cells(client.get("/file/exportMemory/planMonth?planid=202401")));
		} finally {
			TestServer.resetData();
		}
	}

	/** A request whose session holds the user, or none. */
	static HttpServletRequest request(final OnlineUser user) {
		// The session answers every getAttribute call with the given user, whatever the attribute
		// name; all other calls return null.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> "getAttribute".equals(method.getName()) ? user : null);
		// getParameterMap gives an empty map, so the request has no parameters. Other methods
		// return null, so one with a primitive return type would throw NullPointerException.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getSession".equals(method.getName()) ? session
						: "getParameterMap".equals(method.getName()) ? Collections.emptyMap() : null);
	}

	static HttpServletResponse response(StringWriter out) {
		final PrintWriter writer = new PrintWriter(out);
		return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> "getWriter".equals(method.getName()) ? writer : null);
	}
}
