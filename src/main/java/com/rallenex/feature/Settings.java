/*
 * Serializable set of per-item values for hours, label, interval and repeat, filled through
 * setters. The numbers are boxed Integers that start as null, so callers must treat null as unset
 * before unboxing.
 */
package com.rallenex.feature;

import java.io.Serializable;

public class Settings implements Serializable {
	private Integer endHour = null;
	private Integer startHour = null;
	private String label = null;
	private Integer interval = null;
	private Integer repeat = null;
	
	
	public Integer getStartHour() {
		return startHour;
	}

	public void setStartHour(Integer startHour) {
		this.startHour = startHour;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getEndHour() {
		return endHour;
	}

	public void setEndHour(Integer endHour) {
		this.endHour = endHour;
	}

	public String getLabel() {
		return label;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	public Integer getInterval() {
		return this.interval;
	}

	public void setRepeat(Integer repeat) {
		this.repeat = repeat;
	}

	public Integer getRepeat() {
		return this.repeat;
	}	
}
