/*
 * Receives uploaded pictures and documents and saves each one, under a fresh generated name, in an
 * image-library folder chosen by the typecode parameter. The relative URLs of the saved files are
 * returned under "urls". For a headimg upload it also stores the URL as the user's head image, and
 * for attachment it inserts an attachment record linked to the id parameter. doReceive drives the
 * flow: getFileList parses the request, then receiveOneFile checks each file and stores it through
 * saveOneFile.
 */
package foundation.file;

import foundation.callable.Callable;
import foundation.config.Configer;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;
import foundation.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

// 接收上传文件 
public class PictureReceiver extends Callable
{
    private static long MAX_SIZE = 31457280; //30*1024*1024=31457280;
    // 只接收这些类型的文件, 图片库由网站直接提供
    private static List<String> FILE_TYPES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp",
            ".pdf", ".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".zip", ".rar");
    /**
     * Upload buffer folder for the current user, set by getFileList.
     */
    private File tempPath;
    /**
     * URLs of the files saved in the current request; reset at the start of doReceive.
     */
    private List<String> urlList;
    
    @Override
    protected void doReceive(String[] paths) throws Exception
    {
        logger.debug("开始接受上传的文件...");
        try
        {
            urlList = new ArrayList<String>();
            String typeCode = request.getParameter("typecode");
            String relatedId = request.getParameter("id");
            List<FileItem> fileItemList = getFileList(request);
            if (fileItemList != null && fileItemList.size() != 0)
            {
                for (FileItem fileItem : fileItemList)
                {
                    if (fileItem != null && !fileItem.isFormField())
                        receiveOneFile(fileItem, typeCode, relatedId);
                }
                resultPool.addValue("urls", urlList);
            }
        }
        catch(Exception e)
        {
            // Any failure, including a rejected type, ends the loop and is sent as the reply.
            // Files saved before it stay on disk, and no urls value is added.
            writer.ReplyError(e.getMessage());
        }
    }

    private void receiveOneFile(FileItem fileItem, String typeCode, String parentId) throws Exception 
    {
        String filename = fileItem.getName();
        long size = fileItem.getSize();
        // A part with no file name or no content is skipped without error.
        if (Util.isEmptyStr(filename) || size == 0)
            return;
        // A null typecode passes this check; otherwise it must be a single folder name.
        if (typeCode != null && !isFolderName(typeCode))
            throw new Exception("错误的类型: " + typeCode);
        // The extension is compared lowercased, so "photo.JPG" is accepted; the saved name keeps
        // the extension as sent.
        if (!FILE_TYPES.contains(Util.getFileExt(filename).toLowerCase()))
            throw new Exception("错误的文件类型: " + filename);
        File repository = new File(Configer.getPath_ImageLib(typeCode));
        // 构建新的文件名...
        filename = Util.newShortGUID() + Util.getFileExt(filename);
        // 存盘...
        saveOneFile(repository, filename, fileItem);
        // Turns the folder into a URL relative to the application root. For example,
        // C:\web\imagelib\headimg becomes ../imagelib/headimg, and the file becomes
        // ../imagelib/headimg/ab12.png. The folder path must contain "imagelib", or substring
        // receives -1 and throws.
        String root = repository.getPath();
        root = root.substring(root.indexOf("imagelib"));
        root = root.replace("\\", "/");
        root = "../" + root;
        String filePath = root + "/" + filename;
        // 将URL加入返回列表, filePath是相对于应用的根路径;
        urlList.add(filePath);
        if ("headimg".equalsIgnoreCase(typeCode)) // 头像
        {
            // 将URL加入用户的Headimg...
            NamedSQL namedSQL = NamedSQL.getInstance("updateHeadImg");
            namedSQL.setParam("userid", onlineUser.getId());
            namedSQL.setParam("headimg", filePath);
            SQLRunner.execSQL(namedSQL);
        }
        else if ("attachment".equalsIgnoreCase(typeCode)) // 附件
        {
            // 插入附件记录...
            NamedSQL namedSQL = NamedSQL.getInstance("insertAttachment");
            namedSQL.setParam("id", Util.newShortGUID());
            namedSQL.setParam("parentid", parentId);
            namedSQL.setParam("url", filePath);
            SQLRunner.execSQL(namedSQL);
        }
    }
    
    /**
     * Rejects ".", ".." and any name holding a slash, backslash, colon or NUL character, so the
     * value can only name one folder level.
     */
    private static boolean isFolderName(String name)
    {
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(':') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Copies the part to repository/name in 1 KB chunks, creating the folder if needed. The nested
     * finally blocks close the input stream even when the output file cannot be opened.
     */
    private void saveOneFile(File repository, String name, FileItem fileItem) throws IOException
    {
        if (!repository.exists())
            repository.mkdirs();
        File file = new File(repository, name);
        InputStream inputStream = fileItem.getInputStream();
        try
        {
            FileOutputStream outputStream = new FileOutputStream(file);
            try 
            {
                byte[] buffer = new byte[1024];
                int length;
                while((length = inputStream.read(buffer)) > 0)
                    outputStream.write(buffer, 0, length);
            }
            finally
            {
                outputStream.close();
            }    
        }
        finally
        {
            inputStream.close();
        }    
    }
    
    /**
     * Parts over 5 MiB (5*1024*1024 bytes) are buffered in the user's upload folder. The whole
     * request is capped at MAX_SIZE, and exceeding it raises an Exception whose message gives the
     * limit in bytes.
     */
    private List<FileItem> getFileList(HttpServletRequest request) throws Exception
    {
        tempPath = new File(Configer.getPath_Upload(onlineUser.getName()));
        DiskFileItemFactory diskFileFactory = new DiskFileItemFactory();
        diskFileFactory.setSizeThreshold(5242880);
        diskFileFactory.setRepository(tempPath);
        
        ServletFileUpload fileUpload = new ServletFileUpload(diskFileFactory);
        fileUpload.setSizeMax(MAX_SIZE);
        List<FileItem> result = null;
        try
        {
            result = fileUpload.parseRequest(request);
        }
        catch (FileUploadBase.SizeLimitExceededException e)
        {
            throw new Exception("文件尺寸超过规定大小:" + MAX_SIZE + "字节");
        }

        return result;
    }
}
