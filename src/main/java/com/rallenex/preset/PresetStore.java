/*
 * Saves named presets, each a pair of parallel name and value arrays, in one private
 * SharedPreferences file under the keys <name>_count, <name>_names_<i> and <name>_values_<i>.
 * Saving takes two steps: preparePreset keeps the arrays in memory with the first character of the
 * name dropped, and confirmPreset writes them only if the confirmed name matches. getNames and
 * getValues read a preset back, removePreset deletes one and clearAll deletes every preset. The
 * single instance keeps the Context from the first getInstance call.
 */
package com.rallenex.preset;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallenex.AppLog;

public class PresetStore {
	
	private static final String TAG = PresetStore.class.getSimpleName();
	private static final String PREFS_NAME = TAG + ".prefs";
	private static PresetStore instance = null;
	private Context context;
	
	private String presetName;
	private String[] presetNames;
	private String[] presetValues;
	
	private PresetStore(Context context) {
		this.context = context;
	}

	public static PresetStore getInstance(Context context) {
		if (instance == null) {
			instance = new PresetStore(context);
		}
		return instance;
	}
	
	/**
	 * Null arguments save nothing and return false; a leading underscore is dropped and a null
	 * value is stored as an empty string, e.g. "trip" with two entries writes trip_count 2 and
	 * trip_names_0 to trip_values_1.
	 */
	private boolean savePreset(String name, String[] names, String[] values) {

		if (name == null || names == null || values == null) {
			return false;
		}
		
		if (name.startsWith("_")) {
			name = name.substring(1);
		}

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(String.format("%s_count", name), names.length);
		
		AppLog.instance.log(TAG, "Storing: " + names.length + " entries for " + name);
		
		for (int i = 0; i< names.length; i++) {
			AppLog.instance.log(TAG, "Storing: " + i + " " + names[i] + "="+ values[i]);
		    editor.putString(String.format("%s_names_%d", name, i), names[i]);
		    if (values[i] == null) {
		    	editor.putString(String.format("%s_values_%d", name, i), "");
		    } else {
		    	editor.putString(String.format("%s_values_%d", name, i), values[i]);
		    }
		}
		// commit writes synchronously, so a following read sees the preset.
		editor.commit();

		return true;

	}
	
	public void clearPreset() {
		presetName = null;
		presetNames = null;
		presetValues = null;
	}
	
	/**
	 * Saves the prepared preset only when the given name equals the prepared name, which has
	 * already lost its first character.
	 */
	public void confirmPreset(String name) {
		
		// With nothing prepared this does nothing; a saved preparation stays in place until
		// clearPreset runs.
		if (presetName != null) {
			
			AppLog.instance.log(TAG, "confirmPreset " + presetName + "=" + name + " : " + presetNames.length);

			if (presetName.equals(name)) {
				savePreset(presetName, presetNames, presetValues);
			}
		
		}
		
	}
	
	public void preparePreset(String name, String[] names, String[] values) {
		
		AppLog.instance.log(TAG, "preparePreset " + names.length);
		
		// E.g. "_trip" is held as "trip"; the arrays are kept by reference, not copied.
		presetName = name.substring(1);
		presetNames = names;
		presetValues = values;
		
	}

	public void clearAll() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	public void removePreset(String name) {
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// The form item's name, whose one-character prefix is dropped as in preparePreset.
		name = name.substring(1);

		// A count of -1 marks a preset that was never stored, and then nothing is removed.
		int count = prefs.getInt(String.format("%s_count", name), -1);
		
		if (count >= 0) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(String.format("%s_count", name));

			for (int i = 0; i < count; i++) {
				editor.remove(String.format("%s_names_%d", name, i));
				editor.remove(String.format("%s_values_%d", name, i));
			}
			
			editor.commit();

		}
		
	}

	/**
	 * Unlike removePreset, the name is the stored one, without the prefix; a missing preset
	 * gives an empty array.
	 */
	public String[] getNames(String name) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int count = prefs.getInt(String.format("%s_count", name), 0);
		
		AppLog.instance.log(TAG, "Getting: " + count + " values for " + name);

		String[] members = new String[count];

		for (int i = 0; i < count; i++) {
			members[i] = prefs.getString(String.format("%s_names_%d", name, i), "");
			AppLog.instance.log(TAG, "Getting: " + i + " " + members[i] );
		}

		return members;

	}
	
	public String[] getValues(String name) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing preset gives an empty array and a missing value an empty string.
		int count = prefs.getInt(String.format("%s_count", name), 0);

		String[] members = new String[count];

		for (int i = 0; i < count; i++) {
			members[i] = prefs.getString(String.format("%s_values_%d", name, i), "");
		}

		return members;

	}

}
