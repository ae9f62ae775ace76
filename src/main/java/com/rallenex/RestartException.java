package com.rallenex;

/**
 * Thrown to end the process so that the application starts again. CrashReporter logs it by name
 * only and uploads nothing for it.
 */
public class RestartException extends RuntimeException {

	/**
	 * Kept fixed so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
