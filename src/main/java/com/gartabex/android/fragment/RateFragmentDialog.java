/*
 * Shows a dialog holding a WebView that loads a rating page built from the current user's locale,
 * a screen name passed in at creation and the app name. The page drives the dialog through
 * navigation: a close link dismisses it, and a store link for this app is reopened as a market
 * intent before the dialog is dismissed. newInstance stores the screen name in the arguments and
 * onAttach requires a coordinating host. onCreate fetches the application's service container that
 * onCreateDialog reads, so the dialog relies on the fragment lifecycle calling them in that order.
 */
package com.gartabex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.LogHelper;

import dialogs.NextPlusCustomDialogFragmentInterface;

import app.services.AppServices;

import app.ads4.AppInfo;

public class RateFragmentDialog extends GartaBexCustomDialogFragment {

	/**
	 * The placeholders are filled in order with the locale, the screen name and the app name in
	 * onCreateDialog.
	 */
	private static final String RATE_URL = "https://rate.company.example?locale=%s&screenname=%s&appname=%s";

	private static final String SCREEN_NAME = "con.gartabex.android.SCREEN_NAME";

	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

	private static final String CLOSE_URL = "np://RateUsClose";

	private NextPlusCustomDialogFragmentInterface dialogCoordinator;

	private AppServices gartaBexApi;

	private static final String TAG = "RateFragmentDialog";

	public static final String CALLS_SCREEN_NAME = "call";

	public static final String MESSAGE_SCREEN_NAME = "messages";

	/**
	 * The screen name is kept in the arguments bundle so it survives re-creation; the two public
	 * screen-name constants are the values defined for it here.
	 */
	public static RateFragmentDialog newInstance(String screenName) {
		RateFragmentDialog dialogFragment = new RateFragmentDialog();
		Bundle args = new Bundle();
		args.putString(SCREEN_NAME, screenName);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment is checked before the activity; if neither implements the interface,
		// attaching fails with ClassCastException.
		if (getParentFragment() instanceof NextPlusCustomDialogFragmentInterface) {
			dialogCoordinator = (NextPlusCustomDialogFragmentInterface) getParentFragment();
		} else if (activity instanceof NextPlusCustomDialogFragmentInterface) {
			dialogCoordinator = (NextPlusCustomDialogFragmentInterface) activity;
		} else {
			throw new ClassCastException(
					"Parent container must implement NextPlusCustomDialogFragmentInterface");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gartaBexApi = ((GartaBexApplication) getActivity().getApplication()).appComponents;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final WebView webView = new WebView(getActivity());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String url = String.format(RATE_URL, gartaBexApi.getUserService().getCurrentUser().getLocale(),
				getArguments().getString(SCREEN_NAME), AppInfo.getAppName(getActivity()));
		webView.loadUrl(url);
		builder.setView(webView);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The close link is compared ignoring case and is consumed rather than loaded.
				if (url.equalsIgnoreCase(CLOSE_URL)) {
					dismissAllowingStateLoss();
					return true;
				} else if (url.startsWith(STORE_URL) && url.contains(webView.getContext().getPackageName())) {
					try {
						Intent marketIntent = new Intent();
						marketIntent.setAction(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" +
								Uri.parse(url).getQueryParameter("id")));
						try {
							startActivity(marketIntent);
						} catch (ActivityNotFoundException ex) {
							LogHelper.logError();
						}
						dismissAllowingStateLoss();
						return true;
					} catch (Exception e) {
						LogHelper.logError();
						return false;
					}
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		return builder.create();
	}

}
