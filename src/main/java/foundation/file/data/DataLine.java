/*
 * Holds one parsed row, either in a fixed array sized by the int constructor or in a growable list
 * from the no-argument constructor; get reads the array when it exists and the list otherwise, and
 * rowno records the row's number.
 */
package foundation.file.data;

import java.util.ArrayList;
import java.util.List;

/** 一行数据 **/

public class DataLine {
	
	private Object[] datas;
	private List<Object> cells;
	
	private int rowno;
	
	public DataLine() {
		cells = new ArrayList<Object>();
	}
	
	public DataLine(int size) {
		
		datas = new Object[size];
	}
	
	public void set(int idx, Object object) {
		datas[idx] = object;
	}
	
	public Object get(int idx) {
		
		if(datas == null) {
			
			return cells.get(idx);
			
		} else {
			
			return datas[idx];
		}
	}
	
	public void add(Object obj) {
		
		cells.add(obj);
	}
	
	public int size() {
		
		return cells.size();
	}

	public List<Object> getCells() {
		return cells;
	}

	public int getRowno() {
		return rowno;
	}

	public void setRowno(int rowno) {
		this.rowno = rowno;
	}
}
