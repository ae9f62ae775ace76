package com.rallenex;

import android.content.SharedPreferences.Editor;

import com.rallenex.util.LogSink;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the settings of conf.xml (stored as rallenex.ini) into the preferences editor. The shape:
 *
 * <pre>
 * &lt;conf&gt;
 *   &lt;confvalue name="CTURL"&gt;127.0.0.1&lt;/confvalue&gt;
 *   &lt;confvalue name="LIGTHTHEME" type="int"&gt;1&lt;/confvalue&gt;
 *   &lt;confvalue name="MEX" type="boolean"&gt;0&lt;/confvalue&gt;
 * &lt;/conf&gt;
 * </pre>
 *
 * The element text is the value, trimmed, as in the text form "%KEY:value;". A value is stored as
 * a String unless type says "int" or "boolean" ("1"/"true" is true). IniSettings reads every key
 * as a String except LIGTHTHEME, which it reads as an int, and MEX, which may also be a boolean;
 * setConfigValue keeps whichever type a key was loaded with. The root element's name is not
 * checked. An existing key keeps its value unless overwrite is set; CLIENT is always rewritten.
 */
class ConfigXmlHandler extends DefaultHandler {
	private static final String TAG = ConfigXmlHandler.class.getSimpleName();

	private final IniSettings settings;
	private final Editor editor;
	private final LogSink logger;
	private final boolean overwrite;

	private int count = 0;

	private String name = null;
	private String type = null;
	/**
	 * Not null only between a confvalue start tag and its end tag, so text outside a confvalue is
	 * dropped.
	 */
	private StringBuilder value = null;

	ConfigXmlHandler(IniSettings settings, Editor editor, LogSink logger, boolean overwrite) {
		this.settings = settings;
		this.editor = editor;
		this.logger = logger;
		this.overwrite = overwrite;
	}

	/**
	 * The number of confvalue tags read, kept ones included.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * A parser that is not namespace-aware leaves localName empty, so the qualified name is used
	 * instead.
	 */
	private static String elementName(String localName, String qName) {
		return (localName != null && localName.length() > 0) ? localName : qName;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (elementName(localName, qName).equals("confvalue")) {
			name = attributes.getValue("name");
			type = attributes.getValue("type");
			// A new confvalue starts a fresh buffer, and any text gathered for an unclosed earlier
			// one is dropped.
			value = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (value != null) {
			// SAX may split one text node over several calls, so the pieces are appended.
			value.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A null value means an end tag without a matching start tag, and it is ignored.
		if (!elementName(localName, qName).equals("confvalue") || value == null) {
			return;
		}
		// A confvalue with a blank name is neither stored nor counted.
		if (name == null || name.trim().length() == 0) {
			logger.log(TAG, "confvalue without name ignored.");
		} else {
			String key = name.trim();
			count++;
			if (overwrite || !settings.prefs.contains(key) || IniSettings.isClientName(key)) {
				store(key, value.toString().trim());
			}
		}
		// The state is cleared so that text after this element is not collected into the next one.
		name = null;
		type = null;
		value = null;
	}

	private void store(String key, String text) {
		// A value that is not a number is logged, and the key keeps its previous value.
		if ("int".equals(type)) {
			try {
				editor.putInt(key, Integer.parseInt(text));
			} catch (NumberFormatException e) {
				logger.log(TAG, "confvalue " + key + " is not an int: " + text);
			}
		} else if ("boolean".equals(type)) {
			// The check is case-sensitive: "TRUE" or "yes" is stored as false.
			editor.putBoolean(key, text.equals("1") || text.equals("true"));
		} else {
			editor.putString(key, text);
		}
	}
}
