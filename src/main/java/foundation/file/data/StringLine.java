/*
 * A line holding a fixed string that is printed as-is, ignoring the column names.
 */
package foundation.file.data;

import java.io.PrintWriter;
import java.util.List;

/** 比较容易处理的一行 **/

public class StringLine implements ILine {

  private String value;

  public StringLine(String value) {
    this.value = value;
  }

  @Override
  public void write(PrintWriter out, List<String> columnNames) {
    out.println(value);
  }
}
