package foundation.file;

import foundation.file.download.DownloadRequest;

import java.io.File;

public class Repository {
	public static Repository getInstance() {
		return null;
	}

	public File getFile(DownloadRequest downloadRequest) {
		return null;
	}
}
