package com.rallenex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the server stand-ins of stubs/servers on loopback, each once per JVM, and points the app
 * at them.
 */
public final class StandIns {
	private static int licencePort;

	private StandIns() {
	}

	/**
	 * The licence stand-in; the vendor's host names stay in the code, and the JVM's HTTP proxy
	 * setting takes their requests to it.
	 */
	public static synchronized int startLicenceServer() {
		if (licencePort == 0) {
			licencePort = start("licence_server.py");
		}
		proxyTo(licencePort);
		return licencePort;
	}

	/** Sends the app's plain-HTTP requests for other hosts to a proxy on loopback. */
	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static int start(String script) {
		try {
			Process process = new ProcessBuilder("python3", new File("stubs/servers", script).getPath(), "0")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String line = out.readLine();
			if (line == null || !line.startsWith("listening on ")) {
				throw new IllegalStateException(script + " did not start: " + line);
			}
			return Integer.parseInt(line.substring("listening on ".length()).trim());
		} catch (IOException e) {
			throw new IllegalStateException(script + " did not start", e);
		}
	}
}
