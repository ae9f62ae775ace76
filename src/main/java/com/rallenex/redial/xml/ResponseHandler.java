/*
 * Marker type: a SAX content handler for server responses that adds no methods of its own.
 */
package com.rallenex.redial.xml;

import org.xml.sax.ContentHandler;

public interface ResponseHandler extends ContentHandler {

}
