/*
 * Fills an existing .xls file with query results and writes the workbook back over the same file.
 * The file is first read whole into an HSSFWorkbook. onWriteFileBegin loads the workbook, and
 * onWriteDataBegin finds or creates the mapped sheet, writes a header row at the first free row
 * and caches the per-column arrays. onWriteOneData then adds one typed row per record, advancing
 * the shared rownum, and onWriteFileComplete saves and closes. onWriteDataBegin must run before
 * onWriteOneData, because each row needs the sheet and arrays it sets.
 */
package foundation.file.writer;

import foundation.data.DataType;
import foundation.data.translator.Translator;
import foundation.file.SheetMeta;
import foundation.file.mapping.FileIO;
import foundation.file.mapping.FileIORuntime;
import foundation.file.mapping.Formater;
import foundation.file.mapping.MappingRuntime;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 写HSSFWorkbook Excel格式(.xls)
 */

public class Excel2003Writer extends FileWriter {

    /**
     * Kept only so onWriteFileComplete can close it after the workbook is saved.
     */
    private FileInputStream inputStream;
    private HSSFWorkbook workbook;
    
    private Sheet sheet;
    private FileIORuntime mapping;

    /**
     * Set for each sheet: its top, or the row under the template's rows. The header and data rows
     * share this counter.
     */
    private int rownum;
    /**
     * Result-set column positions per output column; translator, fieldType and formater are
     * indexed by the same column number.
     */
    private int[] fieldIndex;
    private Translator[] translator;
    private DataType[] fieldType;
    private Formater[] formater;

    public void onWriteFileBegin() throws Exception {
        this.inputStream = new FileInputStream(this.file);
        // The file must already hold a readable .xls workbook, and its sheets and rows stay in
        // place as new rows are added.
        this.workbook = new HSSFWorkbook(new BufferedInputStream(this.inputStream));
    }

    protected SheetMeta loadSheetMeta(FileIO fileIO) throws Exception {
    	// Reads the title row from the loaded workbook through the inherited overload, so it sees
    	// the template as it was opened.
    	return loadSheetMeta(this.workbook, fileIO);
    }

    /**
     * Writes the workbook back to the file, then closes the resources. Close errors are ignored.
     */
    public void onWriteFileComplete() throws Exception {
        // The workbook was read whole when it was opened, so the file can be overwritten now.
        FileOutputStream outputStream = new FileOutputStream(this.file);
        try {
            // Any failure while writing propagates after the output stream has been closed.
            this.workbook.write(outputStream);
        } finally {
            outputStream.close();
        }
        if (null != this.workbook) {
            try {
                this.workbook.close();
            } catch (Exception e) {

            }
        }
        if (null != this.inputStream) {
            try {
                this.inputStream.close();
            } catch (Exception e) {

            }
        }
    }

    public void onWriteDataBegin() throws Exception {
    	this.mapping = this.fileIO;
    	String sheetName = this.mapping.getSheetName();
        // POI returns null when the workbook has no sheet by this name, so a missing sheet is
        // created empty.
        this.sheet = workbook.getSheet(sheetName);
        if (null == this.sheet) {
            this.sheet = this.workbook.createSheet(sheetName);
        }
        rownum = nextRowNum(this.sheet);
    	
        // The header always takes the first free row: if nextRowNum gives 3, the titles land in
        // row 3 and the first record in row 4.
        Row row = this.sheet.createRow(rownum ++);
        List<MappingRuntime> columns = this.mapping.getColumns();
        for (int i=0; i<columns.size(); i++) {
            Cell cell = row.createCell(i);
            MappingRuntime column = columns.get(i);
            String name = this.onGetColumnName(column);
            cell.setCellValue(name);
            // Each header cell takes the style held by its column mapping.
            cell.setCellStyle(column.getStyle());
        }

        this.fieldIndex = this.mapping.getColumnFieldIndex();
        this.translator = this.mapping.getColumnTranslator();
        this.formater = this.mapping.getColumnFormater();
        this.fieldType = this.mapping.getColumnDataTypes();
    }

    public void onWriteDataComplete(int total) {
    }

    public void onWriteOneData(ResultSet rslt) throws Exception {
        Row row = this.sheet.createRow(rownum ++);
        int max = this.fieldIndex.length;
        for (int i=0; i<max; i++) {
            Cell cell = row.createCell(i);
            Object obj = rslt.getObject(this.fieldIndex[i]);
            // A null value leaves an empty cell, as in Excel2007Writer.
            if (null == obj) {
                continue;
            }
            // Booleans are stored as the translator's text, not as Excel boolean cells.
            if (DataType.Boolean == this.fieldType[i]) {
                String value = translator[i].toString(obj);
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                cell.setCellValue(value);
            } else if (DataType.Date == this.fieldType[i]) {
                // A date is stored as an Excel serial number in a numeric cell and shows as a date
                // only under a date format.
                Date value = translator[i].toDate(obj);
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                cell.setCellValue(value);
            } else if (DataType.Decimal == this.fieldType[i]) {
                // Decimal and Double columns both become double-precision numbers, so digits
                // beyond a double's precision are rounded.
                Double value = translator[i].toDouble(obj);
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                cell.setCellValue(value);
            } else if (DataType.Double == this.fieldType[i]) {
                Double value = translator[i].toDouble(obj);
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                cell.setCellValue(value);
            } else if (DataType.Integer == this.fieldType[i]) {
                // Integers are widened to double when stored, as every Excel number is.
                Integer value = translator[i].toInteger(obj);
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                cell.setCellValue(value);
            } else {
                // Any other data type is written as the translator's text.
                String value = translator[i].toString(obj);
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                cell.setCellValue(value);
            }
            // When the column has a formatter, it runs after the value is set and so acts on the
            // filled cell.
            if (null != formater[i]) {
                formater[i].exec(cell);
            }
        }
    }
}
