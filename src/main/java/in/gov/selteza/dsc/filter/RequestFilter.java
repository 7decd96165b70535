/*
 * Spring-registered servlet filter that lets a request through only when its Host header names the
 * local machine and the client address is a loopback address; otherwise it answers 401 with plain
 * text and stops.
 */
package in.gov.selteza.dsc.filter;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class RequestFilter implements Filter{

	private static final Logger logger = LogManager.getLogger(RequestFilter.class);
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.info("Filter Initialized");
		
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		// Both casts assume an HTTP container; any other request type throws ClassCastException
		// here.
		HttpServletRequest hreq = (HttpServletRequest) req;
		HttpServletResponse hres = (HttpServletResponse) res;
		System.err.println("Inside Filter");
		String host = hreq.getHeader("host");

		logger.info("Requesting host IP is :: " +host);
		
		// only requests from the local machine, addressed to it by name or loopback address, are passed on
		String hostName = host == null ? null : host.replaceFirst(":\\d*$", "");
		// The regex strips a trailing port, so "localhost:8080" becomes "localhost" and passes,
		// while "[::1]:8080" becomes "[::1]" and is refused.
		if (host == null || (!"127.0.0.1".equals(hostName) && !"localhost".equalsIgnoreCase(hostName))
				|| !InetAddress.getByName(req.getRemoteAddr()).isLoopbackAddress()) {
			// Because the chain is not called on this branch, no later filter or servlet sees the
			// request.
			res.setContentType("text/plain");
            hres.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            res.getWriter().write("Invalid Request.");
		} else {
			chain.doFilter(req, res);
		}

	}

	@Override
	public void destroy() {

	}

}
