// Stand-in for the jacob COM bridge to Microsoft Excel: Open and SaveAs are done through Apache POI.
// This is not the real jacob library; this helper does the file work behind Dispatch.
package com.jacob.com;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.util.LittleEndian;
import org.apache.poi.xssf.binary.XSSFBParseException;
import org.apache.poi.xssf.binary.XSSFBRecordType;
import org.apache.poi.xssf.binary.XSSFBSharedStringsTable;
import org.apache.poi.xssf.binary.XSSFBSheetHandler;
import org.apache.poi.xssf.binary.XSSFBStylesTable;
import org.apache.poi.xssf.eventusermodel.XSSFBReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Opens .xls, .xlsx and .xlsb files and saves workbooks as .xlsx or .xls, values and number formats only. */
final class PoiWorkbooks {

	private PoiWorkbooks() {
	}

	static Workbook open(File file) throws Exception {
		String name = file.getName().toLowerCase(Locale.ROOT);
		if (name.endsWith(".xlsb")) {
			return readXlsb(file);
		}
		if (!name.endsWith(".xls") && !name.endsWith(".xlsx")) {
			throw new IllegalArgumentException("the stand-in opens only .xls, .xlsx and .xlsb files, not " + file);
		}
		// Read from a stream so the whole file is in memory and closing the workbook never writes it back.
		InputStream in = new FileInputStream(file);
		try {
			return name.endsWith(".xls") ? new HSSFWorkbook(in) : new XSSFWorkbook(in);
		} finally {
			in.close();
		}
	}

	/** Writes .xlsx when xlsx is true, else .xls, copying cell values when the kind differs. */
	static void save(Workbook book, File file, boolean xlsx) throws Exception {
		Workbook out = book;
		if (xlsx != (book instanceof XSSFWorkbook)) {
			out = xlsx ? new XSSFWorkbook() : new HSSFWorkbook();
			copyValues(book, out);
		}
		OutputStream stream = new FileOutputStream(file);
		try {
			out.write(stream);
		} finally {
			stream.close();
		}
	}

	/** Reads every sheet of an .xlsb file, in order and by name, into a new XSSFWorkbook. */
	private static XSSFWorkbook readXlsb(File file) throws Exception {
		OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ);
		try {
			XSSFBReader reader = new XSSFBReader(pkg);
			XSSFBSharedStringsTable strings = new XSSFBSharedStringsTable(pkg);
			XSSFBStylesTable styles = reader.getXSSFBStylesTable();
			XSSFWorkbook book = new XSSFWorkbook();
			Map<String, CellStyle> formats = new HashMap<String, CellStyle>();
			XSSFBReader.SheetIterator sheets = (XSSFBReader.SheetIterator) reader.getSheetsData();
			while (sheets.hasNext()) {
				InputStream data = sheets.next();
				try {
					RawNumbers numbers = new RawNumbers();
					SheetCopier copier = new SheetCopier(book.createSheet(sheets.getSheetName()), numbers, formats);
					new RkAsReal(data, styles, strings, copier, numbers).parse();
				} finally {
					data.close();
				}
			}
			return book;
		} finally {
			pkg.revert();
		}
	}

	private static void copyValues(Workbook from, Workbook to) {
		Map<String, CellStyle> formats = new HashMap<String, CellStyle>();
		for (int i = 0; i < from.getNumberOfSheets(); i++) {
			Sheet in = from.getSheetAt(i);
			Sheet out = to.createSheet(in.getSheetName());
			for (Row row : in) {
				Row copy = out.createRow(row.getRowNum());
				for (Cell cell : row) {
					copyCell(cell, copy.createCell(cell.getColumnIndex()), formats);
				}
			}
		}
	}

	/** Copies the value, or a formula's last result, and the number format. */
	private static void copyCell(Cell from, Cell to, Map<String, CellStyle> formats) {
		CellType type = from.getCellTypeEnum();
		if (type == CellType.FORMULA) {
			type = from.getCachedFormulaResultTypeEnum();
		}
		switch (type) {
		case STRING:
			to.setCellValue(from.getStringCellValue());
			break;
		case NUMERIC:
			to.setCellValue(from.getNumericCellValue());
			break;
		case BOOLEAN:
			to.setCellValue(from.getBooleanCellValue());
			break;
		case ERROR:
			to.setCellErrorValue(from.getErrorCellValue());
			break;
		default:
			break;
		}
		applyFormat(to, from.getCellStyle().getDataFormatString(), formats);
	}

	/** Gives the cell a style with this number format, one style per format, unless it is General. */
	private static void applyFormat(Cell cell, String format, Map<String, CellStyle> formats) {
		if (format == null || "General".equals(format)) {
			return;
		}
		CellStyle style = formats.get(format);
		if (style == null) {
			Workbook book = cell.getSheet().getWorkbook();
			style = book.createCellStyle();
			style.setDataFormat(book.createDataFormat().getFormat(format));
			formats.put(format, style);
		}
		cell.setCellStyle(style);
	}

	/**
	 * POI 3.16 reads RK numbers with the integer flag, which is how Excel stores most whole numbers,
	 * as 0. This handler decodes every RK cell itself and passes it on as a real-number cell.
	 */
	private static final class RkAsReal extends XSSFBSheetHandler {

		RkAsReal(InputStream data, XSSFBStylesTable styles, XSSFBSharedStringsTable strings,
				SheetCopier copier, RawNumbers numbers) {
			super(data, styles, null, strings, copier, numbers, false);
		}

		@Override
		public void handleRecord(int id, byte[] data) throws XSSFBParseException {
			if (id != XSSFBRecordType.BrtCellRk.getId()) {
				super.handleRecord(id, data);
				return;
			}
			// Cell header (column, style) is 8 bytes, then the 4-byte RK number; a real-number cell has an 8-byte double.
			int rk = LittleEndian.getInt(data, 8);
			double value = (rk & 2) != 0 ? rk >> 2 : Double.longBitsToDouble(((long) (rk & ~3)) << 32);
			byte[] real = new byte[16];
			System.arraycopy(data, 0, real, 0, 8);
			LittleEndian.putDouble(real, 8, (rk & 1) != 0 ? value / 100 : value);
			super.handleRecord(XSSFBRecordType.BrtCellReal.getId(), real);
		}
	}

	/**
	 * XSSFBSheetHandler formats numeric cells through this formatter just before handing their text
	 * to the SheetContentsHandler; it keeps the raw number and its format for that next cell.
	 */
	private static final class RawNumbers extends DataFormatter {
		Double value;
		String format;

		@Override
		public String formatRawCellContents(double value, int formatIndex, String formatString) {
			this.value = value;
			this.format = formatString;
			return NumberToTextConverter.toText(value);
		}
	}

	/** Writes each cell the handler reports into the sheet: numbers as numeric cells, other values as text. */
	private static final class SheetCopier implements SheetContentsHandler {
		private final Sheet sheet;
		private final RawNumbers numbers;
		private final Map<String, CellStyle> formats;

		SheetCopier(Sheet sheet, RawNumbers numbers, Map<String, CellStyle> formats) {
			this.sheet = sheet;
			this.numbers = numbers;
			this.formats = formats;
		}

		@Override
		public void startRow(int rowNum) {
		}

		@Override
		public void endRow(int rowNum) {
		}

		@Override
		public void cell(String cellReference, String formattedValue, XSSFComment comment) {
			CellReference at = new CellReference(cellReference);
			Row row = sheet.getRow(at.getRow());
			if (row == null) {
				row = sheet.createRow(at.getRow());
			}
			Cell cell = row.createCell(at.getCol());
			if (numbers.value == null) {
				cell.setCellValue(formattedValue);
				return;
			}
			cell.setCellValue(numbers.value.doubleValue());
			applyFormat(cell, numbers.format, formats);
			numbers.value = null;
		}

		@Override
		public void headerFooter(String text, boolean isHeader, String tagName) {
		}
	}
}
