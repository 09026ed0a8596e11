package foundation.persist.sql;

import java.sql.PreparedStatement;

/**
 * Fills and runs a prepared statement, e.g. a batch insert.
 */
public interface ISavable {

	/**
	 * The caller commits after this returns and rolls back if it throws.
	 */
	public void save(PreparedStatement stmt, Object... args) throws Exception;
}
