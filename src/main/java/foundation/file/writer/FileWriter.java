/*
 * Fills a copy of a template file with query results, one section per FileIO of a download
 * request. rewriteFile brackets the job with onWriteFileBegin and onWriteFileComplete. For each
 * FileIO, it reads the existing sheet layout and then hands the theme's named SQL to
 * SQLRunner.getData, with this writer wrapped in a StepLoader as the consumer. Its onDataBegin,
 * onGetOneData, onDataComplete and onException callbacks forward to the subclass hooks, which read
 * the request, the runtime mapping and the file from fields.
 */
package foundation.file.writer;

import foundation.config.Configer;
import foundation.file.FileRequest;
import foundation.file.FileType;
import foundation.file.SheetMeta;
import foundation.file.download.DownloadRequest;
import foundation.file.mapping.ColumnName;
import foundation.file.mapping.FileIO;
import foundation.file.mapping.FileIORuntime;
import foundation.file.mapping.MappingRuntime;
import foundation.file.mapping.Theme;
import foundation.persist.TableMeta;
import foundation.persist.sql.IDataConsumer;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;
import foundation.persist.sql.StepLoader;
import foundation.util.Util;
import foundation.variant.Expression;
import foundation.variant.VariantContext;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public abstract class FileWriter extends VariantContext implements IDataConsumer{
    protected static Logger logger = Logger.getLogger(FileWriter.class);

    protected FileRequest request;
    protected FileIORuntime fileIO;
    protected File file;

    /**
     * FileType is compared by identity, and CSV, any unlisted type and null all get a CSVWriter.
     */
    public static FileWriter createInstance(FileType fileType){
        if(FileType.CSV==fileType){
            return new CSVWriter();
        }else if(FileType.Excel2003==fileType){
            return new Excel2003Writer();
        }else if(FileType.Excel2007==fileType){
            return new Excel2007Writer();
        }else if(FileType.Text==fileType){
            return new TextWriter();
        }else{
            return new CSVWriter();
        }
    }

    public File createFile(DownloadRequest request) throws Exception {
        File template = request.getTemplateFile();
        File tempPath = new File(Configer.getPath_Temp(request.getOnlineUser().getName()));
        if(!tempPath.exists()) tempPath.mkdirs();

        FileType fileType = request.getFileType();
        file = new File(tempPath,Util.newDateTimeStr("yyyyMMddkkmmss")+"."+fileType.toSuffix());
        // The template is copied first so that subclasses write into a file that already holds its
        // layout.
        FileUtils.copyFile(template, file);

        rewriteFile(request, file);
        return file;
    }

    /**
     * Writes the request's data into the given file, which already holds the template.
     */
    public void rewriteFile(DownloadRequest request, File file) throws Exception {
        this.request = request;
        this.linkContext(request);
        this.file = file;

        // onWriteFileComplete sits in finally, so the subclass can close its output even when a
        // theme throws.
        onWriteFileBegin();
        try{
            List<FileIO> fileIOList = request.getFileIOList();
            for(FileIO fileIO : fileIOList){
                SheetMeta sheetMeta = loadSheetMeta(fileIO);
                writeOneTheme(fileIO, sheetMeta);
            }
        }finally{
            onWriteFileComplete();
        }
    }

    protected abstract SheetMeta loadSheetMeta(FileIO fileIO) throws Exception;

    /**
     * Reads the titles of the FileIO's sheet from its header row; a missing sheet or row gives an
     * empty SheetMeta.
     */
    protected static SheetMeta loadSheetMeta(Workbook workbook, FileIO mapping) {
        SheetMeta sheetMeta = new SheetMeta(mapping.getSheetname());

        Sheet sheet = workbook.getSheet(mapping.getSheetname());
        if (null == sheet) {
            return sheetMeta;
        }

        Row row = sheet.getRow(mapping.getRownum());
        if (null == row) {
            return sheetMeta;
        }
        // getFirstCellNum is the first used column and getLastCellNum is one past the last, so
        // leading null placeholders put each title at its sheet column index. For example, header
        // cells in columns 2 to 4 give first 2, last 5, and the list null, null, t2, t3, t4.
        int min = row.getFirstCellNum();
        int max = row.getLastCellNum();
        for (int i=0; i<max; i++) {
            if (i < min) {
                sheetMeta.addColumn(null);
            } else {
                Cell cell = row.getCell(i);
                if (null == cell) {
                    sheetMeta.addColumn(null);
                } else {
                    // POI's getStringCellValue throws on a numeric header cell.
                    String title = cell.getStringCellValue();
                    sheetMeta.addColumn(title);
                }
            }
        }
        return sheetMeta;
    }


    /**
     * The row under the rows that the sheet already holds, 0 for an empty sheet.
     */
    protected static int nextRowNum(Sheet sheet) {
        // Rows 0 to 4 give 5. The physical count tells an empty sheet apart from one whose only
        // row is row 0.
        return sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
    }

    /**
     * 查询主题对应的数据，并逐行交给本写入器处理。
     */
    private void writeOneTheme(FileIO fileIO, SheetMeta sheetMeta) throws Exception {
        Theme theme       = fileIO.getTheme();
        NamedSQL namedSQL = theme.getNamedSQL();

        // SQL parameters are filled from this context, which includes the beginNo and pageSize
        // answers of getStringValue.
        this.setParametersTo(namedSQL);
        StepLoader dataLoader = new StepLoader(this);
        // onDataBegin casts args[0] to FileIO and args[1] to SheetMeta, so these two must be
        // passed in this order.
        SQLRunner.getData(namedSQL, dataLoader, fileIO,sheetMeta);

    }

    @Override
    public void onDataBegin(ResultSetMetaData resultSetMeta, Object... args) throws Exception {
        FileIO fileIO = (FileIO)args[0];
        SheetMeta sheetMeta = (SheetMeta)args[1];
        TableMeta tableMeta = TableMeta.getInstance(resultSetMeta);

        //创建完该sheet所用的运行数据
        this.fileIO = fileIO.toRuntime(sheetMeta,tableMeta);
        onWriteDataBegin();
    }

    @Override
    public void onGetOneData(ResultSet rslt, Object... args) throws Exception {
        onWriteOneData(rslt);
    }

    @Override
    public void onDataComplete(int total, Object... args) {
    	onWriteDataComplete(total);
    }

    @Override
    public void onException(int count, Exception e) {
        logger.error("write file error: " + e.getClass()+e.getMessage());
        // After logging, the subclass still receives onWriteDataComplete with the row count so
        // far, so it can finish the section.
        onWriteDataComplete(count);
    }

    protected abstract void onWriteFileBegin() throws Exception;
    protected abstract void onWriteDataBegin() throws Exception;
    protected abstract void onWriteOneData(ResultSet rslt) throws Exception;
    protected abstract void onWriteDataComplete(int total);
    protected abstract void onWriteFileComplete() throws Exception ;

    protected String onGetColumnName(MappingRuntime column){
        ColumnName name = column.getName();
        if(!name.isExpression()){
            return name.getText();
        }
        Expression expression = name.getExpression();
        // Expression names are evaluated against the request's parameters, not this writer's.
        request.setParametersTo(expression);
        return expression.getString();
    }

    @Override
    public String getStringValue(String name){
        // Both names match ignoring case and are answered with a literal question mark; every
        // other name yields null.
        if("beginNo".equalsIgnoreCase(name) ){
            return "?";
        }else if("pageSize".equalsIgnoreCase(name)){
            return "?";
        }
        return null;
    }
}
