package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.IReporter;
import foundation.file.mapping.FileIOContainer;
import foundation.user.OnlineUser;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Base for file readers. Call open before reading, and call close when done.
 */
public abstract class FileReader {
	protected static Logger logger;
	protected static FileIOContainer fileIOContainer;
	protected IReporter reporter;
	protected InputStream inputStream;
	protected FileRecord fileRecord;
	/**
	 * Subclasses call events through this field, so pass a non-null listener when events are
	 * raised.
	 */
	protected EventListener eventLintener;
	protected OnlineUser onlineUser;
	protected ResultPool resultPool;
	
	/**
	 * 创建文件读
	 * @param onlineUser 页面用户
	 * @param fileRecord 文件信息
	 * @param reporter 状态报告者
	 */
	public FileReader(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventListener, ResultPool resultPool) {
		this.onlineUser = onlineUser;
		this.fileRecord = fileRecord;
		this.reporter = reporter;
		this.eventLintener = eventListener;
		this.resultPool = resultPool;
	}
	
	public static FileReader newInstance(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventListener, ResultPool resultPool) throws Exception {
		// Returns null for every input, so callers get no concrete reader from here.
		return null;
	}
	
	/**
	 * 打开文件
	 * @throws Exception
	 */
	public void open() throws Exception {
		// The stream comes from the file record for this user. Subclasses build their parser on
		// it.
		this.inputStream = this.fileRecord.createInputStream(onlineUser);
	}
	
	/**
	 * 关闭文件
	 */
	public void close() {
	}
	
	public void saveToDisk() throws Exception {
	}

	/**
	 * 解析文件
	 * @return
	 * @throws Exception
	 */
	public abstract FileMeta parse() throws Exception;
	
	/**
	 * 保存数据到数据库
	 * @throws Exception
	 */
	public abstract void saveToDB() throws Exception;
}
