/*
 * Builds the Android view tree for one menu node. If the node carries a feature, each feature item
 * becomes an inflated input row, pre-filled from the stored settings and registered with the
 * fragment. Otherwise each visible child node becomes a menu button or an inline function
 * drop-down. The fragment receives every field, spec code and button binding, so it owns reading
 * values and navigating while this code lays out and wires widgets. The finished column is wrapped
 * in a ScrollView unless a self-scrolling list was added.
 */
package com.rallenex;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rallenex.feature.Feature;
import com.rallenex.feature.FeatureItem;
import com.rallenex.feature.FeatureNode;
import com.rallenex.feature.ItemType;
import com.rallenex.fragment.BaseFormFragment;
import com.rallenex.util.InputValidator;

import java.util.Calendar;

public class FormViewFactory {
	final static String tag = FormViewFactory.class.getSimpleName();

	final static String[] profileKeys = { "CPROFILE1", "CPROFILE2",
			"PHONESTATSILENT", "PHONESTATGEN" };

	final static int[][] disablingKeys = { { 2, 3 }, { 2, 3 }, { 0, 1, 3 },
			{ 0, 1, 2 } };

	/**
	 * Returns an empty, unwrapped column with no title set when the id has no node. Each call
	 * creates new widgets, so calling again rebuilds the form from the current settings.
	 */
	public static View buildFormView (MenuManager formSource, BaseFormFragment fragment, int fromActivityId) {
		LinearLayout view = new LinearLayout(fragment.getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		FeatureNode node = formSource.getItem(fromActivityId);
		if (node == null)
			return view;

		((SherlockFragmentActivity) fragment.getActivity()).setTitle(formSource
				.getItemTitle(node.getPosition()));
		LayoutInflater inflater = fragment.getActivity().getLayoutInflater();

		// item is shared across the switch arms; the default arm resets it to null so an unknown
		// item type adds no row.
		View item = null;
		// list based forms scroll on their own and must not be wrapped
		boolean needsScroll = true;
		if (node.hasFeature()) {
			Feature feature = node.getFeature();
			boolean myFunctionShown = false;

			// The feature's code is handed to the fragment before any of its fields is registered.
			fragment.setSpec(feature.getCode());

			for (FeatureItem fitem : feature.getItems()) {
				AppLog.instance.log(tag, "Configure form: " + fitem.getName() + " " + fitem.getValue());
				View el = null;
				TextView labelEl = null;
				// Each arm inflates its layout unattached (attachToRoot false), so the row joins
				// the column only once, after the switch; el is the widget the fragment later
				// reads the value from, labelEl carries the caption and usually the long-press
				// help.
				switch (fitem.getType()) {
				case CHECKBOX:
					item = inflater.inflate(R.layout.form_checkbox, view, false);
					el = item.findViewById(R.id.f_cb_cb);
					labelEl = ((CheckBox) el);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					// Settings keys drop the first character of the item name, e.g. name "xVOL"
					// reads parameter "VOL". Only the exact string "1" checks the box; any other
					// stored value unchecks it and a missing one keeps the layout default.
					String val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));
					if (val != null) {
						((CheckBox) el).setChecked(val.equals("1"));
					}

					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));

					break;

				case NUMBER:
					item = inflater.inflate(R.layout.form_number, view, false);
					el = item.findViewById(R.id.f_n_input);
					labelEl = (TextView) item.findViewById(R.id.f_n_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					// A missing setting leaves the layout's default text; a present one, even an
					// empty string, replaces it.
					val = RallenexApplication.settings.getParameter(fitem.getName().substring(1));
					if (val != null) {
						AppLog.instance.log(tag, "PRE-LOAD: "
								+ fitem.getName().substring(1) + "='" + val
								+ "'");
						((EditText) el).setText(val);
					}

					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case EXTENSION:
					item = inflater.inflate(R.layout.form_extension, view, false);
					el = item.findViewById(R.id.f_ext_input);
					labelEl = (TextView) item.findViewById(R.id.f_ext_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					val = RallenexApplication.settings.getParameter(fitem.getName().substring(1));
					if (val != null) {
						AppLog.instance.log(tag, "PRE-LOAD: "
								+ fitem.getName().substring(1) + "='" + val
								+ "'");
						((EditText) el).setText(val);
					}

					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case PHONENUMBER:
					item = inflater
							.inflate(R.layout.form_phonenumber, view, false);
					el = item.findViewById(R.id.f_pn_input);
					labelEl = (TextView) item.findViewById(R.id.f_pn_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));
					if (val != null) {
						AppLog.instance.log(tag, "PRE-LOAD: "
								+ fitem.getName().substring(1) + "='" + val
								+ "'");
						((EditText) el).setText(val);
					}
					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case GROUPNUMBER:
					item = inflater
							.inflate(R.layout.form_groupnumber, view, false);
					el = item.findViewById(R.id.f_gn_input);
					// The fragment ties the group spinner to the text field; the text field is
					// still the widget registered as the value.
					fragment.bindGroupSpinner(
							(Spinner) item.findViewById(R.id.f_gn_spin),
							(EditText) item.findViewById(R.id.f_gn_input));

					labelEl = (TextView) item.findViewById(R.id.f_gn_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));


					val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));
					if (val != null) {
						AppLog.instance.log(tag, "PRE-LOAD: "
								+ fitem.getName().substring(1) + "='" + val
								+ "'");
						((EditText) el).setText(val);
					}

					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case INPUT:
					item = inflater.inflate(R.layout.form_input, view, false);
					el = item.findViewById(R.id.f_ip_input);
					labelEl = (TextView) item.findViewById(R.id.f_ip_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));
					if (val != null) {
						AppLog.instance.log(tag, "PRE-LOAD: "
								+ fitem.getName().substring(1) + "='" + val
								+ "'");
						((EditText) el).setText(val);
					}
					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case PASSWORD:
					item = inflater.inflate(R.layout.form_password, view, false);
					el = item.findViewById(R.id.f_pw_input);
					labelEl = (TextView) item.findViewById(R.id.f_pw_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));


					// Pre-filled like the other inputs but, unlike them, the stored value is never
					// written to the log.
					val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));
					if (val != null) {
						((EditText) el).setText(val);
					}
					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				// No value is pre-loaded from settings for this type; the field starts with the
				// layout's content and is filled through the contact and colleague pick buttons
				// bound below.
				case CONTACTNUMBER:
					item = inflater.inflate(R.layout.form_contactnumber, view,
							false);
					el = item.findViewById(R.id.f_cn_input);
					Button colleagueButton = (Button) item
							.findViewById(R.id.f_cn_colleague_pick);
					fragment.bindContactPickButton(
							(Button) item.findViewById(R.id.f_cn_pick),
							(EditText) el);
					fragment.bindColleaguePickButton(colleagueButton,
							(EditText) el);

					labelEl = (TextView) item.findViewById(R.id.f_cn_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				// Same as the contact row but with only the colleague picker, and also without
				// pre-loading.
				case EXTENSIONNUMBER:
					item = inflater.inflate(R.layout.form_extensionnumber,
							view, false);
					el = item.findViewById(R.id.f_en_input);
					colleagueButton = (Button) item
							.findViewById(R.id.f_en_colleaguepick);

					fragment.bindColleaguePickButton(colleagueButton,
							(EditText) el);

					labelEl = (TextView) item.findViewById(R.id.f_en_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case MYFUNCTIONS:
					item = inflater.inflate(R.layout.form_myfunctions, view,
							false);
					// LightingColorFilter multiplies each colour channel by 150/255 and adds
					// nothing, so the spinner background is drawn at about 59 % brightness; every
					// spinner built here gets the same filter.
					el = item.findViewById(R.id.f_mf_spin);
					((Spinner) el).getBackground().setColorFilter(
							new LightingColorFilter(Color.rgb(150, 150, 150),
									0));
					fragment.bindMyFunctionsSpinner(formSource.getItemTitle(node
							.getPosition()), (Spinner) item
							.findViewById(R.id.f_mf_spin), node.getPosition());

					if (fitem.getHint() != null)
						el.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					// Remembered so the closing action button is left out, since this spinner
					// takes its place.
					myFunctionShown = true;
					break;
				case ITEMLIST:
					item = inflater.inflate(R.layout.form_itemlist, view, false);
					el = item.findViewById(R.id.f_il_list);
					// The list scrolls by itself, so the column must not be wrapped in a
					// ScrollView.
					needsScroll = false;

					if (fitem.getHint() != null)
						el.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case DATE:
					item = inflater.inflate(R.layout.form_date, view, false);
					// Only the caption is filled; the date widget keeps its default, and the
					// long-press help goes on the picker rather than the caption.
					el = item.findViewById(R.id.f_date_date);

					labelEl = (TextView) item.findViewById(R.id.f_date_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					if (fitem.getHint() != null)
						el.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case TIME:
					item = inflater.inflate(R.layout.form_time, view, false);
					el = item.findViewById(R.id.f_time_time);
					((TimePicker) el).setIs24HourView(true);
					// The picker runs in 24-hour mode with its hour set to the current hour of
					// day; the minute keeps the picker's own default.
					java.util.Calendar c = Calendar.getInstance();

					((TimePicker) el).setCurrentHour(c.get(Calendar.HOUR_OF_DAY));


					labelEl = (TextView) item.findViewById(R.id.f_time_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					if (fitem.getHint() != null)
						el.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case FILE:
					item = inflater.inflate(R.layout.form_file, view, false);
					// The text shows the whole log as read while the form is built; it is not
					// refreshed while the form stays open.
					el = item.findViewById(R.id.f_file_text);
					Button emailBtn = (Button) item.findViewById(R.id.f_file_ebtn);

					((TextView) el).setText(AppLog.instance
							.readLogContents());

					fragment.bindShareLogButton(emailBtn);

					if (fitem.getHint() != null)
						el.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;
				case DEBUG:
					item = inflater.inflate(R.layout.form_debug, view, false);
					el = item.findViewById(R.id.f_dbg_input);
					labelEl = (TextView) item.findViewById(R.id.f_dbg_text);
					labelEl.setText(RallenexApplication.dataStore.getResource(fitem
							.getValue()));

					val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));
					if (val != null) {
						((EditText) el).setText(val);
					}
					if (fitem.getHint() != null)
						labelEl.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;

				case STATUSDATA:
					item = inflater.inflate(R.layout.form_statusdata, view,
							false);
					// Single choice: at most one status row can be checked at a time.
					el = item.findViewById(R.id.listView1);
					((ListView) el).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					// A missing setting, or a stored value that is not a number, leaves nothing
					// checked.
					val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));
					// The adapter is keyed by the same settings key (the name without its first
					// character) and attached before any row is checked, because setItemChecked
					// works on adapter positions. Clicks go to a ListItemClickListener sharing
					// this adapter.
					ButtonListAdapter adapter = new ButtonListAdapter(
							formSource, inflater, (ListView) el, fitem
									.getName().substring(1));
					((ListView) el).setAdapter(adapter);
					if (val != null && val.length() > 0) {
						try {
							Integer value = Integer.valueOf(val);
							// findPosition maps a stored value to its row; -1 means no row carries
							// that value, so nothing is checked.
							if (adapter.findPosition(value) != -1)
								((ListView) el).setItemChecked(
										adapter.findPosition(value), true);
						} catch (NumberFormatException e) {
						}
					}
					((ListView) el)
							.setOnItemClickListener(new ListItemClickListener(
									adapter, (ListView) el, formSource, fitem,
									fragment));
					if (fitem.getHint() != null)
						el.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					needsScroll = false;
					break;
				case PHONESTATE:
					item = inflater.inflate(R.layout.form_statusdata, view,
							false);
					// Multiple choice: several phone-state rows can be checked at once.
					el = item.findViewById(R.id.listView1);
					((ListView) el)
							.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

					val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));

					adapter = new ButtonListAdapter(formSource, inflater,
							(ListView) el, fitem.getName().substring(1));
					((ListView) el).setAdapter(adapter);
					// The stored value is read as a dot-separated list with one wrapping character
					// at each end. For example, "(2.5)" becomes "2.5", which splits on the escaped
					// dot into "2" and "5", and both rows are checked. A value containing a comma
					// is skipped whole, and a piece that is not a number is skipped alone.
					if (val != null && val.length() > 0 && !val.contains(",")) {
						for (String tVal : val.substring(1, val.length() - 1)
								.split("\\.")) {
							try {
								Integer value = Integer.valueOf(tVal);
								if (adapter.findPosition(value) != -1)
									((ListView) el).setItemChecked(
											adapter.findPosition(value), true);
							} catch (NumberFormatException e) {
							}
						}
					}
					if (fitem.getHint() != null)
						el.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					needsScroll = false;
					break;

				case GPSPRECISION:
					item = inflater
							.inflate(R.layout.form_gpsprecision, view, false);

					val = (RallenexApplication.settings.getParameter(fitem.getName().substring(
							1)));

					el = item.findViewById(R.id.f_gp_spin);
					((Spinner) el).getBackground().setColorFilter(
							new LightingColorFilter(Color.rgb(150, 150, 150),
									0));
					((TextView) item.findViewById(R.id.f_gp_text))
							.setText(RallenexApplication.dataStore
									.getResource(fitem.getValue()));

					// Integer.parseInt(null) also throws NumberFormatException, so a missing
					// setting, like a non-numeric one, leaves the spinner at its default
					// selection.
					try {
						((Spinner) el).setSelection(Integer.parseInt(val));
					} catch (NumberFormatException e) {
					}

					if (fitem.getHint() != null)
						el.setOnLongClickListener(new InfoLongClickListener(fragment
								.getActivity(), fitem.getHint()));
					break;

				default:
					item = null;
					el = null;
					break;
				}
				// For an unknown type item is null here, so nothing is added.
				if (item != null) {
					view.addView(item);
				}
				// Every item is registered, even an unknown type whose widget is null; each
				// validator is built from that item's own settings.
				fragment.registerField(fitem.getName(), fitem.getType(),
						el, new InputValidator(fitem.getSettings()));

			}

			if (!myFunctionShown) {
				// With attachToRoot true, the inflated button is added straight to the column and
				// inflate returns the column itself, so the button is looked up inside it and no
				// addView follows.
				ViewGroup btnHolder = (ViewGroup) inflater.inflate(
						R.layout.activitybutton, view, true);
				Button button = (Button) btnHolder.findViewById(R.id.button);
				button.setText(RallenexApplication.dataStore.getResource(feature
						.getName()));
				// The button is bound to the same node position that supplied the activity title.
				fragment.bindButtonAction(button, node.getPosition());
			}
		} else {
			// A node without a feature is a menu: each child becomes one row, in child order.
			for (FeatureNode nodeChild : node.getChildren()) {
				// Children for which isConditionZero holds get no row at all.
				if (!nodeChild.isConditionZero()) {

					View btnHolder;
					// A child for which allItemsAreMyFunctions holds is shown as an inline
					// drop-down instead of a button that opens a further form.
					if (nodeChild.hasFeature()
							&& nodeChild.getFeature().allItemsAreMyFunctions()) {
						btnHolder = inflater.inflate(
								R.layout.form_myfunctions, view, false);
						Spinner dropDown = (Spinner) btnHolder
								.findViewById(R.id.f_mf_spin);
						if (nodeChild.getDescription() != null)
							dropDown.setOnLongClickListener(new InfoLongClickListener(
									fragment.getActivity(), nodeChild
											.getDescription()));

						fragment.bindMyFunctionsSpinner(formSource
								.getItemTitle(nodeChild.getPosition()),
								dropDown, nodeChild.getPosition());
						// Each of the child's items is registered against this one spinner, so
						// they all read the same widget.
						for (FeatureItem fitem : nodeChild.getFeature()
								.getItems()) {
							fragment.registerField(fitem.getName(),
									fitem.getType(), dropDown,
									new InputValidator(fitem.getSettings()));
						}
						dropDown.getBackground()
								.setColorFilter(
										new LightingColorFilter(Color.rgb(150,
												150, 150), 0));

						// setSpec is called once per such child, so with several of them the last
						// child's code stays set.
						fragment.setSpec(nodeChild.getFeature().getCode());

					} else {
						btnHolder = inflater.inflate(
								R.layout.activitybutton, view, false);
						Button button = (Button) btnHolder
								.findViewById(R.id.button);
						button.setText(formSource.getItemTitle(nodeChild
								.getPosition()));
						// The child's type is used as a drawable resource id, drawn to the left of
						// the title.
						button.setCompoundDrawablesWithIntrinsicBounds(
								RallenexApplication.instance.getResources()
										.getDrawable(nodeChild.getType()), null,
								null, null);

						int position = nodeChild.getPosition();

						if (nodeChild.getDescription() != null)
							button.setOnLongClickListener(new InfoLongClickListener(
									fragment.getActivity(), nodeChild
											.getDescription()));

						// The drop-down background marks children without a feature and children
						// whose feature has items; a feature with no items keeps the plain layout
						// background.
						if (!nodeChild.hasFeature()
								|| !nodeChild.getFeature().getItems()
										.isEmpty()) {
							button.setBackgroundResource(R.drawable.btn_dropdown);
						}

						fragment.bindMenuEntryButton(button, position);
					}
					view.addView(btnHolder);
				}
			}
		}
		// The column fills the ScrollView, which fills its parent; forms with a list return the
		// bare column so the list does the scrolling.
		if (needsScroll) {
			ScrollView sView = new ScrollView(fragment.getActivity());
			sView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			sView.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			return sView;
		} else {
			return view;
		}
	}

}
