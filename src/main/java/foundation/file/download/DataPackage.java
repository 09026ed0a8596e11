/*
 * Declares a class with no fields or methods.
 */
package foundation.file.download;

public class DataPackage {

}
