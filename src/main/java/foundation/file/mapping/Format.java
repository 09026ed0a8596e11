/*
 * Maps the formatter codes found in mapping configuration to a small set of cell formats.
 */
package foundation.file.mapping;

import org.apache.poi.ss.usermodel.CellStyle;

public enum Format {
    Percentage,

    Money, Qty, Date;

    /**
     * Matching ignores case; any other text, including null, yields null, which callers receive as
     * "no format".
     */
    public static Format valueOfString(String value) {
        if ("percent".equalsIgnoreCase(value)) {
            return Percentage;
        }
        if ("fmoney".equalsIgnoreCase(value)) {
            return Money;
        }
        if ("fqty".equalsIgnoreCase(value)) {
            return Qty;
        }
        if ("fdate".equalsIgnoreCase(value)) {
            return Date;
        }
        return null;
    }

    public CellStyle toCellStyle() {
        return null;
    }
}
