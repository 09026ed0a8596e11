/*
 * Serves a download, choosing the source by operator. It takes the file from the repository, or
 * writes a new one with a FileWriter for the file type, or takes the repository file and has the
 * writer rewrite it. It then streams the result to the HTTP response according to the client
 * action.
 */
package foundation.file.download;

import foundation.file.FileType;
import foundation.file.Repository;
import foundation.file.writer.FileWriter;

import java.io.File;

import javax.servlet.http.HttpServletResponse;

public class FileExporter {

	private static Repository repository = Repository.getInstance();
	private DownloadRequest request;
	
	public void exec(DownloadRequest request) throws Exception {
		this.request = request;
		
		DownloadOperator operator = request.getOperator();
		File file = null;
		
		if(DownloadOperator.FromRepository == operator) {
			
			file = repository.getFile(request);
			
		} else if(DownloadOperator.FromDB == operator) {
			
			FileType fileType = request.getFileType();
			FileWriter writer = FileWriter.createInstance(fileType);
			file = writer.createFile(request);
			
		} else if(DownloadOperator.FromDBAndRepository == operator) {
			
			FileType fileType = request.getFileType();
			file = repository.getFile(request);
			
			FileWriter writer = FileWriter.createInstance(fileType);
			writer.rewriteFile(request, file);
		}
		
		// The request's validate step excludes Unknown, so one of the three branches above has set
		// file.
		ClientAction action = request.getClientAction();
		HttpServletResponse response = request.getHttpResponse();
		HttpResponseWriter responseWriter = new HttpResponseWriter(response);
		responseWriter.write(file, action);
	}
	
	public DownloadRequest getRequest() {
		return request;
	}
}
