package foundation.file.data;

import java.util.ArrayList;
import java.util.List;

/** 一行数据 **/

public class DataLine {

  private Object[] datas;
  private List<Object> cells;

  public DataLine() {
    this.cells = new ArrayList<Object>();
  }

  public DataLine(int size) {
    this.datas = new Object[size];
  }

  public void set(int idx, Object object) {
    this.datas[idx] = object;
  }

  public Object get(int idx) {
    if(this.datas == null)
      return this.cells.get(idx);
    return this.datas[idx]; 
  }

  public void add(Object obj) {
    this.cells.add(obj);
  }

  public int size() {
    return cells.size();
  }
}
