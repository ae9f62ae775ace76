/*
 * Serializable description of one configurable feature. Identity and display fields are fixed by
 * the constructor, and a growing list of FeatureItem entries is added through addItem. No setters
 * exist, so only the item list changes after construction, and getItems hands out that live list.
 */
package com.rallenex.feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Feature implements Serializable {
	private String name = null;
	private String code = null;
	private String description = null;

	private String title = null;
	private String summary = null;

	private boolean visible = false;
	private boolean enabled = false;
	private boolean required = false;

	private int sortOrder = 0;
	private int id = -1;
	
	/**
	 * This is a raw list. Only addItem adds to it here, and it accepts FeatureItem, which is the
	 * type getItems and allItemsAreMyFunctions rely on.
	 */
	private ArrayList items = null;
	
	public Feature(final String name, final String code, final String description, final boolean visible, final int id, final int sortOrder, final boolean enabled, final boolean required, final String title, final String summary) {
		this.name = name;
		this.code = code;
		this.description = description;
		this.visible = visible;
		this.id = id;
		
		this.sortOrder = sortOrder;

		this.enabled = enabled;
		this.required = required;

		this.title = title;
		this.summary = summary;

		this.items = new ArrayList();
	}
	
	public void addItem(final FeatureItem item) {
		this.items.add(item);
	}
	
	/**
	 * True only when the list is non-empty and each item's type is MYFUNCTIONS. An empty list
	 * gives false, and [MYFUNCTIONS, CHECKBOX] returns false at the second item.
	 */
	public boolean allItemsAreMyFunctions() {
		if (this.items.size() > 0) {
			for (Object object: this.items)
				if (!((FeatureItem)object).getType().equals(ItemType.MYFUNCTIONS))
					return false;

			return true;
		} else
			return false;
	}

	public boolean isVisible() {
		return this.visible;
	}
	
	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRequired() {
		return required;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public Collection<FeatureItem> getItems() {
		return this.items;
	}
}
