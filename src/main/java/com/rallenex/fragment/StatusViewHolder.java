/*
 * Holds the views of one status-list row, which is either the waiting row or a full status row,
 * and is attached as the row's tag by StatusAdapter. bind fixes the row kind by choosing which
 * child views to look up. isUnbound lets the adapter tell a recycled waiting row from a status
 * row, so it can reuse the view or inflate a new one.
 */
package com.rallenex.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenex.R;

class StatusViewHolder {
	final StatusAdapter adapter;
	StatusViewHolder(StatusAdapter adapter) {
		this.adapter = adapter;
	}
	View rootView;
	
	// Users view
	ImageView avatar;
	TextView nameView;
	TextView presenceView;
    ImageView availableIcon;
    ImageView presenceIcon;
    ImageView forwardIcon;
    ImageView groupsIcon;
    ImageView positionIcon;
    ImageView profileIcon;
    ImageView messageIcon;
    TextView messageCount;
	
	/**
	 * With status true every status_item child is looked up; with false only the waiting layout's
	 * text view is kept, as nameView, where the adapter writes the no-users text.
	 */
	public void bind(View root, boolean status) {
		rootView = root;
		if (status) {
	        avatar = (ImageView)rootView.findViewById(R.id.itemimage);
	        nameView = (TextView)rootView.findViewById(R.id.name);
	        presenceView = (TextView)rootView.findViewById(R.id.presence);
            availableIcon = (ImageView)rootView.findViewById(R.id.img_available);
            presenceIcon = (ImageView)rootView.findViewById(R.id.img_presence);
            forwardIcon = (ImageView)rootView.findViewById(R.id.img_forward);
            groupsIcon = (ImageView)rootView.findViewById(R.id.img_groups);
            positionIcon = (ImageView)rootView.findViewById(R.id.img_position);
            profileIcon = (ImageView)rootView.findViewById(R.id.img_profile);
            messageCount = (TextView)rootView.findViewById(R.id.messagecount);
            messageIcon = (ImageView)rootView.findViewById(R.id.message);
		} else {
			nameView = (TextView)rootView.findViewById(R.id.text);
		}		
	}
	
	/**
	 * Only a status binding sets avatar, so a true result marks a waiting row.
	 */
	public boolean isUnbound() {
		return avatar == null;
	}
}
