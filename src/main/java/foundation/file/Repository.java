package foundation.file;

import foundation.config.Configer;
import foundation.file.download.DownloadRequest;
import foundation.util.Util;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * The files kept for download: gives the file a request's template names, copied into the user's
 * temp folder so that it can be written to.
 */
public class Repository {
	private static Repository instance;

	/**
	 * Created lazily, under the class lock.
	 */
	public static synchronized Repository getInstance() {
		if (instance == null) {
			instance = new Repository();
		}
		return instance;
	}

	/**
	 * Each call makes a new copy in the user's temp folder, named by GUID with the template's
	 * extension. The template itself is never written to.
	 */
	public File getFile(DownloadRequest downloadRequest) throws Exception {
		File template = downloadRequest.getTemplateFile();
		File tempPath = new File(Configer.getPath_Temp(downloadRequest.getOnlineUser().getName()));
		File file = new File(tempPath, Util.newShortGUID() + Util.getFileExt(template.getName()));
		FileUtils.copyFile(template, file);
		return file;
	}
}
