/*
 * Resolves named placeholders in upload SQL templates. The names stdTable, tempTable,
 * conditionField, updateField, filterField and fieldNames are built from the UploadMapping in
 * args[0]. Any other name goes to the EventListener in args[1], together with args[2]. Condition
 * and update fragments pair each configured field of the standard table with the same field in the
 * temp table. The filter fragment is first built with @{field} markers, and each marker is then
 * replaced with the listener's value for that field. fieldNames lists the columns the two tables
 * share.
 */
package foundation.file.mapping;

import foundation.file.EventListener;
import foundation.persist.TableMetaCenter;
import foundation.persist.sql.SQLContext;

public class UploadSetter extends SQLContext {

	@Override
	public String getSqlString(String name, Object... args) throws Exception {
		
		if ("stdTable".equalsIgnoreCase(name)) {
			UploadMapping mapping = (UploadMapping)args[0];
			return mapping.getStdTable();
		} else if ("tempTable".equalsIgnoreCase(name)) {
			UploadMapping mapping = (UploadMapping)args[0];
			return mapping.getTempTable();
		} else if ("conditionField".equalsIgnoreCase(name)) {
			UploadMapping mapping = (UploadMapping)args[0];
			String[] conditionFields = mapping.getConditionFields();
			return getConditionSql(conditionFields, mapping);
		} else if ("updateField".equalsIgnoreCase(name)) {
			UploadMapping mapping = (UploadMapping)args[0];
			String[] updateFields = mapping.getUpdateFields();
			return getUpdateSql(updateFields, mapping);
		} else if ("filterField".equalsIgnoreCase(name)) {
			UploadMapping mapping = (UploadMapping)args[0];
			EventListener eventListener = (EventListener)args[1];
			String[] filterFields = mapping.getFilterFields();
			// For example, filter field ["region"] gives "region='@{region}' and 1=1". A listener
			// value of "O'Neil" then turns it into "region='O''Neil' and 1=1". A null value
			// becomes an empty string.
			String result = getFilterSql(filterFields), variantName, variant;
			
			// Each pass replaces one @{name} placeholder; a listener value that itself contains
			// "@" is not searched again.
			for (int i = 0; filterFields != null && i < filterFields.length; i++) {
				variantName = filterFields[i];
				variant = eventListener.getSqlString(variantName, args[2]);
				// the value sits inside a quoted SQL literal, so quotes are doubled
				if (variant != null)
					variant = variant.replace("'", "''");
				else
					variant = "";
				result = result.replace("@{" + variantName + "}", variant);
			}
			
			return result;
		} else if ("fieldNames".equalsIgnoreCase(name)) {
			UploadMapping mapping = (UploadMapping)args[0];
			return getFieldSql(mapping);
		} else {
			EventListener eventListener = (EventListener)args[1];
			return eventListener.getSqlString(name, args[2]);
		}
	}
	
	/**
	 * For fields ["code","day"], standard table S and temp table T, the result is "S.code = T.code
	 * and S.day = T.day and 1=1". The trailing "1=1" closes the last "and".
	 */
	private String getConditionSql(String[] fields, UploadMapping mapping) {
		String tempTable = mapping.getTempTable();
		String stdTable = mapping.getStdTable();
		
		StringBuilder sb = new StringBuilder();
		
		for (String field : fields)
			sb.append(stdTable + "." + field 
					+ " = " + tempTable + "." +  field + " and ");
		
		return sb.append("1=1").toString();
	}
	
	private String getUpdateSql(String[] fields, UploadMapping mapping) {
		String tempTable = mapping.getTempTable();
		String stdTable = mapping.getStdTable();
		
		StringBuilder sb = new StringBuilder();
		
		for (String field : fields)
			sb.append(stdTable + "." + field 
					+ " = " + tempTable + "." +  field + ",");
		
		// Drops the final comma, so ["qty","price"] yields "S.qty = T.qty,S.price = T.price".
		return sb.toString().substring(0, sb.length() - 1);
	}
	
	/**
	 * Takes the lowercased column names of both tables from TableMetaCenter and keeps the
	 * standard-table names that also occur in the temp table, in standard-table order. For
	 * example, std {id,name,qty} and temp {name,qty,flag} give "name,qty".
	 */
	private String getFieldSql(UploadMapping mapping) throws Exception {
		String stdTable = mapping.getStdTable();
		String tempTable = mapping.getTempTable();
		StringBuilder sb = new StringBuilder();
		
		String[] stdNames = TableMetaCenter.getInstance().get(stdTable).getLowerNames();
		String[] tempNames = TableMetaCenter.getInstance().get(tempTable).getLowerNames();
		
		for (String sname : stdNames)
			for (String tname : tempNames)
				if (sname.equals(tname))
					sb.append(tname + ",");
		
		return sb.toString().substring(0, sb.length() - 1);
	}
	
	private String getFilterSql(String[] fields) throws Exception {
		// With no filter fields configured, the result is "1=1", which matches every row.
		if (fields == null) return "1=1";
		
		String result = "";
		
		for (String field : fields) {
			result += (field + "='@{" + field + "}' and ");
		}
		
		result += "1=1";
		return result;
	}
}
