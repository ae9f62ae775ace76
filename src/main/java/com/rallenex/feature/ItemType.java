/*
 * Kinds of FeatureItem input; Feature checks for MYFUNCTIONS when classifying its items.
 */
package com.rallenex.feature;

import java.io.Serializable;

public enum ItemType implements Serializable {
	CHECKBOX,
	INPUT,
	CONTACTNUMBER,
	EXTENSIONNUMBER,
	DATE,
	TIME,
	FILE,
	ITEMLIST,
	DEBUG,
	NUMBER,
	EXTENSION,
	PHONENUMBER,
	MYFUNCTIONS,
	GROUPNUMBER,
	STATUSDATA,
	PHONESTATE,
	GPSPRECISION,
	PASSWORD
}
