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

  public DataList(int size, int fieldCount) {
    this.items = new ArrayList<DataLine>(size);
    this.fieldCount = fieldCount;
  }

  public DataLine append() {
    DataLine dataLine = new DataLine(fieldCount);
    this.items.add(dataLine);
    return dataLine;
  }

  public int getFieldCount() {
    return this.fieldCount;
  }

  @Override
  public Iterator<DataLine> iterator() {
    return this.items.iterator();
  }

  public MappingRuntime getMapping() {
    return mapping;
  }

  public void setMapping(MappingRuntime mapping) {
    this.mapping = mapping;
  }

  public DataLine get(int index) {
    return this.items.get(index);
  }

  public int size() {
    return this.items.size();
  }
}
