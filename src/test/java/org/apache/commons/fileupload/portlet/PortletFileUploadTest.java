/*
 * Builds a two-part multipart body by hand and serves it through a proxy ActionRequest. It then
 * checks that PortletFileUpload finds both the form field and the file.
 */
package org.apache.commons.fileupload.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.portlet.ActionRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.Test;

public class PortletFileUploadTest {

	@Test
	public void parsesTheMultipartBodyOfAnActionRequest() throws Exception {
		// The parts are separated by --xyz, and the closing --xyz-- ends the body.
		final byte[] body = ("--xyz\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n"
				+ "--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.csv\"\r\nContent-Type: text/csv\r\n\r\n"
				+ "code,qty\r\n--xyz--\r\n").getBytes("UTF-8");
		// The proxy answers only the four calls the parser needs; any other method returns null.
		ActionRequest request = (ActionRequest) Proxy.newProxyInstance(ActionRequest.class.getClassLoader(), new Class<?>[] { ActionRequest.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getContentType": return "multipart/form-data; boundary=xyz";
					case "getCharacterEncoding": return "UTF-8";
					case "getContentLength": return body.length;
					// Each call returns a new stream over the same bytes.
					case "getPortletInputStream": return new ByteArrayInputStream(body);
					default: return null;
					}
				});

		assertTrue(PortletFileUpload.isMultipartContent(request));
		List<FileItem> items = new PortletFileUpload(new DiskFileItemFactory()).parseRequest(request);
		// Parts come back in body order, so item 0 is the note field and item 1 is the file a.csv.
		assertEquals(2, items.size());
		assertEquals("hello", items.get(0).getString());
		assertEquals("a.csv", items.get(1).getName());
		assertEquals("code,qty", items.get(1).getString("UTF-8"));
	}
}
