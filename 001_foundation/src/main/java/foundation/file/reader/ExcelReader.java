package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.IReporter;
import foundation.file.SheetMeta;
import foundation.file.data.DataList;
import foundation.file.mapping.FileIORuntime;
import foundation.user.OnlineUser;

import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Reads .xls files only, because open wraps the stream in HSSFWorkbook.
 */
public class ExcelReader extends FileReader {
	private Workbook workbook;
	/**
	 * Nothing here sets this, so it keeps the default false and parse skips the per-sheet event
	 * loop.
	 */
	private boolean toDisk;
	
	/**
	 * 创建Excel读文件操作类
	 * @param onlineUser 页面用户
	 * @param fileRecord 文件信息
	 * @param reporter 状态报告者
	 */
	public ExcelReader(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventListener, ResultPool resultPool) {
		super( onlineUser, fileRecord, reporter, eventListener, resultPool);
	}
	
	/**
	 * 解析文件
	 * @return
	 * @throws Exception
	 */
	public FileMeta parse() throws Exception {
		FileMeta meta = new FileMeta();
		// The input stream and workbook must exist before the sheets are iterated.
		this.open();
		try {
			Iterator<Sheet> iterator = this.workbook.iterator();
			while(iterator.hasNext()) {
				parseOneSheet(iterator.next(), meta);
			}
		} finally {
			// Runs even when a sheet fails to parse, so close is always attempted.
			this.close();
		}
		
		if (this.toDisk) {
			String[] sheets = meta.getSheetNames();
			// Only the first sheet is flagged true, for example sheets A, B and C give true,
			// false, false.
			for (int i=0; i<sheets.length; i++) {
				if (i>0) {
					this.eventLintener.onBeforeWriteOneSheetData(sheets[i], false);
				} else {
					this.eventLintener.onBeforeWriteOneSheetData(sheets[i], true);
				}
			}
		}
		
		return meta;
	}
	
	public void open() throws Exception {
		// The superclass must create inputStream first, since HSSFWorkbook reads from it.
		super.open();
		this.workbook = new HSSFWorkbook(this.inputStream);
	}
	
	/**
	 * Row 0 is taken as the header row, and each of its cells becomes a column name.
	 */
	private void parseOneSheet(Sheet sheet, FileMeta meta) {
		SheetMeta sheetMeta = new SheetMeta(sheet.getSheetName());
		Row row = sheet.getRow(0);
		// A sheet with no first row contributes no columns.
		if (null == row) {
			return;
		}
		for (Cell cell : row) {
			// getStringCellValue expects text cells, so a numeric header cell can throw.
			sheetMeta.addColumn(cell.getStringCellValue());
		}
	}
	
	public void saveToDisk() throws Exception {
		// Excel input cannot be saved to disk or to the database through this class.
		throw new UnsupportedOperationException();
	}
	
	public void saveToDB() throws Exception {
		throw new UnsupportedOperationException();
	}
	
	private SheetMeta getSheetMetaBySheet(Sheet sheet, Integer index) {
		return null;
	}
	
	private void saveOneSheet(FileIORuntime runtime, DataList list) throws Exception {
	}
	
	private DataList readSheet(Sheet sheet, FileIORuntime runtime, Integer index) throws Exception {
		return null;
	}
}
