/*
 * Formats a Date with a pattern read from the DATEFORMAT or TIMEFORMAT setting, or from their CT
 * variants. The setting's own tokens are first rewritten into SimpleDateFormat letters, and the S
 * token into the local offset in minutes.
 */
package com.rallenex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date/time helper for formatting dates and times, 
 * according to settings DATEFORMAT and TIMEFORMAT.
 */
public class DateFormatHelper {
	
	public static String formatDate(ParameterLookup paramLookup, boolean ctDate, Date date, long localOffsetMs) {
		String format = ctDate ? paramLookup.getParameter("DATEFORMATCT") : paramLookup.getParameter("DATEFORMAT");
		return formatDatePattern(format, date, localOffsetMs);
	}

	private static String formatDatePattern(String format, Date date, long localOffsetMs) {
		for (DateToken token : DateToken.values()) {
			// Tokens are tried in DateToken order; MM needs no rewrite because SimpleDateFormat
			// already reads it as month, while DD becomes dd because DD means day of year.
			if (format.contains(token.toString())) {
				switch (token) {
				case YYYY: format = format.replace(token.toString(), "yyyy"); break;
				case YY: format = format.replace(token.toString(), "yy"); break;
				case DD: format = format.replace(token.toString(), "dd"); break;
				// S becomes the offset in whole minutes as plain digits, e.g. 3600000 ms gives
				// "60"; the offset is only printed, never applied to the date.
				case S: format = format.replace(token.toString(), String.valueOf(localOffsetMs / 1000 / 60)); break;
				default:
					break;
				}
			}
		}
		return new SimpleDateFormat(format).format(date);
	}

	public static String formatTime(ParameterLookup paramLookup, boolean ctTime, Date date, long localOffsetMs) {
		String format = ctTime ? paramLookup.getParameter("TIMEFORMATCT") : paramLookup.getParameter("TIMEFORMAT");
		return formatTimePattern(format, date, localOffsetMs);
	}

	private static String formatTimePattern(String format, Date date, long localOffsetMs) {
		for (TimeToken token : TimeToken.values()) {
			if (format.contains(token.toString())) {
				switch (token) {
				case S: format = format.replace(token.toString(), String.valueOf(localOffsetMs / 1000 / 60)); break;
				default:
					break;
				}
			}
		}
		return new SimpleDateFormat(format).format(date);
	}

}
