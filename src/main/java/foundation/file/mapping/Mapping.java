/*
 * Holds one configured column-to-field mapping read from an entity and turns it into a
 * MappingRuntime once the caller knows the sheet and field positions. load must run before either
 * toRuntime method, since both read the values it sets. One toRuntime binds a persisted Field and
 * builds the configured rules; the other binds a ValueCreator for columns that have no field.
 */
package foundation.file.mapping;

import foundation.data.Entity;
import foundation.file.mapping.rule.Rule;
import foundation.file.mapping.value.ValueCreator;
import foundation.persist.Field;
import foundation.util.Util;

public class Mapping {
	private FileIO parent;
	private String columnName;
	private String fieldName;
	private int no;
	private String[] rules;
	private Format format;
	private String valueCreator;
	private boolean virtualColumn;
	private boolean virtualField;

	public void load(Entity entity) throws Exception {
		fieldName = entity.getString("fieldname");
		columnName = entity.getString("columnname");
		// Backslashes become forward slashes, so "a\b" is stored as "a/b"; empty names are left as
		// they were read.
		if (!Util.isEmptyStr(columnName)) {
            columnName = columnName.replace("\\", "/");
        }
		// Integer.parseInt throws NumberFormatException when the "no" value is missing or is not a
		// whole number, which aborts the load.
		no = Integer.parseInt(entity.getString("no"));
		String rule = entity.getString("rule");
		rules =	Util.split(rule);
		// An unrecognised or missing formatter code leaves format null; the Formater built later
		// still wraps that null.
		format = Format.valueOfString(entity.getString("formatter"));
		valueCreator = entity.getString("valueCreator");
        virtualColumn = Util.stringToBoolean(entity.getString("virtualColumn"));
		virtualField = Util.stringToBoolean(entity.getString("virtualField"));
	}

	public MappingRuntime toRuntime(Field field, int columnIndex, int fieldIndex) 
			throws Exception {
		MappingRuntime runtime = new MappingRuntime(columnName, field);
		runtime.setColumnIndex(columnIndex);
		runtime.setFieldIndex(fieldIndex);
		runtime.setFormater(new Formater(format));
		runtime.setVirtualColumn(virtualColumn);
		runtime.setVirtualField(virtualField);
		// Rules are created by name and appended in the configured order.
		for (String ruleName : rules) {
			Rule rule = Rule.getInstance(ruleName);
			runtime.appendRule(rule);
		}
		return runtime;
	}

	/**
	 * Variant for columns whose value comes from a ValueCreator; fieldIndex -1 marks that no table
	 * field backs this column.
	 */
	public MappingRuntime toRuntime(int columnIndex) throws Exception{
		ValueCreator creator = ValueCreator.getInstance(valueCreator);
		MappingRuntime runtime = new MappingRuntime(columnName, creator);
		runtime.setColumnIndex(columnIndex);
		runtime.setFieldIndex(-1);
		runtime.setFormater(new Formater(format));
        runtime.setVirtualColumn(virtualColumn);
        runtime.setVirtualField(virtualField);
		return runtime;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getNo() {
		return no;
	}

	public FileIO getParent() {
		return parent;
	}

	public void setParent(FileIO parent) {
		this.parent = parent;
	}

    public boolean isVirtualColumn() {
        return virtualColumn;
    }

    public boolean isVirtualField() {
        return virtualField;
    }

	public String[] getRules() {
		return rules;
	}

}
