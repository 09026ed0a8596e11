/*
 * Wraps one uploaded commons-fileupload item: it takes the item's stream and name, rejects names
 * with no usable dot, and picks a FileType from the extension and size. An xlsb upload is first
 * written to a GUID-prefixed xlsb file under the save path and converted to an xlsx beside it. The
 * stream, name and type then switch to that xlsx. Only that path sets tempFile, so isXlsb reports
 * whether it ran, and callers clean up through the two delete methods.
 */
package foundation.file;

import foundation.config.Configer;
import foundation.file.writer.ExcelTranslator;
import foundation.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 上传文件记录;
 * 
 */
public class FileRecord {
	private File tempFile, targetFile;
	private InputStream inputStream;
	private String fileName;
	private FileType type;

	/*
	 * 上传的文件扩展名不同,处理方式不同;
	 * xlsx<10Mb,用Excel2007处理;
	 * xlsx>=10Mb,用Sax处理,速度较快;
	 * xls,用Excel2003处理;
	 * txt,用Text处理;
	 * csv, 用CSV处理;
	 */
	public FileRecord(org.apache.commons.fileupload.FileItem fileItem) throws Exception {
		inputStream = fileItem.getInputStream();
		fileName = fileItem.getName();
		int dot = fileName.lastIndexOf(".");
		// A dot at index 0, as in ".xlsx", is also rejected; the stream is closed before throwing
		// because no caller receives it.
		if (dot <= 0) {
			inputStream.close();
			throw new Exception("error file name: " + fileName);
		}
		String ext = fileName.substring(dot + 1);
		// The match is case-sensitive, so "XLSB" goes to valueOfString and gets the default
		// Excel2007 type.
		if ("xlsb".equals(ext)) {// xlsb先转换为xlsx
			transExcel();
			reReadExcel();
		} else {
			long size = fileItem.getSize();
			type = FileType.valueOfString(ext, size);
		}
	}

	// 上传的xlsb存盘后, 另存为xlsx;
	private void transExcel() throws Exception {
		createFile();
		FileUtils.copyInputStreamToFile(inputStream, tempFile);
		ExcelTranslator.saveAs07(tempFile, targetFile);
	}

	// 重新读取转换后的文件;
	private void reReadExcel() throws Exception {
		// copyInputStreamToFile has already consumed the upload stream, so a new stream is opened
		// over the converted file.
		inputStream = new BufferedInputStream(new FileInputStream(targetFile));
		fileName = this.targetFile.getName();
		long size = targetFile.length();
		type = FileType.valueOfString("xlsx", size);
	}

	// 在文件保存目录下准备xlsb与转换后xlsx的文件, 以GUID区分每次上传;
	private void createFile() throws Exception {
		String name = Util.newShortGUID() + "_" + FilenameUtils.getBaseName(fileName);
		tempFile = new File(Configer.getFileSavePath(name + ".xlsb"));
		targetFile = new File(Configer.getFileSavePath(name + ".xlsx"));
	}

	public FileType getType() {
		return type;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getFileName() {
		return fileName;
	}

	public File getTempFile() {
		return tempFile;
	}

	public boolean isXlsb() {
		return tempFile != null;
	}

	public void deleteTargetFile() {

		if (this.targetFile != null) {
			this.targetFile.delete();
		}
	}

	public void deleteTempFile() {
		if (this.tempFile != null)
			this.tempFile.delete();
	}
}
