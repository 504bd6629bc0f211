package de.obmerex.webcoobra.server;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The servlet as a test calls it: each call runs for the HTTP session that {@link #as} chose.
 */
class TestService extends CoobraServiceImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * A request whose session keeps its attributes, under the given id.
	 */
	static HttpServletRequest request(final String sessionId) {
		final Map<Object, Object> attributes = new HashMap<Object, Object>();
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(
				TestService.class.getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getId":
						return sessionId;
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						return attributes.put(args[0], args[1]);
					case "removeAttribute":
						return attributes.remove(args[0]);
					default:
						return null;
					}
				});
		return (HttpServletRequest) Proxy.newProxyInstance(TestService.class.getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> "getSession".equals(method.getName()) ? session : null);
	}

	TestService as(HttpServletRequest request) {
		if (perThreadRequest == null) {
			perThreadRequest = new ThreadLocal<HttpServletRequest>();
		}
		perThreadRequest.set(request);
		return this;
	}
}
