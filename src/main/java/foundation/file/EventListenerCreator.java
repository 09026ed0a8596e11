/*
 * Returns null for any month point, so it builds no listener.
 */
package foundation.file;

public class EventListenerCreator {
	public static EventListener createListener(String monthPoint) {
		return null;
	}
}
