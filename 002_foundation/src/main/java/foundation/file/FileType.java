package foundation.file;

public enum FileType
{
	Excel2003, Excel2007, Sax, CSV, Text, Unknown;

	public static FileType valueOfString(String ext, long size)
	{
		if (size >= 10485760 && "xlsx".equalsIgnoreCase(ext))
		{
			return FileType.Sax;
		} else if ("xls".equalsIgnoreCase(ext))
		{
			return FileType.Excel2003;
		} else if (size < 5242880 && "xlsx".equalsIgnoreCase(ext))
		{
			return FileType.Excel2007;
		} else if ("csv".equalsIgnoreCase(ext))
		{
			return FileType.CSV;
		} else if ("txt".equalsIgnoreCase(ext))
		{
			return FileType.Text;
		} else
		{
			return FileType.Unknown;
		}
	}
}
