package foundation.persist.sql;

import java.sql.ResultSet;

/**
 * Reads the rows of a query.
 */
public interface ILoadable {

	/**
	 * Called once per query run; the result set is closed by the caller after this returns.
	 */
	public void load(ResultSet rslt, Object... args) throws Exception;
}
