/*
 * Loads the menu tree that a FeatureParser builds from the stored rallenex.xml, caches it as a
 * serialized rallenex.obj, and indexes its nodes by position so callers can ask for titles, icons,
 * submenus and intents by position. load must succeed before the query methods are used, since
 * they read the maps and arrays it rebuilds. copyMenuFile writes the XML only when none is
 * installed, and clearMenuFiles removes both files so a new XML can be copied in. Indexing walks
 * the tree once: every node goes into menuItems, non-dependent nodes into the visible list, and
 * visible nodes with a feature into an action index over that list.
 */
package com.rallenex;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.rallenex.util.LogSink;
import com.rallenex.feature.Feature;
import com.rallenex.feature.FeatureItem;
import com.rallenex.feature.FeatureNode;
import com.rallenex.feature.FeatureParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class MenuManager {

	private static final String TAG = MenuManager.class.getSimpleName();

	/**
	 * Offsets into visibleIds of the visible nodes that carry a feature, in visit order; its
	 * length is the action count, and it stays null until indexActions runs.
	 */
	private int actionIndexes[];

	/**
	 * Nodes whose feature is required, keyed by feature id rather than position; a later node with
	 * the same id replaces an earlier one.
	 */
	private SparseArray actionItems;

	/**
	 * Every node keyed by its position, including dependents and any subtree added by
	 * startTempMenu.
	 */
	private SparseArray menuItems;

	/**
	 * Position of the first node in preorder whose feature has id 9 and is not required; -1 when
	 * there is none.
	 */
	private int startActionId = -1;

	/**
	 * Highest position among nodes that are dependents or have no feature; createIntent picks the
	 * activity class by comparing against it.
	 */
	private int maxItemId = -1;

	/**
	 * Positions of the non-dependent nodes in preorder; display offsets index into this list.
	 */
	private ArrayList visibleIds;

	/**
	 * Walks the tree in preorder, children before dependents, and passes dependent status down to
	 * every descendant of a dependent. It returns theCounter plus the number of non-dependent
	 * nodes with a feature; for example, a featureless root with two plain children that have
	 * features returns 2.
	 */
	private int countActions(FeatureNode theRoot, boolean isDependent, int theCounter) {
		menuItems.put(theRoot.getPosition(), theRoot);

		if (theRoot.hasFeature()) {
			if (theRoot.getFeature().isRequired()) {
				actionItems.put(theRoot.getFeature().getId(), theRoot);
			} else if (theRoot.getFeature().getId() == 9) {
				if (startActionId < 0) {
					startActionId = theRoot.getPosition();
				}
			}
		}
		if (!isDependent) {
			visibleIds.add(theRoot.getPosition());
		}
		final Iterator children = theRoot.getChildren().iterator();
		while (children.hasNext()) {
			final FeatureNode currentNode = (FeatureNode) children.next();
			theCounter = countActions(currentNode, isDependent, theCounter);
		}
		final Iterator dependents = theRoot.getDependents().iterator();
		while (dependents.hasNext()) {
			final FeatureNode currentNode = (FeatureNode) dependents.next();
			theCounter = countActions(currentNode, true, theCounter);
		}
		if (!isDependent && theRoot.hasFeature()) {
			theCounter++;
		} else {
			if (theRoot.getPosition() > maxItemId) {
				maxItemId = theRoot.getPosition();
			}
		}

		return theCounter;
	}

	/**
	 * Adds a subtree to menuItems only, so its positions become available to lookups without
	 * changing visibleIds, the action indexes or maxItemId.
	 */
	private void storeTempMenu(FeatureNode theRoot, boolean isDependent) {
		menuItems.put(theRoot.getPosition(), theRoot);
		AppLog.instance.log(TAG, "Temp Menu storing at: " + theRoot.getPosition());
		final Iterator children = theRoot.getChildren().iterator();
		while (children.hasNext()) {
			final FeatureNode currentNode = (FeatureNode) children.next();
			storeTempMenu(currentNode, isDependent);
		}
		final Iterator dependents = theRoot.getDependents().iterator();
		while (dependents.hasNext()) {
			final FeatureNode currentNode = (FeatureNode) dependents.next();
			storeTempMenu(currentNode, true);
		}
	}

	/**
	 * Parses the XML into a tree and, on success, writes the tree to rallenex.obj so later loads
	 * skip parsing, then indexes it. It returns false only when the parser yields null; a failed
	 * save still indexes the tree and returns true.
	 */
	private boolean parseAndSave(java.io.FileInputStream fis, LogSink theTarget) {
		FeatureParser parser = new FeatureParser(RallenexApplication.settings, RallenexApplication.dataStore);
		boolean result = false;
		FeatureNode treeRoot = parser.parse(fis, theTarget);
		if (treeRoot != null) {
			try (ObjectOutputStream out = new ObjectOutputStream(RallenexApplication.instance.openFileOutput("rallenex.obj",
						Context.MODE_PRIVATE))) {
				out.writeObject(treeRoot);
			} catch (IOException e) {
				// A partly written copy would win over the XML on every later load.
				RallenexApplication.instance.deleteFile("rallenex.obj");
				AppLog.instance.log(TAG, "Failed to save Menu to serialized form");
			}
			indexActions(treeRoot);
			result = true;
		}
		return result;
	}

	/**
	 * Sizes actionIndexes from countActions, then records the visibleIds offset of each visible
	 * node with a feature. For example, visible positions [0, 3, 5] where only 3 and 5 have
	 * features give actionIndexes [1, 2].
	 */
	private void indexActions(FeatureNode treeRoot) {
		int numActions = countActions(treeRoot, false, 0);
		AppLog.instance.log(TAG, "Found Actions: " + numActions);
		actionIndexes = new int[numActions];
		int currentActionIndexPosition = 0;
		for (int i = 0; i < visibleIds.size(); i++) {
			if ((((FeatureNode) menuItems.get((Integer) visibleIds.get(i)))).hasFeature()) {
				actionIndexes[currentActionIndexPosition] = i;
				currentActionIndexPosition++;
			}
		}
	}

	/**
	 * Prefers the settings parameter named by the node's value when that parameter is non-empty.
	 * Otherwise a labelled node whose parent is not -1 uses the data store resource for its label,
	 * and a node with parent -1 or no label uses the CLIENT parameter.
	 */
	private String resolveTitle(FeatureNode theItem) {
		final String titleValue = theItem.getValue();
		String answer;
		if (titleValue != null) {
			answer = RallenexApplication.settings.getParameter(titleValue);
			if ((answer != null) && (answer.length() > 0)) {
				return answer;
			}
		}
		if (theItem.getLabel() != null) {
			if (theItem.getParentPosition() != -1) {
				answer = RallenexApplication.dataStore.getResource(theItem.getLabel());
			} else {
				answer = RallenexApplication.settings.getParameter("CLIENT");
			}
		} else {
			answer = RallenexApplication.settings.getParameter("CLIENT");
		}
		return answer;
	}

	/**
	 * Scans the actions in index order and returns the position of the first one whose feature id
	 * matches and whose sort order equals subfeatureID; -1 accepts any sort order, and 0 is
	 * returned when nothing matches.
	 */
	public int findActionId(int featureID, int subfeatureID) {
		int result = 0;

		for (int i = 0; i < actionIndexes.length; i++) {
			FeatureNode current = (FeatureNode) menuItems.get(getActionId(i));
			if (current.hasFeature()) {
				Feature currentFeature = current.getFeature();
				if (currentFeature.getId() == featureID) {
					if ((currentFeature.getSortOrder() == subfeatureID) || (subfeatureID == -1)) {
						return current.getPosition();
					}
				}
			}
		}
		return result;
	}

	public int getFeatureIndex(int featureID) { return findActionId(featureID, -1); }

	/**
	 * Returns null for a feature node with no items. Otherwise it opens RallenexActivity for
	 * positions up to maxItemId and RallenexRemoteMenuActivity above it, passing the position as
	 * activityId.
	 */
	public Intent createIntent(Context ctx, int pos) {
		FeatureNode theItem = (FeatureNode) menuItems.get(pos);
		if (theItem.hasFeature() && theItem.getFeature().getItems().size() == 0) {
			return null;
		} else {
			Intent intent;
			if (pos <= maxItemId) {
				intent = new Intent(ctx, RallenexActivity.class);
			} else {
				intent = new Intent(ctx, RallenexRemoteMenuActivity.class);
			}
			intent.putExtra("activityId", pos);
			return intent;
		}
	}

	public FeatureNode getItem(int offset) {
		return (FeatureNode) menuItems.get(offset);
	}

	public void startTempMenu(FeatureNode start) {
		AppLog.instance.log(TAG, "Temp Menu starting at: " + start.getPosition());
        storeTempMenu(start, false);
	}

	/**
	 * Only the XML counts: a serialized copy on its own does not make the menu installed.
	 */
	public boolean isInstalled() {
		File menuFile = RallenexApplication.instance.getFileStreamPath("rallenex.xml");
		AppLog.instance.log(TAG, "isInstalled: " + menuFile.exists());
		return menuFile.exists();
	}

	public boolean load(LogSink theTarget) {
		// The indexes, the start action and the highest menu position are replaced on every load.
		startActionId = -1;
		maxItemId = -1;
		menuItems = new SparseArray();
		visibleIds = new ArrayList();
		actionItems = new SparseArray();
		try {
			boolean result = false;
			// The serialized tree is preferred, and the XML is parsed only when no rallenex.obj
			// exists. A failed read of the cache returns false without falling back to the XML.
			if (RallenexApplication.instance.getFileStreamPath("rallenex.obj").exists()) {
				try (ObjectInputStream in = new ObjectInputStream(RallenexApplication.instance.openFileInput(
							"rallenex.obj"))) {
					FeatureNode treeRoot = (FeatureNode) in.readObject();
					indexActions(treeRoot);
					result = true;
				} catch (IOException e) {
					theTarget.log(TAG, "Could not deploy, Menu File missing.");
					AppLog.instance.log(TAG, "Failed to save Menu to serialized form");
				} catch (ClassNotFoundException e) {
					theTarget.log(TAG, "Could not deploy, Menu File missing.");
					AppLog.instance.log(TAG, "Failed to save Menu to serialized form");
				}
			} else {
				AppLog.instance.log(TAG, "Started loading menu.xml");
				// When neither file exists this throws FileNotFoundException, which the outer
				// catch reports.
				FileInputStream fis = RallenexApplication.instance.openFileInput("rallenex.xml");
				result = parseAndSave(fis, theTarget);
				fis.close();
				AppLog.instance.log(TAG, "loading menu.xml completed");
			}
			return result;
		} catch (FileNotFoundException e) {
			theTarget.log(TAG, "Could not deploy, Menu File missing.");
		} catch (IOException e) {
			theTarget.log(TAG, "Could not deploy, IOException. " + e.getMessage());
		}
		return false;
	}

	/**
	 * Copies the stream into rallenex.xml only when no XML is installed, and returns true once the
	 * stream is exhausted. An installed menu returns false and is left untouched. On an I/O error
	 * both files are deleted so no partial XML or stale cache remains. theData is not closed here.
	 */
	public boolean copyMenuFile(InputStream theData, LogSink theTarget) {
		boolean answer = false;
		if (!isInstalled()) {
			FileOutputStream outFile = null;
			try {
				outFile = RallenexApplication.instance.openFileOutput("rallenex.xml",
						Context.MODE_PRIVATE);
				final byte[] buffer = new byte[8092];
				int counter;
				while ((counter = theData.read(buffer)) != -1) {
					outFile.write(buffer, 0, counter);
				}
				return true;
			} catch (FileNotFoundException e) {
				theTarget.log(TAG, "FileNotFoundException " + e.getMessage());
			} catch (IOException e) {
				theTarget.log(TAG, "IOException " + e.getMessage());
			} finally {
				if (outFile != null) {
					try {
						outFile.close();
					} catch (IOException e) {
					}
				}
			}
			RallenexApplication.instance.deleteFile("rallenex.xml");
			RallenexApplication.instance.deleteFile("rallenex.obj");
		} else {
			return answer;
		}
		return answer;
	}

	public void clearMenuFiles() {
		RallenexApplication.instance.deleteFile("rallenex.xml");
		RallenexApplication.instance.deleteFile("rallenex.obj");
	}

	// depends on item type whether it is a service or menu item
	public Intent[] createIntents(Context ctx, int pos) {
		// Builds one intent per dependent, in order: a service for a dependent whose feature has
		// no items, the activity otherwise. A node without dependents yields null, not an empty
		// array.
		Intent[] intents = null;
		FeatureNode theItem = (FeatureNode) menuItems.get(pos);
		Iterator i = theItem.getDependents().iterator();
		if (theItem.getDependents().size() > 0) {
			intents = new Intent[theItem.getDependents().size()];
			int n = 0;
			while (i.hasNext()) {
				FeatureNode child = (FeatureNode) i.next();
				if (isService(child.getPosition())) {
					intents[n] = new Intent(ctx, RallenexService.class);
					intents[n].putExtra("activityId", child.getPosition());
				} else {
					intents[n] = new Intent(ctx, RallenexActivity.class);
					intents[n].putExtra("activityId", child.getPosition());
				}
				n++;
			}
		}
		return intents;
	}

	/**
	 * Returns the raw labels of the dependents in the same order as createIntents, or null when
	 * there are none; the labels are not passed through resolveTitle.
	 */
	public String[] getItemNames(int pos) {
		String[] names = null;
		FeatureNode theItem = (FeatureNode) menuItems.get(pos);
		if (theItem.getDependents().size() > 0) {
			names = new String[theItem.getDependents().size()];
			Iterator i = theItem.getDependents().iterator();
			int n = 0;
			while (i.hasNext()) {
				FeatureNode child = (FeatureNode) i.next();
				names[n] = child.getLabel();
				n++;
			}
		}
		return names;
	}

	public int getMaxItemId() {
		return maxItemId;
	}

	/**
	 * The node at that position must have a feature; the title is the feature's code, not the
	 * resolveTitle result.
	 */
	public String getActionTitle(int position) {
		return ((FeatureNode) menuItems.get(position)).getFeature().getCode();
	}

	public int getVisibleCount() {
		return visibleIds.size();
	}

	public String getActionDescription(int position) {
		return ((FeatureNode) menuItems.get(position)).getFeature().getDescription();
	}

	/**
	 * Valid only after a successful load, since actionIndexes is null before that.
	 */
	public int getActionCount() {
		return actionIndexes.length;
	}

	public boolean isHidden(int pos) {
		return !((FeatureNode) menuItems.get(pos)).getFeature().isVisible();
	}

	public int getStartActionId() {
		return this.startActionId;
	}

	public int getActionType(int pos) {
		FeatureNode theItem = (FeatureNode) menuItems.get(pos);
		if (theItem.getFeature() != null) {
			return theItem.getFeature().getId();
		} else {
			return -1;
		}
	}

	public boolean isFlagged(int pos) {
		FeatureNode theItem = (FeatureNode) menuItems.get(pos);
		if (theItem.getFeature() != null) {
			return theItem.getFeature().isEnabled();
		} else {
			return false;
		}
	}

	/**
	 * True only for nodes whose feature is required, which are the same nodes that go into the
	 * actionItems map.
	 */
	public boolean isServerItem(int pos) {
		boolean result = false;
		FeatureNode theItem = (FeatureNode) menuItems.get(pos);
		if (theItem.getFeature() != null) {
			result = theItem.getFeature().isRequired();
		}
		return result;
	}

	/**
	 * Joins resolved titles from the node up toward position 0, outermost first, with " - "
	 * between them and position 0 itself left out. For example, node 7 under 3 under 0 gives
	 * "title(3) - title(7)". Returns null for position 0, for an unknown position, or before load.
	 */
	public String getTitlePath(int pos) {
		if ((menuItems == null) || (menuItems.get(pos) == null) || (pos == 0)) {
			return null;
		}
		int j = pos;
		StringBuffer result = new StringBuffer();
		do {
			result.insert(0, resolveTitle((FeatureNode) menuItems.get(j)));
			j = ((FeatureNode) menuItems.get(j)).getParentPosition();
			if ((menuItems.get(j) != null) && (j > 0)) {
				result.insert(0, " - ");
			}
		} while (j > 0);
		AppLog.instance.log(TAG, "Office Resource: " + result);
		return result.toString();
	}

	/**
	 * Position 0 uses the fixed drawable; any other position returns the node's type as the
	 * drawable.
	 */
	public int getWidgetDrawable(int pos) {
		if (pos == 0) {
			return R.drawable.whitemex;
		}
		AppLog.instance.log(TAG, "getWidgetDrawable: " + pos);
		return ((FeatureNode) menuItems.get(pos)).getType();
	}

	public int getVisibleId(int offset) {
		return ((Integer) visibleIds.get(offset)).intValue();
	}

	/**
	 * Maps an action offset to a menu position in two steps. For example, with visibleIds [0, 3,
	 * 5] and actionIndexes [1, 2], offset 1 goes to visibleIds offset 2 and returns position 5.
	 */
	public int getActionId(int offset) {
		return ((Integer) visibleIds.get(actionIndexes[offset])).intValue();
	}

	public boolean hasItem(int offset) {
		return menuItems.get(offset) != null;
	}

	/**
	 * hasSubmenu and isService split feature nodes by whether the feature has items; a node
	 * without a feature is neither.
	 */
	public boolean hasSubmenu(int offset) {
		FeatureNode theItem = (FeatureNode) menuItems.get(offset);
		return theItem.hasFeature() && (theItem.getFeature().getItems().size() > 0);
	}

	public boolean isService(int offset) {
		FeatureNode theItem = (FeatureNode) menuItems.get(offset);
		return theItem.hasFeature() && (theItem.getFeature().getItems().size() == 0);
	}

	public boolean isDefaultAction(int position) {
		FeatureNode theItem = (FeatureNode) menuItems.get(position);
		return theItem.hasFeature() && theItem.getFeature().allItemsAreMyFunctions();
	}

	public int getParentId(int pos) {
		return (((FeatureNode) menuItems.get(pos))).getParentPosition();
	}

	/**
	 * A status command is shown with the icon of the menu it sits in; the root stands for itself.
	 */
	public int getIconIndex(int pos) {
		return (pos > 0) ? getParentId(pos) : pos;
	}

	/**
	 * Looks up a feature id in the required-feature map, not a position; getFileItemId turns the
	 * same id into a position, or 0 when there is none.
	 */
	public boolean hasFileId(int offset) {

		return actionItems.get(offset) != null;
	}

	public int getFileItemId(int fileId) {
		FeatureNode node = (FeatureNode) actionItems.get(fileId);
		if (node != null) {
			return node.getPosition();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the position of the command that clears a status group: the flagged action
	 * (isFlagged) with that feature id; 0 when there is none, as findActionId answers.
	 */
	public int getRemoveStatusId(int featureID) {
		for (int i = 0; i < actionIndexes.length; i++) {
			FeatureNode current = (FeatureNode) menuItems.get(getActionId(i));
			if (current.hasFeature() && (current.getFeature().getId() == featureID)
					&& current.getFeature().isEnabled()) {
				return current.getPosition();
			}
		}
		return 0;
	}

	/**
	 * A stored presence group (feature id) is valid while the loaded menu has an action for it.
	 */
	public boolean isValidGroup(int featureID) {
		// The null check lets this be called before any load.
		return (actionIndexes != null) && (featureID > 0) && (findActionId(featureID, -1) > 0);
	}

	public String getItemTitle(int pos) {
		return resolveTitle((FeatureNode) menuItems.get(pos));
	}

	/**
	 * Returns the names of the feature's items in item order, or null for a node without a
	 * feature.
	 */
	public String[] getActionNames(int offset) {
		FeatureNode selectedItem = (FeatureNode) menuItems.get(offset);
		if (selectedItem.hasFeature()) {
			Feature feature = selectedItem.getFeature();
			String result[] = new String[feature.getItems().size()];
			int i = 0;
			Iterator itemIterator = feature.getItems().iterator();
			while (itemIterator.hasNext()) {
				FeatureItem item = (FeatureItem) itemIterator.next();
				result[i] = item.getName();
				i++;
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Stores the feature's summary as a preference under its title and returns true. A node
	 * without a feature, or with an empty title, stores nothing and returns false.
	 */
	public boolean openAction(int offset) {
		FeatureNode selectedItem = (FeatureNode) menuItems.get(offset);
		if (selectedItem.hasFeature()) {
			Feature feature = selectedItem.getFeature();
			if (feature.getTitle().length() > 0) {
				RallenexApplication.settings.setPreference(feature.getTitle(), feature.getSummary());
				return true;
			}
		}
		return false;
	}
}
