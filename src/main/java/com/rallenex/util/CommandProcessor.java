/*
 * Expands placeholders in command strings and parses '*'-separated name/value lists.
 * processCommandWithTerminator, reached by both shorter overloads, first inserts the
 * ParamsProvider's values. It then repeatedly takes the first start marker (the start character or
 * '{') and the first terminator, and swaps the enclosed name for a ParameterLookup or
 * ResourceLookup value until no marker is left. An unknown name or an unpaired marker makes the
 * call return null.
 */
package com.rallenex.util;

import com.rallenex.RallenexApplication;
import com.rallenex.ParamsProvider;

import java.util.Arrays;

/**
 * Processes commands by substituting placeholders with values from Parameters or StringResources.
 */

public class CommandProcessor {
	private static final String tag = CommandProcessor.class.getSimpleName();

	/**
	 * The name is result[startIndex, endIndex), so startIndex must point just past paramStart;
	 * every copy of the placeholder is replaced at once, and an unknown name returns null.
	 */
	private static String replaceParameter(ParameterLookup paramLookup, LogSink logger, String result, String paramStart, String paramEnd, int startIndex, int endIndex) {
		String parameterName = result.substring(startIndex, endIndex);
		String parameterValue = paramLookup.getParameter(parameterName);
		if (parameterValue != null) {
			result = result.replace(paramStart+parameterName+paramEnd, parameterValue);
		}
		else {
			logger.log(tag, String.format("FAILED: could not locate parameter %s in: %s", parameterName,result));
			result = null;
		}
		return result;
	}

	/**
	 * Resource counterpart of replaceParameter; e.g. "x{LBL;y" with indices 2 and 5 becomes "x" +
	 * value + "y".
	 */
	private static String replaceResource(ResourceLookup resourceLookup, ParameterLookup paramLookup, LogSink logger, String result, String resourceStart, String paramEnd, int startIndex, int endIndex) {
		String resourceName = result.substring(startIndex, endIndex);
		String resourceValue = resourceLookup.getResource(resourceName);
		if (resourceValue != null) {
			result = result.replace(resourceStart + resourceName + paramEnd, resourceValue);
		}
		else {
			logger.log(tag, String.format("FAILED: could not locate string resource %s in: %s", resourceName,result));
			result = null;
		}
		return result;
	}

	/**
	 * Defaults to "%NAME;" for parameters and "{NAME;" for resources.
	 */
	public static String processCommand(String command, ParamsProvider paramsProvider, ResourceLookup resourceLookup, ParameterLookup paramLookup, LogSink logger) {
		return processCommandWithSeparator("%", command, paramsProvider, resourceLookup, paramLookup, logger);
	}

	public static String processCommandWithSeparator(String startChar, String command, ParamsProvider paramsProvider, ResourceLookup resourceLookup, ParameterLookup paramLookup, LogSink logger) {
		return processCommandWithTerminator(startChar, ";", command, paramsProvider, resourceLookup, paramLookup, logger);
	}

	/**
	 * Returns the expanded command or null; every failure is logged together with the text being
	 * scanned.
	 */
	public static String processCommandWithTerminator(String startChar, String terminatorChar, String command, ParamsProvider paramsProvider, ResourceLookup resourceLookup, ParameterLookup paramLookup, LogSink logger) {
		logger.log(tag, "Processing: " + command);
		String[] params = paramsProvider.getNames();
		String[] paramWVs = paramsProvider.getValues();
		String result = command;
		// Each provider name loses its first character to form cleanParam and is matched with the
		// terminator appended. For commands starting "b," or "y," a name that is also a known
		// parameter becomes "name=value,", so "%X;" with value 5 gives "X=5,"; otherwise only the
		// value is inserted. paramWVs is indexed in step with params.
		for (int pIndex = 0; pIndex < params.length; pIndex++) {
			String cleanParam = params[pIndex].substring(1);
			String bParam = paramLookup.getParameter(cleanParam);
			if (bParam != null && (command.startsWith("b,") || command.startsWith("y,"))) {
				result = result.replace(params[pIndex]+terminatorChar, cleanParam + '=' + paramWVs[pIndex]+",");
			}
			else {
				result = result.replace(params[pIndex]+terminatorChar, paramWVs[pIndex]);
			}
		}
		
		// special case for j command: the first terminator becomes '=' and the first '%' is dropped
		if (result.startsWith("j,")) {
			logger.log(tag, "adjusting command for 'j' command...");
			// replaceFirst reads its first argument as a regular expression; e.g. "j,A;%B" becomes
			// "j,A=B".
			result = result.replaceFirst(terminatorChar, "=").replaceFirst("%", "");
			logger.log(tag, "adjusting command for 'j' command... " + result);
		}
		
		String remainder = result;
		// check if a parameter or a resource prop has to be replaced
		int startIndex = 0;
		int resIndex = 0;
		int endIndex = 0;
		boolean done = false;
		// Each pass resolves only the first placeholder, but inserted values are rescanned, so a
		// value containing a start character or terminator is expanded or rejected on a later
		// pass; a null from a swap ends the loop.
		while ((remainder != null) && !done) {
			logger.log(tag, remainder);
			// Adding 1 maps a missing marker (-1) to 0 and a found one to the index of the name's
			// first character.
			startIndex = remainder.indexOf(startChar) +1;
			resIndex = remainder.indexOf("{") +1;
			endIndex = remainder.indexOf(terminatorChar);
			if ((startIndex > 0 || resIndex > 0)) {
				if (endIndex != -1) {
					if ((startIndex > 0) && (resIndex > 0)) {
						// With both markers present the earlier one wins; "%A;{B;" gives
						// startIndex 1, resIndex 4, endIndex 2, so A is replaced first.
						if (endIndex > Math.min(startIndex, resIndex)) {
							if (startIndex < resIndex) 
								remainder = replaceParameter(paramLookup, logger, remainder, startChar, terminatorChar, startIndex, endIndex);
							else
								remainder = replaceResource(resourceLookup, paramLookup, logger, remainder, "{", terminatorChar, resIndex, endIndex);
						}
						else {
							logger.log(tag, "FAILED: Found end char but not start char of parameter in command: ");
							logger.log(tag, "startIndex=" + startIndex + " resIndex=" + resIndex);
							logger.log(tag, remainder);
							return null;
						}
					}
					else if (startIndex > 0) {
						if (endIndex > startIndex) {
							remainder = replaceParameter(paramLookup, logger, remainder, startChar, terminatorChar, startIndex, endIndex);
						}
						else {
							logger.log(tag, "FAILED: Found end char but not start char of parameter in command: ");
							logger.log(tag, "startIndex=" + startIndex + " resIndex=" + resIndex);
							logger.log(tag, remainder);
							return null;
						}
					}
					else if (resIndex > 0) {
						if (endIndex > resIndex) {
							remainder = replaceResource(resourceLookup, paramLookup, logger, remainder, "{", terminatorChar, resIndex, endIndex);
						}    
						else {
							logger.log(tag, "FAILED: Found end char but not start char of parameter in command: ");
							logger.log(tag, "startIndex=" + startIndex + " resIndex=" + resIndex);
							logger.log(tag, remainder);
							return null;
						}
					}
				}
				else {  // start found, endIndex = -1
					logger.log(tag, "FAILED: Could not locate both start & stop parameter in string: ");
					logger.log(tag, "startIndex=" + startIndex + " resIndex=" + resIndex);
					logger.log(tag, remainder);
					return null;
				}
			}
			else {
				if (endIndex != -1) {
					logger.log(tag, "FAILED: Found end char but not start char of parameter in command: ");
					logger.log(tag, "startIndex=" + startIndex + " resIndex=" + resIndex);
					logger.log(tag, remainder);
					return null;
				}
				else
					done = true;
			}
		}
		logger.log(tag, "Result: " + remainder);
		return remainder;
	}

	/**
	 * Strips one leading and one trailing '*' and splits on '*'; empty input gives a 0x0 array,
	 * and a segment with three or more ':' parts makes the whole result null. E.g.
	 * "*KEY:%NAME;*FLAG#*" gives {KEY, setting NAME} and {FLAG, ""}.
	 */
	public static String[][] parseParameters(String params) {
		if (params.length() == 0) {
			return new String[0][0];
		}
		if (params.startsWith("*"))
			params = params.substring(1);
		if (params.endsWith("*"))
			params = params.substring(0,params.length()-1);

		String[] parmArr = params.split("\\*");
		String[][] result = new String[parmArr.length][2];

		int row = 0;
		for (String parm : parmArr) {
			// Empty segments are skipped; the rows are cut to those filled below.
			if (parm != null && parm.length() != 0) {
				if (parm.endsWith("#"))
					parm = parm.substring(0, parm.length()-1);
				// split drops trailing empty strings, so "name:" yields one part and an empty
				// value.
				String[] nv = parm.split(":");
				if (nv.length == 2) {
					if (nv[1].endsWith(";")) {
						if (nv[1].startsWith("%")) {
							// The inner name sits between the marker and the final ';'; an unknown
							// name keeps the raw text.
							String value = RallenexApplication.settings.getParameter(nv[1].substring(1, nv[1].length()-1));
							if (value != null)
								nv[1] = value;
						}
						else if (nv[1].startsWith("{")) {
							String value = RallenexApplication.dataStore.getResource(nv[1].substring(1, nv[1].length()-1));
							if (value != null)
								nv[1] = value;
						}
					}
					result[row][0] = nv[0];
					result[row][1] = nv[1];
				}
				else if (nv.length == 1) {
					result[row][0] = nv[0];
					result[row][1] = "";
				}
				else
					return null;
				row++;
			}
		}
		return Arrays.copyOf(result, row);
	}
	
}
