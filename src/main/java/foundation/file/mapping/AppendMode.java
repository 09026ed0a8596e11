/*
 * Declares two append modes, ClearAndAppend and UpdateChanged, which carry no behaviour of their
 * own.
 */
package foundation.file.mapping;

public enum AppendMode {

	ClearAndAppend,
	UpdateChanged,
	;
}
