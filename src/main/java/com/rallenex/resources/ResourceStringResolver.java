/*
 * Maps resource names to Android resources by reflection. A name is looked up as a static int
 * field on StringResourceIds (strings) or DrawableIds (drawables), and that field's value is used
 * as the resource id. Strings need the Resources that setContext supplies, so setContext must run
 * before getResource. Until then every name without a leading "/" resolves to "Invalid ".
 * getIntResource returns the id itself and needs no context. Contact names come from
 * ContactManager through the application's content resolver. The remaining members report
 * readiness and acceptance unconditionally.
 */
package com.rallenex.resources;

import android.content.Context;
import android.content.res.Resources;

import com.rallenex.AppLog;
import com.rallenex.DrawableIds;
import com.rallenex.RallenexApplication;
import com.rallenex.StringResourceIds;
import com.rallenex.contacts.ContactManager;
import com.rallenex.util.LogSink;
import com.rallenex.util.ResourceLookup;

import java.io.InputStream;
import java.lang.reflect.Field;

public class ResourceStringResolver implements ResourceLookup {
	private static final String TAG = ResourceStringResolver.class.getSimpleName();
	private Resources resources;
	private static final Class stringIds = StringResourceIds.class;
	private static final Class drawableIds = DrawableIds.class;

	@Override
	public String getResource(String resourceName) {
		String mapped = null;

		// A leading "/" marks literal text: "/Hello" returns "Hello" without any lookup.
		if (resourceName.startsWith("/")) {
			mapped = resourceName.substring(1);
		} else {
			// Any failure, including an unknown name or no Resources set yet, returns "Invalid "
			// (with a trailing space) and logs the name instead of throwing.
			try {
				Field id = stringIds.getDeclaredField(resourceName);
				int value = id.getInt(null);
				mapped = resources.getString(value);
			} catch (SecurityException e) {
				mapped = "Invalid ";
				AppLog.instance.log(TAG, e.getMessage());
				AppLog.instance.log(TAG, "Missing String resource: " + resourceName);
			} catch (NoSuchFieldException e) {
				mapped = "Invalid ";
				AppLog.instance.log(TAG, e.getMessage());
				AppLog.instance.log(TAG, "Missing String resource: " + resourceName);
			} catch (IllegalArgumentException e) {
				mapped = "Invalid ";
				AppLog.instance.log(TAG, e.getMessage());
				AppLog.instance.log(TAG, "Missing String resource: " + resourceName);
			} catch (IllegalAccessException e) {
				mapped = "Invalid ";
				AppLog.instance.log(TAG, e.getMessage());
				AppLog.instance.log(TAG, "Missing String resource: " + resourceName);
			} catch (Exception e) {
				mapped = "Invalid ";
				AppLog.instance.log(TAG, e.getMessage());
				AppLog.instance.log(TAG, "Missing String resource: " + resourceName);
			}
		}

		return mapped;
	}

	/**
	 * The name the phone's contacts give to a number, or the number itself when no contact has it.
	 */
	public String getContactName(String number) {
		String name = ContactManager.getInstance().findContactName(
				RallenexApplication.instance.getContentResolver(), number);
		return (name != null) ? name : number;
	}

	/**
	 * Nothing to reset, since the only state is the Resources given to setContext.
	 */
	public void reset() {
	}

	public boolean isReady() {
		return true;
	}

	public void setContext(Context c) {
		resources = c.getResources();
	}

	/**
	 * Both accept methods return true without looking at their arguments.
	 */
	public boolean accepts(LogSink sink) {
		return true;
	}

	public boolean acceptsStream(InputStream s, LogSink sink) {
		return true;
	}

	@Override
	public int getIntResource(String resourceName) {
		// Returns 0 for an unknown or unreadable field, and Android never uses 0 as a resource id.
		// Unlike getResource, there is no "/" handling and no logging, and only these four
		// exception types are caught.
		int mapped;

		try {
			Field id = drawableIds.getDeclaredField(resourceName);
			mapped = id.getInt(null);
		} catch (SecurityException e) {
			mapped = 0;
		} catch (NoSuchFieldException e) {
			mapped = 0;
		} catch (IllegalArgumentException e) {
			mapped = 0;
		} catch (IllegalAccessException e) {
			mapped = 0;
		}

		return mapped;
	}
}
