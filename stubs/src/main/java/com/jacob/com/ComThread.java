// Stand-in for the jacob COM bridge to Microsoft Excel: Open and SaveAs are done through Apache POI.
// This is not the real jacob library; it has only what foundation.file.writer.ExcelTranslator calls.
package com.jacob.com;

public abstract class ComThread {

	/** No COM apartment exists here: the stand-in keeps no per-thread state, so this does nothing. */
	public static void InitSTA() {
	}

	/** Pairs with InitSTA; there is nothing to release. */
	public static void Release() {
	}
}
