package foundation.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileItemReader implements Iterable<org.apache.commons.fileupload.FileItem> {
	// 最大内存缓冲区 = 30M
	private int MAX_CACHE_SIZE = 30 * 1024 * 1024;
	// 最大允许上传大小 = 200M
	private int MAX_FILE_SIZE = 200 * 1024 * 1024;

	private File repository;
	private List<org.apache.commons.fileupload.FileItem> itemList = new ArrayList<org.apache.commons.fileupload.FileItem>();

	public FileItemReader(File repository) {
		this.repository = repository;
	}

	public List<org.apache.commons.fileupload.FileItem> read(HttpServletRequest request) throws FileUploadException {
		if (!repository.exists()) {
			repository.mkdirs();
		}

		DiskFileItemFactory diskFileFactory = new DiskFileItemFactory();
		diskFileFactory.setSizeThreshold(MAX_CACHE_SIZE);
		diskFileFactory.setRepository(repository);

		ServletFileUpload fileUpload = new ServletFileUpload(diskFileFactory);
		fileUpload.setSizeMax(MAX_FILE_SIZE);

		itemList = fileUpload.parseRequest(request);

		return itemList;
	}

	public boolean isEmpty() {
		return this.itemList.isEmpty();
	}

	@Override
	public Iterator<org.apache.commons.fileupload.FileItem> iterator() {
		return itemList.iterator();
	}
}
