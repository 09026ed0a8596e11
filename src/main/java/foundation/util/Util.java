package foundation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.poi.ss.usermodel.DateUtil;

public class Util {

	/**
	 * Tried in this order. Parsing need not use all of the text, so a date-only pattern placed
	 * first would drop the time of "2024-01-02 10:00:00".
	 */
	private static final String[] DatePatterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd" };

	/**
	 * null, or a value whose text is blank, counts as empty.
	 */
	public static boolean isEmptyStr(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	/**
	 * "T", "true", "Y", "yes" and "1" give true, ignoring case; anything else gives false.
	 */
	public static boolean stringToBoolean(String value) {
		// null, "" and blank text give false.
		if (isEmptyStr(value)) return false;
		value = value.trim();
		return "T".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value)
				|| "yes".equalsIgnoreCase(value) || "1".equals(value);
	}

	public static int stringToInt(String value, int defaultValue) {
		if (isEmptyStr(value)) return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String newShortGUID() {
		// The result is 32 hex characters: the UUID without its four dashes.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String newDateTimeStr(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * The extension of the last path part, with its dot, e.g. "a/b.png" gives ".png"; a name
	 * without one gives "".
	 */
	public static String getFileExt(String fileName) {
		// Only the text after the last '/' or '\' is used, so a dot in a folder name is not read
		// as the extension. With neither present, -1 + 1 keeps the whole name.
		String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/**
	 * Splits on ASCII or full-width commas and semicolons, dropping spaces and empty parts; null
	 * gives an empty array.
	 */
	public static String[] split(String value) {
		if (isEmptyStr(value)) return new String[0];
		// Spaces are removed everywhere, even inside a part: "a b, c" gives "ab" and "c".
		value = value.replace("，", ",").replace("；", ",").replace(";", ",").replace(" ", "");
		// Leading and trailing commas are cut first so that split gives no empty first part:
		// ",a,,b," gives "a" and "b".
		return value.replaceAll("^,+|,+$", "").split(",+");
	}

	/**
	 * Converts a spreadsheet date serial, e.g. 43466 is 2019-01-01.
	 */
	public static Date doubleToDate(double value) {
		// A value outside the spreadsheet date range gives null.
		if (!DateUtil.isValidExcelDate(value)) return null;
		return DateUtil.getJavaDate(value);
	}

	/**
	 * Tries the patterns in DatePatterns in turn; empty text gives null.
	 */
	public static Date StringToDate(String value) throws ParseException {
		if (isEmptyStr(value)) return null;
		value = value.trim();
		for (String pattern : DatePatterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// The format is not lenient, so a month 13 fails this pattern instead of rolling into
			// the next year.
			format.setLenient(false);
			try {
				return format.parse(value);
			} catch (ParseException e) {
				continue;
			}
		}
		// This is reached only when no pattern parses the text.
		throw new ParseException("error date: " + value, 0);
	}
}
