/*
 * Responds to a long click on a status list row by building and showing a popup dialog of contact
 * actions for that row. Each button gets its own listener, which keeps this menu and the row
 * position. Those listeners read the adapter for row data and use the dialog field to close the
 * menu. Settings decide which buttons are hidden. The row's contact entry, phone number, location
 * and the connection state decide which buttons are enabled. Each long click replaces the dialog
 * and button fields, so the listeners always close the most recent menu.
 */
package com.rallenex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.rallenex.RallenexApplication;
import com.rallenex.R;
import com.rallenex.contacts.ContactManager;

/**
 * Implementation of the contact menu.
 *
 */
public class ContactMenuListener implements AdapterView.OnItemLongClickListener {
	
	/**
	 * Package-private so that the action listeners can dismiss the menu and reach the row data
	 * through the adapter.
	 */
	Dialog dialog;
	StatusAdapter adapter;
	private Button contactButton;
	private Button mapButton;
	private Button chatButton;
	private Button dialButton;
	private Button dialDeskButton;
	
	/**
	 * Creates a contact menu listener.
	 * 
	 * @param adapter for this contact menu
	 */
	public ContactMenuListener(StatusAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// With no adapter no menu appears, but the long click is still consumed because the method
		// returns true.
		if (adapter != null) {
			// Prepare popup menu
			LayoutInflater factory = adapter.getActivity().getLayoutInflater();
			// A new menu view is inflated on every long click, so the button fields always point
			// at the menu about to be shown.
			final View menuView = factory.inflate(R.layout.contact_menu, null);
			contactButton = (Button) menuView.findViewById(R.id.contact);
			dialButton = (Button) menuView.findViewById(R.id.dial);
			dialDeskButton = (Button) menuView.findViewById(R.id.dialdesk);
			mapButton = (Button) menuView.findViewById(R.id.map);
			chatButton = (Button) menuView.findViewById(R.id.chat);
			AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getActivity());
			builder.setView(menuView);
			
			// Close option
			DialogInterface.OnClickListener dismiss = new DialogDismissListener(this);
	        builder.setNegativeButton(R.string.strcancel, dismiss);
			
	        // View action
			contactButton.setOnClickListener(new ViewContactListener(this, position));

			// Map action
			mapButton.setOnClickListener(new MapLocationListener(this, position));
			
			// Send chat action
			if (RallenexApplication.settings.isSipEnabled()) {
				chatButton.setOnClickListener(new ChatOpenListener(this, position));
				// Chat stays visible but is greyed out while the adapter reports that it is
				// disconnected.
				if (adapter.isDisconnected()) {
					chatButton.setEnabled(false);
				} else {
					chatButton.setEnabled(true);
				}
			} else {
				chatButton.setVisibility(View.INVISIBLE);
			}
			
			// Dialdesk action
			String dialDeskUri = RallenexApplication.settings.getParameter("CTDIALDESKDATA");
			// The desk-dial button needs SIP and a non-empty CTDIALDESKDATA value, which
			// DeskDialListener uses as the prefix of the command it posts.
			if (RallenexApplication.settings.isSipEnabled() && dialDeskUri != null && dialDeskUri.length() > 0) {
				dialDeskButton.setOnClickListener(new DeskDialListener(this, dialDeskUri, position));
			} else {
					dialDeskButton.setVisibility(View.INVISIBLE);
			}
			
			// Dial action
 			if (!RallenexApplication.settings.getParameter("PBXUSED").equals("0")) {
 				// Dialing is offered unless the PBXUSED parameter is exactly "0".
 				dialButton.setOnClickListener(new DialListener(this, position));
 			} else {
 				dialButton.setVisibility(View.INVISIBLE);
 			}
			
 			// Set title (the user's name)
			builder.setTitle(adapter.getUserName(position));
			
			// Create the menu
			dialog = builder.create();
			
			// View contact when available
			String cteUrl = adapter.getContactUri(position);
			// The contact button is enabled only when a device contact matches the row's cte post
			// URL; ViewContactListener repeats this lookup when clicked.
			Uri uri = ContactManager.getInstance().findContactUri(adapter.getActivity().getContentResolver(), cteUrl);
			if (uri == null) {
				contactButton.setEnabled(false);
			} else {
				contactButton.setEnabled(true);
			}
			
			// If we have nothing to call then disable the call options
			if (adapter.getPhoneNumber(position) == null || adapter.getPhoneNumber(position).length() <= 0) {
				// A missing or empty number disables all three call actions, overriding the
				// earlier checks; when a number is present, chat keeps the state set by the
				// connection check.
				chatButton.setEnabled(false);
				dialButton.setEnabled(false);
				dialDeskButton.setEnabled(false);
			} else {
				dialButton.setEnabled(true);
				dialDeskButton.setEnabled(true);
			}
			
			// Map only when a location is known
			if (adapter.hasLocation(position)) {
				// A location counts as known when either coordinate is non-empty and not "0.0", as
				// tested by hasLocation.
				mapButton.setEnabled(true);
			} else {
				mapButton.setEnabled(false);
			}
			
			// The dialog is shown only after every button's state has been set.
			dialog.show();
		}
		return true;
	}

}
