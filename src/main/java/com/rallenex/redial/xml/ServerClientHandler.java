/*
 * Builds one ServerCommand from a <ServerClientCommand> element. Scalar fields set the command's
 * data, and each ctgroup or acdgroup element becomes a CommandItem added to it. Tag names are
 * lower-cased before they are matched, each start tag resets the text buffer, and characters pass
 * the buffered text to the current field's setter. At end of document the last command built is
 * handed to CommandRouter.
 */
package com.rallenex.redial.xml;

import android.annotation.SuppressLint;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.command.CommandItem;
import com.rallenex.command.CommandRouter;
import com.rallenex.command.ServerCommand;

import java.util.Objects;

import org.xml.sax.Attributes;

public class ServerClientHandler extends ElementHandler {

    private static final String TAG = ServerClientHandler.class.getSimpleName();

    /**
     * A later serverclientcommand replaces this one, so only the last command reaches the router.
     */
    private ServerCommand currentRecord;
    private CommandItem currentItem;

    private ServerClientField currentField;
    private StringBuilder text = new StringBuilder();

    public ServerClientHandler() {
        super("ServerClientCommand");
    }

    @Override
    public boolean isKnownElement(String name) {
        try {
            ServerClientField.valueOf(name);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }

    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentField != null) {
            // A value may arrive in several chunks (an entity such as &amp; splits it), so each
            // field gets all the text since its start tag.
            text.append(ch, start, length);
            String value = text.toString();
            switch (currentField) {
                case scuserid:
                    currentRecord.setData(value);
                    break;
                case sccommand:
                    int command = 0;
                    try {
                        // Non-numeric text leaves the command at 0; for example, "7x" gives 0.
                        // NumberFormatException is an IllegalArgumentException, so the catch
                        // covers it.
                        command = Integer.valueOf(value);
                    } catch (IllegalArgumentException ex) {
                        // do nothing.
                    }
                    currentRecord.setCommand(command);
                    break;
                // Both group kinds store their name in the item, and floatingextnumber stores the
                // item's value; all three act on the current group item.
                case ctgroupname:
                    currentItem.setName(value);
                    break;
                case floatingextnumber:
                    currentItem.setValue(value);
                    break;
                case acdgroupname:
                    currentItem.setName(value);
                    break;
                case scpara1:
                    currentRecord.setParam1(value);
                    break;
                case scpara2:
                    currentRecord.setParam2(value);
                    break;
            }
        } else {
            // Text outside any known field is only logged.
            AppLog.instance.log(TAG, "ILLEGAL: " + String.valueOf(ch, start, length));
        }
    }

    @Override
    public void endDocument() {
        // If no serverclientcommand was seen, currentRecord is null and is passed on as it is.
        CommandRouter.handleServerCommand(RallenexApplication.instance, currentRecord);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void endElement(String uri, String localName, String qName) {
        // The field is cleared first, so an end tag that doesn't match leaves no field selected.
        currentField = null;
        String name = ResponseParser.resolveName(localName, qName);
        try {
            ServerClientField f = ServerClientField.valueOf(name.toLowerCase());
            currentField = f;
            switch (f) {
                case ctgroup:
                case acdgroup:
                    // The item is added only when its group closes, after the setters have filled
                    // it.
                    currentRecord.addItem(currentItem);
                    break;
            }
        } catch (IllegalArgumentException ex) {
            AppLog.instance.log(TAG, "ILLEGAL ELEMENT: " + name);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = ResponseParser.resolveName(localName, qName);
        text.setLength(0);
        try {
            ServerClientField f = ServerClientField.valueOf(name.toLowerCase());
            currentField = f;
            switch (f) {
                case serverclientcommand:
                    currentRecord = new ServerCommand();
                    break;
                case ctgroup:
                case acdgroup:
                    // A group outside any serverclientcommand throws NullPointerException here
                    // rather than creating an item with no command.
                    currentItem = new CommandItem(Objects.requireNonNull(currentRecord));
                    break;
            }
        } catch (IllegalArgumentException ex) {
            AppLog.instance.log(TAG, "ILLEGAL ELEMENT: " + name);
        }
    }


}
