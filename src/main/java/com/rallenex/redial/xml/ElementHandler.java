/*
 * Base class for the SAX handlers that ResponseParser stacks: each one says which child names it
 * owns, whether it finished, and which tag closes it.
 */
package com.rallenex.redial.xml;

import org.xml.sax.helpers.DefaultHandler;

public abstract class ElementHandler extends DefaultHandler {
    private String tagName;

    protected ElementHandler(String tag) {
        this.tagName = tag;
    }

    public abstract boolean isKnownElement(String name);
    public abstract boolean isComplete();
    public boolean isEndOf(String name) { return tagName.equals(name); }

}
