package com.cj.returntag;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts embedded Tomcat with the example web app at /example
 *
 */
public class ExampleServer {

	/**
	 * @param port port to listen on, 0 for a free one
	 * @return the started server
	 */
	public static Tomcat start(int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector();
		Context context = tomcat.addWebapp("/example",
			new File("src/test/webapp").getAbsolutePath());
		context.setParentClassLoader(ExampleServer.class.getClassLoader());
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080)
			.getServer().await();
	}

}
