package foundation.persist;

import foundation.data.DataType;

import java.sql.Types;

/**
 * One column of a table or query.
 */
public class Field {

	private String name;
	/**
	 * A java.sql.Types constant.
	 */
	private int sqlType;
	private DataType dataType;

	/**
	 * A field the table meta does not describe, such as a generated id, is taken as text.
	 */
	public Field(String name) {
		this(name, Types.VARCHAR);
	}

	public Field(String name, int sqlType) {
		this.name = name;
		this.sqlType = sqlType;
		// The data type is derived once, here, from the SQL type.
		this.dataType = DataType.valueOfSQLType(sqlType);
	}

	public String getName() {
		return name;
	}

	public int getSQLType() {
		return sqlType;
	}

	public DataType getDataType() {
		return dataType;
	}
}
