/*
 * Request context for one file operation: it keeps the user, servlet request and response, gets a
 * fresh short GUID id, and takes its name from the third path segment. It resolves one FileIO for
 * each value split from the theme parameter or, when there are none, one FileIO looked up by the
 * name. Variant values are read directly from request parameters.
 */
package foundation.file;

import foundation.file.mapping.FileIO;
import foundation.file.mapping.FileIOContainer;
import foundation.user.OnlineUser;
import foundation.util.Util;
import foundation.variant.VariantContext;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件请求;
 *
 */
public class FileRequest extends VariantContext {
	private static FileIOContainer fileIOContainer = FileIOContainer.getInstance();

	protected OnlineUser onlineUser;
	protected HttpServletRequest httpRequest;
	protected HttpServletResponse httpResponse;

	protected String id;
	protected String name;
	/**
	 * Range is never assigned in this class, so getRange returns null unless a subclass sets it.
	 */
	protected Range range;
	protected List<FileIO> fileIOList;

	public FileRequest(OnlineUser user, String[] paths, HttpServletRequest httpRequest, //
			HttpServletResponse httpResponse) throws FileRequestException {
		super();

		this.onlineUser = user;
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;

		this.id = Util.newShortGUID();
		// With fewer than three segments the name stays null and the empty check below throws.
		if (paths.length >= 3) {
			this.name = paths[2];
		}
		if (Util.isEmptyStr(name)) {
			throw new FileRequestException("update error: name is empty");
		}

		this.fileIOList = new ArrayList<FileIO>();

		FileIO fileIO;
		String[] themes = Util.split(httpRequest.getParameter("theme"));
		if(themes.length > 0) {
			for(String theme : themes) {
				fileIO = fileIOContainer.get(theme);
				fileIOList.add(fileIO);
			}
		} else {
			fileIO = fileIOContainer.get(this.name);
			fileIOList.add(fileIO);
		}
	}

	@Override
	public String getStringValue(String name) {
		String value = this.httpRequest.getParameter(name);
		return value;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return this.name;
	}

	public Range getRange() {
		return this.range;
	}

	public OnlineUser getOnlineUser() {
		return this.onlineUser;
	}

	public List<FileIO> getFileIOList() {
		return fileIOList;
	}
}
