/*
 * Upload or download scope parsed leniently: empty or unrecognised text gives Application, so
 * Unknown is never returned.
 */
package foundation.file;

import foundation.util.Util;

/**
 * 文件上传,下载;
 * 
 * Application对所有用户适用;
 * 
 */
public enum Range {
	OnlineUser, Application, Unknown;

	public static Range valueOfString(String value) {
		if (Util.isEmptyStr(value)) {
			return Application;
		}
		if ("OnlineUser".equalsIgnoreCase(value))
			return OnlineUser;
		else if ("Application".equalsIgnoreCase(value))
			return Application;
		else
			return Application;
	}
}
