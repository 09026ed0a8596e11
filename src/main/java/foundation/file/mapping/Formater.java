/*
 * Pairs a configured Format with an optional POI cell style and applies that style to cells.
 */
package foundation.file.mapping;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;

public class Formater {
	private Format format;
	private CellStyle cellStyle;

	public Formater(Format format) {
		this.format = format;
	}

	/**
	 * Leaves the cell's existing style untouched when no style is held.
	 */
	public void exec(Cell cell) {
		if (cellStyle == null){
			return;
		}
		cell.setCellStyle(cellStyle);
	}

	public Format getFormat() {
		return format;
	}

	public CellStyle getCellStyle() {
		return cellStyle;
	}

}
