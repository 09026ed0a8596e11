/*
 * Lists three kinds of request: Resource, VirtualPath and Root.
 */
package foundation.server;

public enum RequestType {
	Resource, VirtualPath, Root
}
