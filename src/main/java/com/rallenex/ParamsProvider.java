package com.rallenex;

/**
 * Parallel lists of parameter names and their values for expanding a command template.
 */
public interface ParamsProvider {
	/**
	 * Same length as getValues; entry i of one belongs to entry i of the other.
	 */
	String[] getNames();

	String[] getValues();
}
