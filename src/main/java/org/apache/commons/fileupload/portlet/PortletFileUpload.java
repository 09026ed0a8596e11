/*
 * Lets the commons-fileupload parser read multipart requests from a portlet ActionRequest. Each
 * method wraps the request in a PortletRequestContext and hands it to the matching inherited
 * FileUpload method, which reads the content type, length and body through that wrapper.
 */
package org.apache.commons.fileupload.portlet;

import java.io.IOException;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;

import javax.portlet.ActionRequest;

/**解析portlet的上传请求(multipart)
 */
public class PortletFileUpload extends FileUpload {

	/**
	 * A factory must be set before parseRequest.
	 */
	public PortletFileUpload() {
		super();
	}

	public PortletFileUpload(final FileItemFactory fileItemFactory) {
		super(fileItemFactory);
	}

	public static final boolean isMultipartContent(final ActionRequest request) {
		// Static, so callers can test the content type before building a parser.
		return FileUploadBase.isMultipartContent(new PortletRequestContext(request));
	}

	public List<FileItem> parseRequest(final ActionRequest request)
		throws FileUploadException {
		return parseRequest(new PortletRequestContext(request));
	}

	public FileItemIterator getItemIterator(final ActionRequest request)
		throws FileUploadException, IOException {
		// Unlike parseRequest, the iterator hands out items one at a time as a stream, without a
		// factory to store them.
		return getItemIterator(new PortletRequestContext(request));
	}
}
