package foundation.data;

import foundation.persist.TableMeta;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of one query together with the meta of its columns.
 */
public class EntitySet implements Iterable<Entity> {

	private TableMeta tableMeta;
	private List<Entity> entities;

	public EntitySet(TableMeta tableMeta) {
		this.tableMeta = tableMeta;
		this.entities = new ArrayList<Entity>();
	}

	public void append(Object[] values) {
		entities.add(new Entity(tableMeta, values));
	}

	public TableMeta getTableMeta() {
		return tableMeta;
	}

	/**
	 * Records which fields are exported and the column titles they get, pair by pair.
	 */
	public void appendValidField(List<String> validColumns, List<String> validFields) {
		// Both lists grow in step, pairing title i with field i. They are appended to, so a second
		// call repeats the fields.
		tableMeta.getValidColumns().addAll(validColumns);
		tableMeta.getValidFields().addAll(validFields);
	}

	@Override
	public Iterator<Entity> iterator() {
		// Rows come in the order they were appended.
		return entities.iterator();
	}
}
