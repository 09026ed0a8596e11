/*
 * Holds parsed rows that share one field count: append creates each row as a DataLine with
 * fieldCount array slots, stores it and returns it for the caller to fill. The list also keeps the
 * mapping its rows belong to.
 */
package foundation.file.data;

import foundation.file.mapping.MappingRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 解析的文件数据列表 **/

public class DataList implements Iterable<DataLine> {

	private List<DataLine> items;
	// 字段个数
	private int fieldCount;
	// 相关的模板
	private MappingRuntime mapping;
	
	/**
	 * size only presizes the backing list; size() still starts at zero.
	 */
	public DataList(int size, int fieldCount) {
		
		items = new ArrayList<DataLine>(size);
		this.fieldCount = fieldCount;
	}

	public DataLine append() {
		
		DataLine dataLine = new DataLine(fieldCount);
		items.add(dataLine);
		
		return dataLine;
	}
	
	public int getFieldCount() {
		
		return fieldCount;
	}
	
	@Override
	public Iterator<DataLine> iterator() {

		return items.iterator();
	}

	public MappingRuntime getMapping() {
		return mapping;
	}

	public void setMapping(MappingRuntime mapping) {
		this.mapping = mapping;
	}

	public DataLine get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}
}
