package com.rallenex.command;

import com.rallenex.ParamsProvider;

/**
 * Supplies empty name and tag lists to requests that take no parameters.
 */
class EmptyProvider implements ParamsProvider {

	@Override
	public String[] getNames() {
		return CommandRouter.EMPTY;
	}

	@Override
	public String[] getTags() {
		return CommandRouter.EMPTY;
	}

}
