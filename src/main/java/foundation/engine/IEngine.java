/*
 * Engine contract: get and set its State, and expose a lock object.
 */
package foundation.engine;

public interface IEngine {
	public State getState();
	public void setState(State state);
	public Object getLock();
}
