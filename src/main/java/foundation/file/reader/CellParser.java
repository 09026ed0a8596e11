/*
 * Converts spreadsheet cells, or values already read as a Double or as text, into typed slots of a
 * DataLine, and tests whether a row holds any content. The cell methods serve POI rows and the
 * object methods serve rows read as arrays. Both loaders choose a branch from the JDBC type code:
 * date, time and timestamp become java.sql.Date; the integer types become Integer; float, double,
 * numeric and decimal become BigDecimal; anything else becomes trimmed text. A null or blank input
 * stores null in the slot.
 */
package foundation.file.reader;

import foundation.file.data.DataLine;
import foundation.util.Util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;

import org.apache.poi.ss.usermodel.Cell;

public class CellParser {
	/**
	 * Only string and numeric cells are inspected; null, blank and any other cell type are passed
	 * over, so a row made only of those counts as blank.
	 */
	public static boolean isBlankRow(Cell [] cells) {
		int max = cells.length;
		for(int i = 0; i < max; i++) {
			Cell cell = cells[i];
			if(cell != null) {
				int type = cell.getCellType();
				if(Cell.CELL_TYPE_BLANK == type) {
					continue;
				} else if(Cell.CELL_TYPE_STRING == type) {
					String strValue = cell.getStringCellValue();
					if(!Util.isEmptyStr(strValue)) return false;
				} else if(type == Cell.CELL_TYPE_NUMERIC) {
					double douValue = cell.getNumericCellValue();
					// Numeric zero counts as no content, so a row whose only value is 0 is treated
					// as blank and skipped by the caller.
					if(douValue != 0) return false;
				}
			}
		}
		
		return true;
	}
	
	public static void loadOneCell(Cell cell, int idx, DataLine dataline, int fieldType) 
			throws SQLException, ParseException, UnsupportedEncodingException {
		if(cell == null) {
			dataline.set(idx, null);
			return;
		}
		
		int cellType = cell.getCellType();
		if(Cell.CELL_TYPE_BLANK == cellType) {
			dataline.set(idx, null);
			return;
		}
		
		// A numeric cell holds a spreadsheet date serial and goes through Util.doubleToDate; any
		// other cell is read as a string and parsed. A null result from either stores null.
		if(Types.DATE == fieldType || Types.TIME == fieldType || Types.TIMESTAMP == fieldType) {
			Date data = null;
			if(cellType == Cell.CELL_TYPE_NUMERIC) {
				java.util.Date javaDate = Util.doubleToDate(cell.getNumericCellValue());
				if(javaDate != null) {
					data = new Date(javaDate.getTime()); 
				}
			} else {
				String value = cell.getStringCellValue();
				java.util.Date javaDate = Util.StringToDate(value);
				if(javaDate != null) {
					data = new Date(javaDate.getTime()); 
				}
			}
			
			dataline.set(idx, data);
		} else if(Types.BIGINT == fieldType ||  Types.INTEGER == fieldType || Types.SMALLINT == fieldType || Types.BIT == fieldType){
			Integer data = null;
			if(cellType == Cell.CELL_TYPE_NUMERIC || Cell.CELL_TYPE_FORMULA == cellType) {
				// intValue truncates toward zero, e.g. 3.9 gives 3 and -3.9 gives -3; a formula
				// cell contributes its cached numeric result.
				data = Double.valueOf(cell.getNumericCellValue()).intValue();
			} else {
				String value = cell.getStringCellValue();
				// Integer.valueOf throws NumberFormatException on text such as "3.5" or "1,000",
				// which ends the whole read.
				data = Util.isEmptyStr(value) ? null : Integer.valueOf(value);
			}
			
			dataline.set(idx, data);
		} else if(Types.FLOAT == fieldType || Types.DOUBLE == fieldType || Types.NUMERIC == fieldType || Types.DECIMAL == fieldType) {
			BigDecimal data = null;
			if(cellType == Cell.CELL_TYPE_NUMERIC) {
				data = BigDecimal.valueOf(cell.getNumericCellValue());
			} else if(Cell.CELL_TYPE_FORMULA == cellType) {
				data = BigDecimal.valueOf(cell.getNumericCellValue()); // the formula's cached result
			} else {
				String value = cell.getStringCellValue();
				if(Util.isEmptyStr(value)) {
					data = null;
				} else {
					// Text is parsed as a double first, so "0.10" is stored as 0.1.
					data = BigDecimal.valueOf(Double.valueOf(value));
				}
			}
			
			dataline.set(idx, data);
		}  else {
			String data = null;
			// A numeric cell becomes the text of its truncated integer, e.g. 12.7 gives "12"; cell
			// types other than numeric and string leave the slot null.
			if(cellType == Cell.CELL_TYPE_NUMERIC) {
				Double d = cell.getNumericCellValue();
				data = String.valueOf(d.intValue()); 
			} else if(Cell.CELL_TYPE_STRING == cellType) {
				data = cell.getStringCellValue();
			} 
			
			if(data != null) data = data.trim();
			dataline.set(idx, data);
		}
	}
	
	/**
	 * The same test for values read as text or numbers (CSV, Sax): null, an empty string or
	 * numeric zero count as blank.
	 */
	public static boolean isBlankRow(Object [] values) {
		for(Object value : values) {
			if(value instanceof Double) {
				if((Double) value != 0) return false;
			} else if(!Util.isEmptyStr(value)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Writes one value read as a Double (a numeric cell) or as text into slot idx, converted as
	 * loadOneCell converts a numeric or a text cell; null and empty text store null.
	 */
	public static void loadOneValue(Object value, int idx, DataLine dataline, int fieldType) throws ParseException {
		if(Util.isEmptyStr(value)) {
			dataline.set(idx, null);
			return;
		}
		
		// Only a Double is handled as a number; every other value is used through its trimmed
		// toString.
		boolean numeric = value instanceof Double;
		String text = value.toString().trim();
		Object data;
		if(Types.DATE == fieldType || Types.TIME == fieldType || Types.TIMESTAMP == fieldType) {
			java.util.Date javaDate = numeric ? Util.doubleToDate((Double) value) : Util.StringToDate(text);
			data = javaDate == null ? null : new Date(javaDate.getTime());
		} else if(Types.BIGINT == fieldType ||  Types.INTEGER == fieldType || Types.SMALLINT == fieldType || Types.BIT == fieldType) {
			// The same truncation as for cells applies: 7.8 gives 7.
			data = numeric ? ((Double) value).intValue() : Integer.valueOf(text);
		} else if(Types.FLOAT == fieldType || Types.DOUBLE == fieldType || Types.NUMERIC == fieldType || Types.DECIMAL == fieldType) {
			data = BigDecimal.valueOf(numeric ? (Double) value : Double.valueOf(text));
		} else {
			data = numeric ? String.valueOf(((Double) value).intValue()) : text;
		}
		
		dataline.set(idx, data);
	}
}
