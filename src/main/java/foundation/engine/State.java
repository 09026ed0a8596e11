/*
 * The two states an IEngine can be in: Idle or working.
 */
package foundation.engine;

public enum State {
	Idle,
	working;
}
