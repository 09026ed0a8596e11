package foundation.file;

import static org.junit.Assert.assertEquals;

import foundation.TestServer;
import foundation.callable.Context;
import foundation.file.data.DataLine;
import foundation.file.data.DataList;
import foundation.user.OnlineUser;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import bidding.UserSpace;
import bidding.plan.Plan;

/**
 * /file/exportdata (configured themes and table names) and /file/exportMemory (a plan's DataList).
 */
public class ExcelExporterTest {

	private TestServer.Client client = new TestServer.Client("alice");

	@BeforeClass
	public static void reset() throws Exception {
		TestServer.resetData();
	}

	@Test
	public void twoThemesFillTwoSheetsWithTheirAliases() throws Exception {
		byte[] file = client.get("/file/exportdata/planList;plan");
		assertEquals(Arrays.asList("## Sheet1", "编码|名称|数量", "P001|Pencil|1", "P004|Pen|4", "P005|Notebook|5",
				"## Sheet2", "code|month", "P001|202401", "P004|202401", "P005|202402", "## Sheet3"), TestServer.cells(file));
	}

	@Test
	public void requestParametersAreBoundIntoTheThemeSql() throws Exception {
		byte[] file = client.get("/file/exportdata/planMonth?month=202402");
		assertEquals(Arrays.asList("## Sheet1", "code|qty", "P005|5", "## Sheet2", "## Sheet3"), TestServer.cells(file));
	}

	@Test
	public void wrongThemeOrNoUserIsAnswered() throws Exception {
		assertEquals("传入了错误的主题\n", client.getText("/file/exportdata/nosuch"));
		assertEquals("传入了错误的主题\n", client.getText("/file/exportdata/plan;x-y"));

		StringWriter out = new StringWriter();
		FileCenter center = new FileCenter();
		center.init(request(null), response(out));
		center.receive("/exportdata/planList");
		assertEquals("网页过期，请重新登录\n", out.toString().replace("\r", ""));
	}

	public static class SalesPlan extends Plan {
		public DataList summary(Context context) {
			DataList list = new DataList(2, 2);
			DataLine line = list.append();
			line.set(0, context.getParameter("title"));
			line.set(1, "12:10");
			line = list.append();
			line.set(0, "P002");
			line.set(1, "7");
			return list;
		}
	}

	@Test
	public void memoryExportWritesThePlansListWithItsColours() throws Exception {
		UserSpace.getInstance().getWorkspace(new OnlineUser("alice", "alice")).put("plan1", new SalesPlan());
		byte[] file = client.get("/file/exportMemory/summary?planid=plan1&title=P001");

		assertEquals(Arrays.asList("## Sheet1", "P001|12", "P002|7", "## Sheet2", "## Sheet3"), TestServer.cells(file));
		XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(file));
		Sheet sheet = wb.getSheet("Sheet1");
		assertEquals(10, sheet.getRow(0).getCell(1).getCellStyle().getFillForegroundColor());
		assertEquals(0, sheet.getRow(1).getCell(1).getCellStyle().getFillPattern());
		wb.close();
	}

	/** A request whose session holds the user, or none. */
	static HttpServletRequest request(final OnlineUser user) {
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> "getAttribute".equals(method.getName()) ? user : null);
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
