package foundation.persist.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Reads a query batch by batch: the query runs again, with new load parameters, while
 * hasNextForLoad is true.
 */
public interface IStepLoadable extends ILoadable {

	public boolean hasNextForLoad();

	/**
	 * Called before every run of the query, the first one included.
	 */
	public void setLoadParameters(PreparedStatement ps) throws SQLException;
}
