package com.rallenex.fragment;

/**
 * Plain holder for a selectable status entry; featureId starts at 0.
 */
public class StatusOption {
	public int featureId = 0;
	public String label;
	public int index;
}
