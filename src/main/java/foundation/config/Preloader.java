package foundation.config;

/**
 * Something the server loads once at start, before it takes requests.
 */
public abstract class Preloader {

	/**
	 * An exception reports that loading failed.
	 */
	public abstract void load() throws Exception;
}
