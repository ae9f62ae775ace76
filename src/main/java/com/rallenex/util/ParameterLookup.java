/*
 * CommandProcessor treats a null getParameter result as an unknown name.
 */
package com.rallenex.util;

public interface ParameterLookup
{

	String getParameter(String param);
	
	int getIntParameter(String param);

}
