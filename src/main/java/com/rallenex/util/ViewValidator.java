/*
 * Decides whether an Android input view holds an acceptable value for its ItemType. isViewValid
 * picks a check by widget class: EditText text goes to isTextValid, and date and time pickers are
 * turned into a Calendar for isDateValid. Spinners and list views are judged on their selection,
 * plain TextViews pass, and any other view fails. Limits come from the InputValidator passed in.
 */
package com.rallenex.util;

import android.telephony.PhoneNumberUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rallenex.RallenexApplication;
import com.rallenex.feature.ItemType;

import java.util.Calendar;

public class ViewValidator {
	
	public static boolean isValidCount(ItemType itemType, int available, int required, InputValidator validator) {
		boolean valid = false;
		do {
			// Only these three types are counted, and only fewer chosen items than available reach
			// isValidRange; e.g. 5 of 5 checked is invalid.
			if (itemType == ItemType.STATUSDATA || itemType == ItemType.ITEMLIST || itemType == ItemType.PHONESTATE) {
				if (required < available)
					valid = validator.isValidRange(available, required);
			}
		} while (false);			
		return valid;
	}

	public static boolean isViewValid(ItemType itemType, View inView, InputValidator validator) {
		boolean valid = false;
		if (inView instanceof EditText) {
			valid = isTextValid(itemType, ((EditText) inView).getText().toString(), validator);
		}
		else if (inView instanceof DatePicker) {
			DatePicker dPicker = (DatePicker) inView;
			// Calendar.MONTH is zero-based like DatePicker.getMonth, so it is copied as is;
			// seconds and milliseconds keep the current time.
			Calendar dateValue = Calendar.getInstance();
			dateValue.set(Calendar.YEAR, dPicker.getYear());
			dateValue.set(Calendar.MONTH, dPicker.getMonth());
			dateValue.set(Calendar.DAY_OF_MONTH, dPicker.getDayOfMonth());
			// Hour and minute are zeroed, so a DATE pick of today can never be after now in
			// isDateValid; only later days pass.
			dateValue.set(Calendar.HOUR_OF_DAY, 0);
			dateValue.set(Calendar.MINUTE, 0);
			valid = isDateValid(itemType, dateValue, validator);
		}
		else if (inView instanceof TimePicker) {
			TimePicker tPicker = (TimePicker) inView;
			Calendar timeValue = Calendar.getInstance();
			timeValue.set(Calendar.HOUR_OF_DAY, tPicker.getCurrentHour());
			timeValue.set(Calendar.MINUTE, tPicker.getCurrentMinute());
			valid = isDateValid(itemType, timeValue, validator);
		}
		else if (inView instanceof Spinner) {
			Spinner sPicker = (Spinner) inView;
			switch (itemType) {
			case GPSPRECISION:
				// Position -1 means no item is selected, which fails for GPSPRECISION.
				if (sPicker.getSelectedItemPosition() != -1)
					valid = true;
				break;
			default:
				valid = true;
				break;
			}
		}
		else if (inView instanceof ListView) {
			ListView listView = (ListView) inView;
			SparseBooleanArray checkedArray;
			int totalChecked;
			switch (itemType) {
			case ITEMLIST:
				// The selected position is passed as the required count, and it is -1 when nothing
				// is selected.
				valid = isValidCount(itemType, listView.getCount(), listView.getSelectedItemPosition(), validator);
				break;
			case STATUSDATA:
			case PHONESTATE:
				checkedArray = listView.getCheckedItemPositions();
				totalChecked = 0;
				for (int index = 0; index < listView.getCount(); index++) {
					if (checkedArray.get(index))
						totalChecked++;
				}
				valid = isValidCount(itemType, listView.getCount(), totalChecked, validator);
				break;
			default:
				valid = false;
				break;
			}
		} 
		else if (inView instanceof TextView) {
			valid = true;
		}
		return valid;
	}

	private static boolean isTextValid(ItemType itemType, String text, InputValidator validator) {
		boolean valid = false;
		// Item types not listed in this switch stay invalid.
		switch (itemType) {
		case DATE:
		case TIME:
		case CHECKBOX:
		case ITEMLIST:
			valid = true;
			break;
		case FILE:
		case DEBUG:
		case INPUT:	
		case PASSWORD:	
			valid = validator.isValid(text);
			break;
		case EXTENSIONNUMBER:
		case EXTENSION:
			// Extensions must be 1 to IS characters long before the number checks run.
			int is = Integer.valueOf(RallenexApplication.settings.getParameter("IS"));
			if (text.length() >= 1 && text.length() <= is) 
				valid = validator.isValidNumber(text);
			break;
		case NUMBER:
		case GROUPNUMBER:
			// Empty text passes only for optional fields; "[0-9]*" also matches "", so other empty
			// text reaches isValidNumber and is rejected there.
			if (text.length() == 0 && validator.isOptional())
				valid = true;
			else if (text.matches("[0-9]*")) 
				valid = validator.isValidNumber(text);
			break;
		case PHONENUMBER:
		case CONTACTNUMBER:
			if (validator.isValid(text)) 
				if (PhoneNumberUtils.isGlobalPhoneNumber(text))
					valid = true;
			break;
		}
		return valid;
	}

	public static boolean isDateValid(ItemType itemType, Calendar value, InputValidator validator) {
		boolean valid = false;
		switch (itemType) {
		case DATE:
			if (value.after(Calendar.getInstance()))
				valid = validator.isValidDate(value);
			break;
		case TIME:
			valid = validator.isValidDate(value);
			break;
		}
		return valid;
	}

}
