package foundation.persist.sql;

import foundation.variant.IExpression;
import foundation.variant.VariantList;

/**
 * Gives the SQL text of variables by name, from the arguments it is handed.
 */
public abstract class SQLContext {

	/**
	 * Null means this context has no value for the name.
	 */
	public abstract String getSqlString(String name, Object... args) throws Exception;

	/**
	 * Sets each variable of the SQL that this context answers; a null answer leaves it as it is.
	 */
	public void setParametersTo(IExpression namedSQL, Object... args) throws Exception {
		VariantList variantList = namedSQL.getVariantList();
		for (String name : variantList) {
			String value = getSqlString(name, args);
			if (value != null) {
				// Values are set as SQL text, not bound parameters.
				variantList.setValue(name, value);
			}
		}
	}
}
