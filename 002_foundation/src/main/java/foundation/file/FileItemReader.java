package foundation.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileItemReader implements Iterable<FileItem>
{
	private int				MAX_CACHE_SIZE	= 31457280;				// 30*1024*1024=31457280			
	private int				MAX_FILE_SIZE	= 104857600;			// 100*1024*1024=104857600 上传请求的最大尺寸
	private File			repository;	
	private List<FileItem>	itemList		= new ArrayList<FileItem>();

	public FileItemReader(File repository)
	{
		this.repository = repository;
	}

	public List<FileItem> read(HttpServletRequest request) throws FileUploadException
	{
		if (!repository.exists())
			repository.mkdirs();
		
		DiskFileItemFactory diskFileFactory = new DiskFileItemFactory();
		diskFileFactory.setSizeThreshold(MAX_CACHE_SIZE);
		diskFileFactory.setRepository(repository);
		
		ServletFileUpload fileUpload = new ServletFileUpload(diskFileFactory);
		fileUpload.setSizeMax(MAX_FILE_SIZE);
		
		itemList = fileUpload.parseRequest(request);
		
		return itemList;
	}
	
	public boolean isEmpty()
	{
		return itemList.isEmpty();
	}

	@Override
	public Iterator<FileItem> iterator()
	{
		return itemList.iterator();
	}
}
