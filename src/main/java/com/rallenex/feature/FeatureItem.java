/*
 * Serializable holder for one entry of a Feature (name, value, hint, ItemType and Settings), all
 * set once in the constructor and read through getters; the Settings object itself stays mutable.
 */
package com.rallenex.feature;

import java.io.Serializable;

public class FeatureItem implements Serializable {
	private String name = null;
	private String value = null;
	private String hint = null;
	private ItemType type = null;
	private Settings settings = null;
	
	public FeatureItem(final String name, final String value, final String hint, final ItemType type, final Settings settings) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.settings = settings;
		this.hint = hint;
	}

	public Settings getSettings() {
		return settings;
	}
	
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public ItemType getType() {
		return type;
	}

	public String getHint() {
		return hint;
	}
}
