package foundation.persist;

import java.sql.SQLException;

/**
 * Steps through a list of field definitions: call first, then next before each read.
 */
public interface IFieldReader {

	public void first();

	/**
	 * False once the fields are used up.
	 */
	public boolean next() throws SQLException;

	public String getFieldName() throws SQLException;

	public int getFieldType() throws SQLException;

	public int getFieldLength() throws SQLException;

	/**
	 * A JDBC nullability code.
	 */
	public int getNullable() throws SQLException;
}
