/*
 * Declares an empty public class with no fields, methods or behaviour of its own.
 */
package foundation.file.mapping.value;

public class KeyValue {

}
