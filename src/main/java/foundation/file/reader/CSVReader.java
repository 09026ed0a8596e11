package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.IReporter;
import foundation.user.OnlineUser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Reader for CSV uploads (GBK, as the CSV writer writes them): the file is one sheet named after
 * the file's base name, its fields split on commas.
 */
public class CSVReader extends FileReader {
	
	private String sheetName;
	private List<Object[]> rows;
	
	public CSVReader(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventListener, ResultPool resultPool) {
		super(onlineUser, fileRecord, reporter, eventListener, resultPool);
	}

	@Override
	public void open() throws Exception {
		super.open();
		sheetName = FilenameUtils.getBaseName(fileRecord.getFileName());
		rows = new ArrayList<Object[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
		String line;
		while((line = reader.readLine()) != null) {
			rows.add(line.split(",", -1));
		}
	}
	
	/**
	 * The first line gives the titles.
	 */
	@Override
	public FileMeta parse() throws Exception {
		FileMeta fileMeta = new FileMeta(fileRecord.getFileName());
		SheetMeta sheetMeta = fileMeta.appendSheet(sheetName);
		if(!rows.isEmpty()) {
			for(Object title : rows.get(0)) {
				sheetMeta.addColumn((String) title);
			}
		}
		return fileMeta;
	}

	@Override
	public void saveToDB() throws Exception {
		reporter.clear();
		eventListener.clear();
		onSaveComplete(saveRows(sheetName, rows));
	}
}
