/*
 * Holds one column-to-field rule of an upload mapping: the source column name, the target field,
 * an optional formula and an optional rule type. The loader passes the column name and parent id
 * to the constructor and fills the rest from the current result-set row. As an IRuledValue, the
 * detail exposes its field name and rule type to the rule code.
 */
package foundation.file.mapping;

import foundation.rule.IRuledValue;
import foundation.rule.RuleType;
import foundation.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UploadMappingDetail implements IRuledValue {
	private String id;
	private String columnname;
	private String fieldname;
	private String parentid;
	private boolean active;
	private int no;
	private String formula;
	private RuleType ruleType;
	
	public UploadMappingDetail(String columnname, String parentid) {
		this.columnname = columnname;
		this.parentid = parentid;
	}
	
	/**
	 * Reads columns by position: 1 id, 3 field name, 5 active flag, 6 order number, 7 formula, 8
	 * rule. Columns 2 and 4 are skipped because the constructor already received them. An
	 * unreadable order number becomes 0. A rule text that names no RuleType constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	public void load(ResultSet rslt) throws SQLException {
		id = rslt.getString(1);
		fieldname = rslt.getString(3);
		active = Util.stringToBoolean(rslt.getString(5));
		no = Util.stringToInt(rslt.getString(6), 0);
		formula = rslt.getString(7);
		String rule = rslt.getString(8);
		if (rule != null)
			ruleType =RuleType.valueOf(rule);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColumnname() {
		return columnname;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public RuleType getRuleType() {
		return ruleType;
	}

	public void setRuleType(RuleType ruleType) {
		this.ruleType = ruleType;
	}

	@Override
	public String getRuledValue() {
		return fieldname;
	}

	@Override
	public RuleType getRuledType() {
		return ruleType;
	}
	
	@Override
	public String toString() {
		return "UploadMappingDetail [columnname=" + columnname + ", fieldname=" + fieldname + ", formula=" + formula
				+ "]";
	}
}
