/*
 * Writes query results as tab-separated GBK text: a header line of column names, then one line per
 * row, with each value rendered by its column's translator.
 */
package foundation.file.writer;

import foundation.data.translator.Translator;
import foundation.file.SheetMeta;
import foundation.file.mapping.FileIO;
import foundation.file.mapping.FileIORuntime;
import foundation.file.mapping.MappingRuntime;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.List;

public class TextWriter extends FileWriter{

    private PrintWriter writer;
    private FileIORuntime mapping;
    private int[] fieldIndex;
    private Translator[] translator;
    private String spliter = "\t";

    @Override
    public void onWriteFileBegin() throws Exception {
        // Opening the PrintWriter truncates the file, so the copied template content is replaced,
        // not appended to.
        writer = new PrintWriter(file,"GBK");
    }

    @Override
    public void onWriteFileComplete() {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (Exception ignored) { }
        }
    }

    @Override
    public void onWriteDataBegin() throws Exception {
        mapping = fileIO;
        List<MappingRuntime> columns = mapping.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            MappingRuntime column = columns.get(i);

            // 每一列之间加上分隔符。
            if (i > 0) {
                writer.print(spliter);
            }

            String name = onGetColumnName(column);
            writer.print(name);
        }
        // Field indexes and translators are fetched once per theme and reused for every row.
        fieldIndex = mapping.getColumnFieldIndex();
        translator = mapping.getColumnTranslator();
    }

    @Override
    public void onWriteOneData(ResultSet rslt) throws Exception {
        int max = fieldIndex.length;
        // Each row starts with a line break instead of ending with one, so the header needs no
        // trailing break and the file ends without one; two rows give three lines.
        writer.println();
        for (int i = 0;i < max; i++) {
            // fieldIndex holds result set column positions, and translator[i] belongs to the i-th
            // output column; a null value is written as an empty field.
            Object obj = rslt.getObject(fieldIndex[i]);
            String value ="";
            if(obj!=null){
                value = translator[i].toString(obj);
            }

            // 每一列之间加上分隔符。
            if (i > 0) {
                writer.print(spliter);
            }
            writer.print(value);

        }

    }

    @Override
    public void onWriteDataComplete(int total) {

    }

    // 文本文件不支持读取sheet信息, 总是写出标题行
    @Override
    protected SheetMeta loadSheetMeta(FileIO io) throws Exception {
        return new SheetMeta(io.getSheetname());
    }
}
