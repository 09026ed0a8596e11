/*
 * Builds an upload request from the servlet request: init reads the range, operator and event
 * listener parameters, then validate rejects an Unknown operator, so a constructed instance always
 * has a known operator.
 */
package foundation.file;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UploadRequest extends FileRequest{

	private UploadOperator operator;
	private List<FileItem> fileList;
	private EventListener eventListener;
	
	public UploadRequest(HttpServletRequest request) throws Exception {
		
		super(null, null, request, null);
		init(request);
		validate();
	}
	
	private void init(HttpServletRequest request){
		
		range = Range.valueOfString(request.getParameter("range"));
		
		operator = UploadOperator.valueOfString(request.getParameter("operator"));
		
		eventListener = EventListenerCreator.createListener(request.getParameter("eventlistener"));
	}
	
	private void validate() throws FileRequestException {

		if(UploadOperator.Unknown == operator) {
			
			throw new FileRequestException("update error: operator is empty");
		}
	}
	
	public UploadOperator getOperator() {
		return operator;
	}
	
	/**
	 * The list is created on the first call and kept, so the load step runs once and later calls
	 * return the same list.
	 */
	public List<FileItem> getFileList(){
		
		if(fileList == null) {
			fileList = new ArrayList<FileItem>();
			loadFilesFromRequest();
		}
		return fileList;
	}
	
	private void loadFilesFromRequest() {
	}

	public EventListener getEventListener() {
		return eventListener;
	}
}
