/*
 * Contract for one output line that writes itself to a PrintWriter, given the column names.
 */
package foundation.file.data;

import java.io.PrintWriter;
import java.util.List;

/** 定义行的接口 **/

public interface ILine {

  public void write(PrintWriter out, List<String> columnNames);
}
