/*
 * Builds the reply envelope from a result pool, or from a single error, and writes it to the
 * response once. The first write wins.
 */
package foundation.callable;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.gson.GsonBuilder;

/**
 * Writes the reply as one JSON object: {"success", "errors", "value", and each named value}.
 */
public class EnvelopWriter {

	private HttpServletResponse response;
	private boolean replied;

	public EnvelopWriter(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.response = response;
		// Set before any request parameter is read, since the encoding only applies to parameters
		// parsed afterwards.
		request.setCharacterEncoding("UTF-8");
	}

	public void reply(ResultPool resultPool) throws IOException {
		Map<String, Object> envelop = new LinkedHashMap<String, Object>();
		envelop.put("success", resultPool.isSuccess());
		envelop.put("errors", resultPool.getErrors());
		envelop.put("value", resultPool.getValue());
		// Named values go in last, so a named value called "success", "errors" or "value" replaces
		// the standard entry.
		envelop.putAll(resultPool.getValues());
		write(envelop);
	}

	/**
	 * Answers the error at once; a later reply then writes nothing.
	 */
	public void ReplyError(String error) throws IOException {
		Map<String, Object> envelop = new LinkedHashMap<String, Object>();
		envelop.put("success", false);
		envelop.put("errors", Collections.singletonList(error));
		write(envelop);
	}

	private void write(Map<String, Object> envelop) throws IOException {
		// Both reply and ReplyError end here, so whichever runs first answers the request.
		if (replied) return;
		replied = true;
		response.setContentType("application/json;charset=UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write(new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(envelop));
	}

	public void flush() throws IOException {
		response.getWriter().flush();
	}
}
