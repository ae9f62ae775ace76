package com.rallenex.feature;

import com.rallenex.AppLog;
import com.rallenex.redial.xml.ElementHandler;
import com.rallenex.util.LogSink;
import com.rallenex.util.ParameterLookup;
import com.rallenex.util.ResourceLookup;

import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Builds the FeatureNode tree of the menu XML (rallenex.xml, and the menucommands the server
 * pushes). The shape, attribute names as the constructors name them:
 *
 * <pre>
 * &lt;menucommands&gt;
 *   &lt;node name="main" label="mainmenu" type="applicationicon" value="" description="" condition=""&gt;
 *     &lt;node label="mforward" type="forward" description="infotext_forward"&gt;
 *       &lt;feature name="strsend" code="5,%CTURL;,..." id="2" sortOrder="1" visible="1" enabled="0"
 *               required="1" title="" summary="" description=""&gt;
 *         &lt;item name="%FWDNUMBER" value="fwdnumber" hint="infotext_fwd" type="PHONENUMBER"&gt;
 *           &lt;settings endHour="1" startHour="20" label="0123456789" interval="0" repeat="99"/&gt;
 *         &lt;/item&gt;
 *       &lt;/feature&gt;
 *     &lt;/node&gt;
 *     &lt;dependent label="gendefaultedit" type="egendef"&gt;...&lt;/dependent&gt;
 *   &lt;/node&gt;
 * &lt;/menucommands&gt;
 * </pre>
 *
 * One top-level node is the root. node elements become children, dependent elements (same
 * attributes) dependents of the enclosing node. Positions follow document order from the counter
 * (0 for the menu file, so the root is 0). label, description and hint are string resource names,
 * type a drawable name (0 when unknown), value a settings key for the title. condition names a
 * setting whose value is the condition, or is the condition itself; "0" hides the node. Item
 * names carry a one-character prefix ('%') before the settings key; item value is the label's
 * string resource name and type an ItemType name. settings: endHour/startHour are the
 * minimum/maximum length (default 0 and unlimited), label the allowed characters,
 * interval/repeat the minimum/maximum number. Feature booleans are "1" or "true". id is the status
 * group (FeatureNames, default 0: none), sortOrder its sub-feature, enabled marks the command that
 * clears the group (back in office), visible (default true) lets its status notification show,
 * required marks a command that needs the network; code is the command template and name the
 * action button's string resource name.
 */
public class FeatureSaxHandler extends ElementHandler {
	private final static String TAG = FeatureSaxHandler.class.getSimpleName();

	private ParameterLookup source = null;
	private ResourceLookup resources = null;
	private LogSink logger = null;

	private int counter = 0;
	private boolean failed = false;

	private FeatureNode root = null;
	/**
	 * Open node and dependent elements, innermost on top. The top is the parent of the next node
	 * and the owner of the next feature.
	 */
	private Stack nodes = new Stack();
	private Feature feature = null;

	/**
	 * This holds a copy because the parser may reuse its Attributes object once startElement
	 * returns, and the item is only built at its end tag.
	 */
	private Attributes itemAttributes = null;
	private Settings settings = null;

	public FeatureSaxHandler(final ParameterLookup source, final ResourceLookup resources, final LogSink logger) {
		super("menucommands");
		this.source = source;
		this.resources = resources;
		this.logger = logger;
	}

	/**
	 * Sets the position of the first node; the following nodes count up from it.
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}

	public boolean hasCommands() {
		return root != null;
	}

	public FeatureNode getRoot() {
		return root;
	}

	public boolean hasFailed() {
		return failed;
	}

	@Override
	public boolean isKnownElement(String name) {
		return name.equals("menucommands") || name.equals("node") || name.equals("dependent")
				|| name.equals("feature") || name.equals("item") || name.equals("settings");
	}

	/**
	 * This is false while a node is still open, as in a truncated document, and after any problem.
	 */
	@Override
	public boolean isComplete() {
		return !failed && nodes.isEmpty();
	}

	/**
	 * Without namespace processing localName may be empty. Then any prefix is cut from qName, so
	 * "m:node" reads as "node".
	 */
	private static String elementName(String localName, String qName) {
		if (localName != null && localName.length() > 0) {
			return localName;
		}
		return (qName != null && qName.contains(":")) ? qName.substring(qName.indexOf(":") + 1) : qName;
	}

	/**
	 * Parsing goes on after a problem; the flag only makes hasFailed and isComplete report it.
	 */
	private void problem(String message) {
		failed = true;
		logger.log(TAG, message);
	}

	private static String text(Attributes attributes, String name, String defaultValue) {
		String value = attributes.getValue(name);
		return (value != null) ? value : defaultValue;
	}

	/**
	 * Any value other than "1" or a case-insensitive "true" is false, even when the default is
	 * true: visible="yes" gives false.
	 */
	private static boolean flag(Attributes attributes, String name, boolean defaultValue) {
		String value = attributes.getValue(name);
		if (value == null) {
			return defaultValue;
		}
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	/**
	 * A missing or blank attribute gives the default without failing. " 12 " gives 12, while "1x"
	 * gives the default and marks the parse failed.
	 */
	private Integer number(Attributes attributes, String name, Integer defaultValue) {
		String value = attributes.getValue(name);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			problem("Attribute " + name + " is not a number: " + value);
			return defaultValue;
		}
	}

	private void startNode(Attributes attributes, boolean dependent) {
		int type = 0;
		String typeName = attributes.getValue("type");
		if (typeName != null && typeName.length() > 0) {
			// getIntResource gives 0 for an unknown name. The node keeps type 0, and only a log
			// line notes it; the parse does not fail.
			type = resources.getIntResource(typeName);
			if (type == 0) {
				AppLog.instance.log(TAG, "Unknown drawable " + typeName);
			}
		}
		String condition = attributes.getValue("condition");
		if (condition != null && source.getParameter(condition) != null) {
			condition = source.getParameter(condition);
		}
		FeatureNode node = new FeatureNode(attributes.getValue("name"), attributes.getValue("label"), type,
				text(attributes, "value", ""), attributes.getValue("description"), condition);
		// Positions are given at start tags, so a parent always numbers before its children: with
		// counter 0 the root is 0 and its first child 1.
		node.setPosition(counter++);

		// Only a node with no open ancestor can become the root. A second top-level node or a
		// top-level dependent marks the parse failed but is still pushed, so its end tag pops it.
		if (nodes.isEmpty()) {
			if (root != null || dependent) {
				problem("Only one root node is allowed, at " + node.getPosition());
			} else {
				root = node;
			}
		} else {
			FeatureNode parent = (FeatureNode) nodes.peek();
			node.setParent(parent);
			if (dependent) {
				parent.addDependent(node);
			} else {
				parent.addChild(node);
			}
		}
		nodes.push(node);
	}

	/**
	 * The feature attaches to the innermost open node or dependent. It stays current until its end
	 * tag so that items can join it.
	 */
	private void startFeature(Attributes attributes) {
		if (nodes.isEmpty()) {
			problem("feature outside a node");
			return;
		}
		feature = new Feature(attributes.getValue("name"), attributes.getValue("code"),
				attributes.getValue("description"), flag(attributes, "visible", true),
				number(attributes, "id", 0).intValue(), number(attributes, "sortOrder", 0).intValue(),
				flag(attributes, "enabled", false), flag(attributes, "required", false),
				text(attributes, "title", ""), text(attributes, "summary", ""));
		((FeatureNode) nodes.peek()).setFeature(feature);
	}

	/**
	 * Lengths default to 0 and Integer.MAX_VALUE; interval and repeat stay null when absent.
	 */
	private void startSettings(Attributes attributes) {
		if (itemAttributes == null) {
			problem("settings outside an item");
			return;
		}
		settings = new Settings();
		settings.setEndHour(number(attributes, "endHour", 0));
		settings.setStartHour(number(attributes, "startHour", Integer.MAX_VALUE));
		settings.setLabel(attributes.getValue("label"));
		settings.setInterval(number(attributes, "interval", null));
		settings.setRepeat(number(attributes, "repeat", null));
	}

	/**
	 * Runs at the item's end tag with the settings element found inside it, or null. Both holders
	 * are cleared even on failure, so the next item starts fresh.
	 */
	private void endItem() {
		if (feature == null) {
			problem("item outside a feature");
		} else {
			String typeName = itemAttributes.getValue("type");
			try {
				feature.addItem(new FeatureItem(itemAttributes.getValue("name"), itemAttributes.getValue("value"),
						itemAttributes.getValue("hint"), ItemType.valueOf(typeName), settings));
			} catch (IllegalArgumentException e) {
				problem("Unknown item type " + typeName);
			} catch (NullPointerException e) {
				// ItemType.valueOf throws NullPointerException for a missing type and
				// IllegalArgumentException for an unknown name. Either way the item is dropped and
				// the parse is marked failed.
				problem("Item without type");
			}
		}
		itemAttributes = null;
		settings = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		if (name.equals("node")) {
			startNode(attributes, false);
		} else if (name.equals("dependent")) {
			startNode(attributes, true);
		} else if (name.equals("feature")) {
			startFeature(attributes);
		} else if (name.equals("item")) {
			// The item is built when it closes, after its settings.
			itemAttributes = new org.xml.sax.helpers.AttributesImpl(attributes);
			// Settings of an earlier item must not carry over to an item that has none.
			settings = null;
		} else if (name.equals("settings")) {
			startSettings(attributes);
		} else if (!name.equals("menucommands")) {
			AppLog.instance.log(TAG, "Ignoring element " + name);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		if (name.equals("node") || name.equals("dependent")) {
			// A stray end tag with nothing open is ignored instead of throwing
			// EmptyStackException.
			if (!nodes.isEmpty()) {
				nodes.pop();
			}
		} else if (name.equals("feature")) {
			// Cleared so that an item after this feature's end reports "item outside a feature"
			// instead of joining it.
			feature = null;
		} else if (name.equals("item") && itemAttributes != null) {
			endItem();
		}
	}

	@Override
	public void endDocument() {
		// A document without a node only logs this. hasCommands then reports false, and failed
		// stays unset.
		if (root == null) {
			logger.log(TAG, "No menu node located.");
		}
	}
}
