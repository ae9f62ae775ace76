/*
 * Snapshot of a user's telephony and presence status, carried between processes as a Parcelable
 * and rendered as UserStatus XML. collect fills a new instance from global settings, call state,
 * battery bucket and last known location. readFromParcel and writeToParcel move every field in one
 * fixed order, and toXml resolves forwarding ids to feature sort orders through the config store
 * before formatting.
 */
package com.rallenex.status;

import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.rallenex.RallenexApplication;
import com.rallenex.RallenexBatteryReceiver;
import com.rallenex.RallenexCallStateListener;
import com.rallenex.feature.Feature;
import com.rallenex.feature.FeatureNode;
import com.rallenex.featurenames.BaseResponse;
import com.rallenex.location.RallenexLocationService;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;

public class RallenexStatusResponse extends BaseResponse implements Parcelable, Serializable
{
	private RallenexStatusResponse()
	{
	}

	RallenexStatusResponse(Parcel p)
	{
		readFromParcel(p);
	}

	/**
	 * Returns an instance holding only default field values, for callers that fill it themselves.
	 */
	public static RallenexStatusResponse create()
	{
		return new RallenexStatusResponse();
	}

	public static RallenexStatusResponse collect()
	{
		RallenexStatusResponse response = new RallenexStatusResponse();

		response.callState = RallenexCallStateListener.getCallStateCode();
		response.model = Build.MODEL;
		response.ctePost = RallenexApplication.settings.getParameter("CTEPOST");
		response.extension = RallenexApplication.settings.getParameter("EXT");
		response.battery = RallenexBatteryReceiver.batteryLevelBucket;
		response.hidnrStatus = RallenexApplication.settings.getIntParameter("HIDNRSTAT");
		response.twinStatus = RallenexApplication.settings.getIntParameter("TWINSTAT");
		response.name = RallenexApplication.settings.getParameter("NAME");
		// status is fixed to OK and flag to false for every collected snapshot.
		response.status = "OK";
		response.userId = RallenexApplication.settings.getCtUsername();

		Location lastLocation = RallenexLocationService.findBestLastLocation(RallenexApplication.instance, -1);
		// Without a known location, latitude, longitude and lastUpdate keep their defaults.
		if (lastLocation != null)
		{
			response.latitude = String.valueOf(lastLocation.getLatitude());
			response.longitude = String.valueOf(lastLocation.getLongitude());

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(lastLocation.getTime());
			// The fix time in milliseconds is formatted with the default locale and time zone, so
			// the text differs between devices.
			response.lastUpdate = DateFormat.getDateTimeInstance().format(cal.getTime());
		}

		response.flag = false;
		return response;
	}

	/**
	 * Must read exactly the sequence writeToParcel writes, type by type; adding or moving a field
	 * in only one of the two shifts every later value.
	 */
	public void readFromParcel(Parcel p)
	{
		status = p.readString();
		name = p.readString();
		extension = p.readString();
		userId = p.readString();
		groupsAll = p.readInt();
		groupsSpecific = p.readString();
		presence = p.readString();
		presenceParams = p.readString();
		latitude = p.readString();
		longitude = p.readString();
		lastUpdate = p.readString();
		callState = p.readInt();
		presenceDetail = p.readString();
		presenceExtra = p.readString();
		presenceSubtype = p.readInt();
		forward = p.readString();
		forwardIntId = p.readInt();
		forwardInt = p.readString();
		forwardExtId = p.readInt();
		forwardExt = p.readString();
		forwardSubtypeId = p.readInt();
		battery = p.readInt();
		model = p.readString();
		hidnrStatus = p.readInt();
		reserved1 = p.readInt();
		twinStatus = p.readInt();
		ctePost = p.readString();
		reserved2 = p.readString();
		reserved3 = p.readString();
		reserved4 = p.readString();
		reserved5 = p.readString();
		reserved6 = p.readString();
		reserved7 = p.readString();
		reserved8 = p.readInt();
		reserved9 = p.readInt();
		reserved10 = p.readString();
		// flag travels as text; Boolean.valueOf gives true only for "true" in any case, and false
		// for anything else, null included.
		flag = Boolean.valueOf(p.readString());
		reserved11 = p.readInt();
	}

	public String toXml()
	{
		// Each of the three lookups maps a forwarding id to its feature's sort order; an id of
		// zero or below, a missing node or a node without a feature leaves 0. For example,
		// forwardIntId 7 whose feature has sort order 3 gives forwardIntSubtype 3.
		int forwardIntSubtype = 0;
		if (forwardIntId > 0)
		{
			FeatureNode node = RallenexApplication.configStore.getItem(forwardIntId);
			if (node != null)
			{
				Feature feature = node.getFeature();
				if (feature != null)
				{
					forwardIntSubtype = feature.getSortOrder();
				}
			}
		}

		int forwardExtSubtype = 0;
		if (forwardExtId > 0)
		{
			FeatureNode node = RallenexApplication.configStore.getItem(forwardExtId);
			if (node != null)
			{
				Feature feature = node.getFeature();
				if (feature != null)
				{
					forwardExtSubtype = feature.getSortOrder();
				}
			}
		}

		int forwardSubtype = 0;
		if (forwardSubtypeId > 0)
		{
			FeatureNode node = RallenexApplication.configStore.getItem(forwardSubtypeId);
			if (node != null)
			{
				Feature feature = node.getFeature();
				if (feature != null)
				{
					forwardSubtype = feature.getSortOrder();
				}
			}
		}

		// String.format prints a null argument as the text null; only presenceParams is swapped
		// for an empty string first.
		String xml = String.format(
				"<UserStatus><response>OK</response><userid>%s</userid>"
						+ "<groupsall>%s</groupsall><groupsspecific>%s</groupsspecific>"
						+ "<presence>%s</presence><presencepara>%s</presencepara>"
						+ "<forward>%s</forward><PresenceSubtype>%s</PresenceSubtype>"
						+ "<ForwardInt>%s</ForwardInt><ForwardExt>%s</ForwardExt>"
						+ "<ForwardSubtype>%s</ForwardSubtype><ForwardIntSubtype>%s</ForwardIntSubtype>"
						+ "<ForwardExtSubtype>%s</ForwardExtSubtype></UserStatus>",
				userId, groupsAll, groupsSpecific, presence, presenceParams == null ? "" : presenceParams, forward, String
						.valueOf(presenceSubtype), forwardInt, forwardExt, forwardIntSubtype, forwardExtSubtype, forwardSubtype
		);

		return xml;
	}

	/**
	 * Parcelable looks up this static field by the name CREATOR to rebuild instances from a
	 * parcel.
	 */
	public static Parcelable.Creator CREATOR = new RallenexStatusResponseCreator();
	public boolean flag;

	@Override
	public int describeContents()
	{
		// Zero, because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(status);
		dest.writeString(name);
		dest.writeString(extension);
		dest.writeString(userId);
		dest.writeInt(groupsAll);
		dest.writeString(groupsSpecific);
		dest.writeString(presence);
		dest.writeString(presenceParams);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(lastUpdate);
		dest.writeInt(callState);
		dest.writeString(presenceDetail);
		dest.writeString(presenceExtra);
		dest.writeInt(presenceSubtype);
		dest.writeString(forward);
		dest.writeInt(forwardIntId);
		dest.writeString(forwardInt);
		dest.writeInt(forwardExtId);
		dest.writeString(forwardExt);
		dest.writeInt(forwardSubtypeId);
		dest.writeInt(battery);
		dest.writeString(model);
		dest.writeInt(hidnrStatus);
		dest.writeInt(reserved1);
		dest.writeInt(twinStatus);
		dest.writeString(ctePost);
		dest.writeString(reserved2);
		dest.writeString(reserved3);
		dest.writeString(reserved4);
		dest.writeString(reserved5);
		dest.writeString(reserved6);
		dest.writeString(reserved7);
		dest.writeInt(reserved8);
		dest.writeInt(reserved9);
		dest.writeString(reserved10);
		// Written as a string to pair with the Boolean.valueOf parse in readFromParcel.
		dest.writeString(String.valueOf(flag));
		dest.writeInt(reserved11);
	}
}
