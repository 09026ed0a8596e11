package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.FileType;
import foundation.file.IReporter;
import foundation.file.data.DataLine;
import foundation.file.data.DataList;
import foundation.file.data.DataReveiver;
import foundation.file.mapping.MappingRuntime;
import foundation.file.mapping.UploadMapping;
import foundation.file.mapping.UploadMappingContainer;
import foundation.rule.RuleEngine;
import foundation.rule.RuleList;
import foundation.rule.RuledResult;
import foundation.user.OnlineUser;

import java.io.InputStream;
import java.util.List;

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
	protected static UploadMappingContainer mappingContainer = UploadMappingContainer.getInstance();
	
	protected IReporter reporter;
	protected InputStream inputStream;
	protected FileRecord fileRecord;
	/**
	 * Subclasses call events through this field, so pass a non-null listener when events are
	 * raised.
	 */
	protected EventListener eventListener;
	protected OnlineUser onlineUser;
	protected ResultPool resultPool;
	/**
	 * The last sheet saved by this reader: a sheet that is skipped or fails its rules leaves its
	 * temp table's earlier rows, which must not be moved.
	 */
	private MappingRuntime savedRuntime;
	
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
		this.eventListener = eventListener;
		this.resultPool = resultPool;
	}
	
	/**
	 * Picks the reader from the file type: both Excel types use ExcelReader; any other type
	 * throws, with the file name in the message.
	 */
	public static FileReader newInstance(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventListener, ResultPool resultPool) throws Exception {
		
		FileType type = fileRecord.getType();
		if(FileType.Excel2003 == type || FileType.Excel2007 == type) {
			return new ExcelReader(onlineUser, fileRecord, reporter, eventListener, resultPool);
		} else if(FileType.CSV == type) {
			return new CSVReader(onlineUser, fileRecord, reporter, eventListener, resultPool);
		} else if(FileType.Sax == type) {
			return new SaxReader(onlineUser, fileRecord, reporter, eventListener, resultPool);
		} else{
			throw new Exception("unknow file type: " + fileRecord.getFileName());
		}
	}

	/**
	 * 打开文件
	 * @throws Exception
	 */
	public void open() throws Exception {
		this.inputStream = fileRecord.getInputStream();
	}
	
	/**
	 * 关闭文件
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

	/**
	 * Checks the rows with the rules of the mapping's details; failures are reported and give
	 * false.
	 */
	protected boolean checkRules(UploadMapping uploadMapping, MappingRuntime mappingRuntime, DataList dataList) throws Exception {
		// 数据校验
		RuleEngine ruleEngine = RuleEngine.getInstance();
		ruleEngine.setCollection(mappingRuntime.getFieldNames());
		ruleEngine.setDataList(dataList);
		
		RuleList ruleList = RuleList.newInstance(uploadMapping.getDetails()); 
		RuledResult result =  ruleEngine.exec(ruleList);
		
		if(result.getErrorCnt() != 0) {
			// 显示错误消息
			for(String msg : result.getMessages()) {
				reporter.subMessage(msg);
			}
			
			this.reporter.subMessage("存在[ " + result.getErrorCnt() + " ]个错误，保存失败，结束！");
			return false;
		} else {
			// 校验通过，做好导入Base的准备工作
			reporter.subMessage("校验通过，正在保存...");
			return true;
		}
	}
	
	protected void saveOneSheet(MappingRuntime mapping, DataList dataList) throws Exception {
		// 数据保存
		eventListener.tryFireBeforeSaveData(mapping.getTableName());
		try {
			DataReveiver dataReveiver = new DataReveiver(mapping, dataList);
			
			// 保存数据
			int cnt = dataReveiver.saveData(this.reporter);
			reporter.subMessage("保存成功，共插入数据库[ " + cnt + " ]条记录");
			savedRuntime = mapping;
		} catch(Exception e) {
			throw e;
		}
	}
	
	protected void onSaveComplete(MappingRuntime mappingRuntime) throws Exception {
		// Reaching here with no runtime means no sheet had both a mapping and a header row; the
		// after-save event uses only the last saved sheet's table.
		if(mappingRuntime != null) {
			if(savedRuntime != null) eventListener.onAfterSaveData(onlineUser, savedRuntime.getTableName());
			reporter.message("处理完成！");
		} else {
			logger.error("数据上载未定义，无法上传");
			reporter.message("数据上载未定义，无法上传");
			
			resultPool.error("上载失败，请重试...");
		}
	}
	
	/**
	 * Saves one sheet read as rows of values (CSV, Sax): the header is the mapping's start row, or
	 * the first row, and the data follow it. Gives null when the sheet has no mapping or no header.
	 */
	protected MappingRuntime saveRows(String sheetName, List<Object[]> rows) throws Exception {
		UploadMapping uploadMapping = mappingContainer.getBySheetName(sheetName, false);
		Integer rowno = uploadMapping == null ? null : uploadMapping.getRowno();
		int headRow = rowno == null ? 0 : rowno;
		if(uploadMapping == null || headRow >= rows.size() || rows.get(headRow) == null) return null;
		
		SheetMeta sheetMeta = new SheetMeta(sheetName);
		for(Object title : rows.get(headRow)) {
			sheetMeta.addColumn(String.valueOf(title == null ? "" : title).replace("\\", "/").replace("\n", "").replace(" ", "").toLowerCase());
		}
		
		reporter.message("开始处理sheet[ " + sheetName + " ]...");
		MappingRuntime mappingRuntime = uploadMapping.toRunTime(sheetMeta);
		if(mappingRuntime.isEmpty()) {
			reporter.subMessage("没有字段需要保存，跳过...");
			return mappingRuntime;
		}
		
		int [] indexes = mappingRuntime.getColumnIndexes();
		int [] fieldTypes = mappingRuntime.getFieldTypes();
		DataList dataList = new DataList(rows.size(), mappingRuntime.getFieldCount());
		dataList.setMapping(mappingRuntime);
		Object [] values = new Object[indexes.length];
		for(int rowIdx = headRow + 1; rowIdx < rows.size(); rowIdx++) {
			Object [] row = rows.get(rowIdx);
			if(row == null) continue;
			for(int i = 0; i < indexes.length; i++) {
				values[i] = indexes[i] < row.length ? row[indexes[i]] : null;
			}
			if(CellParser.isBlankRow(values)) continue;
			
			DataLine dataline = dataList.append();
			for(int i = 0; i < indexes.length; i++) {
				try {
					CellParser.loadOneValue(values[i], i, dataline, fieldTypes[i]);
				} catch(Exception e) {
					reporter.subError("单元格[" + rowIdx + ", " + indexes[i] + "]发生错误: " + e.getMessage());
					throw e;
				}
			}
		}
		
		if(checkRules(uploadMapping, mappingRuntime, dataList)) {
			saveOneSheet(mappingRuntime, dataList);
		}
		return mappingRuntime;
	}
}
