package com.lanvebex.catrgn.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.jetty.ee10.annotations.AnnotationConfiguration;
import org.eclipse.jetty.ee10.webapp.MetaInfConfiguration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;

/**
 * The program's servlet container in-process: Jetty 12 (ee10) on a free loopback port, serving the main
 * classes as the web application's classes, so that the @ApplicationPath applications (through Jersey's
 * servlet container initializer) and the @WebServlet servlets are found by annotation scanning, as
 * under {@code mvn jetty:run}.
 */
public final class WebContainer implements AutoCloseable {

	private final Server server;
	/**
	 * The root URL of the started server, using the port chosen at start.
	 */
	public final String base;

	public WebContainer() throws Exception {
		// The folder or jar the main classes were loaded from.
		Path classes = Path.of(ApplicationConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// An empty temporary folder serves as the war, so every class comes through the extra
		// classpath.
		Path webapp = Files.createTempDirectory("rgn-webapp");
		// Port 0 lets the server take a free port when it starts. Binding to loopback keeps the
		// server local to this machine.
		server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setWar(webapp.toString());
		context.setExtraClasspath(classes.toString());
		// The parent loader goes first, so the web application uses the same loaded classes as the
		// tests, including their static state.
		context.setParentLoaderPriority(true);
		// Annotation scanning finds the @WebServlet servlets and the servlet container
		// initializers.
		context.addConfiguration(new AnnotationConfiguration());
		// Jersey's initializer and the JAX-RS annotations it handles come from the container's classpath
		context.setAttribute(MetaInfConfiguration.CONTAINER_JAR_PATTERN, ".*/jersey-container-servlet-[^/]*\\.jar$|.*/jakarta\\.ws\\.rs-api-[^/]*\\.jar$");
		server.setHandler(context);
		server.start();
		// The real port is known only after start, since 0 was requested.
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** An answer: status and body */
	public record Answer(int status, String body) {
	}

	/**
	 * Given headers are set first. A body without a Content-Type header is sent as
	 * application/json in UTF-8.
	 */
	public Answer call(String method, String path, String body, Map<String, String> headers) throws IOException {
		HttpURLConnection c = (HttpURLConnection) URI.create(base + path).toURL().openConnection();
		c.setRequestMethod(method);
		headers.forEach(c::setRequestProperty);
		if (body != null) {
			c.setDoOutput(true);
			if (!headers.containsKey("Content-Type")) {
				c.setRequestProperty("Content-Type", "application/json");
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		// HttpURLConnection throws from getInputStream for a status of 400 or more, so those
		// answers are read from the error stream. That stream can be null when there is no body.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (in) {
				in.transferTo(bytes);
			}
		}
		// A missing body gives an empty string.
		return new Answer(status, bytes.toString(StandardCharsets.UTF_8));
	}

	public Answer call(String method, String path, String body) throws IOException {
		// No extra headers are sent.
		return call(method, path, body, Map.of());
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
