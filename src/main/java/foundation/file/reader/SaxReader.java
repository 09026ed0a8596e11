/*
 * Reads an xlsx package sheet by sheet. Each sheet's XML is streamed through a SAX handler into a
 * list of row arrays. parse keeps only the first present row of each sheet as its titles. saveToDB
 * passes each mapped sheet's rows to saveRows and then calls onSaveComplete. open must run before
 * either of them. close releases the package.
 */
package foundation.file.reader;

import foundation.callable.ResultPool;
import foundation.file.EventListener;
import foundation.file.FileRecord;
import foundation.file.IReporter;
import foundation.file.mapping.MappingRuntime;
import foundation.user.OnlineUser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads big xlsx files (10 MB and more) through POI's SAX event API, sheet by sheet, without
 * building the workbook; numeric cells are read as Double, the others as text.
 */
public class SaxReader extends FileReader {
	
	private OPCPackage pkg;
	private XSSFReader xssfReader;
	private ReadOnlySharedStringsTable sharedStrings;
	
	public SaxReader(OnlineUser onlineUser, FileRecord fileRecord, IReporter reporter,
			EventListener eventListener, ResultPool resultPool) {
		super(onlineUser, fileRecord, reporter, eventListener, resultPool);
	}

	@Override
	public void open() throws Exception {
		super.open();
		// Opens the package from the inherited inputStream once super.open has run.
		pkg = OPCPackage.open(inputStream);
		xssfReader = new XSSFReader(pkg);
		// Needed by toValue: a cell of type "s" holds an index into this table, not its text.
		sharedStrings = new ReadOnlySharedStringsTable(pkg);
	}
	
	@Override
	public void close() {
		try {
			// revert closes the package without saving anything. Errors are ignored so that
			// super.close still runs.
			if(pkg != null) pkg.revert();
		} catch(Exception e) {}
		super.close();
	}

	/**
	 * The first row of each sheet gives its titles.
	 */
	@Override
	public FileMeta parse() throws Exception {
		FileMeta fileMeta = new FileMeta(fileRecord.getFileName());
		// getSheets opens a stream for every sheet up front, and readSheet closes each one after
		// parsing it.
		for(Map.Entry<String, InputStream> sheet : getSheets().entrySet()) {
			List<Object[]> rows = readSheet(sheet.getValue());
			SheetMeta sheetMeta = fileMeta.appendSheet(sheet.getKey());
			for(Object[] row : rows) {
				// Rows before the first present row are null. If a sheet's first row is row 3, its
				// titles come from index 2.
				if(row == null) continue;
				for(Object title : row) {
					// A gap between title cells gives a null column name.
					sheetMeta.addColumn(title == null ? null : title.toString());
				}
				// Only the first present row is used as titles.
				break;
			}
		}
		return fileMeta;
	}

	@Override
	public void saveToDB() throws Exception {
		// Cleared first so that results from an earlier run do not mix with this one.
		reporter.clear();
		eventListener.clear();
		
		MappingRuntime mappingRuntime = null;
		for(Map.Entry<String, InputStream> sheet : getSheets().entrySet()) {
			String sheetName = sheet.getKey();
			if(mappingContainer.getBySheetName(sheetName, false) == null) {
				// A sheet with no mapping is closed unread, since its stream was already opened by
				// getSheets.
				sheet.getValue().close();
				continue;
			}
			MappingRuntime sheetRuntime = saveRows(sheetName, readSheet(sheet.getValue()));
			if(sheetRuntime != null) {
				// Only a non-null runtime is kept. onSaveComplete gets the runtime of the last
				// sheet that produced one, or null if none did.
				mappingRuntime = sheetRuntime;
			}
		}
		
		onSaveComplete(mappingRuntime);
	}
	
	/**
	 * The sheets by name, in workbook order. POI 3.16's iterator gives each sheet twice; the repeat
	 * is closed and left out.
	 */
	private Map<String, InputStream> getSheets() throws Exception {
		Map<String, InputStream> result = new LinkedHashMap<String, InputStream>();
		XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) xssfReader.getSheetsData();
		while(sheets.hasNext()) {
			InputStream sheet = sheets.next();
			// A repeated sheet name is closed here, so that every opened stream is released.
			if(result.containsKey(sheets.getSheetName())) {
				sheet.close();
			} else {
				result.put(sheets.getSheetName(), sheet);
			}
		}
		return result;
	}
	
	/**
	 * The rows of one sheet by their zero-based row number; a missing row is null.
	 */
	private List<Object[]> readSheet(InputStream sheet) throws Exception {
		final List<Object[]> rows = new ArrayList<Object[]>();
		XMLReader parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		parser.setContentHandler(new DefaultHandler() {
			private List<Object> row;
			private String type;
			private int column;
			private StringBuilder text = new StringBuilder();
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if("row".equals(qName)) {
					row = new ArrayList<Object>();
					// The r attribute counts from 1. Nulls pad the list so that each row sits at
					// its number minus one. After row 1, r="4" adds nulls at indexes 1 and 2, and
					// the row lands at index 3.
					int rownum = Integer.parseInt(attributes.getValue("r")) - 1;
					while(rows.size() < rownum) rows.add(null);
				} else if("c".equals(qName)) {
					// The cell type attribute. It is absent for plain numbers.
					type = attributes.getValue("t");
					// The column comes from the cell reference: "C5" gives 2.
					column = new CellReference(attributes.getValue("r")).getCol();
				} else if("v".equals(qName) || "t".equals(qName)) {
					// Text is reset at each value element, so text from earlier elements never
					// leaks into a cell.
					text.setLength(0);
				}
			}
			
			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}
			
			@Override
			public void endElement(String uri, String localName, String qName) {
				// Inline strings carry their text in t instead of v. t is accepted only for that
				// type.
				if("v".equals(qName) || ("t".equals(qName) && "inlineStr".equals(type))) {
					while(row.size() <= column) row.add(null);
					// Empty cells to the left become nulls: a lone cell in column C gives [null,
					// null, value].
					row.set(column, toValue(text.toString()));
				} else if("row".equals(qName)) {
					rows.add(row.toArray());
				}
			}
			
			private Object toValue(String value) {
				// The value is an index into the shared strings.
				if("s".equals(type)) return sharedStrings.getEntryAt(Integer.parseInt(value));
				// Untyped and "n" cells become Double, so "42" gives 42.0. Other types, such as
				// "b" or "str", stay as their text.
				if(type == null || "n".equals(type)) return Double.valueOf(value);
				return value;
			}
		});
		try {
			// The sheet stream is closed even when parsing fails.
			parser.parse(new InputSource(sheet));
		} finally {
			sheet.close();
		}
		return rows;
	}
}
