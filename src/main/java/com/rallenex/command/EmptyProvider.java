package com.rallenex.command;

import com.rallenex.ParamsProvider;

/**
 * Supplies empty name and tag lists to requests that take no parameters, so no direct
 * substitution happens before marker expansion.
 */
public class EmptyProvider implements ParamsProvider {
	public static final EmptyProvider instance = new EmptyProvider();

	@Override
	public String[] getNames() {
		return CommandRouter.EMPTY;
	}

	@Override
	public String[] getValues() {
		return CommandRouter.EMPTY;
	}

}
