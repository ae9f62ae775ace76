/*
 * Handles a tap on one row of a single-choice status list. Tapping an unchecked row either stores
 * an empty preset for the form item at once or, when the row's value has a submenu, opens a
 * preconfiguration screen for it. Tapping a checked row unchecks it and removes the item's preset.
 * The check state is read from the adapter, and the list's check mark is set here only in the
 * direct cases.
 */
package com.rallenex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallenex.feature.FeatureItem;
import com.rallenex.fragment.BaseFormFragment;
import com.rallenex.preset.PresetStore;

class ListItemClickListener implements AdapterView.OnItemClickListener {

	private final ButtonListAdapter adapter;
	private final ListView listView;
	private final MenuManager formSource;
	private final FeatureItem formItem;
	private final BaseFormFragment fragment;

	ListItemClickListener(final ButtonListAdapter adapter,
			final ListView listView, final MenuManager formSource,
			final FeatureItem formItem, final BaseFormFragment fragment) {
		this.adapter = adapter;
		this.listView = listView;
		this.formSource = formSource;
		this.formItem = formItem;
		this.fragment = fragment;

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The row's value, not its position, decides whether a submenu exists and is passed on as
		// the activity id.
		int itemValue = adapter.getItemValue(position);
		AppLog.instance.log(FormViewFactory.tag, "checked " + itemValue
				+ " at " + position + " "
				+ this.listView.isItemChecked(position));
		if (!adapter.isChecked(position)) {
			// Falls der ausgewählte Eintrag nicht zweitstufig ist, dann werden
			// die Eingaben direkt gesetzt, ansonsten wird ein Dialog zur
			// Eingabe eingeblendet
			if (!formSource.hasSubmenu(itemValue)) {
				PresetStore.getInstance(RallenexApplication.instance)
						.preparePreset(formItem.getName(), new String[] {}, new String[] {});
				this.listView.setItemChecked(position, true);
			} else {
				Intent intent = new Intent(this.fragment.getActivity(),
						RallenexPreconfActivity.class);
				intent.putExtra("activityId",
						itemValue);
				intent.putExtra("formName",
						formItem.getName());
				AppLog.instance.log(FormViewFactory.tag, "Item "
						+ itemValue + " at " + position
						+ " is checked, preconfiguring " + formItem.getName());
				// Started through the fragment with request code 1001, so the result returns to
				// the fragment; the row is not checked here.
				fragment.startActivityForResult(
						intent, 1001);
			}
		} else {
			// Der Eintrag wurde deselektiert, dann entsprechende
			// Voreinstellung löschen
			AppLog.instance.log(FormViewFactory.tag, "Item "
					+ itemValue + " at " + position
					+ " is NOT checked, removing preconfig for " + formItem.getName());

			this.listView.setItemChecked(position, false);
			PresetStore.getInstance(RallenexApplication.instance).removePreset(formItem.getName());
			// Redraws the list so the cleared check mark shows at once.
			listView.invalidate();
		}
	}

}
