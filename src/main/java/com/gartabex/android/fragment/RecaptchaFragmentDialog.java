/*
 * Shows a dialog whose transparent WebView loads a reCAPTCHA page from remote config and waits for
 * the page to navigate to the configured callback URL. A non-empty token query parameter on that
 * callback is handed to the hosting fragment or activity as a positive click, and the dialog
 * closes whether or not a token arrived. onAttach finds the host and onCreate fetches the service
 * container that onCreateDialog reads.
 */
package com.gartabex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.LogHelper;

import dialogs.NextPlusCustomDialogFragmentInterface;
import app.contacts.api.BlockingContactCallbacks;

import app.services.AppServices;

public class RecaptchaFragmentDialog extends GartaBexCustomDialogFragment {

	private final String TAG = "RecaptchaFragmentDialog";
	private AppServices gartaBexApi;
	public BlockingContactCallbacks dialogCoordinator;

	public static RecaptchaFragmentDialog newInstance() {
		RecaptchaFragmentDialog dialogFragment = new RecaptchaFragmentDialog();
		Bundle args = new Bundle();
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement BlockingContactCallbacks; the parent fragment is checked before
		// the activity, and if neither matches, attaching throws.
		if (getParentFragment() instanceof BlockingContactCallbacks) {
			dialogCoordinator = (BlockingContactCallbacks) getParentFragment();
		} else if (activity instanceof BlockingContactCallbacks) {
			dialogCoordinator = (BlockingContactCallbacks) activity;
		} else {
			throw new ClassCastException(
					"Parent container must implement BlockingContactCallbacks");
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
		builder.setView(webView);

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.loadUrl(gartaBexApi.getRemoteConfigService().getRecaptchaUrl());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogHelper.logDebug();
				// The "?" suffix means only callback links with a query string match, e.g.
				// callback?token=abc yields the token abc.
				if (url.startsWith(gartaBexApi.getRemoteConfigService().getRecaptchaCallbackUrl() + "?")) {
					String token = Uri.parse(url).getQueryParameter("token");
					// An empty or missing token is not reported, but the link is still consumed
					// and the dialog dismissed.
					if (!TextUtils.isEmpty(token)) {

						LogHelper.logDebug();
						dialogCoordinator.onPositiveOrNeutralClicked(RecaptchaFragmentDialog.this,
								DialogInterface.BUTTON_POSITIVE, token);
					}
					dismissAllowingStateLoss();
					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				LogHelper.logDebug();
				return super.shouldInterceptRequest(view, url);
			}

		});
		return builder.create();
	}

}
