package org.apache.commons.fileupload.portlet;

import java.io.IOException;
import java.util.List;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

import unnamed.ActionRequest;

/**此类也是简单破坏
 * portlet 接口无法解析，所有成员都抛出 Error。
 */
public class PortletFileUpload extends FileUpload {

	/**
	 * Every constructor and method here throws Error, so the class cannot be built or used;
	 * portlet requests cannot be parsed for uploads through it.
	 */
	public PortletFileUpload() {
		throw new Error("Unresolved compilation problems: \n" + 
			"\tThe import javax.portlet cannot be resolved\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	public PortletFileUpload(final FileItemFactory fileItemFactory) {
		throw new Error("Unresolved compilation problems: \n" + 
			"\tThe import javax.portlet cannot be resolved\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	/**
	 * Throws Error instead of returning a result, so callers must not use it to test a request.
	 */
	public static final boolean isMultipartContent(final ActionRequest request) {
		throw new Error("Unresolved compilation problem: \n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	public List parseRequest(final ActionRequest request)
		throws FileUploadException {
		throw new Error("Unresolved compilation problem: \n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}

	public FileItemIterator getItemIterator(final ActionRequest request)
		throws FileUploadException, IOException {
		throw new Error("Unresolved compilation problem: \n" + 
			"\tActionRequest cannot be resolved to a type\n" + 
			"");
	}
}
