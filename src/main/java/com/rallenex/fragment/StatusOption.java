package com.rallenex.fragment;

/**
 * Plain holder for a selectable status entry; count starts at 0.
 */
public class StatusOption {
	public int count = 0;
	public String label;
	public int index;
}
