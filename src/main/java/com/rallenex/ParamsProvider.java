package com.rallenex;

/**
 * Parallel lists of parameter names and their values (tags) for expanding a command template.
 */
public interface ParamsProvider {
	String[] getNames();

	String[] getTags();
}
