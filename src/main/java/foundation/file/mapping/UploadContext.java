/*
 * Resolves named SQL fragments for an upload between a temporary table and a standard table.
 * getSqlString dispatches on the fragment name: table names, join conditions, update assignments,
 * the shared column list and a filter are built from the UploadMapping in args[0]. Filter values
 * and any other name are requested from the EventListener in args[1], with args[2] passed through
 * to it. The private builders turn field arrays into text that ends in a complete clause, such as
 * a trailing "1=1".
 */
package foundation.file.mapping;

import foundation.file.EventListener;
import foundation.persist.TableMetaCenter;
import foundation.persist.sql.SQLContext;

public class UploadContext extends SQLContext {

    /**
     * Names are matched ignoring case; any name not listed falls through to the listener, which
     * then needs args[1] and args[2] to be present.
     */
    public String getSqlString(String name, Object... args) throws Exception {
        if ("stdTable".equalsIgnoreCase(name)) {
            UploadMapping mapping = (UploadMapping) args[0];
            return mapping.getStdTable();
        }
        if ("tempTable".equalsIgnoreCase(name)) {
            UploadMapping mapping = (UploadMapping) args[0];
            return mapping.getTempTable();
        }
        if ("conditionField".equalsIgnoreCase(name)) {
            UploadMapping mapping = (UploadMapping) args[0];
            String[] conditionFields = mapping.getConditionFields();
            return getConditionSql(conditionFields, mapping);
        }
        if ("updateField".equalsIgnoreCase(name)) {
            UploadMapping mapping = (UploadMapping) args[0];
            String[] updateFields = mapping.getUpdateFields();
            return getUpdateSql(updateFields, mapping);
        }
        if ("filterField".equalsIgnoreCase(name)) {
            UploadMapping mapping = (UploadMapping) args[0];
            EventListener eventListener = (EventListener) args[1];
            String[] filterFields = mapping.getFilterFields();
            // Filter text is built with @{field} markers first, and each marker is then replaced
            // by the listener's value for that field, or by an empty string when the listener
            // returns null.
            String result = getFilterSql(filterFields);
            // one pass for each field's placeholder, so a value holding "@" is not searched again
            for (int i = 0; filterFields != null && i < filterFields.length; i++) {
                String variantName = filterFields[i];
                String variant = eventListener.getSqlString(variantName, args[2], mapping);
                if (variant == null) {
                    variant = "";
                }
                result = result.replace("@{" + variantName + "}", variant);
            }
            return result;
        }
        if ("fieldNames".equalsIgnoreCase(name)) {
            UploadMapping mapping = (UploadMapping) args[0];
            return getFieldSql(mapping);
        }

        EventListener eventListener = (EventListener) args[1];
        // For names not handled above, the mapping is passed as the listener's last argument
        // rather than its second.
        return eventListener.getSqlString(name, args[2], args[0]);

    }

    /**
     * With fields [a, b], standard table S and temp table T this gives "S.a = T.a and S.b = T.b
     * and 1=1"; the closing 1=1 completes the last "and", and an empty array gives just "1=1".
     */
    private String getConditionSql(String[] fields, UploadMapping mapping) {
        String tempTable = mapping.getTempTable();
        String stdTable = mapping.getStdTable();
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            sb.append(stdTable + "." + field + " = " + tempTable + "." + field + " and ");
        }
        return sb.append("1=1").toString();
    }

    /**
     * With fields [a, b] this gives "S.a = T.a,S.b = T.b", because the final character, a trailing
     * comma, is cut off.
     */
    private String getUpdateSql(String[] fields, UploadMapping mapping) {
        String tempTable = mapping.getTempTable();
        String stdTable = mapping.getStdTable();
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            sb.append(stdTable + "." + field + " = " + tempTable + "." + field + ",");
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * Keeps the lowercased column names that both tables share, in the standard table's order and
     * joined by commas; standard columns [id, name, qty] and temp columns [name, id, note] give
     * "id,name".
     */
    private String getFieldSql(UploadMapping mapping) throws Exception {
        String stdTable = mapping.getStdTable();
        String tempTable = mapping.getTempTable();
        StringBuilder sb = new StringBuilder();
        String[] stdNames = TableMetaCenter.getInstance().get(stdTable).getLowerNames();
        String[] tempNames = TableMetaCenter.getInstance().get(tempTable).getLowerNames();
        for (String sname : stdNames) {
            for (String tname : tempNames) {
                if (sname.equals(tname)) {
                    sb.append(tname + ",");
                }
            }
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * A null array yields "1=1"; fields [x, y] yield "x='@{x}' and y='@{y}' and 1=1", whose quoted
     * markers the filterField branch then fills in.
     */
    private String getFilterSql(String[] fields) throws Exception {
        if (fields == null) {
            return "1=1";
        }
        String result = "";
        for (String field : fields) {
            result += field + "='@{" + field + "}' and ";
        }
        result += "1=1";
        return result;
    }

}
