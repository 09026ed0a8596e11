/*
 * Fills an existing .xlsx file with query results through a streaming workbook and saves it back
 * over the same file. onWriteFileBegin reads the file into an XSSFWorkbook and wraps it in an
 * SXSSFWorkbook. onWriteDataBegin picks or creates the mapped sheet, finds the first free row
 * through the wrapped workbook, writes a header if asked and caches the per-column arrays.
 * onWriteOneData then appends one typed row per record. onWriteFileComplete writes the streaming
 * workbook, which merges the template with the new rows, and closes both.
 */
package foundation.file.writer;

import foundation.data.DataType;
import foundation.data.translator.Translator;
import foundation.file.SheetMeta;
import foundation.file.mapping.FileIO;
import foundation.file.mapping.Formater;
import foundation.file.mapping.MappingRuntime;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 写XSSFWorkbook Excel格式(.xlsx)
 */

public class Excel2007Writer extends FileWriter {

    private FileInputStream inputStream;
    /**
     * The template as read from disk; it still sees the template's existing rows, which the
     * streaming sheets do not.
     */
    private XSSFWorkbook workbooks;
    /**
     * Streaming wrapper through which every new sheet, row and cell is created and through which
     * the file is written.
     */
    private SXSSFWorkbook workbook;
    private Sheet sheet;

    /**
     * Next row to create in the current sheet, shared by the header and the records and only ever
     * increased.
     */
    private int rownum;
    private int[] fieldIndex;
    private Translator[] translator;
    private DataType[] fieldType;
    private Formater[] formater;

    public void onWriteFileBegin() throws Exception {
        this.inputStream = new FileInputStream(this.file);
        this.workbooks = new XSSFWorkbook(new BufferedInputStream(this.inputStream));
        // Once a sheet holds more rows than this window, the oldest are flushed to temporary files
        // and can no longer be read or changed.
        this.workbook = new SXSSFWorkbook(this.workbooks, 500000); //内存中最大行数保留50W行
    }

    public void onWriteFileComplete() throws Exception {
        // The template was read whole when the workbook was built, so its stream can be closed
        // before the file is overwritten.
        if (null != this.inputStream) {
            try {
                this.inputStream.close();
            } catch (Exception e) {

            }
        }
        try {
            // Opening the output truncates the template file, and the template data held in memory
            // is written back along with the new rows.
            FileOutputStream outputStream = new FileOutputStream(this.file);
            try {
                this.workbook.write(outputStream);
            } finally {
                try {
                    // Close errors are ignored here, but a failure in write itself still
                    // propagates.
                    outputStream.close();
                } catch (Exception e) {

                }
            }
        } finally {
            // The workbooks are closed even when the file cannot be written.
            if (null != this.workbook) {
                try {
                    this.workbook.close();
                } catch (Exception e) {

                }
            }
            if (null != this.workbooks) {
                try {
                    this.workbooks.close();
                } catch (Exception e) {

                }
            }
        }
    }
    
    protected SheetMeta loadSheetMeta(FileIO mapping) throws Exception {
        // The streaming workbook cannot see the template's rows, so the title row is read through
        // the workbook it wraps.
        return loadSheetMeta(this.workbooks, mapping);
    }

    public void onWriteDataBegin() throws Exception {
        String sheetName = this.fileIO.getSheetName();
        // A sheet the template lacks is added to the streaming workbook.
        this.sheet = workbook.getSheet(sheetName);
        if (null == this.sheet) {
            this.sheet = this.workbook.createSheet(sheetName);
        }
        // Each sheet starts at its top, or under the template's rows.
        rownum = nextRowNum(this.workbooks.getSheet(sheetName));
        // With titles off, the first record takes the first free row; with them on, if that row is
        // 2, the header goes in row 2 and the first record in row 3.
        if (this.fileIO.isWriteTitle()) {
            Row row = this.sheet.createRow(rownum ++);
            List<MappingRuntime> columns = this.fileIO.getColumns();
            for (int i=0; i<columns.size(); i++) {
                Cell cell = row.createCell(i);
                MappingRuntime column = columns.get(i);
                String name = this.onGetColumnName(column);
                cell.setCellValue(name);
                // Each header cell takes the style held by its column mapping.
                cell.setCellStyle(column.getStyle());
            }
        }

        // Parallel arrays indexed by output column; the length of fieldIndex, not the column list,
        // decides how many cells each record row gets.
        this.fieldIndex = this.fileIO.getColumnFieldIndex();
        this.fieldType = this.fileIO.getColumnDataTypes();
        this.translator = this.fileIO.getColumnTranslator();
        this.formater = this.fileIO.getColumnFormater();
    }

    public void onWriteDataComplete(int total) {
    }

    public void onWriteOneData(ResultSet rslt) throws Exception {
        // A streaming sheet accepts only rows below those already flushed, and since rownum only
        // grows, each new row qualifies.
        Row row = this.sheet.createRow(rownum ++);
        int max = this.fieldIndex.length;
        for (int i=0; i<max; i++) {
            Cell cell = row.createCell(i);
            // JDBC positions start at 1, and a null value skips the branch below, leaving the
            // created cell blank.
            Object obj = rslt.getObject(this.fieldIndex[i]);
            if (null!=obj) {
                // Booleans become text cells holding the translator's string.
                if (DataType.Boolean == this.fieldType[i]) {
                    String value = translator[i].toString(obj);
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    cell.setCellValue(value);
                } else if (DataType.Date == this.fieldType[i]) {
                    // Dates are stored as Excel serial numbers and need a date format to display
                    // as dates.
                    Date value = translator[i].toDate(obj);
                    cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    cell.setCellValue(value);
                } else if (DataType.Decimal == this.fieldType[i]) {
                    // Decimal values are converted to double, the same as Double columns.
                    Double value = translator[i].toDouble(obj);
                    cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    cell.setCellValue(value);
                } else if (DataType.Double == this.fieldType[i]) {
                    Double value = translator[i].toDouble(obj);
                    cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    cell.setCellValue(value);
                } else if (DataType.Integer == this.fieldType[i]) {
                    // Integers are widened to double when stored, as every Excel number is.
                    Integer value = translator[i].toInteger(obj);
                    cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    cell.setCellValue(value);
                } else {
                    // Any other data type is written as the translator's text.
                    String value = translator[i].toString(obj);
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    cell.setCellValue(value);
                }
                // The optional formatter runs last, on a cell that already holds its value.
                if (null != formater[i]) {
                    formater[i].exec(cell);
                }
            }
        }
    }
}
