package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.FileType;
import foundation.file.IReporter;
import foundation.file.mapping.UploadMappingContainer;
import foundation.user.OnlineUser;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Base for upload readers: call open before parse or the save methods, and close afterwards to
 * release the input stream.
 */
public abstract class FileReader {
	protected static Logger logger = Logger.getLogger(FileReader.class);
	/**
	 * Shared by every reader instance, as it is static.
	 */
	protected static UploadMappingContainer mappingContailer = UploadMappingContainer.getInstance();
	
	protected IReporter reporter;
	protected InputStream inputStream;
	protected FileRecord fileRecord;
	protected EventListener eventLintener;
	protected OnlineUser onlineUser;
	protected ResultPool resultPool;
	
	public FileReader(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventLintener, ResultPool resultPool) {
		
		this.onlineUser = onlineUser;
		this.fileRecord = fileRecord;
		this.reporter = reporter;
		this.eventLintener = eventLintener;
		this.resultPool = resultPool;
	}
	
	/**
	 * Picks the reader from the file type: both Excel types use ExcelReader; any other type
	 * throws, with the file name in the message.
	 */
	public static FileReader newInstance(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventLintener, ResultPool resultPool) throws Exception {
		
		FileType type = fileRecord.getType();
		if(FileType.Excel2003 == type || FileType.Excel2007 == type) {
			return new ExcelReader(onlineUser, fileRecord, reporter, eventLintener, resultPool);
		} else if(FileType.CSV == type) {
			return new CSVReader(onlineUser, fileRecord, reporter, eventLintener, resultPool);
		} else if(FileType.Sax == type) {
			return new SaxReader(onlineUser, fileRecord, reporter, eventLintener, resultPool);
		} else{
			throw new Exception("unknow file type: " + fileRecord.getFileName());
		}
	}

	public void open() throws Exception {
		this.inputStream = fileRecord.getInputStream();
	}
	
	/**
	 * Close failures are swallowed so that cleanup cannot hide an earlier error.
	 */
	public void close() {
		try {
			if(inputStream != null) inputStream.close();
		} catch(Exception e) {}
	}
	
	/**
	 * By default nothing is written to disk; readers that keep the raw file override this.
	 */
	public void saveToDisk() throws Exception {
	}
	
	public abstract FileMeta parse() throws Exception;
	
	public abstract void saveToDB() throws Exception;
}
