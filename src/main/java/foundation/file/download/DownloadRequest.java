/*
 * Builds a download request from the servlet request. After the base constructor runs, init fixes
 * the range to the online user, parses the operator, file type and client action, and resolves the
 * template file from the inherited fileIOList; validate then rejects an Unknown operator.
 * FileExporter reads these values to choose the file source and how the response is written.
 */
package foundation.file.download;

import foundation.config.Configer;
import foundation.file.FileRequest;
import foundation.file.FileRequestException;
import foundation.file.FileType;
import foundation.file.Range;
import foundation.file.mapping.FileIO;
import foundation.user.OnlineUser;
import foundation.util.Util;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadRequest extends FileRequest{

	private DownloadOperator operator;
	private FileType fileType;
	private File templateFile;
	private ClientAction clientAction;

	public DownloadRequest(OnlineUser onlineUser, String[] paths, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws FileRequestException, Exception {
		
		super(onlineUser, paths, httpRequest, httpResponse);
		
		init(httpRequest);
		
		validate();
	}
	
	private void init(HttpServletRequest request) throws Exception {
		
		range = Range.OnlineUser;
		operator = DownloadOperator.valueOfString(request.getParameter("operator"));
		
		fileType = FileType.valueOfString(request.getParameter("filetype"));
		
		// This runs before validate, so a missing template file throws even when the operator is
		// Unknown.
		templateFile = calculateTemplateFile();
		
		clientAction = ClientAction.valueOfString(request.getParameter("clientaction"));
		
		// If the clientaction parameter gives no usable action, the action is derived from the
		// file type instead.
		if(ClientAction.Unknown == clientAction) {
			
			clientAction = ClientAction.valueOfFileType(fileType);
		}
	}
	
	private File calculateTemplateFile() throws Exception {
		
		String templateName = null;
		// The first non-empty template name in list order wins; for example, entries null, "" and
		// "a.xlsx" give "a.xlsx". If no entry has a name, the defaultExcel2007Template setting is
		// used.
		for(FileIO fileIO : fileIOList) {
			
			templateName = fileIO.getTemplateFile();
			
			if(!Util.isEmptyStr(templateName)) break;
		}
		
		if(Util.isEmptyStr(templateName)) {
			
			templateName = Configer.getParam("defaultExcel2007Template");
		}
		
		File file = new File(templateName);
		
		if(!file.exists()) {
			
			throw new Exception("template file not exists: " + file);
		}
		
		return file;
	}
	
	private void validate() throws FileRequestException {

		if(DownloadOperator.Unknown == operator) {
			
			throw new FileRequestException("update error: operator is empty");
		}
	}
	
	public File getTemplateFile() {
		return templateFile;
	}
	
	public DownloadOperator getOperator() {
		return operator;
	}

	public FileType getFileType() {
		return fileType;
	}

	public ClientAction getClientAction() {
		return clientAction;
	}
	
	public HttpServletResponse getHttpResponse() {
		return httpResponse;
	}
}
