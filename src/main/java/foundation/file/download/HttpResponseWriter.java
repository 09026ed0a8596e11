/*
 * Sends a file's bytes as the response. The disposition comes from the client action and the
 * content type from the file name.
 */
package foundation.file.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * Sends a file as the HTTP response.
 */
public class HttpResponseWriter {

	private HttpServletResponse response;

	public HttpResponseWriter(HttpServletResponse response) {
		this.response = response;
	}

	public void write(File file, ClientAction action) throws Exception {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException("download file not exists: " + file);
		}
		// Only Open gives inline. Download and Unknown both give attachment.
		String disposition = ClientAction.Open == action ? "inline" : "attachment";
		// Only names ending in lower-case ".txt" are sent as GBK text. All other files are sent as
		// a byte stream.
		String contentType = file.getName().endsWith(".txt") ? "text/plain;charset=GBK" : "application/octet-stream";
		response.setContentType(contentType);
		// The name is URL-encoded in UTF-8, so a space becomes "+": "a b.txt" is sent as
		// "a+b.txt".
		response.setHeader("Content-Disposition", disposition + ";filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
		response.setContentLength((int) file.length());
		OutputStream outputStream = response.getOutputStream();
		FileUtils.copyFile(file, outputStream);
		outputStream.flush();
	}
}
