package com.cj.returntag;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * JSP tag that will redirect to the referring page
 *
 */
public class RedirectBackTag extends TagSupport {

	/**
	 * default page for if there is no referrer
	 */
	private String defaultPage = null;

	/**
	 * whether to actually redirect the page
	 */
	private boolean cond = true;

// JavaBean accessors
	/**
	 * @return whether to actually redirect the page
	 */
	public boolean getCond() {
		return cond;
	}

	/**
	 * @param cond whether to actually redirect the page
	 */
	public void setCond(boolean cond) {
		this.cond = cond;
	}

	/**
	 * @param defaultPage default page for if there is no referrer
	 */
	public void setDefault(String defaultPage) {
		this.defaultPage = defaultPage;
	}

	/**
	 * @return default page for if there is no referrer
	 */
	public String getDefaultPage() {
		return defaultPage;
	}

	/**
	 * perform the actual redirection of the page
	 */
	public final int doEndTag() throws JspException {
		if (cond) {
			HttpServletRequest request =
				(HttpServletRequest) pageContext.getRequest();
			HttpServletResponse response =
				(HttpServletResponse) pageContext.getResponse();

			String uri = null;
			// 1. get uri from referer header when it points to this host
			uri = sameHostReferer(request, request.getHeader("referer"));
			// 2. fall back to the tag's default page
			if (uri == null) {
				uri = defaultPage;
			}
			// 3. is there anything???
			if (uri == null) {
				throw new JspException("Could not get URI for redirect");
			}
			// attempt to clear the buffer so we don't get
			// an "Illegal State Exception"
			try {
				// sendRedirect fails once the response is committed; clearing buffered output
				// helps only while nothing has been flushed, so failure here is ignored and left
				// to sendRedirect.
				pageContext.getOut().clearBuffer();
				pageContext.getOut().clear();
			} catch (Exception ex) { /* ignore */
			}
			// redirect
			try {
				response.sendRedirect(response.encodeRedirectURL(uri));
			} catch (Exception ex) {
				throw new JspException(
					"Could not redirect to " + uri + " " + ex.toString());
			}
		}
		// housekeeping and skip the rest of the page, unless cond kept it from redirecting
		int next = cond ? SKIP_PAGE : EVAL_PAGE;
		dropData();
		return next;
	}

	/**
	 * clean up
	 */
	public void release() {
		dropData();
	}
	
	/**
	 * @return the referer if it is relative or names this server, else null
	 */
	private static String sameHostReferer(HttpServletRequest request,
			String referer) {
		if (referer == null) {
			return null;
		}
		try {
			URI ref = new URI(referer);
			String scheme = ref.getScheme();
			String host = ref.getHost();
			// No scheme and no authority means a relative reference such as "/app/page", returned
			// as is. "//other.host/x" has an authority, so it must pass the host check.
			if (scheme == null && ref.getRawAuthority() == null) {
				return referer;
			}
			// Only http or https with a host equal to the request's server name, ignoring case;
			// the port is not compared.
			if (host != null
				&& ("http".equalsIgnoreCase(scheme)
					|| "https".equalsIgnoreCase(scheme))
				&& host.equalsIgnoreCase(request.getServerName())) {
				return referer;
			}
		} catch (URISyntaxException ex) { /* not usable */
		}
		// Malformed, foreign or non-web referers give null, so the default page is used.
		return null;
	}

	/**
	 * clean up
	 */
	private void dropData() {
		defaultPage = null;
		cond = true;
	}

}
