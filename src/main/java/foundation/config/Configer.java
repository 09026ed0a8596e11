package foundation.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file. Folder settings relative to the current directory are taken from there.
 */
public class Configer {

	private static Properties params = new Properties();

	public static synchronized void load(File file) throws Exception {
		// Loaded into a fresh set and swapped in at the end, so a failed load keeps the old
		// settings.
		Properties result = new Properties();
		InputStream inputStream = new FileInputStream(file);
		try {
			result.load(inputStream);
		} finally {
			inputStream.close();
		}
		params = result;
	}

	public static String getParam(String name) {
		return params.getProperty(name);
	}

	/**
	 * With uploadPath or tempPath unset, File treats the parent as absent and the user folder is
	 * relative to the current directory.
	 */
	public static String getPath_Upload(String userName) {
		return new File(getParam("uploadPath"), userName).getPath();
	}

	public static String getPath_Temp(String userName) {
		return new File(getParam("tempPath"), userName).getPath();
	}

	/**
	 * The image folder itself when no type code is given.
	 */
	public static String getPath_ImageLib(String typeCode) {
		File root = new File(getParam("imageLibPath"));
		return typeCode == null ? root.getPath() : new File(root, typeCode).getPath();
	}

	/**
	 * Example: "data" gives <templatePath>/data.xlsx.
	 */
	public static String getPath_ExcelTemplate(String name) {
		return new File(getParam("templatePath"), name + ".xlsx").getPath();
	}

	/**
	 * Creates the folder when it is missing.
	 */
	public static String getFileSavePath(String fileName) {
		File root = new File(getParam("fileSavePath"));
		if (!root.exists()) {
			root.mkdirs();
		}
		return new File(root, fileName).getPath();
	}
}
