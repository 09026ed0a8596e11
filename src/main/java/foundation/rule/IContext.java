package foundation.rule;

import foundation.file.data.DataList;

import java.util.Collection;

/**
 * What rules check: the field names at hand and the rows read.
 */
public interface IContext {

	/**
	 * Null until set on the engine.
	 */
	public Collection<String> getCollection();

	public DataList getDataList();
}
