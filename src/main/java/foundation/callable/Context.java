package foundation.callable;

import foundation.engine.Parameters;

import javax.servlet.http.HttpServletRequest;

/**
 * The request as a plan's method sees it: its parameters by name.
 */
public class Context {

	private Parameters parameters;

	/**
	 * Parameters are copied once here. Names ignore case and keep their first value.
	 */
	public Context(HttpServletRequest request) {
		parameters = new Parameters();
		parameters.putAll(request);
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}
}
