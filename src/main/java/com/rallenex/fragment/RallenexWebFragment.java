/*
 * Shows a web page from the hosting intent's URL extra in a WebView; a missing URL shows an error
 * toast and finishes the activity. JavaScript is switched on in onResume and off in onPause, so
 * pages run scripts only while the fragment is in the foreground.
 */
package com.rallenex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rallenex.AppLog;
import com.rallenex.R;

public class RallenexWebFragment extends SherlockFragment {
	public static final String TAG = RallenexWebFragment.class.getSimpleName();
	private String url;
	private String postData;
	private WebView webView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getActivity().getIntent().getStringExtra("URL");
		postData = getActivity().getIntent().getStringExtra("POST");
		if (url == null) {
			Toast.makeText(getActivity(), R.string.weblinkproblem,
					Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_web, container, false);
		webView = (WebView) view.findViewById(R.id.webview);
		AppLog.instance.log(TAG, "Showing:" + url + " " + postData);
		// With a POST extra the page is posted with the string's bytes in the platform default
		// charset as body; without one it is loaded plainly.
		if (postData == null)
			webView.loadUrl(url);
		else
			webView.postUrl(url, postData.getBytes());
		return view;
	}

	@Override
	public void onPause() {
		webView.getSettings().setJavaScriptEnabled(false);
		super.onPause();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onResume() {
		webView.getSettings().setJavaScriptEnabled(true);
		super.onResume();
	}
}
