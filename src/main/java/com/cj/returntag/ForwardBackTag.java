package com.cj.returntag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * JSP tag that will forward to the originally requested page
 *
 */
public class ForwardBackTag extends TagSupport {

	/**
	 * default page for if there is no referrer
	 */
	private String defaultPage = null;

	/**
	 * whether to actually forward the page
	 */
	private boolean cond = true;

// JavaBean accessors
	/**
	 * @return whether to actually forward the page
	 */
	public boolean getCond() {
		return cond;
	}

	/**
	 * @param cond whether to actually forward the page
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
	 * perform the actual forwarding of the page
	 */
	public final int doEndTag() throws JspException {
		if (cond) {
			HttpServletRequest request =
				(HttpServletRequest) pageContext.getRequest();
			HttpServletResponse response =
				(HttpServletResponse) pageContext.getResponse();

			// The container sets javax.servlet.forward.request_uri only on a forwarded request,
			// holding the URI first asked for with the context path, which is dropped for the
			// dispatcher; a direct request falls through to the default page.
			String uri = null;
			// 1. get parameters specified by request attributes
			uri = (String) request.getAttribute(
				"javax.servlet.forward.request_uri");
			if (uri != null) {
				uri = uri.substring(request.getContextPath().length());
			}
			// 2. get parameters specified by defaults in this tag
			if (uri == null) {
				uri = defaultPage;
			}
			// 3. is there anything???
			if (uri == null) {
				throw new JspException("Could not get URI for forward");
			}
			// forward the page
			try {
				// The dispatcher path is resolved against the context root, and encodeURL may add
				// a session id; any failure is rethrown as JspException.
				pageContext.getServletContext()
					.getRequestDispatcher(response.encodeURL(uri))
					.forward(request, response);
			} catch (Exception ex) {
				throw new JspException(
					"Could not forward to " + uri + " " + ex.toString());
			}
		}
		// housekeeping and skip the rest of the page, unless cond kept it from forwarding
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
	 * clean up
	 */
	private void dropData() {
		defaultPage = null;
		cond = true;
	}

}
