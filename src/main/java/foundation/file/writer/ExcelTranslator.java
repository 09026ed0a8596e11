/*
 * Converts Excel workbooks between formats by driving a hidden Excel application over COM through
 * JACOB, so Excel must be installed on the host. Each conversion opens a COM single-threaded
 * apartment for the calling thread, creates an Excel.Application, opens the input, calls SaveAs
 * with a format code, closes the workbook, quits Excel and releases the apartment. Cleanup runs in
 * finally blocks, so no COM state outlives a call. The methods are static synchronized, so
 * conversions and the availability probe run one at a time on the class lock.
 */
package foundation.file.writer;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 使用ACTIVEX技术去处理EXCEL文件，目前暂且如此。
 */
public class ExcelTranslator {
    /**
     * Failures are logged only at debug level, so they appear only when that level is enabled for
     * this class.
     */
    private static  Logger logger = Logger
            .getLogger(ExcelTranslator.class);


    /**
     * 检查能否创建并退出Excel的COM对象。
     */
    public static synchronized boolean testComActive(){
        // InitSTA must come before any COM object is created on this thread, and Release in the
        // finally balances it even when creation fails.
        ComThread.InitSTA();//每线程调用
        try{
            // If Excel cannot be created, this throws and the probe returns false instead of
            // propagating the error.
            ActiveXComponent xl = new ActiveXComponent("Excel.Application");
            // Quitting at once keeps the probe from leaving an Excel process running.
            xl.invoke("Quit", new Variant[] {});
            return true;
        }catch(Exception e){
            logger.debug(e);
            return false;
        }finally{
            com.jacob.com.ComThread.Release();
        }
    }

    /** ACTIVEX技术，还不知道局限性，将文件另存为xlsx格式  */
    public static synchronized void saveAs07(File inFile,File outFile)throws Exception{
        // An existing readable output file is deleted before any COM work starts.
        if(outFile.exists()&& outFile.canRead()){
            outFile.delete();
        }
        ComThread.InitSTA();//每线程调用
        // 建立Excel对象
        try{
            // The nested try blocks clean up in reverse order: close the workbook, then quit
            // Excel, then release the apartment, and each step runs even if an earlier one threw.
            ActiveXComponent xl = new ActiveXComponent("Excel.Application");
            try{
                Dispatch workbooks=null;
                Dispatch workbook=null;
                try{
                    // 不显示Excel
                    xl.setProperty("Visible", new Variant(false));
                    // With alerts off, Excel raises no dialogs, such as an overwrite prompt, which
                    // would block a hidden instance that nobody can answer.
                    xl.setProperty("DisplayAlerts", new Variant(false));

                    //打开文档
                    workbooks = xl.getProperty("Workbooks").toDispatch();

                    // Only the absolute input path is passed, so every other Open option keeps
                    // Excel's default.
                    workbook = Dispatch.call(workbooks, "Open",
                            inFile.getAbsolutePath()
                    ).toDispatch();

                    //输入文件存为xlsx格式
                    Dispatch.invoke(workbook, "SaveAs", Dispatch.Method, new Object[] {
                            outFile.getAbsolutePath(),
                            new Variant(51)
                    }, new int[1]);
                }finally{
                    // False means the input is not saved again. If Open failed, workbook is still
                    // null, the call throws, and the empty catch swallows it so that Quit still
                    // runs.
                    try{Dispatch.call(workbook, "Close", new Object[]{new Variant(false)});}catch(Exception ed){}
                }

            }finally{//(2)退出
                // A failing Quit is swallowed so it cannot replace the exception that started the
                // unwind.
                try{xl.invoke("Quit", new Variant[0]);}catch(Exception ed){}
            }

        }catch(Exception e){
            // The exception is logged and rethrown unchanged, so callers see the original COM
            // failure.
            logger.debug(e);
            throw e;
        }finally{
            com.jacob.com.ComThread.Release();
        }

    }

    /** 另存为03文件 */
    public static synchronized void saveAs03(File inFile,File outFile)throws Exception{
        if(outFile.exists()&& outFile.canRead()){
            outFile.delete();
        }
        ComThread.InitSTA();//每线程调用
        // 建立Excel对象
        try{
            ActiveXComponent xl = new ActiveXComponent("Excel.Application");
            try{
                Dispatch workbooks=null;
                Dispatch workbook=null;
                try{
                    // 不显示Excel
                    xl.setProperty("Visible", new Variant(false));
                    xl.setProperty("DisplayAlerts", new Variant(false));

                    //打开文档
                    workbooks = xl.getProperty("Workbooks").toDispatch();

                    // The sequence is the same as in saveAs07, except for the SaveAs format code:
                    // 56 here against 51 there, matching the xls target named below.
                    workbook = Dispatch.call(workbooks, "Open",
                            inFile.getAbsolutePath()
                    ).toDispatch();

                    //输入文件存为xls格式
                    Dispatch.invoke(workbook, "SaveAs", Dispatch.Method, new Object[] {
                            outFile.getAbsolutePath(),
                            new Variant(56)
                    }, new int[1]);
                }finally{
                    try{Dispatch.call(workbook, "Close", new Object[]{new Variant(false)});}catch(Exception ed){}
                }

            }finally{//(2)退出
                try{xl.invoke("Quit", new Variant[0]);}catch(Exception ed){}
            }

        }catch(Exception e){
            logger.debug(e);
            throw e;
        }finally{
            com.jacob.com.ComThread.Release();
        }

    }

    /** 将文件另存为xlsb格式 */
    public static synchronized void saveAsXlsb(File inFile,File outFile){
        ComThread.InitSTA();//每线程调用
        ActiveXComponent xl = null;
        Dispatch workbooks=null;
        Dispatch workbook=null;
        // Here all steps share one try. The output is deleted only after Excel has been created,
        // any failure is wrapped in an unchecked RuntimeException, and one finally closes, quits
        // and releases in that order.
        try {//(1)转换
            xl = new ActiveXComponent("Excel.Application");	// 建立Excel对象
            if(outFile.exists()&& outFile.canRead()){
                outFile.delete();
            }

            // 不显示Excel
            xl.setProperty("Visible", new Variant(false));
            xl.setProperty("DisplayAlerts", new Variant(false));

            workbooks = xl.getProperty("Workbooks").toDispatch();
            // Open gets all fifteen positional arguments: the path, thirteen short 1 values and an
            // int 1 for corruptload, as the trailing labels mark.
            workbook = Dispatch.invoke(workbooks,  "Open",  Dispatch.Method,  new Object[]{
                    inFile.getAbsolutePath(),//filename
                    (short)1,//updatelinks,
                    (short)1,//readonly
                    (short)1,//format
                    (short)1,//password,
                    (short)1,//writereadpassword
                    (short)1,//ignorereadonlyrecommended,
                    (short)1,//origin
                    (short)1,//delimiter
                    (short)1,//editable,
                    (short)1,//notify
                    (short)1,//converter
                    (short)1,//addtomce
                    (short)1,//local
                    1,//corruptload,
            }, new int[1]).toDispatch();


            //输入文件存为xlsb格式
            Dispatch.invoke(workbook, "SaveAs", Dispatch.Method, new Object[] {
                    outFile.getAbsolutePath(),
                    new Variant(50),
            }, new int[1]);

        } catch (Exception e) {
            logger.debug(e);
            throw new RuntimeException(e);
        }finally{//(2)退出
            // workbook or xl may still be null if an earlier step failed. The empty catches absorb
            // the resulting exceptions so that Release always runs.
            try{Dispatch.call(workbook, "Close", new Object[]{new Variant(false)});}catch(Exception ed){}
            try{xl.invoke("Quit", new Variant[0]);}catch(Exception ed){}
            com.jacob.com.ComThread.Release();
        }

    }


    /**
     * 一些测试活动
     *   */
    public static void main(String[] args){
        File inFile =new File("D:\\test\\prod.xlsx");
        File outFile = new File("D:\\test\\test2.xlsx");

        if(!inFile.exists()){
            System.out.println("file not exist:"+inFile);
            return;
        }
        if(outFile.exists()&& outFile.canRead()){
            outFile.delete();
        }

        ComThread.InitSTA();//每线程调用
        // 建立Excel对象
        try{
            ActiveXComponent xl = new ActiveXComponent("Excel.Application");
            try{
                // getObject exposes the raw Dispatch, so Version is printed twice: once through
                // the component and once through Dispatch.get.
                Object xlo = xl.getObject();

                Dispatch workbooks=null;
                Dispatch workbook=null;
                try{
                    System.out.println("version="+xl.getProperty("Version"));
                    System.out.println("version="+Dispatch.get((Dispatch) xlo, "Version"));

                    // Unlike the conversion methods, this run makes Excel visible so the steps can
                    // be watched.
                    xl.setProperty("Visible", new Variant(true));
                    xl.setProperty("DisplayAlerts", new Variant(false));

                    //打开文档
                    workbooks = xl.getProperty("Workbooks").toDispatch();
                    workbook = Dispatch.invoke(workbooks,  "Open",  Dispatch.Method,  new Object[]{
                            inFile.getAbsolutePath(),//filename
                            (short)1,//updatelinks,
                            (short)1,//readonly
                            (short)1,//format
                            (short)1,//password,
                            (short)1,//writereadpassword
                            (short)1,//ignorereadonlyrecommended,
                            (short)1,//origin
                            (short)1,//delimiter
                            (short)1,//editable,
                            (short)1,//notify
                            (short)1,//converter
                            (short)1,//addtomce
                            (short)1,//local
                            1,//corruptload,
                    }, new int[1]).toDispatch();


                    //输入文件存为xlsx格式
                    Dispatch.invoke(workbook, "SaveAs", Dispatch.Method, new Object[] {
                            outFile.getAbsolutePath(),
                            new Variant(51),
                    }, new int[1]);

                    System.err.println("ok!");
                }finally{
                    try{Dispatch.call(workbook, "Close", new Object[]{new Variant(false)});}catch(Exception ed){}
                }

            }finally{//(2)退出
                try{xl.invoke("Quit", new Variant[0]);}catch(Exception ed){}
            }

        }catch(Exception e){
            // Only the message is printed, and "done!" follows whether or not the conversion
            // succeeded.
            System.out.println(e.getMessage());
        }finally{
            com.jacob.com.ComThread.Release();
        }
        System.err.println("done!");


    }




}
