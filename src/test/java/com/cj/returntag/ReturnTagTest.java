/*
 * Runs integration tests against the example web app, served by an embedded Tomcat started once
 * per class on a free port. Each test fetches a JSP through get, optionally sending a Referer, and
 * compares status, Location header and trimmed body as one string. Redirects are not followed, so
 * a 302 and its target are checked directly.
 */
package com.cj.returntag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests both tags through the example web app in Tomcat
 *
 */
public class ReturnTagTest {

	private static Tomcat tomcat;

	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		tomcat = ExampleServer.start(0);
		// Port 0 lets the system pick the port, so the real one is read back from the connector
		// after start.
		base = "http://localhost:" + tomcat.getConnector().getLocalPort()
			+ "/example/";
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * @return status, Location and body of the page, redirects not followed
	 */
	private static String get(String page, String referer) throws Exception {
		HttpURLConnection c =
			(HttpURLConnection) new URL(base + page).openConnection();
		c.setInstanceFollowRedirects(false);
		if (referer != null) {
			c.setRequestProperty("Referer", referer);
		}
		int status = c.getResponseCode();
		// For status 400 and up the body is only on the error stream, since getInputStream throws.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		// The "\\A" delimiter makes next() return the whole body as one token; an empty body has
		// none.
		Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
		// A missing Location prints as null, so a bodyless redirect gives "302 home.jsp" and a
		// page gives "200 null Home".
		return (status + " " + c.getHeaderField("Location") + " "
			+ (body.hasNext() ? body.next().trim() : "")).trim();
	}

	@Test
	public void redirectBackGoesToReferer() throws Exception {
		assertEquals("302 " + base + "secret.jsp",
			get("back.jsp", base + "secret.jsp"));
	}

	@Test
	public void redirectBackBranches() throws Exception {
		assertEquals("302 /example/secret.jsp",
			get("back.jsp", "/example/secret.jsp"));
		for (String referer : new String[] { null, "http://other.example/x",
				"//other.example/x", "ftp://localhost/x", "http://bad host/" }) {
			// The referer is the failure message, so a failing case names itself.
			assertEquals(referer, "302 home.jsp",
				get("back.jsp", referer));
		}
		String error = get("redirect-nodefault.jsp", "http://other.example/x");
		assertTrue(error, error.startsWith("500 null")
			&& error.contains("Could not get URI for redirect"));
		assertEquals("200 null Stayed", get("back.jsp?stay=1", base + "secret.jsp"));
	}

	@Test
	public void forwardBackGoesToPageFirstAskedFor() throws Exception {
		assertEquals("200 null Secret for bob", get("secret.jsp?user=bob", null));
	}

	@Test
	public void forwardBackBranches() throws Exception {
		assertEquals("200 null Home", get("login.jsp?user=bob", null));
		String error = get("forward-nodefault.jsp", null);
		assertTrue(error, error.startsWith("500 null")
			&& error.contains("Could not get URI for forward"));
		assertTrue(get("secret.jsp", null).contains("<form>"));
	}

}
