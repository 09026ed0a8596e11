/*
 * Saves parsed file rows into the table named by a MappingRuntime, using one batched insert.
 * saveData prepares a "batchInsert" NamedSQL from the mapping's table, fields and placeholders,
 * then hands itself to SQLRunner.saveData, which is expected to call save back with the prepared
 * statement. save binds each DataLine's values, cleaned by valid, plus a fresh short GUID as the
 * last parameter. It flushes the batch every 5000 rows and once more at the end. totalCnt is set
 * only after every batch succeeds, and saveData returns it.
 */
package foundation.file.data;

import foundation.file.IReporter;
import foundation.file.mapping.MappingRuntime;
import foundation.persist.sql.ISavable;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;
import foundation.util.Util;

import java.sql.PreparedStatement;

/** 保存模板映射对应生成的数据 **/

public class DataReveiver implements ISavable {

  private MappingRuntime mapping;
  private DataList dataList;

  // 总数据量
  private int totalCnt;

  public DataReveiver(MappingRuntime mapping, DataList dataList)
      throws Exception {
    this.mapping = mapping;
    this.dataList = dataList;
  }

  /** 保存数据
   * @param reporter 报告器
   * @return 数据量 **/
  public int saveData(IReporter reporter) throws Exception {
    String tableName = this.mapping.getTableName();
    NamedSQL namedSQL = NamedSQL.getInstance("batchInsert");
    namedSQL.setTableName(tableName);
    namedSQL.setFieldNames(mapping.getFields());
    namedSQL.setPlaceHolders(mapping.getPlaceHolders());
    SQLRunner.saveData(namedSQL, this, reporter);
    return totalCnt;
  }

  @Override
  public void save(PreparedStatement stmt, Object... args) throws Exception {
    // Expects the reporter as the first extra argument; any other type fails the cast.
    IReporter reporter = (IReporter) args[0];

    int cnt = this.dataList.getFieldCount();
    int lineNo = 1;
    try {
      int batch = 5000;
      for(int i = 0; i < this.dataList.size(); i++) {
        DataLine dataLine = this.dataList.get(i);
        for(int j = 0; j < cnt; j++) {
          Object object = valid(dataLine.get(j));
          stmt.setObject(j + 1, object);
        }
        // 最后一个参数填入新生成的GUID
        stmt.setString(cnt+1, Util.newShortGUID());
        stmt.addBatch();
        reporter.progress(lineNo * 100/this.dataList.size() - 1);
        lineNo++;

        // Rows go to the database every 5000, e.g. after rows 5000 and 10000, so the pending batch
        // stays bounded; the call after the loop sends the remainder.
        if((i + 1) % batch == 0) {
          stmt.executeBatch();
          stmt.clearBatch();
        }
      }

      // 收尾
      stmt.executeBatch();
      // lineNo ends one past the last row, so this equals the number of rows saved.
      this.totalCnt = lineNo - 1;
    } catch(Exception e) {
      // Any failure is rethrown with the 1-based line number in the message; the original
      // exception is not chained.
      String error = new StringBuilder("保存第")
          .append(lineNo)
          .append("行数据时发生错误：")
          .append(e.getMessage())
          .toString();
      throw new Exception(error);
    }
  }

  /**
   * Turns null or empty values into SQL null, and a value ending in "%" into a fraction string:
   * "12.5%" becomes "0.125", while a non-number such as "abc%" becomes "abc". Other values pass
   * through unchanged.
   */
  private Object valid(Object obj) {
    if(obj == null)
      return null;

    String object = obj.toString();
    if(Util.isEmptyStr(object))
      return null;

    if (object.endsWith("%")) {
        String subStr = object.substring(0, object.length()-1);
        try {
            Double value = Double.valueOf(subStr);
            return value / 100.0 + "";
        } catch (Exception e) {
            return subStr;
        }
    }

    return obj;
  }
}
