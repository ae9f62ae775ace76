package com.rallenex.featurenames;

import java.io.Serializable;

/**
 * One user's status: presence, forwards, groups, location and device state. The fields carry the
 * raw names that RallenexStatusResponse writes to its Parcel and XML. It is Serializable because
 * StatusCache saves the responses with ObjectOutputStream, which would drop the fields of a
 * superclass that is not. Text fields start empty rather than null, since the status list reads
 * them with equals and length.
 */
public class BaseResponse implements Serializable {
	/**
	 * Changing, adding or removing fields changes the computed serialVersionUID, so responses
	 * saved earlier by StatusCache no longer deserialize.
	 */
	public String status = "";
	public String name = "";
	public String extension = "";
	public String userId = "";
	/**
	 * Number fields start at 0, which the parser also stores for values that are not numbers.
	 */
	public int groupsAll;
	public String groupsSpecific = "";
	public String presence = "";
	public String presenceParams = "";
	public String latitude = "";
	public String longitude = "";
	public String lastUpdate = "";
	public int callState;
	public String presenceDetail = "";
	public String presenceExtra = "";
	public int presenceSubtype;
	public String forward = "";
	/**
	 * The Id fields hold menu positions of forward commands, with 0 meaning none.
	 */
	public int forwardIntId;
	public String forwardInt = "";
	public int forwardExtId;
	public String forwardExt = "";
	public int forwardSubtypeId;
	public int battery;
	public String model = "";
	public int hidnrStatus;
	public int reserved1;
	public int twinStatus;
	public String ctePost = "";
	public String reserved2 = "";
	public String reserved3 = "";
	public String reserved4 = "";
	public String reserved5 = "";
	public String reserved6 = "";
	public String reserved7 = "";
	public int reserved8;
	public int reserved9;
	public String reserved10 = "";
	public int reserved11;

	public BaseResponse() {
	}
}
