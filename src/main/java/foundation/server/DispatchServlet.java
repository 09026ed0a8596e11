/*
 * Settings are loaded before the preloaders because NamedSQLLoader reads the sqlFile setting from
 * Configer, and any failure during start is wrapped in ServletException. Each request gets a new
 * callable, which is given the request and response and then the path minus its first segment.
 */
package foundation.server;

import foundation.callable.Callable;
import foundation.callable.EnvelopWriter;
import foundation.config.Configer;
import foundation.config.Preloader;
import foundation.file.FileCenter;
import foundation.file.PictureReceiver;
import foundation.file.mapping.ExportMappingLoader;
import foundation.file.mapping.FileIOLoader;
import foundation.file.mapping.UploadHandlerContainer;
import foundation.file.mapping.UploadMappingLoader;
import foundation.persist.sql.NamedSQLLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Loads the settings and the preloaders at start, then hands each request to the callable named
 * by its first path part: /file/... to FileCenter, /picture/... to PictureReceiver.
 */
public class DispatchServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		try {
			Configer.load(new File(getServletContext().getRealPath("/WEB-INF/config.properties")));
			Preloader[] preloaders = { new NamedSQLLoader(), FileIOLoader.getInstance(), UploadMappingLoader.getInstance(),
					ExportMappingLoader.getInstance(), UploadHandlerContainer.getInstance() };
			for (Preloader preloader : preloaders) {
				preloader.load();
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// the raw path keeps the ";" between themes, which the servlet's path info drops
		String path = request.getRequestURI().substring(request.getContextPath().length());
		// URLDecoder turns "+" into a space, so a literal plus is re-encoded first: "a+b" decodes
		// to "a+b", not "a b".
		path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		// Limit 3 keeps the rest intact: "/file/exportdata/planList;plan" gives "", "file" and
		// "exportdata/planList;plan". An empty path gives a single part, and the length checks
		// below keep parts[1] from being read then.
		String[] parts = path.split("/", 3);
		Callable callable = null;
		if (parts.length > 1 && "file".equals(parts[1])) {
			callable = new FileCenter();
		} else if (parts.length > 1 && "picture".equals(parts[1])) {
			callable = new PictureReceiver();
		}

		if (callable == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			new EnvelopWriter(request, response).ReplyError("no callable for path: " + path);
			return;
		}
		callable.init(request, response);
		// Drops "/" and the first segment, so "/file/exportdata/planList" reaches the callable as
		// "/exportdata/planList".
		callable.receive(path.substring(parts[1].length() + 1));
	}
}
