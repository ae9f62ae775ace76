/*
 * Abstract form screen that builds its layout from the config store for the hosting activity's
 * activityId and serves the entered data through ParamsProvider. registerField stores each field's
 * view, item type and validator under one name. getNames and getValues walk the same sorted keys,
 * and readValue turns each view into a string according to its type. For some spec codes, and for
 * dates and times, readValue also posts status messages. validateInputs runs the validators;
 * onActivityResult fills the current text field from contact or colleague picks and stores or
 * clears presets; onResume may redirect to setup, a news page or the splash screen.
 */
package com.rallenex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rallenex.AppLog;
import com.rallenex.FormViewFactory;
import com.rallenex.GroupSelectorAdapter;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexInfoSpinnerAdapter;
import com.rallenex.RallenexInstallActivity;
import com.rallenex.RallenexSplash;
import com.rallenex.RallenexWebActivity;
import com.rallenex.R;
import com.rallenex.ParamsProvider;
import com.rallenex.contacts.ContactManager;
import com.rallenex.preset.PresetStore;
import com.rallenex.util.DateFormatHelper;
import com.rallenex.util.InputValidator;
import com.rallenex.util.PhoneNumberHelper;
import com.rallenex.util.ViewValidator;
import com.rallenex.feature.ItemType;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;

public abstract class BaseFormFragment extends SherlockFragment implements
		ParamsProvider {
	private static final String TAG = BaseFormFragment.class.getSimpleName();
	/**
	 * TreeMap keeps names sorted, so getNames and getValues return matching arrays in the same
	 * order.
	 */
	private TreeMap viewsByName = new TreeMap();
	/**
	 * Validator per field name; registerField writes the same name into all three maps, so their
	 * key sets always match.
	 */
	private TreeMap rulesByName = new TreeMap();
	private TreeMap typesByName = new TreeMap();
	/**
	 * Comma-separated codes set by setSpec; text fields test only the first code and MYFUNCTIONS
	 * fields the whole string, so it must be set before getValues reads such a field.
	 */
	protected String spec;
	/**
	 * Target of pick results for requests 1000 and 1002; the bind methods below only tag their
	 * button with a field and never assign this one.
	 */
	protected EditText inputText;
	/**
	 * Read from the hosting intent in onCreateView (0 when absent); picks the form layout and, for
	 * date and time fields, whether the item counts as a server item.
	 */
	protected int activityId = 0;
	/**
	 * Listeners show the invalid-input toast only while this is true; onActivityResult clears it
	 * just for its own performClick of the pick button.
	 */
	protected boolean showWarnings;
	
	public abstract void bindButtonAction(Button button, final int paramIndex);
	
	public void bindContactPickButton(Button button, final EditText inputText) {
		// The field goes with its button: a picker's result fills the field whose button asked.
		button.setTag(inputText);
		button.setOnClickListener(new ContactPickClickListener(this));
	}
	
	public void bindGroupSpinner(Spinner spinner, final EditText inputText) {
		spinner.setAdapter(new GroupSelectorAdapter(getActivity()));
		spinner.setOnItemSelectedListener(new SearchGroupSelectedListener(this, inputText));
	}
	
	public void bindShareLogButton(Button button) {
		button.setOnClickListener(new ShareLogClickListener(this));
	}
	
	public void setSpec(String spec) {
		this.spec = spec;
	}
	
	public void bindMyFunctionsSpinner(String emptyLabel, Spinner spinner, final int paramIndex) {
		
		spinner.setAdapter(new RallenexInfoSpinnerAdapter(emptyLabel, getActivity()));
		spinner.setOnItemSelectedListener(new MyFunctionSelectedListener(this, paramIndex));
	}
	
	/**
	 * A repeated name replaces the earlier view, type and validator, so the field count does not
	 * grow.
	 */
	public void registerField(final String name, ItemType type, final View view,
			final InputValidator rules) {
		viewsByName.put(name, view);
		typesByName.put(name, type);
		rulesByName.put(name, rules);
		
	}
	@Override
	public String[] getNames() {
		String[] names = new String[viewsByName.size()];
		int counter = 0;
		for (Iterator iterator = viewsByName.keySet().iterator(); iterator
				.hasNext();) {
			names[counter++] = (String) iterator.next();
		}
		return names;
	}
	
	public void bindMenuEntryButton(Button button, final int paramIndex) {
		button.setOnClickListener(new MenuEntryClickListener(this,
				paramIndex));
	}
	
	public void bindColleaguePickButton(Button button, final EditText inputText) {
		button.setTag(inputText);
		button.setOnClickListener(new ColleaguePickClickListener(this));
	}
	
	
	/**
	 * One value per registered field via readValue, in the same sorted order as getNames; with
	 * fields "date" and "phone" the array is [date text, phone text].
	 */
	@Override
	public String[] getValues() {
		String[] tags = new String[viewsByName.size()];
		int counter = 0;
		for (Iterator iterator = viewsByName.keySet().iterator(); iterator
				.hasNext();) {
			String name = (String) iterator.next();
			tags[counter++] = readValue(
					(ItemType) typesByName.get(name),
					(View) viewsByName.get(name));
		}
		return tags;

	}
	

	/**
	 * Casts the view to the widget its ItemType implies, so a field registered with a mismatched
	 * type throws ClassCastException; unlisted types give an empty string.
	 */
	private String readValue(ItemType itemType, final View view) {
		String result;
		switch (itemType) {
		case INPUT:
		case PHONENUMBER:
		case EXTENSIONNUMBER:
		case DEBUG:
		case CONTACTNUMBER:
		case PASSWORD:
		case GROUPNUMBER:
		case NUMBER:
		case EXTENSION:

			// Only the first code counts here: spec "h,2" gives codes[0] = "h".
			String[] codes = spec.split(",");
			EditText edit = (EditText) view;
			String number = edit.getText().toString().trim();
			if (codes[0].equals("h") || codes[0].equals("n")
					|| codes[0].equals("w") || codes[0].equals("5")
					|| codes[0].equals("7") || codes[0].equals("3")
					|| codes[0].equals("4") || codes[0].equals("6") ) {
				// For these codes the trimmed text, before any call-forward rewrite, goes to the
				// status tracker with what 3 and arg2 3.
				Message numberMessage = Message.obtain(RallenexApplication.commandHandler.statusTracker);
				numberMessage.arg2 = 3;
				numberMessage.obj = number;
				numberMessage.what = 3;
				numberMessage.sendToTarget();
			}
			// Only an input type exactly equal to TYPE_CLASS_PHONE, with no variation or flag
			// bits, is rewritten for call forwarding, and not when the first code is b or y; other
			// types keep the trimmed text.
			switch (edit.getInputType()) {
			case InputType.TYPE_CLASS_PHONE:
				if (!(codes[0].equals("b") || codes[0].equals("y")))
					number = PhoneNumberHelper.applyCallForward(number,
							RallenexApplication.settings, AppLog.instance);
			default:
				break;
			}
			result = number;
			break;
		case ITEMLIST:
			ListView list2 = (ListView) view;
			// Nothing selected yields "-1", the value of ListView.INVALID_POSITION.
			result = String.valueOf(list2.getSelectedItemPosition());
			break;
		case MYFUNCTIONS:
			Spinner mysh = (Spinner) view;
			// Position 2 reads settings MYSH2 and MYSHDESC2; the description goes to the status
			// tracker only when the whole spec is exactly "h" or "n", unlike the text case, which
			// tests the first code.
			result = RallenexApplication.settings.getParameter("MYSH"
					+ mysh.getSelectedItemPosition());
			String text = RallenexApplication.settings.getParameter("MYSHDESC"
					+ mysh.getSelectedItemPosition());
			AppLog.instance.log(TAG, "Item selection "
					+ mysh.getSelectedItemPosition() + " = " + result);
			if (spec.equals("h") || spec.equals("n")) {
				Message statusMessage = Message.obtain(RallenexApplication.commandHandler.statusTracker);
				statusMessage.arg2 = 3;
				statusMessage.obj = text;
				statusMessage.what = 3;
				statusMessage.sendToTarget();
			}
			break;
		case STATUSDATA:
			ListView list = (ListView) view;
			// Text of the single checked row, or empty when no row is checked.
			if (list.getCheckedItemPosition() != ListView.INVALID_POSITION)
				result = String.valueOf(list.getItemAtPosition(list
						.getCheckedItemPosition()));
			else
				result = "";
			break;
		case PHONESTATE:
			ListView list1 = (ListView) view;
			// Checked rows are joined between dots: rows A and C checked give ".A.C."; with none
			// checked the lone "." becomes an empty string.
			String resultList = ".";
			SparseBooleanArray checked = list1.getCheckedItemPositions();
			for (int i = 0; i < list1.getCount(); i++) {
				if (checked.get(i)) {
					resultList += list1.getItemAtPosition(i) + ".";
				}
			}
			if (resultList.equals("."))
				resultList = "";
			result = resultList;
			break;
		case CHECKBOX:
			CheckBox check = (CheckBox) view;
			check.clearFocus();
			boolean isChecked = check.isChecked();
			if (isChecked)
				result = "1";
			else
				result = "0";
			break;
		case DATE:
			DatePicker date = (DatePicker) view;
			date.clearFocus();
			// Taken from the config store for this activityId; formatDate receives the final flag.
			boolean online = RallenexApplication.configStore.isServerItem(activityId);
			// stays online only while an active connection exists
			if (online) {
				ConnectivityManager cm = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isConnected())
					online = false;
			}
			AppLog.instance.log(TAG, String.format(
					"Set date is: y=%d m=%d d=%d", date.getYear(),
					date.getMonth(), date.getDayOfMonth()));
			Calendar now = Calendar.getInstance();
			Calendar configured = Calendar.getInstance();
			DateFormat formatter = DateFormat
					.getDateInstance(DateFormat.SHORT);
			// Only date, hour and minute are set, so configured keeps now's seconds and
			// milliseconds and millis is the offset from now to the picked day's midnight: at
			// 15:30 on the 10th, picking the 11th gives 30,600,000 ms, 510 minutes; today or an
			// earlier day gives a negative value.
			configured.set(Calendar.YEAR, date.getYear());
			configured.set(Calendar.MONTH, date.getMonth());
			configured.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
			configured.set(Calendar.HOUR_OF_DAY, 0);
			configured.set(Calendar.MINUTE, 0);
			long millis = (configured.getTime().getTime() - now.getTime()
					.getTime());
			AppLog.instance.log(TAG, "Minutes : " + (int) millis / 1000
					/ 60 + " " + millis);

			Message timeMessage = Message.obtain(RallenexApplication.commandHandler.statusTracker);
			// arg1 carries the offset in whole minutes and arg2 2 marks a date; what 3 is shared
			// with the other status messages here.
			timeMessage.arg1 = (int) (millis / 1000 / 60);
			timeMessage.arg2 = 2; // date
			timeMessage.what = 3;
			timeMessage.sendToTarget();
			AppLog.instance.log(TAG, "Date : "
					+ formatter.format(now.getTime()) + " to "
					+ formatter.format(configured.getTime()) + " is "
					+ millis + "ms");
			result = DateFormatHelper.formatDate(RallenexApplication.settings, online,
					configured.getTime(), millis);
			break;
		case TIME:
			TimePicker time = (TimePicker) view;
			time.clearFocus();
			// Same online test as for dates; formatTime receives the final flag.
			boolean online1 = RallenexApplication.configStore.isServerItem(activityId);
			if (online1) {
				ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isConnected())
					online1 = false;
			}
			Calendar now1 = Calendar.getInstance();
			Calendar configured1 = Calendar.getInstance();
			DateFormat formatter1 = DateFormat.getTimeInstance(DateFormat.SHORT);
			configured1.set(Calendar.HOUR_OF_DAY, time.getCurrentHour());
			configured1.set(Calendar.MINUTE,
					time.getCurrentMinute());
			// A time already past today moves to tomorrow: at 23:50, picking 00:10 gives 20
			// minutes, 1,200,000 ms.
			if (configured1.before(now1))
				configured1.add(Calendar.DATE, 1);
			millis = (configured1.getTime().getTime() - now1.getTime()
					.getTime());
			AppLog.instance.log(TAG, "Time : "
					+ formatter1.format(now1.getTime()) + " to "
					+ formatter1.format(configured1.getTime()) + " is "
					+ millis + "ms");
			Message timeMessage1 = Message.obtain(RallenexApplication.commandHandler.statusTracker);
			// arg2 1 marks a time; arg1 is again whole minutes.
			timeMessage1.arg1 = (int) millis / 1000 / 60;
			timeMessage1.arg2 = 1; // time
			timeMessage1.what = 3;
			timeMessage1.sendToTarget();
			result = DateFormatHelper.formatTime(RallenexApplication.settings, online1,
					configured1.getTime(), millis);
			break;
		case GPSPRECISION:
			Spinner accuracy = (Spinner) view;
			result = String
					.valueOf(accuracy.getSelectedItemPosition());
			break;
		default:
			result = "";
			break;
		}
		return result;
	}

	/**
	 * Checks inputs only when setting DEMO is "0"; any other value passes. &= does not
	 * short-circuit, so every validator runs even after one fails.
	 */
	protected boolean validateInputs() {
		if (RallenexApplication.settings.getParameter("DEMO").equals("0")) {
			boolean isValid = true;
	        for (Iterator iterator = rulesByName.keySet().iterator(); iterator
					.hasNext();) {
				String name = (String) iterator.next();
				isValid &= ViewValidator.isViewValid((ItemType) typesByName.get(name),
						(View) viewsByName.get(name),
						(InputValidator) rulesByName.get(name));
	        }
	        return isValid;
		}
	    else
	    	return true;
	}

	/**
	 * Request codes: 1000 carries a chosen contact number, 1002 a colleague extension, 1001 a
	 * preset form's result; any other code with RESULT_OK is taken as a contact URI pick.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case 1000:
			if (resultCode == Activity.RESULT_OK) {
				String contactChosen = intent.getStringExtra("contact");
				AppLog.instance.log(TAG, "Raw number from Contact = "
						+ contactChosen);
				// stripSeparators drops formatting such as spaces, dashes and parentheses: "(030)
				// 123-45" becomes "03012345".
				String rawPhone = PhoneNumberUtils
						.stripSeparators(contactChosen);
				AppLog.instance
						.log(TAG, "Stripped number = '" + rawPhone + "'");
				int paramIndex = intent.getIntExtra("index", -1);
				// The field is filled only when the result has a non-negative index, but the toast
				// shows either way.
				if (paramIndex >= 0) {
					inputText.setText(rawPhone);
				}
				Toast.makeText(
						getActivity(),
						getActivity()
								.getText(
										com.rallenex.R.string.number)
								+ " " + rawPhone, Toast.LENGTH_LONG)
						.show();
				// performClick runs the pick button's listener at once, so warnings are muted only
				// for that programmatic click and restored right after.
				if (getPickButton() != null) {
					showWarnings = false;
					getPickButton().performClick();
					showWarnings = true;
				}
			}
			break;
		case 1002:
			if (resultCode == Activity.RESULT_OK) {
				// ColleagueItemClickListener returns the number under this EXTENSION key.
				String contactChosen = intent.getStringExtra("EXTENSION");
				inputText.setText(contactChosen);
				Toast.makeText(
						getActivity(),
						getActivity()
								.getText(
										com.rallenex.R.string.number)
								+ " "
								+ contactChosen, Toast.LENGTH_LONG).show();
				if (getPickButton() != null) {
					showWarnings = false;
					getPickButton().performClick();
					showWarnings = true;
				}
			}
			break;
		case 1001:
			if (resultCode == Activity.RESULT_OK) {
				// Names, values and activityId match the extras PreconfSubmitListener puts on
				// success; the local activityId shadows the field and is only logged. A cancelled
				// result clears the pending preset.
				String[] paramName = intent
						.getStringArrayExtra("parameterNames");
				String[] values = intent
						.getStringArrayExtra("parameterValues");
				int activityId = intent.getIntExtra("activityId",
						-1);
				String formName = intent.getStringExtra("formName");
				PresetStore itemStore = PresetStore.getInstance(getActivity());
				itemStore.preparePreset(formName, paramName, values);
				AppLog.instance.log(TAG, "Save of configuration DATA! " + paramName.length +
						" " + activityId + " " + formName);
			} else {
				AppLog.instance.log(TAG, "Preconfiguration canceled ");
				PresetStore itemStore = PresetStore.getInstance(getActivity());

				itemStore.clearPreset();
			}
			break;
		default:
			if (resultCode == Activity.RESULT_OK) {
				// The picked contact's URI, the original request code and 1000 go to
				// ContactManager.showContactNumbers.
				Uri uri = intent.getData();

				ContactManager.getInstance().showContactNumbers(this, uri,
						requestCode,
						1000);
			}

		}
	}

	/**
	 * May return null, in which case pick results skip the automatic click.
	 */
	protected abstract Button getPickButton();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activityId = getActivity().getIntent().getIntExtra("activityId", 0);
		AppLog.instance.log(TAG, "Received onCreateView " + activityId);
		View view = FormViewFactory.buildFormView(
				RallenexApplication.configStore, this, activityId);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// When setup is missing or the menu is out of date, state is reset and the setup screen
		// replaces this activity with UPDATE=1; the checks below still run afterwards.
		if (!RallenexApplication.initializer.isInstalled()
				|| !RallenexApplication.initializer
						.isMenuUpToDate()) {
			RallenexApplication.initializer.reset();
			Intent setupIntent = new Intent(getActivity(),
					RallenexInstallActivity.class);
			setupIntent.putExtra("UPDATE", 1);
			getActivity().finish();
			startActivity(setupIntent);
		}
		// A set new-version flag opens the news page; otherwise a pending splash flag is cleared
		// before the splash starts, so later resumes don't show it again.
		if (RallenexApplication.settings.consumeNewVersionFlag()) {
			String licenseId = RallenexApplication.settings
					.getParameter("MYLICID");
			// The query string, its values URL-encoded, is added to the base URL, with the session
			// count sent as progversion.
			String url = RallenexApplication.settings
					.getParameter("NEWVERSIONINFO")
					+ String.format(
							"?lang=%s&osversion=5&licid=%s&dmanufacturer=%s&dmodel=%s&progversion=%d",
							Uri.encode(RallenexApplication.dataStore
									.getResource("langused")),
							Uri.encode(licenseId), Uri.encode(Build.MANUFACTURER), Uri.encode(Build.MODEL),
							RallenexApplication.sessionCount);
			// RallenexWebFragment reads this URL extra; no POST extra is set, so the page loads
			// without a body.
			Intent webview = new Intent(getActivity(), RallenexWebActivity.class);
			webview.putExtra("URL", url);
			startActivity(webview);
		} else if (RallenexApplication.settings.isSplashShown()) {
			RallenexApplication.settings.setSplashShown(false);
			startActivity(new Intent(getActivity(), RallenexSplash.class));
		}
		AppLog.instance.log(TAG, "onResume: " + activityId);
	}
}
