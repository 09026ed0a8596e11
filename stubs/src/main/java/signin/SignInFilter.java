/*
 * Stand-in for the sign-in service, which is not part of this project: it signs in whoever asks.
 * When the session holds no OnlineUser, it puts one there for the "user" request parameter, or
 * for the default user "guest".
 */
package signin;

import foundation.user.OnlineUser;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@WebFilter("/*")
public class SignInFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession();
		if (session.getAttribute("OnlineUser") == null) {
			String user = request.getParameter("user");
			if (user == null || user.length() == 0) {
				user = "guest";
			}
			session.setAttribute("OnlineUser", new OnlineUser(user, user));
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
