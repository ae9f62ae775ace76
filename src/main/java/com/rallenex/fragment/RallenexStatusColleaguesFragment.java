package com.rallenex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.R;
import com.rallenex.observer.Observable;
import com.rallenex.observer.Observer;
import com.rallenex.status.RallenexStatusResponse;
import com.rallenex.status.StatusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment has a non-default constructor, but Android recreates fragments through the no-arg
 * one, and then viewMode becomes 1.
 */
@SuppressLint("ValidFragment")
public class RallenexStatusColleaguesFragment extends SherlockFragment implements Observer {

	static final String TAG = RallenexStatusColleaguesFragment.class.getSimpleName();
	
	private List statuses;
	
	private ListView listView;
	
	StatusAdapter adapter;
	
	/**
	 * Set only by the constructors; it is 1 unless the int constructor was used.
	 */
	int viewMode;

	public RallenexStatusColleaguesFragment() {
		this(1);
		statuses = Collections.synchronizedList(new ArrayList());
	}

	public RallenexStatusColleaguesFragment(int viewMode) {
		super();
		AppLog.instance.log(TAG, "new " + TAG);
		this.viewMode = viewMode;
		statuses = Collections.synchronizedList(new ArrayList());
	}

	@Override
	public void update(Observable observable, Object data) {
		onStatusChanged(observable, (List) data);
	}

	/**
	 * Without an activity, the updates go to the adapter at once.
	 */
	public void onStatusChanged(Observable statusManager, List updates) {
		AppLog.instance.log(TAG, "Status Changed: " + updates.size());
		if (getActivity() != null) {
			// Unlike the calendar fragment, this passes the caller's list itself rather than a
			// copy.
			getActivity().runOnUiThread(new StatusUpdateRunnable(this, updates));
		} else {
			// Unchecked cast, so every element must be a RallenexStatusResponse.
			for (RallenexStatusResponse status : (List<RallenexStatusResponse>) updates) {
				AppLog.instance.log(TAG, "Status Report: " + status.flag + " " + status.name);
				adapter.onStatusReport(status);
			}			
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// A fresh adapter is created on each attach, using the activity, before super.onAttach
		// runs.
		adapter =  new StatusAdapter(activity);
		super.onAttach(activity);
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The options menu is requested only when SIP is enabled at creation, and
		// onCreateOptionsMenu checks the setting again.
		if (RallenexApplication.settings.isSipEnabled()){
			setHasOptionsMenu(true);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (RallenexApplication.settings.isSipEnabled()){
			inflater.inflate(R.menu.colleaguemenu, menu);

			MenuItem favoritesItem = menu.findItem(R.id.favorites);
			MenuItem groupItem = menu.findItem(R.id.group);
			// The CTVIEWGROUPS value is split on commas; for example, "Sales,Support" adds two
			// submenu entries that share one listener.
			String[] groups=RallenexApplication.settings.getParameter("CTVIEWGROUPS").split(",");
			ViewGroupMenuClickListener groupListener = new ViewGroupMenuClickListener();
			
			for (String group : groups) {
				// Relies on the group item in the menu XML having a submenu.
				groupItem.getSubMenu().add(group).setOnMenuItemClickListener(groupListener);
			}
			
			favoritesItem.setOnMenuItemClickListener(new FavoritesMenuClickListener(this));
		} else {
			super.onCreateOptionsMenu(menu, inflater);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		AppLog.instance.log(TAG, "onCreateView " + getActivity().getTitle());
		
		View v = inflater.inflate(R.layout.status_colleagues, container, false);
		this.listView = (ListView) v.findViewById(R.id.list);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new ColleagueItemClickListener(this));
		this.listView.setOnItemLongClickListener(new ContactMenuListener(adapter));

		return v;
	}
	
	@Override
	public void onStart() {
		// Registered with a null filter while started; onStop removes this listener again.
		StatusManager.instance.registerFilteredListener(getActivity(), this, null);
		super.onStart();
	}

	@Override
	public void onStop() {
		StatusManager.instance.unregisterListener(getActivity(), this);
		super.onStop();
	}
}
