package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.IReporter;
import foundation.user.OnlineUser;

/**
 * CSV reader that builds the shared reader state through FileReader.
 */
public class CSVReader extends FileReader {

	public CSVReader(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventListener, ResultPool resultPool) {
		super( onlineUser, fileRecord, reporter, eventListener, resultPool);
	}

	/**
	 * Always returns null, so callers of parse must handle a null FileMeta.
	 */
	@Override
	public FileMeta parse() throws Exception {
		return null;
	}

	@Override
	public void saveToDB() throws Exception {
		
	}

}
