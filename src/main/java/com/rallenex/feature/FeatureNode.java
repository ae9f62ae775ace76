/*
 * Serializable tree node for the feature hierarchy, holding children, a separate list of
 * dependents, an optional linked Feature, and display and condition strings. Links are not kept in
 * sync: addChild does not set the child's parent, and setParent does not register the child, so
 * builders must call both.
 */
package com.rallenex.feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class FeatureNode implements Serializable {
	private ArrayList dependents = null;
	private ArrayList children = null;

	private FeatureNode parent = null;
	private Feature feature = null;

	private String description = null;
	private String condition = null;

	private String name = null;
	private String label = null;
	private String value = null;

	private int position = 0;
	private int type = 0;
	
	/**
	 * Spaces are removed from the name, so "Call Forward" becomes "CallForward". value must not be
	 * null because its length is read, and an empty value leaves the field null.
	 */
	public FeatureNode(String name, String label, int type, String value, String description, String condition) {
		if (name != null)
			this.name = name.replace(" ", "");
		
		this.label = label;
		this.type = type;
		this.description = description;

		this.children = new ArrayList();
		this.dependents = new ArrayList();

		if (value.length() > 0)
			this.value = value;

		this.parent = null;
		
		this.condition = condition;
	}

	public FeatureNode getParent() {
		return this.parent;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setFeature(Feature feature) {
		this.feature = feature;
	}

	public void setParent(FeatureNode parent) {
		this.parent = parent;
	}

	/**
	 * Returns the parent's position, or -1 for a node with no parent.
	 */
	public int getParentPosition() {
		return (this.parent != null) ? this.parent.getPosition() : -1;
	}

	public void addChild(FeatureNode child) {
		this.children.add(child);
	}

	public void addDependent(FeatureNode dependent) {
		this.dependents.add(dependent);
	}

	public boolean hasFeature() {
		return (this.feature != null);
	}

	public Collection<FeatureNode> getDependents() {
		return this.dependents;
	}

	public Collection<FeatureNode> getChildren() {
		return this.children;
	}
	
	public Feature getFeature() {
		return this.feature;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getValue() {
		return this.value;
	}

	public int getType() {
		return this.type;
	}
	
	public int getPosition() {
		return this.position;
	}

	/**
	 * True only for the exact string "0"; null or any other text, including " 0", gives false.
	 */
	public boolean isConditionZero() {
		if (this.condition != null)
			return this.condition.equals("0");
		else
			return false;
	}
}
