package foundation.callable;

import foundation.user.OnlineUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Answers the requests under one path: receive splits the path, doReceive does the work and the
 * result pool is written back as JSON.
 */
public abstract class Callable {

	protected Logger logger = Logger.getLogger(getClass());
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected OnlineUser onlineUser;
	protected String[] paths;
	protected ResultPool resultPool;
	protected EnvelopWriter writer;

	public void init(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		// Null when the session holds no logged-in user. getSession() creates a session if none
		// exists.
		this.onlineUser = (OnlineUser) request.getSession().getAttribute("OnlineUser");
	}

	/**
	 * @param path the path after the callable's own name, e.g. "/parse"
	 */
	public void receive(String path) {
		// A leading slash yields an empty first element: "/exportdata/aa" splits to ["",
		// "exportdata", "aa"].
		paths = path.split("/");
		resultPool = new ResultPool();
		// The reply is written only when doReceive returns. Any exception ends the request with a
		// log entry.
		try {
			writer = new EnvelopWriter(request, response);
			doReceive(paths);
			writer.reply(resultPool);
			writer.flush();
		} catch (Exception e) {
			logger.error("receive error: " + e);
		}
	}

	/**
	 * The default records an error, so the reply carries success false.
	 */
	protected void doReceive(String[] paths) throws Exception {
		resultPool.error("not supported: " + request.getRequestURI());
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public OnlineUser getOnlineUser() {
		return onlineUser;
	}

	public String[] getPaths() {
		return paths;
	}

	public ResultPool getResultPool() {
		return resultPool;
	}
}
