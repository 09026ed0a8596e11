// Stand-in for the jacob COM bridge to Microsoft Excel: Open and SaveAs are done through Apache POI.
// This is not the real jacob library; it has only what foundation.file.writer.ExcelTranslator calls.
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/** The Excel.Application object; no other program id is known. */
public class ActiveXComponent extends Dispatch {

	/**
	 * Unknown ids throw IllegalArgumentException, not jacob's ComFailException.
	 */
	public ActiveXComponent(String programId) {
		super(programId);
	}

	/** Visible and DisplayAlerts are accepted and ignored: no window or dialog exists here. */
	public void setProperty(String propertyName, Variant arg) {
		if (!"Visible".equals(propertyName) && !"DisplayAlerts".equals(propertyName)) {
			throw new IllegalArgumentException("stand-in for jacob: unknown property " + propertyName
					+ " on Excel.Application");
		}
	}

	public Variant getProperty(String propertyName) {
		return Dispatch.get(this, propertyName);
	}

	public Variant invoke(String callAction, Variant... args) {
		return Dispatch.call(this, callAction, (Object[]) args);
	}

	public Dispatch getObject() {
		return this;
	}
}
