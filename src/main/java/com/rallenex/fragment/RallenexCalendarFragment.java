/*
 * Shows a meeting header and an attendee list for the user named by the USERID extra, using a
 * CalendarStatusList adapter that is also built from the FILTER extra. onAttach builds the adapter
 * before onCreateView attaches it to the list, and onResume fills the header views that
 * onCreateView looked up. Between onStart and onStop, status updates reach update and then
 * onStatusChanged, which batches them under a lock on pendingStatuses and hands them to a
 * CalendarRefreshRunnable on the UI thread, or passes them straight to the adapter when no
 * activity is attached.
 */
package com.rallenex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rallenex.AppLog;
import com.rallenex.R;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;
import com.rallenex.status.RallenexStatusResponse;
import com.rallenex.status.StatusCache;
import com.rallenex.status.StatusManager;

import java.util.ArrayList;
import java.util.List;

public class RallenexCalendarFragment extends SherlockFragment implements
		Observer {
	
	private static final String TAG = RallenexCalendarFragment.class.getSimpleName();
	
	private ListView listView;
	/**
	 * Built in onAttach and shared with the ContactMenuListener that handles long clicks, so both
	 * work on the same list data.
	 */
	StatusAdapter adapter;

	/**
	 * Raw list of RallenexStatusResponse objects that also serves as the lock; it is empty
	 * whenever onStatusChanged is not running.
	 */
	ArrayList pendingStatuses;
	private String userId;
	private TextView calHeadView;
	private TextView descView;
	private TextView timeView;
	private TextView locationView;
	
	
	public RallenexCalendarFragment() {
		super();
		AppLog.instance.log(TAG, "new " + TAG);
		pendingStatuses = new ArrayList();
	}

	@Override
	public void update(Observable observable, Object data) {
		// The data must be a List; any other object throws ClassCastException here.
		onStatusChanged(observable, (List) data);
	}

	/**
	 * Queued updates are cleared before this method returns, so the UI-thread runnable gets its own
	 * copy of them.
	 */
	public void onStatusChanged(Observable statusManager, List updates) {
		AppLog.instance.log(TAG, "Status Changed: " + updates.size());
		// The lock makes concurrent callers add, dispatch and clear their batches one at a time.
		synchronized (pendingStatuses) {
			pendingStatuses.addAll(updates);
			if (getActivity() != null) {
				getActivity().runOnUiThread(new CalendarRefreshRunnable(this, new ArrayList(pendingStatuses)));
			} else {
				// Unchecked cast, so every queued element must be a RallenexStatusResponse or the
				// loop throws ClassCastException.
				for (RallenexStatusResponse status : (ArrayList<RallenexStatusResponse>) pendingStatuses) {
					adapter.onStatusReport(status);					
				}	
			}
			pendingStatuses.clear();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Intent intent = activity.getIntent();
		// Null when the extra is absent; onResume later uses it to look up the header status.
		userId = intent.getStringExtra("USERID");
		String filter = intent.getStringExtra("FILTER");

		// Rebuilt on every attach, so the adapter always reflects the current intent's user and
		// filter.
		adapter = new CalendarStatusList(this, activity, userId, filter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		AppLog.instance.log(TAG, "onCreateView " + getActivity().getTitle());
		
		View v = inflater.inflate(R.layout.fragment_calendar, container, false);
		// Item clicks go to CalendarItemClickListener with this fragment; long clicks go to
		// ContactMenuListener with the adapter.
		this.listView = (ListView) v.findViewById(R.id.cal_attende_list);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new CalendarItemClickListener(this));
		this.listView.setOnItemLongClickListener(new ContactMenuListener(adapter));
		
		calHeadView = (TextView) v.findViewById(R.id.calhead);
		descView = (TextView) v.findViewById(R.id.caldesc);
		locationView = (TextView) v.findViewById(R.id.location);
		timeView = (TextView) v.findViewById(R.id.time);			
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// set the value of the calendar headers
		if (calHeadView != null) {
			RallenexStatusResponse status = StatusCache.instance.findResponse(userId);
			if (status != null) {
				// A non-empty reserved3 counts as a meeting: it becomes the title, and reserved4
				// to reserved6 fill description, location and time, each blank when null or empty.
				// For example, reserved3 "Sync" with a null reserved5 shows "Sync" and an empty
				// location. An empty reserved3 shows "No Meeting Found" and clears the other three
				// views.
				if ((status.reserved3 != null) && (status.reserved3.length() > 0)) {
					calHeadView.setText(status.reserved3);

					if ((status.reserved4 != null) && (status.reserved4.length() > 0)) {
						descView.setText(status.reserved4);
					}
					else {
						descView.setText("");
					}

					if ((status.reserved5 != null) && (status.reserved5.length() > 0)) {
						locationView.setText(status.reserved5);
					}
					else {
						locationView.setText("");
					}

					if ((status.reserved6 != null) && (status.reserved6.length() > 0)) {
						timeView.setText(status.reserved6);
					}
					else {
						timeView.setText("");
					}			
				} else {
					calHeadView.setText("No Meeting Found");
					descView.setText("");
					locationView.setText("");
					timeView.setText("");
				}
			}
		}
	}
	
	@Override
	public void onStart() {

		// Registers with a null filter while started; onStop takes the listener off again
		// (StatusManager.unregisterListener removes it).
		StatusManager.instance.registerFilteredListener(getActivity(), this, null);
		super.onStart();
	}

	@Override
	public void onStop() {
		// Uses the same activity and listener pair that onStart registered.
		StatusManager.instance.unregisterListener(getActivity(), this);
		super.onStop();
	}	
	
}
