/*
 * Rewrites dialled numbers before forwarding or redirecting. Numbers no longer than the IS
 * parameter count as internal. Longer ones either have the own country code (as "+CCODE" or
 * IDDCODE+CCODE) replaced by AREACODEREMOVE, or have '+' swapped for IDDCODE. Forwarding then
 * prefixes LA, while redirect prefixes the DTMF1 mask expanded through CommandProcessor and
 * appends the optional MEXAVSLDTMF suffix.
 */
package com.rallenex.util;

import com.rallenex.command.EmptyProvider;

/**
 *  Processing call-forwarding (CF) and Redirect, adding of country/network prefix. 
 */

public class PhoneNumberHelper
{
	private final static String tag = PhoneNumberHelper.class.getSimpleName(); 
	
	/**
	 * Returns "" unless DTMFAVSL is "1" and MEXAVSLDTMF exists, so callers can append the result
	 * unconditionally.
	 */
	private static String getDtmfAvsl(ParameterLookup paramLookup, LogSink logger){
		String dtmfAvsl = paramLookup.getParameter("DTMFAVSL");
		if(dtmfAvsl != null && dtmfAvsl.equals("1")){
			String mexAvslDTMF = paramLookup.getParameter("MEXAVSLDTMF");
			if(mexAvslDTMF != null){
				return mexAvslDTMF;
			}
		}
		return "";
	}
	
	/**
	 * Expands PCODEMASK with '&' as the start character only when PCODE is non-empty, otherwise
	 * returns ""; a failed expansion yields null.
	 */
	public static String buildPcode(ResourceLookup resourceLookup, ParameterLookup paramLookup, LogSink logger) {
		return (paramLookup.getParameter("PCODE").length() > 0) ? CommandProcessor.processCommandWithSeparator("&", paramLookup.getParameter("PCODEMASK"), EmptyProvider.instance, resourceLookup, paramLookup, logger) : "";	}
	
	public static String stripCountryCode(String number,ParameterLookup paramLookup)
	{
		// With IS 4, CCODE "49", IDDCODE "00" and AREACODEREMOVE "0", both "+49301234" and
		// "0049301234" become "0301234", while numbers of at most four characters pass unchanged.
		if (number.length() > paramLookup.getIntParameter("IS")) {
			String ccode = paramLookup.getParameter("CCODE");
			String iddCode = paramLookup.getParameter("IDDCODE");
			String areaCodeRemove = paramLookup.getParameter("AREACODEREMOVE");
			
			String internationalCode = ccode;
			// Lets the '+' form of the own code match whether or not CCODE already includes the
			// '+'.
			if (!internationalCode.startsWith("+"))
				internationalCode = "+"+internationalCode;		
			if (number.startsWith(internationalCode)) {
				number = areaCodeRemove + number.substring(internationalCode.length());
			}
			else if (number.startsWith(iddCode+ccode)) {
				number = areaCodeRemove + number.substring(ccode.length()+iddCode.length());
			}
		}
		return number;
	}

	public static String applyCallForward(String number,ParameterLookup paramLookup, LogSink logger) {
		logger.log(tag, "CallForward, original number: " + number + " IS=" + paramLookup.getParameter("IS"));
		// Internal numbers are returned untouched, with no LA prefix.
		if (number.length() <= paramLookup.getIntParameter("IS")) {
			logger.log(tag, "Number regarded as internal");
		}
		else {
			String ccode = paramLookup.getParameter("CCODE");
			String iddCode = paramLookup.getParameter("IDDCODE");
			String areaCodeRemove = paramLookup.getParameter("AREACODEREMOVE");

			String internationalCode = ccode;
			if (!internationalCode.startsWith("+"))
				internationalCode = "+"+internationalCode;		
			if (number.startsWith(internationalCode)) {
				number = areaCodeRemove + number.substring(internationalCode.length());
				logger.log(tag, "Removed own countrycode/added national prefix: " + number);
			}
			else if (number.startsWith(iddCode+ccode)) {
				number = areaCodeRemove + number.substring(ccode.length()+iddCode.length());
				logger.log(tag, "Removed own countrycode/added national prefix: " + number);
			}
			else if (number.startsWith("+")) {
				// replace swaps every '+' in the number for IDDCODE; e.g. "+3312345" with IDDCODE
				// "00" becomes "003312345" before LA is prefixed.
				number = number.replace("+", iddCode);
				logger.log(tag, "Replaced + with " + iddCode + " : " + number);
			}
			number = paramLookup.getParameter("LA") + number;
			logger.log(tag, "Added LA: " + number);
		}
		return number;
	}
	
	public static String applyRedirect(String number, ResourceLookup resourceLookup, ParameterLookup paramLookup, LogSink logger) {
		logger.log(tag, "Redirect, original number: " + number + " IS=" + paramLookup.getParameter("IS"));
		// Unlike call forwarding, internal numbers still get the DTMF suffix.
		if (number.length() <= paramLookup.getIntParameter("IS")) {
			logger.log(tag, "Number regarded as internal");
			number += getDtmfAvsl(paramLookup,logger);
		}	
		else {
			String ccode = paramLookup.getParameter("CCODE");
			String iddCode = paramLookup.getParameter("IDDCODE");
			String areaCodeRemove = paramLookup.getParameter("AREACODEREMOVE");
			
			String internationalCode = ccode;
			if (!internationalCode.startsWith("+"))
				internationalCode = "+"+internationalCode;		
			if (number.startsWith(internationalCode)) {
				number = areaCodeRemove + number.substring(internationalCode.length());
				logger.log(tag, "Removed own countrycode/added national prefix: " + number);
			}
			else if (number.startsWith(iddCode+ccode)) {
				number = areaCodeRemove + number.substring(ccode.length()+iddCode.length());
				logger.log(tag, "Removed own countrycode/added national prefix: " + number);
			}
			else if (number.startsWith("+")) {
				number = number.replace("+", iddCode);
				logger.log(tag, "Replaced + with " + iddCode + " : " + number);
			}

			// Only external numbers get the expanded DTMF1 prefix, applied after the country-code
			// rewrite.
			number = buildDtmfPrefix(resourceLookup, paramLookup, logger) + number;
			number += getDtmfAvsl(paramLookup,logger);
			logger.log(tag, "Added DTMF1 + PCODEMASK " + number);
		}
		return number;
	}
	
	private static String buildDtmfPrefix(ResourceLookup resourceLookup, ParameterLookup paramLookup, LogSink logger) {
		// Inserts the expanded PCODE before every "&LA#" occurrence, then expands the whole mask
		// with '&' as start character and '#' as terminator.
		String mask = paramLookup.getParameter("DTMF1").replace("&LA#", buildPcode(resourceLookup, paramLookup, logger) + "&LA#");
		return CommandProcessor.processCommandWithTerminator("&", "#", mask, EmptyProvider.instance, resourceLookup, paramLookup, logger);
	}

}
