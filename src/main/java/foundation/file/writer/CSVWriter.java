/*
 * Writes query results as comma-separated GBK text to the writer's target file. onWriteFileBegin
 * opens the PrintWriter, and onWriteDataBegin prints the header line and caches each output
 * column's result-set position and translator. onWriteOneData then prints one record per call from
 * those cached arrays, and onWriteFileComplete flushes and closes. Separately, loadSheetMeta reads
 * the file's title row into a SheetMeta that is cached per writer and cleared by onWriteFileBegin.
 */
package foundation.file.writer;

import foundation.data.translator.Translator;
import foundation.file.SheetMeta;
import foundation.file.mapping.FileIO;
import foundation.file.mapping.FileIORuntime;
import foundation.file.mapping.MappingRuntime;
import foundation.util.Util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.List;

/**
 * 写逗号分隔的CSV文本(GBK编码)
 */
public class CSVWriter extends FileWriter {
    /**
     * Open from onWriteFileBegin until onWriteFileComplete; every header and record line goes
     * through it.
     */
    private PrintWriter writer;
    private FileIORuntime mapping;
    /**
     * Result-set column positions, one per output column and parallel to translator; its length
     * sets how many values each record line gets.
     */
    private int[] fieldIndex;
    private Translator[] translator;

    /**
     * Title row of the file, read once and reused while the sheet name matches.
     */
    private SheetMeta sheetMetaCache;

    public void onWriteFileBegin() throws Exception {
        // Opening a PrintWriter on the file creates it or truncates it to empty, and every
        // character is then encoded as GBK.
        this.writer = new PrintWriter(this.file, "GBK");
        // Clears the title cache so the next loadSheetMeta call reads this file again.
        this.sheetMetaCache = null;
    }

    protected SheetMeta loadSheetMeta(FileIO fileIO) throws Exception {
        if (null != this.sheetMetaCache) {
            if (this.sheetMetaCache.getSheetName().equals(fileIO.getSheetname())) {
                return this.sheetMetaCache;
            } else {
                // A different sheet name gets a fresh SheetMeta with no columns, and the cache
                // keeps the first sheet's titles.
                return new SheetMeta(fileIO.getSheetname());
            }
        }
        
        this.sheetMetaCache = new SheetMeta(fileIO.getSheetname());
        final String ENCODE = "GBK";
        // Closing this stream in the finally block also releases the reader built on it.
        InputStream inputStream = new FileInputStream(this.file);
        try {
            //取前5行中第一个非空行作为标题行,按逗号拆分
	    	BufferedReader reader = new BufferedReader(
	    			new InputStreamReader(inputStream, ENCODE));
	    	String line = null;
	    	for (int i=0; i<5; i++) {
	    		line = reader.readLine();
	    		if (!Util.isEmptyStr(line)) {
	    			break;
	    		}
	    	}
	    	// When the loop ends on an empty line, the cached meta is returned with no columns.
	    	if (Util.isEmptyStr(line)) {
	    		return this.sheetMetaCache;
	    	}
	    	// Titles are split on every comma with no quote handling, and String.split drops
	    	// trailing empty fields, so "a,b,," gives two titles.
	    	String[] titles = line.split(",");
	    	this.sheetMetaCache.addColumns(titles);
        } finally {
        	inputStream.close();
        }
        return this.sheetMetaCache;
    }

    public void onWriteFileComplete() {
        // The writer is null if onWriteFileBegin never ran; any exception from flush or close is
        // swallowed.
        if (null != this.writer) {
            try {
                this.writer.flush();
                this.writer.close();
            } catch (Exception e) {

            }
        }
    }

    public void onWriteDataBegin() throws Exception {
        // The runtime mapping comes from the inherited fileIO field and is kept for this block of
        // data.
        this.mapping = this.fileIO;
        List<MappingRuntime> columns = this.mapping.getColumns();
        for (int i=0; i<columns.size(); i++) {
            MappingRuntime column = columns.get(i);
            // A comma precedes every column but the first, so three columns print as a,b,c; header
            // names get none of the quoting applied to values.
            if (i>0) {
                writer.print(",");
            }
            String name = this.onGetColumnName(column);
            writer.print(name);
        }
        // Taken after the header so that onWriteOneData can index both arrays by output column
        // number.
        this.fieldIndex = this.mapping.getColumnFieldIndex();
        this.translator = this.mapping.getColumnTranslator();
    }

    public void onWriteDataComplete(int total) {
    }

    public void onWriteOneData(ResultSet rslt) throws Exception {
        int max = this.fieldIndex.length;
        // Each record first ends the previous line, which also closes the header line, so the file
        // ends without a line break.
        this.writer.println();
        for (int i=0; i<max; i++) {
            // JDBC column positions start at 1.
            Object obj = rslt.getObject(this.fieldIndex[i]);
            String value;
            if (null!=obj) {
                value = this.translator[i].toString(obj);
            } else {
                // A null value becomes an empty field, which shows as two adjacent commas.
                value = "";
            }
            // A value holding a comma, a quote or a line break is quoted, with its quotes doubled.
            if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
                // For example, a"b,c is written as "a""b,c".
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            if (i>0) {
                this.writer.print(",");
            }
            this.writer.print(value);
        }
    }
}
