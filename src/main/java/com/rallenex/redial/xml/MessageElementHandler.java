/*
 * Gathers chat messages from <Message> elements into ChatMessage records and, at end of document,
 * hands the list to MessageCache under the static storage key. A start tag of a known field resets
 * the text buffer and selects that field, characters feed the matching setter, and the end of
 * Message appends the record. The key is static, so it is shared by every instance and must be set
 * with setStorageKey before parsing. Without a key nothing is stored.
 */
package com.rallenex.redial.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import com.rallenex.command.ChatMessage;
import com.rallenex.command.MessageCache;

public class MessageElementHandler extends ElementHandler {

    private MessageField currentField;
    private ChatMessage currentRecord;
    private StringBuilder text = new StringBuilder();

    /**
     * Stays null until the first Message ends, so endDocument passes null when no message was
     * parsed.
     */
    private ArrayList records;

    private static String storageKey;

    public static void setStorageKey(String key) { storageKey = key; }


    public MessageElementHandler() {
        super("Message");
    }

    @Override
    public boolean isKnownElement(String name) {
        // The known names are exactly the MessageField constants; valueOf is case-sensitive, so
        // "message" is not known.
        try {
            MessageField.valueOf(name);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }

    }

    @Override
    public boolean isComplete() { return true; }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentField != null) {
            // A value may arrive in several chunks, so each field gets all the text since its
            // start tag.
            text.append(ch, start, length);
            String value = text.toString();
            switch (currentField) {
                case chuseridfrom:
                    currentRecord.setSender(value);
                    break;
                case chText:
                    currentRecord.setText(value);
                    break;
                case chTimestamp:
                    currentRecord.setTimestamp(value);
                    break;
                case chisread:
                    currentRecord.setRead(value);
                    break;
                case chdbid:
                    // chdbid must be decimal text, and it is parsed again after every chunk. Text
                    // such as "12a" makes Long.valueOf throw NumberFormatException.
                    currentRecord.setSequence(Long.valueOf(value).longValue());
                    break;
            }
        }
    }

    @Override
    public void endDocument() {
        if (storageKey != null) {
            MessageCache.INSTANCE.addMessages(storageKey, records);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = ResponseParser.resolveName(localName, qName);
        // Unknown names were only logged in startElement, so their end tags are skipped.
        if (!isKnownElement(name)) {
            return;
        }
        MessageField f = MessageField.valueOf(name);
        // Clearing the field keeps text that falls between elements out of the setters.
        currentField = null;
        switch (f) {
            case Message:
                if (records == null) {
                    records = new ArrayList();
                }
                // This adds the same ChatMessage object that was created at the Message start tag.
                records.add(currentRecord);
                break;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = ResponseParser.resolveName(localName, qName);
        text.setLength(0);
        try {
            MessageField f = MessageField.valueOf(name);
            currentField = f;
            switch (f) {
                case Message:
                    currentRecord = new ChatMessage();
                    break;

            }
        } catch (IllegalArgumentException ex) {
            // Unknown names are only reported, and currentField keeps its previous value.
            System.err.println("ILLEGAL ELEMENT: " + name);
        }
    }
}
