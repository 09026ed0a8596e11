// Stand-in for the jacob COM bridge to Microsoft Excel: Open and SaveAs are done through Apache POI.
// This is not the real jacob library; it has only what foundation.file.writer.ExcelTranslator calls.
package com.jacob.com;

public class Variant {
	/** A Boolean, an Integer, a version text or a Dispatch. */
	final Object value;

	public Variant(boolean in) {
		value = Boolean.valueOf(in);
	}

	public Variant(int in) {
		value = Integer.valueOf(in);
	}

	/** For the values the stand-in hands back: dispatch objects and texts. */
	Variant(Object in) {
		value = in;
	}

	public Dispatch toDispatch() {
		if (value instanceof Dispatch) {
			return (Dispatch) value;
		}
		throw new IllegalStateException("Variant holds " + value + ", not a dispatch object");
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
