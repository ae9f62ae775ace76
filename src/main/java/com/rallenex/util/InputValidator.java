/*
 * Holds length, value and character limits taken from a Settings object, or no limits when it is
 * null. isValid checks length and characters, and isValidNumber adds parsing and the value range
 * on top.
 */
package com.rallenex.util;

import com.rallenex.AppLog;
import com.rallenex.feature.Settings;

import java.util.Calendar;

// Validates input text against length limits, a numeric value range and a set of allowed characters.
public class InputValidator {
	private static final String tag = InputValidator.class.getSimpleName();
	private int minLength;
	private int maxLength;
	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;
	private String allowedChars;
	
	public InputValidator(Settings settings) {
		if (settings == null) {
			minLength = 0;
			maxLength = Integer.MAX_VALUE; 
			allowedChars = null;
		}
		else {
			// Minimum length comes from getEndHour and maximum from getStartHour; the value bounds
			// are only narrowed when getInterval or getRepeat is set.
			minLength = settings.getEndHour();
			maxLength = settings.getStartHour();
			if (settings.getInterval() != null)
				minValue = settings.getInterval();
			if (settings.getRepeat() != null)
				maxValue = settings.getRepeat();
			allowedChars = settings.getLabel();
		}
	}
	
	public boolean isOptional() {
		return minLength == 0;
	}

	public boolean isValidRange(int available, int required) {
		return true;
	}

	public boolean isValid(String text) {
		boolean valid = false;
		AppLog.instance.log(tag, "Validate: " + text + " with " + this.toString());
		// do/while(false) acts as a block that break can leave early; e.g. allowedChars
		// "0123456789" rejects "12a" at 'a'.
		do {
			if (text.length() < minLength || text.length() > maxLength)
				break;
			if (allowedChars != null) {
				char [] textChars = text.toCharArray(); 
				for (int cIndex=0; cIndex<textChars.length; cIndex++) {
					if (allowedChars.indexOf(textChars[cIndex]) == -1)
						return valid;
				}
			}
			valid = true;
		}
		while (false);
		return valid;
	}

	public boolean isValidDate(Calendar value) {
		return true;
	}

	public boolean isValidNumber(String text) {
		boolean valid = isValid(text);
		try {
			do {
				// Empty text on an optional field skips parsing and keeps the isValid result;
				// otherwise a non-number throws NumberFormatException, an
				// IllegalArgumentException, and is invalid.
				if (minLength == 0 && (text.length() == 0)) 
					break;
				int value = Integer.valueOf(text);
				if (value < minValue || value > maxValue) 
					valid = false;
			}
			while (false);
		}
		catch (IllegalArgumentException e) {
			valid = false;
		}
		return valid;
	}

	@Override
	public String toString() {
		return String.format("(%d,%d -- %d,%d) '%s'", minLength,maxLength,minValue,maxValue,allowedChars);
	}

}
