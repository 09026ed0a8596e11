/*
 * Uploads files to /picture/upload as user bob and checks both the URLs in the reply and the rows
 * recorded for them. The test then fetches each URL back to compare its content with what was
 * sent. Data is reset once for the class.
 */
package foundation.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import foundation.TestServer;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /picture: a head image updates the user, attachments add rows; the answered URLs serve the files.
 */
public class PictureReceiverTest {

	private TestServer.Client client = new TestServer.Client("bob");

	@BeforeClass
	public static void reset() throws Exception {
		TestServer.resetData();
	}

	private static File file(String name, String text) throws Exception {
		File file = new File("target/test-files", name);
		FileUtils.writeStringToFile(file, text, "UTF-8");
		return file;
	}

	@Test
	public void headImageAndAttachmentsAreSavedAndRecorded() throws Exception {
		String reply = client.upload("/picture/upload?typecode=headimg", file("me.png", "image"));
		// The reply carries a relative URL under ../imagelib/headimg with a generated
		// word-character name and the original extension.
		Matcher url = Pattern.compile("\\.\\./imagelib/headimg/\\w+\\.png").matcher(reply);
		assertTrue(reply, url.find());
		assertEquals("bob|" + url.group(), TestServer.rows("select id, headimg from user where headimg is not null").get(0));
		// substring(2) drops the leading "..", leaving a server path such as
		// /imagelib/headimg/x.png.
		assertEquals("image", client.getText(url.group().substring(2)));

		// Two files in one request give two attachment rows, both with the parentid taken from the
		// id parameter.
		reply = client.upload("/picture/upload?typecode=attachment&id=plan7", file("a.pdf", "first"), file("b.txt", "second"));
		List<String> rows = TestServer.rows("select parentid, url from attachment order by url");
		assertEquals(2, rows.size());
		for (String row : rows) {
			assertTrue(row, row.matches("plan7\\|\\.\\./imagelib/attachment/\\w+\\.(pdf|txt)"));
			// substring(6) drops "plan7|" and substring(8) also drops "..", so each row's URL is
			// found in the reply and then fetched.
			assertTrue(reply, reply.contains(row.substring(6)));
			assertEquals(row.endsWith("pdf") ? "first" : "second", client.getText(row.substring(8)));
		}
	}

	@Test
	public void typeCodeWithPathPartsOrAFileOfAnotherTypeIsRefused() throws Exception {
		// Type codes holding ".." or "/" are refused by name, and no folder is created outside the
		// image library. An .html file is refused even with a valid type code.
		assertEquals("{\"success\":false,\"errors\":[\"错误的类型: ../x\"]}", client.upload("/picture/upload?typecode=../x", file("c.png", "x")));
		assertEquals("{\"success\":false,\"errors\":[\"错误的类型: a/b\"]}", client.upload("/picture/upload?typecode=a/b", file("c.png", "x")));
		assertTrue(!new File("src/main/webapp/x").exists());
		assertEquals("{\"success\":false,\"errors\":[\"错误的文件类型: x.html\"]}", client.upload("/picture/upload?typecode=headimg", file("x.html", "<p>")));
	}
}
