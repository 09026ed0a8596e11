/*
 * Exercises the running server: a FileCenter path replies in JSON, and an unknown first segment
 * gets 404 with a JSON error.
 */
package foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void answersFileCenterAsJsonAndRefusesUnknownPaths() throws Exception {
		TestServer.Client carol = new TestServer.Client("carol");
		assertEquals("{\"success\":true,\"errors\":[],\"value\":null}", carol.getText("/file/showprogress"));
		assertTrue(carol.contentType.startsWith("application/json"));

		// The error text names the path as the servlet saw it after the context path was removed.
		String reply = carol.getText("/nothing/here");
		assertEquals(404, carol.status);
		assertEquals("{\"success\":false,\"errors\":[\"no callable for path: /nothing/here\"]}", reply);
	}
}
