package org.apache.commons.fileupload.portlet;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.RequestContext;

import unnamed.ActionRequest;

/**
 * Prportlet 请求的请求上下文信息
 * portlet 接口无法解析，所有成员都抛出 Error。
 */
public class PortletRequestContext implements RequestContext {
	/** The request for which the context is being provided.
	 */
	private ActionRequest request;

	/**
	 * The constructor throws Error, so no instance ever exists and the other members are never
	 * reached; the request field is never set.
	 */
	public PortletRequestContext(final ActionRequest request) {
		throw new Error("Unresolved compilation problems: \n" + 
			"\tThe import javax.portlet cannot be resolved\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	// ------------------------------------------------- RequestContext methods
	public String getCharacterEncoding() {
		throw new Error("Unresolved compilation problem: \n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	public String getContentType() {
		throw new Error("Unresolved compilation problem: \n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	public int getContentLength() {
		throw new Error("Unresolved compilation problem: \n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	public InputStream getInputStream() throws IOException {
		throw new Error("Unresolved compilation problem: \n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	/**
	 * Even toString throws Error.
	 */
	public String toString() {
		throw new Error("Unresolved compilation problem: \n");
	}
}
