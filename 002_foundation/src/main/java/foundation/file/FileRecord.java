package foundation.file;

import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public class FileRecord
{
	private InputStream		inputStream;
	private String			fileName;
	private FileType		type;

	public FileRecord(FileItem fileItem) throws Exception
	{
		inputStream = fileItem.getInputStream();
		fileName = fileItem.getName();
		int dot = fileName.lastIndexOf(".");
		if (dot <= 0)
			throw new Exception("error file name: " + fileName);
		String ext = fileName.substring(dot + 1);
		long size = fileItem.getSize();
		type = FileType.valueOfString(ext, size);
	}

	public FileType getType()
	{
		return type;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public String getFileName()
	{
		return fileName;
	}
}
