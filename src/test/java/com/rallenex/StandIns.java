package com.rallenex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the server stand-ins of stubs/servers on loopback and points the app at them.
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
		// The script is started once per JVM and reused by later tests.
		if (licencePort == 0) {
			licencePort = start("licence_server.py");
		}
		// The proxy is set again on every call because proxyTo may have pointed it at another port
		// in between.
		proxyTo(licencePort);
		return licencePort;
	}

	/** Sends the app's plain-HTTP requests for other hosts to a proxy on loopback. */
	public static void proxyTo(int port) {
		// Only plain-HTTP requests that honour the JVM proxy properties go to the proxy;
		// https.proxyHost is left unset.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static int start(String script) {
		return new Server(script).port;
	}

	/** One stand-in process: its port, its console (standard input), and the lines it logged (got). */
	public static final class Server {
		public final int port;
		public final Process process;
		public final PrintWriter console;
		public final List<String> got = new CopyOnWriteArrayList<>();

		/** Starts stubs/servers/SCRIPT on any free port, with further arguments after the port. */
		public Server(String script, String... args) {
			// Port argument 0 lets the script bind any free port; the real port is read back from
			// its first line on standard output.
			List<String> command = new ArrayList<>(Arrays.asList("python3", new File("stubs/servers", script).getPath(), "0"));
			command.addAll(Arrays.asList(args));
			try {
				process = new ProcessBuilder(command).start();
				BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8));
				// Standard error is drained on its own thread so the script never blocks on a full
				// pipe. Each line is kept without the text up to and including the first "got: ",
				// and lines without that marker are kept whole.
				Thread log = new Thread(() -> err.lines().forEach(line -> {
					System.err.println(line);
					got.add(line.replaceFirst("^.*?got: ", ""));
				}));
				log.setDaemon(true);
				log.start();
				// Destroys the process when the JVM exits, because a server that is never stopped
				// would otherwise outlive the tests.
				Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
				BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
				// Blocks until the script prints its first line; a script that exits first gives
				// null and fails here.
				String line = out.readLine();
				if (line == null || !line.startsWith("listening on ")) {
					throw new IllegalStateException(script + " did not start: " + line);
				}
				port = Integer.parseInt(line.substring("listening on ".length()).trim());
				// Autoflush, so each println reaches the script at once.
				console = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
			} catch (IOException e) {
				throw new IllegalStateException(script + " did not start", e);
			}
		}

		public void stop() {
			process.destroy();
		}
	}
}
