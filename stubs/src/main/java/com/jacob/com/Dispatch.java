// Stand-in for the jacob COM bridge to Microsoft Excel: Open and SaveAs are done through Apache POI.
// This is not the real jacob library; it has only what foundation.file.writer.ExcelTranslator calls.
package com.jacob.com;

import java.io.File;

import org.apache.poi.Version;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * One of three objects: the Excel application, its Workbooks collection, or one open workbook.
 * Any method or property name other than the few below throws, naming it.
 */
public class Dispatch {
	public static final int Method = 1;

	private static final String APPLICATION = "Excel.Application";
	private static final String WORKBOOKS = "Workbooks";
	private static final String WORKBOOK = "Workbook";

	private final String kind;
	/** Set for the application only. */
	private final Dispatch workbooks;
	/** Set for a workbook until it is closed. */
	private Workbook book;
	/** Set for the application once it has quit. */
	private boolean quit;

	/** The application object, made by ActiveXComponent. */
	protected Dispatch(String programId) {
		if (!APPLICATION.equals(programId)) {
			throw new IllegalArgumentException("stand-in for jacob: unknown program id " + programId);
		}
		kind = APPLICATION;
		workbooks = new Dispatch(WORKBOOKS, null);
	}

	private Dispatch(String kind, Workbook book) {
		this.kind = kind;
		this.workbooks = null;
		this.book = book;
	}

	public static Variant get(Dispatch dispatchTarget, String name) {
		check(dispatchTarget, name);
		if (APPLICATION.equals(dispatchTarget.kind) && "Workbooks".equals(name)) {
			return new Variant(dispatchTarget.workbooks);
		}
		if (APPLICATION.equals(dispatchTarget.kind) && "Version".equals(name)) {
			// Real Excel returns its own version number, not this text.
			return new Variant("stand-in on Apache POI " + Version.getVersion());
		}
		// Unknown names throw IllegalArgumentException here, where jacob throws ComFailException.
		throw unknown(dispatchTarget, "property", name);
	}

	public static Variant call(Dispatch dispatchTarget, String name, Object... attributes) {
		return run(dispatchTarget, name, attributes);
	}

	public static Variant invoke(Dispatch dispatchTarget, String name, int wFlags, Object[] oArg, int[] uArgErr) {
		// jacob also accepts Dispatch.Get and Dispatch.Put; this stub rejects them.
		if (wFlags != Method) {
			throw new IllegalArgumentException("stand-in for jacob: only Dispatch.Method is supported, not " + wFlags);
		}
		return run(dispatchTarget, name, oArg);
	}

	private static Variant run(Dispatch target, String name, Object[] args) {
		check(target, name);
		if (APPLICATION.equals(target.kind) && "Quit".equals(name)) {
			target.quit = true;
			return new Variant((Object) null);
		}
		// Open's further arguments (UpdateLinks, ReadOnly, ...) have no meaning for POI and are ignored.
		if (WORKBOOKS.equals(target.kind) && "Open".equals(name)) {
			String path = String.valueOf(value(args, 0, name));
			try {
				return new Variant(new Dispatch(WORKBOOK, PoiWorkbooks.open(new File(path))));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in for jacob: Open failed for " + path + ": " + e, e);
			}
		}
		if (WORKBOOK.equals(target.kind) && "SaveAs".equals(name)) {
			String path = String.valueOf(value(args, 0, name));
			Object format = value(args, 1, name);
			if (!(format instanceof Integer)) {
				throw new IllegalArgumentException("stand-in for jacob: SaveAs FileFormat must be an int, not " + format);
			}
			// Real Excel saves FileFormat 50 as xlsb; this stub throws instead.
			if ((Integer) format == 50) {
				throw new UnsupportedOperationException(
						"saving as xlsb (FileFormat 50) is not supported by the stand-in for the jacob COM bridge");
			}
			if ((Integer) format != 51 && (Integer) format != 56) {
				throw new UnsupportedOperationException("saving as FileFormat " + format
						+ " is not supported by the stand-in for the jacob COM bridge: only 51 (xlsx) and 56 (xls)");
			}
			try {
				PoiWorkbooks.save(target.book, new File(path), (Integer) format == 51);
			} catch (Exception e) {
				throw new IllegalStateException("stand-in for jacob: SaveAs failed for " + path + ": " + e, e);
			}
			return new Variant((Object) null);
		}
		// SaveChanges is ignored: the opened file is never written back.
		if (WORKBOOK.equals(target.kind) && "Close".equals(name)) {
			Workbook closing = target.book;
			target.book = null;
			try {
				closing.close();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in for jacob: Close failed: " + e, e);
			}
			return new Variant((Object) null);
		}
		throw unknown(target, "method", name);
	}

	private static void check(Dispatch target, String name) {
		if (target == null) {
			throw new IllegalArgumentException("stand-in for jacob: " + name + " called on a null dispatch");
		}
		if (target.quit) {
			throw new IllegalStateException("stand-in for jacob: Excel.Application has quit, cannot do " + name);
		}
		if (WORKBOOK.equals(target.kind) && target.book == null) {
			throw new IllegalStateException("stand-in for jacob: workbook is closed, cannot do " + name);
		}
	}

	/** The argument at index, unwrapped from a Variant. */
	private static Object value(Object[] args, int index, String name) {
		if (args == null || args.length <= index) {
			throw new IllegalArgumentException("stand-in for jacob: " + name + " needs argument " + (index + 1));
		}
		Object arg = args[index];
		return arg instanceof Variant ? ((Variant) arg).value : arg;
	}

	private static IllegalArgumentException unknown(Dispatch target, String what, String name) {
		return new IllegalArgumentException("stand-in for jacob: unknown " + what + " " + name + " on " + target.kind);
	}
}
