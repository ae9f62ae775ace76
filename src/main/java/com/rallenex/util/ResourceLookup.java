/*
 * Lookup for "{NAME" placeholders; CommandProcessor treats null as an unknown name.
 */
package com.rallenex.util;

public interface ResourceLookup
{

	String getResource(String res);
	
	int getIntResource(String res);

}
