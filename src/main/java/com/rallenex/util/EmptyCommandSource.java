package com.rallenex.util;

import com.rallenex.ParamsProvider;

/**
 * Provides no names or tags, so no direct substitution happens before marker expansion.
 */
class EmptyCommandSource implements ParamsProvider
{
	@Override
	public String[] getNames() {
		return PhoneNumberHelper.emptyCodes;
	}

	@Override
	public String[] getValues() {
		return PhoneNumberHelper.emptyCodes;
	}

}
