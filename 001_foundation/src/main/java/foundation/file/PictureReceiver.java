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
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class PictureReceiver extends Callable {
	private static long MAX_SIZE = 3 * 10 * 1024 * 1024;
	private File tempPath;
	private List<String> urlList;

	@Override
	protected void doReceive(String[] paths) throws Exception {
		logger.debug("开始接受上传的文件...");
		try {
			urlList = new ArrayList<String>();
			String typeCode = request.getParameter("typecode");
			String relatedId = request.getParameter("id");

			List<org.apache.commons.fileupload.FileItem> fileItemList = getFileList(request);
			if (fileItemList == null || fileItemList.size() == 0) {
				return;
			}

			for (org.apache.commons.fileupload.FileItem fileItem : fileItemList) {
				if (fileItem == null) {
					continue;
				}

				if (!fileItem.isFormField()) {
					receiveOneFile(fileItem, typeCode, relatedId);
				}
			}

			resultPool.addValue("urls", urlList);
		} catch (Exception e) {
			writer.ReplyError(e.getMessage());
		}
	}

	private void receiveOneFile(org.apache.commons.fileupload.FileItem fileItem, String typeCode, String parentId) throws Exception {
		String filename = fileItem.getName();
		long size = fileItem.getSize();
		if (Util.isEmptyStr(filename) || (size == 0)) {
			return;
		}

		if (!isPlainTypeCode(typeCode)) {
			throw new Exception("error typecode: " + typeCode);
		}

		File resposity = new File(Configer.getPath_ImageLib(typeCode));
		// 构建新的文件名...
		filename = Util.newShortGUID() + Util.getFileExt(filename);
		// 存盘...
		saveOneFile(resposity, filename, fileItem);
		String root = resposity.getPath();
		root = root.substring(root.indexOf("imagelib"));
		root = root.replace("\\", "/");
		root = "../" + root;
		String filePath = root + "/" + filename;

		// 将URL加入返回列表, filePath是相对于应用的根路径;
		urlList.add(filePath);

		if ("headimg".equalsIgnoreCase(typeCode)) { // 头像
			// 将URL加入用户的Headimg...
			NamedSQL namedSQL = NamedSQL.getInstance("updateHeadImg");
			namedSQL.setParam("userid", onlineUser.getId());
			namedSQL.setParam("headimg", filePath);
			SQLRunner.execSQL(namedSQL);
		} else if ("attachment".equalsIgnoreCase(typeCode)) { // 附件
			// 插入附件记录...
			NamedSQL namedSQL = NamedSQL.getInstance("insertAttachment");
			namedSQL.setParam("id", Util.newShortGUID());
			namedSQL.setParam("parentid", parentId);
			namedSQL.setParam("url", filePath);
			SQLRunner.execSQL(namedSQL);
		}
	}

	private static boolean isPlainTypeCode(String typeCode) {
		if (typeCode == null) {
			return true;
		}
		for (String part : typeCode.split("[/\\\\]")) {
			if ("..".equals(part.trim())) {
				return false;
			}
		}
		return true;
	}

	private void saveOneFile(File resposity, String name, org.apache.commons.fileupload.FileItem fileItem) throws IOException {
		if (!resposity.exists()) {
			resposity.mkdirs();
		}
		File file = new File(resposity, name);
		InputStream inputStream = fileItem.getInputStream();

		try {
			FileOutputStream outputStream = new FileOutputStream(file);

			try {
				int len;
				byte[] buffer = new byte[1024];

				while ((len = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, len);
				}
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	@SuppressWarnings("unchecked")
	private List<org.apache.commons.fileupload.FileItem> getFileList(HttpServletRequest httpRequest) throws Exception {
		tempPath = new File(Configer.getPath_Upload(this.onlineUser.getName()));

		DiskFileItemFactory diskFileFactory = new DiskFileItemFactory();
		diskFileFactory.setSizeThreshold(5 * 1024 * 1024);
		diskFileFactory.setRepository(tempPath);

		ServletFileUpload fileUpload = new ServletFileUpload(diskFileFactory);
		fileUpload.setSizeMax(MAX_SIZE);

		List<org.apache.commons.fileupload.FileItem> result = null;
		try {
			result = fileUpload.parseRequest(httpRequest);

			return result;
		} catch (FileUploadBase.SizeLimitExceededException e) {
			throw new Exception("文件尺寸超过规定大小:" + MAX_SIZE + "字节");
		}
	}
}
