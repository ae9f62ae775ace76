/*
 * Parses a feature-definition XML stream into a FeatureNode tree by running FeatureSaxHandler
 * through a SAX parser and returning the handler's root. Errors from parser setup, XML syntax or
 * reading are logged to the caller's LogSink and yield null. Each call also records the outcome in
 * the failed flag.
 */
package com.rallenex.feature;

import com.rallenex.util.LogSink;
import com.rallenex.util.ParameterLookup;
import com.rallenex.util.ResourceLookup;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class FeatureParser {
	private ParameterLookup source = null;
	private ResourceLookup resources = null;
	private boolean failed = false;
	
	private final static String TAG = FeatureParser.class.getSimpleName();
	
	public FeatureParser(final ParameterLookup source, final ResourceLookup resources) {
		this.source = source;
		this.resources = resources;
		this.failed = false;
	}

	public FeatureNode parse(final InputStream inputStream, final LogSink logger) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = null;
		
		// Turning off external entities stops the parser from loading outside resources named in
		// the document. A factory that rejects either flag keeps its defaults, and parsing goes
		// ahead.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support disabling external entities
		}
		
		try {
			parser = factory.newSAXParser();
			// The two lookups come from the constructor, the log sink from the caller.
			FeatureSaxHandler handler = new FeatureSaxHandler(this.source, this.resources, logger);
		
			parser.parse(inputStream, handler);
			// The handler can flag failure even though parsing completes, so its root is still
			// returned in that case.
			this.failed = handler.hasFailed();
			
			return handler.getRoot();
		} catch (ParserConfigurationException e) {
			this.failed = true;
			logger.log(FeatureParser.TAG, "ParserConfigurationException");
		} catch (SAXException e) {
			this.failed = true;
			logger.log(FeatureParser.TAG, "SAXException");
		} catch (IOException e) {
			this.failed = true;
			logger.log(FeatureParser.TAG, "IOException");
		}
		
		return null;
	}
}
