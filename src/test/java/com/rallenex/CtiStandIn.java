package com.rallenex;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * A test's CTI server for the tests whose services DeviceServices runs: the stand-in
 * (stubs/servers/cti_server.py) on its own port, with the sample
 * configuration installed behind the licence and pointed at it; colleagues' clients are played by
 * send().
 */
public final class CtiStandIn implements AutoCloseable {
	public final StandIns.Server server = new StandIns.Server("cti_server.py");

	public CtiStandIn() {
		Screen.trackBackgroundTasks();
		Licensed.install(Licensed.PORT, String.valueOf(server.port));
	}

	/** Sends one line to the server as another client does; returns the XML of its reply. */
	public String send(String line) {
		try (Socket socket = new Socket("127.0.0.1", server.port)) {
			socket.getOutputStream().write((line + "\nexit\n").getBytes(StandardCharsets.UTF_8));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[4];
			in.readFully(header);
			byte[] xml = new byte[ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt()];
			in.readFully(xml);
			return new String(xml, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Types a line on the server's console. */
	public void console(String line) {
		server.console.println(line);
	}

	/** Lets the app run until the condition holds (10 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		boolean met;
		while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			Screen.settle();
		}
		assertTrue(what, met);
	}

	@Override
	public void close() {
		server.stop();
	}
}
