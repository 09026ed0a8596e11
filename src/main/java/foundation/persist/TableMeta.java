/*
 * Built from a result set's metadata. It keeps each column as a Field in position order, plus a
 * map from lower-cased label to position. Name lookups go through the map, and index lookups go
 * through the list with one subtracted. validColumns and validFields start empty and are filled by
 * callers such as EntitySet.appendValidField.
 */
package foundation.persist;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The columns of a table or query. Indexes are JDBC column positions, counted from 1; names are
 * found ignoring case.
 */
public class TableMeta implements Iterable<Field> {

	private List<Field> fields;
	private Map<String, Integer> indexMap;
	private List<String> validColumns;
	private List<String> validFields;

	/**
	 * Private, so only getInstance builds a meta.
	 */
	private TableMeta() {
		fields = new ArrayList<Field>();
		indexMap = new HashMap<String, Integer>();
		validColumns = new ArrayList<String>();
		validFields = new ArrayList<String>();
	}

	public static TableMeta getInstance(ResultSetMetaData resultSetMeta) throws SQLException {
		TableMeta result = new TableMeta();
		int count = resultSetMeta.getColumnCount();
		for (int i = 1; i <= count; i++) {
			// Uses the column label, so a column selected as "a AS b" is known as b.
			result.fields.add(new Field(resultSetMeta.getColumnLabel(i), resultSetMeta.getColumnType(i)));
			// Labels that differ only in case share one key. For ID at 1 and id at 2, both stay in
			// the list, but "id" maps to 2.
			result.indexMap.put(resultSetMeta.getColumnLabel(i).toLowerCase(), i);
		}
		return result;
	}

	public boolean contains(String name) {
		// Positions start at 1, so any found name gives a value above 0.
		return getIndex(name) > 0;
	}

	/**
	 * Gives -1 for a name the meta lacks.
	 */
	public int getIndex(String name) {
		if (name == null) return -1;
		Integer index = indexMap.get(name.toLowerCase());
		return index == null ? -1 : index;
	}

	public Field get(int index) {
		// Counts from 1, so get(1) is the first column and get(0) throws
		// IndexOutOfBoundsException.
		return fields.get(index - 1);
	}

	public Field get(String name) {
		int index = getIndex(name);
		// Gives null for a name the meta lacks.
		return index < 0 ? null : get(index);
	}

	public List<Field> getFields() {
		return fields;
	}

	public String[] getLowerNames() {
		String[] result = new String[fields.size()];
		for (int i = 0; i < result.length; i++) {
			// In column order: result[0] belongs to position 1.
			result[i] = fields.get(i).getName().toLowerCase();
		}
		return result;
	}

	public List<String> getValidColumns() {
		return validColumns;
	}

	public List<String> getValidFields() {
		return validFields;
	}

	@Override
	public Iterator<Field> iterator() {
		return fields.iterator();
	}
}
