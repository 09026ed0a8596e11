/*
 * Parses a multipart request and keeps only the parts that carry a chosen file, which callers then
 * iterate.
 */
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
	// 最大内存缓冲区 = 30M
	private int				MAX_CACHE_SIZE	= 31457280;				// 30*1024*1024=31457280			
	private int				MAX_FILE_SIZE	= 104857600;			// 100*1024*1024=104857600 上传请求的最大尺寸
	private File			repository;	
	private List<FileItem>	itemList		= new ArrayList<FileItem>();

	public FileItemReader(File repository)
	{
		this.repository = repository;
	}

	/**
	 * Parts under the cache size stay in memory; larger ones are written under repository, which
	 * is created here if missing. setSizeMax limits the whole request to 100 MiB, and beyond that
	 * parseRequest throws a FileUploadException.
	 */
	public List<FileItem> read(HttpServletRequest request) throws FileUploadException
	{
		if (!repository.exists())
			repository.mkdirs();
		
		DiskFileItemFactory diskFileFactory = new DiskFileItemFactory();
		diskFileFactory.setSizeThreshold(MAX_CACHE_SIZE);
		diskFileFactory.setRepository(repository);
		
		ServletFileUpload fileUpload = new ServletFileUpload(diskFileFactory);
		fileUpload.setSizeMax(MAX_FILE_SIZE);
		
		// Each read replaces the list. Before the first read, isEmpty is true and iteration yields
		// nothing.
		itemList = fileUpload.parseRequest(request);
		// 只保留选择了文件的上传项, 未选择文件时列表为空
		for (Iterator<FileItem> it = itemList.iterator(); it.hasNext();)
		{
			FileItem item = it.next();
			if (item.isFormField() || item.getName() == null || item.getName().length() == 0)
				it.remove();
		}
		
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
