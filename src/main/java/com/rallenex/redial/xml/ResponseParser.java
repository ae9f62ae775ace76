/*
 * Parses a server response with SAX. Each top-level element named in MessageType goes to one
 * handler per type, created on first use and then reused. Handlers are kept on a stack so that
 * nested events reach the handler on top, and text directly inside <response> becomes the status.
 * At endDocument the result is successful only if the status is "OK" or absent, every handler
 * reports complete, and the stack is empty. startDocument resets the state, so one instance can
 * parse several documents in turn.
 */
package com.rallenex.redial.xml;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.feature.FeatureNode;
import com.rallenex.feature.FeatureSaxHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseParser extends DefaultHandler implements ResponseHandler {

    static final String TAG = ResponseParser.class.getSimpleName();

    /**
     * The top of the stack is the handler that receives nested events.
     */
    private Stack elementStack = null;
    private String status;
    /**
     * During parsing this flag means "the last start tag was <response>"; it gets its final
     * meaning only in endDocument.
     */
    private boolean success;
    /**
     * Maps each MessageType to its single handler.
     */
    private HashMap handlersByType = new HashMap();
    /**
     * Set only when a menucommands element appears; it is given to FeatureSaxHandler as its
     * LogSink.
     */
    private StringCollector collector;
    private StringBuilder statusText = new StringBuilder();

    /**
     * localName is preferred. For example, an empty localName with qName "x:Message" gives
     * "Message", and if both are empty the result is null.
     */
    public static String resolveName(String localName, String qName) {
        if (localName == null || localName.length() <= 0) {
            if (qName != null && qName.length() > 0) {
                // the localName is null or blank, but there is something in the 'qName'
                // best guess is to strip the prefix from the qName value.
                if (qName.contains(":")) {
                    return qName.substring(qName.indexOf(":") + 1);
                } else {
                    return qName;
                }
            } else {
                // everything is null or blank, so we have no name.
                return null;
            }
        }
        return localName;
    }


    private ElementHandler createHandler(MessageType type) {
        ElementHandler handler = null;

        switch (type) {
            case UserStatus:
                handler = new UserStatusHandler();
                break;
            case ServerClientCommand:
                handler = new ServerClientHandler();
                break;
            case Message:
                handler = new MessageElementHandler();
                break;
            case menucommands:
                collector = new StringCollector(this);
                FeatureSaxHandler fsh = new FeatureSaxHandler(
                        RallenexApplication.settings,
                        RallenexApplication.dataStore, collector);
                // Counting starts one past the highest item id in configStore; for example, a
                // maximum of 41 gives 42.
                fsh.setCounter(RallenexApplication.configStore.getMaxItemId() + 1);
                handler = fsh;
                break;
        }
        return handler;
    }


    public boolean isSuccess() {
        return success;
    }

    public String getStatus() {
        return status;
    }

    public boolean hasMenuCommands() {
        // Returns false when no menucommands element was parsed.
        return handlersByType.get(MessageType.menucommands) != null && ((FeatureSaxHandler)handlersByType.get(MessageType.menucommands)).hasCommands();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (elementStack.size() > 0) {
            // Whitespace-only chunks are not forwarded, so handlers receive only chunks that have
            // content.
            if (String.valueOf(ch, start, length).trim().length() > 0) {
                ((ElementHandler)elementStack.peek()).characters(ch, start, length);
            }
        }

        // While inside <response> and before any child element, its text, which may come in
        // several chunks, is kept as the status, e.g. "OK"; whitespace around it is not part of it.
        if (success) {
            statusText.append(ch, start, length);
            if (statusText.toString().trim().length() > 0) {
                status = statusText.toString().trim();
            }
        }
    }

    public FeatureNode getMenuCommands() {
        // Requires that a menucommands element was parsed; otherwise the cast yields null and
        // getRoot throws NullPointerException.
        return ((FeatureSaxHandler)handlersByType.get(MessageType.menucommands)).getRoot();
    }


    /**
     * Each item is followed by ". ", so ["A","B"] gives "A. B. ". The result is null when nothing
     * was collected.
     */
    public String getMessagesText() {
        if (collector != null && collector.getItems().size() > 0) {
            ArrayList items = collector.getItems();
            StringBuffer s = new StringBuffer();
            for (String item : (ArrayList<String>)items) s.append(item + ". ");
            return s.toString();
        }
        return null;
    }

    @Override
    public void endDocument() throws SAXException {
        AppLog.instance.log(TAG, "EndDocument:" + status + " " + success);
        if (status != null) {
            // For example, "OK" gives true and "ERR" gives false. A missing status starts as true
            // before the handler checks below.
            success = status.equals("OK");
        } else {
            success = true;
        }
        // Each handler's own endDocument runs here, once per type, so messages get stored and
        // server commands get dispatched at this point.
        for (ElementHandler h : (Collection<ElementHandler>)handlersByType.values()) {
            h.endDocument();
            success &= h.isComplete();
        }
        // A handler still left on the stack makes the result false.
        success &= elementStack.size() == 0;

        AppLog.instance.log(TAG, "EndDocument:" + status + " " + success + " " + elementStack.size());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = resolveName(localName, qName);
        if (elementStack.size() > 0) {
            ((ElementHandler)elementStack.peek()).endElement(uri, localName, qName);
            // The top handler sees the end tag first and is popped only if this tag is its closing
            // name.
            if (((ElementHandler)elementStack.peek()).isEndOf(name))
            {
                elementStack.pop();
            }
        }
        if (name.equals("response")) {
            // A closing </response> ends status collection.
            success = false;
        }
    }

    public String getUserStatus() {
        UserStatusHandler ush = (UserStatusHandler)handlersByType.get(MessageType.UserStatus);
        return ush == null ? null : ush.getExtension();
    }

    @Override
    public void startDocument() {

        // statusText is not cleared here because every startElement clears it.
        handlersByType.clear();
        elementStack.clear();
        status = null;
        collector = null;
        success = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String name = resolveName(localName, qName);
        // A handler is looked up only when the stack is empty or the top handler doesn't own the
        // name. Names that are not in MessageType are ignored and go to the current top handler.
        if (elementStack.size() == 0 || !((ElementHandler)elementStack.peek()).isKnownElement(name)) {
            try {
                MessageType t = MessageType.valueOf(name);
                ElementHandler eh = (ElementHandler)handlersByType.get(t);
                if (eh == null) {
                    eh = createHandler(t);
                    if (eh != null) {
                        handlersByType.put(t, eh);
                        elementStack.push(eh);
                    }
                } else {
                    // A second element of the same type reuses the existing handler along with its
                    // state.
                    elementStack.push(eh);
                }
            } catch (IllegalArgumentException ex) {
            }
        }

        // The handler on top, whether new or existing, also receives the start tag, so
        // MessageElementHandler sees <Message> itself and creates its record.
        if (elementStack.size() > 0) {
            ((ElementHandler)elementStack.peek()).startElement(uri, localName, qName, attributes);
        }

        // Only a <response>'s own text, up to its first child element, is taken as status.
        statusText.setLength(0);
        // This is true only right after the start tag of <response>; any child start tag clears
        // it.
        success = name.equals("response");
    }

    public ResponseParser() {
        super();
        elementStack = new Stack();
    }
}
