package com.rallenex;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test's own HTTP server on loopback: answers every request with one fixed reply and records the
 * requested URLs. Used as the app's proxy, it stands for the vendor's hosts with the reply a test
 * needs.
 */
public final class ReplyServer implements AutoCloseable {
	private final HttpServer server;
	/**
	 * Synchronized because the handler adds from the server's thread while the test reads.
	 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	public ReplyServer(String contentType, byte[] body) throws IOException {
		// Port 0 takes a free port. A backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.getResponseHeaders().set("Content-Type", contentType);
			// The exact body length sends a fixed Content-Length. Closing the body stream ends the
			// exchange.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Makes this server the app's HTTP proxy, so that it gets the requests for every host. */
	public ReplyServer asProxy() {
		StandIns.proxyTo(server.getAddress().getPort());
		return this;
	}

	@Override
	public void close() {
		// A delay of 0 stops at once, without waiting for exchanges still running.
		server.stop(0);
	}
}
