package com.rallenex.redial.xml;

import android.annotation.SuppressLint;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.status.RallenexStatusResponse;
import com.rallenex.status.StatusCache;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Collects UserStatus elements into RallenexStatusResponse records and hands them to the status
 * cache at document end. The child names are the ones RallenexStatusResponse.toXml writes; the
 * other fields go by their own names. Names are lower-cased before lookup.
 */
public class UserStatusHandler extends ElementHandler {

    private static final String TAG = UserStatusHandler.class.getSimpleName();

    /**
     * Lower-case names of UserStatus and its children.
     */
    private enum UserStatusField {
        /**
         * Constants must stay lower-case, because element names are lower-cased before valueOf, so
         * UserId matches userid. A new element needs a constant here and a case in endElement.
         */
        userstatus,
        response,
        userid,
        groupsall,
        groupsspecific,
        presence,
        presencepara,
        forward,
        presencesubtype,
        forwardint,
        forwardext,
        forwardsubtype,
        forwardintsubtype,
        forwardextsubtype,
        name,
        extension,
        latitude,
        longitude,
        lastupdate,
        callstate,
        presencedetail,
        presenceextra,
        battery,
        model,
        hidnrstatus,
        twinstatus,
        ctepost,
        reserved1,
        reserved2,
        reserved3,
        reserved4,
        reserved5,
        reserved6,
        reserved7,
        reserved8,
        reserved9,
        reserved10,
        reserved11
    }

    private UserStatusField currentField;
    private RallenexStatusResponse currentRecord;
    /**
     * Text of the current element, reset at each start and end tag.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * Finished records, held until endDocument.
     */
    private ArrayList records = new ArrayList();

    /**
     * Text of the last extension element, or null when none came; the command reply passes it on
     * as its message.
     */
    private String extension;

    public UserStatusHandler() {
        super("UserStatus");
    }

    public String getExtension() {
        return extension;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean isKnownElement(String name) {
        try {
            UserStatusField.valueOf(name.toLowerCase());
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public boolean isComplete() {
        // No element is required, so a document without UserStatus still counts as complete.
        return true;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A value may arrive in several chunks, so it is collected until its end tag.
        if (currentField != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() {
        for (RallenexStatusResponse response : (ArrayList<RallenexStatusResponse>) records) {
            // The cache is keyed by userId, so a record without one (a command reply carrying
            // only an extension) is not stored.
            if (response.userId.length() > 0) {
                StatusCache.instance.updateResponse(response);
            }
        }
        // Cleared so that a later document through this handler does not hand these records to the
        // cache again.
        records.clear();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = ResponseParser.resolveName(localName, qName);
        UserStatusField f;
        try {
            f = UserStatusField.valueOf(name.toLowerCase());
        } catch (IllegalArgumentException ex) {
            AppLog.instance.log(TAG, "ILLEGAL ELEMENT: " + name);
            currentField = null;
            return;
        }
        String value = text.toString();
        text.setLength(0);
        // Cleared at each end tag so that text between siblings is not collected; startElement
        // empties the buffer as well.
        currentField = null;

        // An end tag with no open record is ignored. Finished records reach the cache only at
        // endDocument.
        if (f == UserStatusField.userstatus) {
            if (currentRecord != null) {
                records.add(currentRecord);
                currentRecord = null;
            }
            return;
        }
        // Kept even outside a UserStatus element, and overwritten by each later extension element.
        if (f == UserStatusField.extension) {
            extension = value;
        }
        // Apart from extension, elements outside a UserStatus element are dropped.
        if (currentRecord == null) {
            return;
        }
        switch (f) {
            case response:
                currentRecord.status = value;
                break;
            case userid:
                currentRecord.userId = value;
                break;
            case groupsall:
                // Number fields go through toInt, so a malformed value stores 0 instead of failing
                // the parse.
                currentRecord.groupsAll = toInt(value);
                break;
            case groupsspecific:
                currentRecord.groupsSpecific = value;
                break;
            case presence:
                currentRecord.presence = value;
                break;
            case presencepara:
                currentRecord.presenceParams = value;
                break;
            case forward:
                currentRecord.forward = value;
                break;
            case presencesubtype:
                currentRecord.presenceSubtype = toInt(value);
                break;
            case forwardint:
                currentRecord.forwardInt = value;
                break;
            case forwardext:
                currentRecord.forwardExt = value;
                break;
            // toXml writes the sort order of the forward command at forwardIntId (group 2) as
            // ForwardSubtype, of forwardExtId (group 8) as ForwardIntSubtype and of
            // forwardSubtypeId (group 7) as ForwardExtSubtype; read back as those commands.
            case forwardsubtype:
                currentRecord.forwardIntId = toPosition(2, value);
                break;
            case forwardintsubtype:
                currentRecord.forwardExtId = toPosition(8, value);
                break;
            case forwardextsubtype:
                currentRecord.forwardSubtypeId = toPosition(7, value);
                break;
            case name:
                currentRecord.name = value;
                break;
            case extension:
                currentRecord.extension = value;
                break;
            case latitude:
                currentRecord.latitude = value;
                break;
            case longitude:
                currentRecord.longitude = value;
                break;
            case lastupdate:
                currentRecord.lastUpdate = value;
                break;
            case callstate:
                currentRecord.callState = toInt(value);
                break;
            case presencedetail:
                currentRecord.presenceDetail = value;
                break;
            case presenceextra:
                currentRecord.presenceExtra = value;
                break;
            case battery:
                currentRecord.battery = toInt(value);
                break;
            case model:
                currentRecord.model = value;
                break;
            case hidnrstatus:
                currentRecord.hidnrStatus = toInt(value);
                break;
            case twinstatus:
                currentRecord.twinStatus = toInt(value);
                break;
            case ctepost:
                currentRecord.ctePost = value;
                break;
            case reserved1:
                currentRecord.reserved1 = toInt(value);
                break;
            case reserved2:
                currentRecord.reserved2 = value;
                break;
            case reserved3:
                currentRecord.reserved3 = value;
                break;
            case reserved4:
                currentRecord.reserved4 = value;
                break;
            case reserved5:
                currentRecord.reserved5 = value;
                break;
            case reserved6:
                currentRecord.reserved6 = value;
                break;
            case reserved7:
                currentRecord.reserved7 = value;
                break;
            case reserved8:
                currentRecord.reserved8 = toInt(value);
                break;
            case reserved9:
                currentRecord.reserved9 = toInt(value);
                break;
            case reserved10:
                currentRecord.reserved10 = value;
                break;
            case reserved11:
                currentRecord.reserved11 = toInt(value);
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = ResponseParser.resolveName(localName, qName);
        text.setLength(0);
        try {
            UserStatusField f = UserStatusField.valueOf(name.toLowerCase());
            // Only a known element turns on text collection in characters; unknown ones leave
            // currentField null.
            currentField = f;
            if (f == UserStatusField.userstatus) {
                // A new record per UserStatus. It is flagged as sent by the server, so the cache
                // keeps it when the connection comes up.
                currentRecord = RallenexStatusResponse.create();
                currentRecord.flag = true;
            }
        } catch (IllegalArgumentException ex) {
            currentField = null;
            AppLog.instance.log(TAG, "ILLEGAL ELEMENT: " + name);
        }
    }

    /**
     * The menu position of the group's command with this sort order; 0 (none) for a sort order of
     * 0 or one the menu lacks.
     */
    private static int toPosition(int group, String value) {
        int sortOrder = toInt(value);
        // For example, ForwardSubtype "3" looks up the command with sort order 3 in group 2, while
        // "0", "" or "x" give 0 with no lookup.
        return sortOrder > 0 ? RallenexApplication.configStore.findActionId(group, sortOrder) : 0;
    }

    /**
     * Text that is not a number gives 0.
     */
    private static int toInt(String value) {
        try {
            // Trims first: " 42 " gives 42, while "" and "4.5" give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
