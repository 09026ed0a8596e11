package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.IReporter;
import foundation.user.OnlineUser;

/**
 * Reader for CSV uploads; parse yields no metadata and saveToDB writes nothing, so a CSV file
 * produces no sheets and no rows.
 */
public class CSVReader extends FileReader {
	
	public CSVReader(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventLintener, ResultPool resultPool) {
		super(onlineUser, fileRecord, reporter, eventLintener, resultPool);
	}

	@Override
	public FileMeta parse() throws Exception {
		return null;
	}

	@Override
	public void saveToDB() throws Exception {
	}
}
