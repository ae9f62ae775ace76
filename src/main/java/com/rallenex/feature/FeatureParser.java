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
	private ResourceLookup listener = null;
	private boolean failed = false;
	
	private final static String TAG = FeatureParser.class.getSimpleName();
	
	public FeatureParser(final ParameterLookup source, final ResourceLookup listener) {
		this.source = source;
		this.listener = listener;
		this.failed = false;
	}

	/**
	 * Returns the root built by the handler, or null when configuration, parsing or reading fails;
	 * each failure is logged through the given sink.
	 */
	public FeatureNode parse(final InputStream inputStream, final LogSink listener) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = null;
		
		// External entities are switched off before the parser is created; a factory that rejects
		// these flags still parses, just without that setting.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support disabling external entities
		}
		
		try {
			parser = factory.newSAXParser();
			// The two lookups come from the constructor; listener here is the method's LogSink
			// parameter, which shadows the field.
			FeatureSaxHandler handler = new FeatureSaxHandler(this.source, this.listener, listener);
		
			parser.parse(inputStream, handler);
			this.failed = handler.hasFailed();
			
			return handler.getRoot();
		} catch (ParserConfigurationException e) {
			this.failed = true;
			listener.log(FeatureParser.TAG, "ParserConfigurationException");
		} catch (SAXException e) {
			this.failed = true;
			listener.log(FeatureParser.TAG, "SAXException");
		} catch (IOException e) {
			this.failed = true;
			listener.log(FeatureParser.TAG, "IOException");
		}
		
		return null;
	}
}
