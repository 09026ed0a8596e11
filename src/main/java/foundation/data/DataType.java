/*
 * Maps a JDBC type code to one of six value kinds.
 */
package foundation.data;

import java.sql.Types;

/**
 * The kinds of value a field holds, taken from its JDBC type.
 */
public enum DataType {
	String, Integer, Double, Decimal, Date, Boolean;

	public static DataType valueOfSQLType(int sqlType) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return Integer;
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return Double;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return Decimal;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return Date;
		// Any code not listed, such as VARCHAR, CHAR or CLOB, is treated as String.
		default:
			return String;
		}
	}
}
