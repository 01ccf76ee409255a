/*
 * Shows a web page in a WebView with zoom enabled, taking the URL from the application's
 * navigator. A loader view covers the page until it finishes loading; on an error the WebView
 * shows a short "service not available" HTML message instead. The URL is saved in the instance
 * state and restored in onCreateView, overriding the one looked up in onCreate. On destroy, the
 * WebView is destroyed only after a delay.
 */
package com.talvevia.countrywide.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.utils.ResourceUtil;

public class EPCFragment extends Fragment{
	private final String TAG = getClass().getSimpleName();
	
	private String mEpcUrl;
	
	private View loader;
	private WebView mWebView;
	
	public static final String KEY_EPC_URL = "KEY_EPC_URL";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mEpcUrl = ((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().getEpcUrl(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "epc_fragment_layout"), container, false);
		loader = view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "loader"));
		mWebView = (WebView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "epcWebView"));
		// A saved URL replaces the one fetched from the navigator in onCreate.
		if (savedInstanceState != null) {
			mEpcUrl = savedInstanceState.getString(KEY_EPC_URL);
		}
		 //enable builtInZoomControls
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		 //enable supportZoom
		webSettings.setSupportZoom(true);
		 //load the page 
		mWebView.loadUrl(mEpcUrl);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Both this and the error callback hide the loader and show the WebView, so the
				// spinner goes away on either outcome.
				loader.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e(TAG, "WebView error. Code: " + errorCode + " description: " + description);

				// The error page is a single HTML body holding the serviceNotAvailable string.
				String summary = "<html><body>" + ResourceUtil.getString(getActivity(), "serviceNotAvailable") + "</body></html>";
				loader.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadData(summary, "text/html", "utf-8");
			}
		});
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_EPC_URL, mEpcUrl);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		quitWebview();
	}
	private void quitWebview(){
		// The delay equals the platform's zoom controls timeout, in milliseconds.
		final long time = ViewConfiguration.getZoomControlsTimeout();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the main thread, as every WebView call must.
				mWebView.destroy();
			}
		}, time);
	}
}
