/*
 * Holds an ordered list of lines and writes each to the output in list order; the list starts
 * empty.
 */
package foundation.file.data;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** 结果模板 **/

public class ResultTemplate {
	private List<StringLine> lines;

	public ResultTemplate() {
		this.lines = new ArrayList<StringLine>();
	}

	public void write(PrintWriter out, List<String> columnNames) {
		for(StringLine line : lines)
			line.write(out, columnNames);
	}
}
