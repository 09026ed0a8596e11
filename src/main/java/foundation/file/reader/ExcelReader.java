/*
 * Reads Excel 97-2003 and 2007 uploads through POI. open builds the workbook from the stream, so
 * it must run before parse, saveToDisk or saveToDB, which all read that workbook. parse lists each
 * sheet from the first visible tab onward with the titles of its first row. saveToDisk writes the
 * whole workbook to the configured path when a mapped sheet asks for it. saveToDB takes each
 * mapped sheet through header matching, row reading, rule checks and saving, then reports
 * completion once for the file.
 */
package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.config.Configer;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.FileType;
import foundation.file.IReporter;
import foundation.file.data.DataLine;
import foundation.file.data.DataList;
import foundation.file.mapping.MappingRuntime;
import foundation.file.mapping.UploadMapping;
import foundation.user.OnlineUser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReader extends FileReader {
	private Workbook workbook;
	
	public ExcelReader(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventListener, ResultPool resultPool) {
		super(onlineUser, fileRecord, reporter, eventListener, resultPool);
	}

	@Override
	public FileMeta parse() throws Exception {
		int max = workbook.getNumberOfSheets();  
		// Sheets before the first visible tab are left out of parsing and saving.
		int min = workbook.getFirstVisibleTab();
		
		FileMeta fileMeta = new FileMeta(fileRecord.getFileName());
		
		// 遍历每个Sheet
		for (int i = min; i < max; i++) {
			Sheet sheet = workbook.getSheetAt(i);
			parseOneSheet(sheet, fileMeta);
		}
		
		return fileMeta;
	}

	@Override
	public void open() throws Exception {
		super.open();
		FileType type = fileRecord.getType();
		// Only these two types set the workbook; newInstance builds this reader for no other type.
		if (FileType.Excel2003 == type) {
			workbook = new HSSFWorkbook(inputStream);
		} else if (FileType.Excel2007 == type) {
			workbook = new XSSFWorkbook(inputStream);
		}
	}

	// 解析头信息
	private void parseOneSheet(Sheet sheet, FileMeta fileMeta) {
		// 获取第一行
		String sheetName = sheet.getSheetName();
		SheetMeta sheetMeta = fileMeta.appendSheet(sheetName);
		
		int rownum = sheet.getFirstRowNum();
		Row row = sheet.getRow(rownum);
		// A sheet with no rows still gets its SheetMeta, with no columns.
		if(row == null) return;
		
		int col_begin = row.getFirstCellNum();
		// getLastCellNum is one past the last cell, so the loop excludes it; a gap becomes an
		// empty title, so title positions stay equal to cell indexes.
		int col_end = row.getLastCellNum();
		
		for (int i = col_begin; i < col_end; i++) {
			Cell cell = row.getCell(i);
			if(cell == null) cell = row.createCell(i); // 空的标题单元格
			String title = cell.getStringCellValue();
			sheetMeta.addColumn(title);
		}
	}
	
	// 数据源 datasheet 把文件直接保存到磁盘中
	@Override
	public void saveToDisk() throws Exception {
		int max = workbook.getNumberOfSheets();  
		int min = workbook.getFirstVisibleTab();
		
		Sheet sheet = null;
		String sheetName = null;
		UploadMapping uploadMapping = null;
		for(int i = min; i < max; i++) {
			sheet = workbook.getSheetAt(i);
			sheetName = sheet.getSheetName();
			uploadMapping = mappingContainer.getBySheetName(sheetName, false);
			if(uploadMapping != null && uploadMapping.isToDisk()) {
				// The loop stops at the first sheet whose mapping is saved to disk; otherwise
				// uploadMapping keeps the last sheet's lookup, which the following check rejects.
				break;
			}
		}
		
		if(uploadMapping == null || !uploadMapping.isToDisk()) return;
		
		String path = Configer.getFileSavePath(fileRecord.getFileName());
		File file = new File(path);
		// An existing file is not an error here, because the stream that follows truncates and
		// rewrites it.
		file.createNewFile();
		
		OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
		try {
			workbook.write(outputStream);
		} finally {
			outputStream.close();
		}
	}
	
	@Override
	public void saveToDB() throws Exception {
		reporter.clear();
		eventListener.clear();
		
		int max = workbook.getNumberOfSheets();  
		int min = workbook.getFirstVisibleTab();
		
		Sheet sheet = null;
		String sheetName = null;
		UploadMapping uploadMapping = null;
		MappingRuntime mappingRuntime = null;
		for(int i = min; i < max; i++) {
			sheet = workbook.getSheetAt(i);
			sheetName = sheet.getSheetName();
			uploadMapping = mappingContainer.getBySheetName(sheetName, false);
			if(uploadMapping == null) continue;
			
			Integer rowno = uploadMapping.getRowno();
			// rowno is the zero-based header row; null means the sheet's first physical row.
			SheetMeta sheetMeta = getSheetMetaBySheet(sheet, rowno);
			if(uploadMapping == null || sheetMeta == null) continue;
			
			// 映射
			reporter.message("开始处理sheet[ " + sheetName + " ]...");
			mappingRuntime = uploadMapping.toRunTime(sheetMeta);
			if(mappingRuntime.isEmpty()) {
				reporter.subMessage("没有字段需要保存，跳过...");
				continue; // 没有字段需要保存
			}
			
			DataList dataList = readSheet(sheet, mappingRuntime, rowno); // 读取Sheet
			
			// 数据校验, 通过后数据库持久化
			if(checkRules(uploadMapping, mappingRuntime, dataList)) {
				saveOneSheet(mappingRuntime, dataList);
			}
		}
		
		// The runtime passed on is the last mapped sheet's and is null only when no sheet had both
		// a mapping and a header row.
		onSaveComplete(mappingRuntime);
	}

	// 解析头信息
	private SheetMeta getSheetMetaBySheet(Sheet sheet, Integer rowno) {
		String sheetName = sheet.getSheetName();
		SheetMeta sheetMeta = new SheetMeta(sheetName);
		
		Integer rownum = rowno;
		if(rownum == null) rownum = sheet.getFirstRowNum();
		
		Row row = sheet.getRow(rownum);
		if(row == null) return null;
		
		int col_begin = row.getFirstCellNum();
		int col_end = row.getLastCellNum();
		
		for(int i = col_begin; i < col_end; i++) {
			Cell cell = row.getCell(i);
			if(cell == null) cell = row.createCell(i); // 空的标题单元格
			// Titles are normalised so they match mapping columns: "Unit Price\n(RMB)" becomes
			// "unitprice(rmb)".
			String title = cell.getStringCellValue()
					.replace("\\", "/")
					.replace("\n", "")
					.replace(" ", "")
					.toLowerCase();
			
			sheetMeta.addColumn(title);
		}
		
		return sheetMeta;
	}
	
	private DataList readSheet(Sheet sheet, MappingRuntime mapping, Integer rowno) throws Exception {
		
		// indexes[i] is the sheet column that feeds field i; cells is reused for every row and
		// fully overwritten before use.
		int [] indexes = mapping.getColumnIndexes();
		int [] fieldTypes = mapping.getFieldTypes();
		int max = indexes.length;
		// Data start after the header: rowno 2 reads from row 3, while a null rowno always starts
		// at row 1, even when the first physical row is later.
		int firstRow = rowno == null? 1 : rowno + 1;
		
		Row row = null;
		Cell cell = null;
		int rowIdx = 0, columnIdx = 0;
		int rownum = sheet.getLastRowNum() + 1;
		Cell [] cells = new Cell[max];
		DataList result = new DataList(10000, mapping.getFieldCount());
		result.setMapping(mapping);
		
		try {
			for(rowIdx = firstRow; rowIdx < rownum; rowIdx++) {
				row = sheet.getRow(rowIdx);
				if(row == null) continue;
				
				// 加载成Cell
				for(columnIdx = 0; columnIdx < max; columnIdx++) {
					cell = row.getCell(indexes[columnIdx]);
					cells[columnIdx] = cell;
				}
				
				// 检查空行
				if(CellParser.isBlankRow(cells)) continue;
				
				DataLine dataline = result.append();
				for(columnIdx = 0; columnIdx < max; columnIdx++) {
					cell = cells[columnIdx];
					CellParser.loadOneCell(cell, columnIdx, dataline, fieldTypes[columnIdx]);
				}
			}
		} catch(Exception e) {
			// rowIdx is zero-based and columnIdx is the field position, not the sheet column;
			// rethrowing ends saveToDB for every later sheet.
			reporter.subError("单元格[" + rowIdx + ", " + columnIdx + "]发生错误: " + e.getMessage());
			throw e;
		}
		
		return result;
	}
}
