package foundation.file.mapping;

import foundation.file.mapping.rule.Rule;
import foundation.file.mapping.value.ValueCreator;
import foundation.persist.Field;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;

public class MappingRuntime {
	private ColumnName name;
	private Field field;
	private ValueCreator valueCreator;
	private int columnIndex;
	private int fieldIndex;
	private CellStyle style;
	private Formater formater;
	private boolean virtualColumn;
	private boolean virtualField;
	private List<Rule> rules;

	public MappingRuntime(String columnName, Field field) throws Exception{
		name = new ColumnName(columnName);
		this.field = field;
		rules = new ArrayList<Rule>();
	}

	public MappingRuntime(String columnName, ValueCreator creator) throws Exception{
		name = new ColumnName(columnName);
		this.valueCreator = creator;
	}

	public ColumnName getName() {
		return name;
	}

	public Field getField() {
		return field;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public CellStyle getStyle() {
		return style;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public Formater getFormater() {
		return formater;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public void setColumnIndex(int index) {
		columnIndex = index;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public void setStyle(CellStyle style) {
		this.style = style;
	}

	public void setFormater(Formater formater) {
		this.formater = formater;
	}

    public void setVirtualColumn(boolean virtualColumn) {
        this.virtualColumn = virtualColumn;
    }

    public void setVirtualField(boolean virtualField) {
        this.virtualField = virtualField;
    }

    public boolean isVirtualColumn() {
        return virtualColumn;
    }

    public boolean isVirtualField() {
        return virtualField;
    }

	public ValueCreator getValueCreator() {
		return valueCreator;
	}

	public void appendRule(Rule rule) {
		rules.add(rule);
	}

}
