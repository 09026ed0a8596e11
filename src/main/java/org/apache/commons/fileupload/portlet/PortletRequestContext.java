/*
 * Adapts a portlet ActionRequest to the commons-fileupload RequestContext, so the upload parser
 * reads encoding, content type, length and body from the portlet request; each method just passes
 * the call on.
 */
package org.apache.commons.fileupload.portlet;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.RequestContext;

import javax.portlet.ActionRequest;

/**
 * Prportlet 请求的请求上下文信息
 */
public class PortletRequestContext implements RequestContext {
	/** The request for which the context is being provided.
	 */
	private ActionRequest request;

	public PortletRequestContext(final ActionRequest request) {
		this.request = request;
	}

	// ------------------------------------------------- RequestContext methods
	public String getCharacterEncoding() {
		return request.getCharacterEncoding();
	}

	public String getContentType() {
		return request.getContentType();
	}

	public int getContentLength() {
		// The portlet request gives -1 when the length is unknown, and that value passes through
		// unchanged.
		return request.getContentLength();
	}

	public InputStream getInputStream() throws IOException {
		return request.getPortletInputStream();
	}

	public String toString() {
		// Reads only the length and type, so printing the context leaves the input stream
		// untouched.
		return "ContentLength=" + getContentLength() + ", ContentType=" + getContentType();
	}
}
