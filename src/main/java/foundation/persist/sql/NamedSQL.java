/*
 * Keeps registered SQL templates in a static map by lower-cased name. getInstance looks a template
 * up and builds a new NamedSQL with the same name and text, using sqlCreator.newInstance(). Every
 * setter goes through setParam into that expression's variant list. getSQL and getParamValues then
 * give the text to prepare and the values to bind.
 */
package foundation.persist.sql;

import foundation.persist.Field;
import foundation.util.ContentBuilder;
import foundation.variant.Expression;
import foundation.variant.IExpression;
import foundation.variant.VariantList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL text kept by name. Each getInstance gives a copy whose variables can be set: "@{x}" is
 * written into the text, ":x" is bound as a parameter.
 */
public class NamedSQL implements IExpression {

	/**
	 * A later append under a name that differs only in case replaces the earlier entry.
	 */
	private static Map<String, NamedSQL> sqlMap = new HashMap<String, NamedSQL>();

	protected String name;
	protected String sql;
	protected Expression sqlCreator;

	public NamedSQL(String name, String sql) throws Exception {
		this.name = name;
		this.sql = sql;
		this.sqlCreator = new Expression(sql, Expression.SQL);
	}

	public static NamedSQL getInstance(String name) throws Exception {
		// Lookup ignores case, so "planMonth" and "PLANMONTH" find the same template.
		NamedSQL namedSQL = sqlMap.get(name.toLowerCase());
		if (namedSQL == null) {
			// An unknown name throws rather than returning null.
			throw new Exception("named sql not exists: " + name);
		}
		return namedSQL.newInstance();
	}

	public static void append(NamedSQL namedSQL) {
		sqlMap.put(namedSQL.getName().toLowerCase(), namedSQL);
	}

	public NamedSQL newInstance() throws Exception {
		NamedSQL instance = new NamedSQL(name, sql);
		instance.sqlCreator = sqlCreator.newInstance();
		return instance;
	}

	public void setParam(String name, Object value) {
		sqlCreator.getVariantList().setValue(name, value);
	}

	public void setTableName(String tableName) {
		// These setters only fill variables by fixed names. The template decides where, or
		// whether, tableName, filter, orderBy, fieldNames and placeHolders appear.
		setParam("tableName", tableName);
	}

	public void setFilter(String filter) {
		setParam("filter", filter);
	}

	public void setOrderBy(String orderBy) {
		setParam("orderBy", orderBy);
	}

	public void setFieldNames(List<Field> fields) {
		ContentBuilder builder = new ContentBuilder(", ");
		for (Field field : fields) {
			builder.append(field.getName());
		}
		// The field names are joined in list order into the fieldNames variable.
		setParam("fieldNames", builder.toString());
	}

	public void setPlaceHolders(String placeHolders) {
		setParam("placeHolders", placeHolders);
	}

	@Override
	public VariantList getVariantList() {
		// The variant list of this instance's expression, so changes to it affect this instance's
		// SQL.
		return sqlCreator.getVariantList();
	}

	public String getName() {
		return name;
	}

	public String getOriginalSql() {
		// The text as registered, before any variable is filled.
		return sql;
	}

	/**
	 * The SQL to prepare, with the variables written in and a "?" for each parameter.
	 */
	public String getSQL() {
		return sqlCreator.getString();
	}

	public List<Object> getParamValues() throws Exception {
		return sqlCreator.getParamValues();
	}
}
