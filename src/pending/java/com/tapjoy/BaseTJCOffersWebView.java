package com.tapjoy;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlavel.tplib.R;
import com.lorlavel.tplib.view.BaseActivity;
import com.lorlavel.tplib.view.BaseFragment;

import java.util.Hashtable;

public class BaseTJCOffersWebView extends BaseFragment {
	
	private WebView webView = null;
	private ProgressBar progressBar;
	/**
	 * Set in onCreateView and reused by onResume; stays null when the fragment has no arguments.
	 */
	private String offersURL = null;
	private Dialog dialog = null;
	
	private String clientPackage = "";
	private String urlParams = "";
	private String userID = "";
	
	final String TAPJOY_OFFERS = "Offers";
	/**
	 * True when showing a single ad; after such an ad opens an outside link, the host activity is
	 * popped.
	 */
	private boolean skipOfferWall = false;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle extras = getArguments();
		if (extras != null) {
			// A DISPLAY_AD_URL argument wins and is used as it is; the offer-wall query is built
			// only when it is absent.
			if (extras.getString("DISPLAY_AD_URL") != null) {
				skipOfferWall = true;
				offersURL = extras.getString("DISPLAY_AD_URL");
			} else {
				skipOfferWall = false;
				urlParams = extras.getString("URL_PARAMS");
				userID = extras.getString("USER_ID");
				
				// publisher_user_id
				urlParams += "&publisher_user_id=" + userID;

				// video_offer_ids
				if (TapjoyConnectCore.getVideoIDs().length() > 0) {
					// Added only when the list is non-empty, e.g. params a=1, user 7 and videos
					// 3,4 give a=1&publisher_user_id=7&video_offer_ids=3,4.
					urlParams += "&video_offer_ids=" + TapjoyConnectCore.getVideoIDs();
					TapjoyLog.i(TAPJOY_OFFERS, "getVideoIDs: [" + TapjoyConnectCore.getVideoIDs() + "]");
				}
				
				TapjoyLog.i(TAPJOY_OFFERS, "urlParams: [" + urlParams + "]");
				offersURL = "https://ws.tapjoyads.com/get_offers/webpage?" + urlParams;
			}
		} else {
			TapjoyLog.e(TAPJOY_OFFERS, "Tapjoy offers meta data initialization fail.");
		}
            
		if (offersURL != null) {
			// Only spaces are escaped, as %20; every other character from the arguments goes into
			// the URL unchanged.
			offersURL = offersURL.replaceAll(" ", "%20");
		}
		
		clientPackage = TapjoyConnectCore.getClientPackage();
		TapjoyLog.i(TAPJOY_OFFERS, "clientPackage: [" + clientPackage + "]");			

		// Returned as the fragment's view; it holds one RelativeLayout in which the spinner sits
		// centered over the full-size WebView.
		LinearLayout container2 = new LinearLayout(getActivity());
		container2.setOrientation(LinearLayout.VERTICAL);
		inflater.inflate(R.layout.offer_wall_banner, null);
		
		RelativeLayout rl = new RelativeLayout(getActivity());
		webView = new WebView(getActivity());
		webView.setWebViewClient(new TapjoyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
		progressBar.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);

		rl.addView(webView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		// Added after the WebView so it draws on top of it; onPageStarted also brings it to the
		// front for each new page.
		rl.addView(progressBar);
		
		webView.loadUrl(offersURL);
		container2.addView(rl);

		progressBar.setVisibility(View.VISIBLE);
		
		TapjoyLog.i(TAPJOY_OFFERS, "Opening URL = [" + offersURL + "]");

		return container2;
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // Reload the offers page on resume
        if (offersURL != null && webView != null)
        {
        	// Runs on every resume, including the first one after onCreateView.
        	webView.loadUrl(offersURL);
        } 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (webView != null) {
			// Clears the cache, disk files included, and destroy comes last because a destroyed
			// WebView can no longer be used.
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.destroy();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while the WebView has history and reports the key as
		// handled; otherwise false leaves the key to the caller.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			
			return true;
		}
		
		return false;
	}
	
	//
	// WebViewClient
	//
	
	private class TapjoyWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
		}
		
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			TapjoyLog.i(TAPJOY_OFFERS, "URL = [" + url + "]");
			if (url.startsWith("tjvideo://")) {
				// Video Offer
				
				Hashtable<String, String> tdata = new Hashtable<String, String>();
				int i = 0;
				String k = "";
				String v = "";
				int mode = 0;
				i = url.indexOf("://");
				i += "://".length();
				// mode 0 gathers a key until '=', mode 1 gathers a value until '&', which stores
				// the pair and clears both for the next one.
				for (; i < url.length() && i != -1; i++)
				{	
					char c = url.charAt(i);
					if (mode == 0) {
						if (c == '=') { // k
							k = Uri.decode(k);
							k = k+"";
							mode = 1;
						} else {
							k += c;
						}
					} else if (mode == 1) {
						if (c == '&') { // v
							mode = 0;
							v = Uri.decode(v);
							v = v+"";
							TapjoyLog.i(TAPJOY_OFFERS,
										"k:v: " + k + ", " + v);
							tdata.put(k, v);
							k = ""; v = "";
						} else {
							v += c;
						}
					}
				}
				
				// The last pair has no closing '&', so it is stored here; if that last value is
				// empty, the pair is dropped.
				if (mode == 1 && v.length() > 0) { // we were looking for more k/v!
					v = Uri.decode(v);
					v = v+"";
					TapjoyLog.i(TAPJOY_OFFERS,
								"k:v: " + k + ", " + v);
					tdata.put(k, v);
				}
				
				// Keys absent from the link come back as null and are passed on to startVideo as
				// null.
				String videoID = tdata.get("video_id");
				String currencyAmount = tdata.get("amount");
				String currencyName = tdata.get("currency_name");
				String clickURL = tdata.get("click_url");
				
				TapjoyLog.i(TAPJOY_OFFERS, "videoID: " + videoID);
				TapjoyLog.i(TAPJOY_OFFERS, "currencyAmount: " + currencyAmount);
				TapjoyLog.i(TAPJOY_OFFERS, "currencyName: " + currencyName);
				TapjoyLog.i(TAPJOY_OFFERS, "clickURL: " + clickURL);
				
				boolean didStartVideo = TapjoyVideo.getInstance().startVideo(videoID, currencyName, currencyAmount, clickURL);
				if (didStartVideo) {
					TapjoyLog.i(TAPJOY_OFFERS, "VIDEO");
					// Video was started.

				} else {
					// On failure an alert with one OK button is shown; an exception from showing
					// it is caught and logged.
					TapjoyLog.e(TAPJOY_OFFERS, "Unable to play video: " + videoID);
					dialog = new AlertDialog.Builder(getActivity())
					.setTitle("")
					.setMessage("Unable to play video.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.create();
					
					try {
						dialog.show();
					} catch (Exception e) {
						TapjoyLog.e(TAPJOY_OFFERS, "e: " + e.toString());
					}
				}
				
			} else if (url.contains("ws.tapjoyads.com")) {
				TapjoyLog.i(TAPJOY_OFFERS, "Open redirecting URL = [" + url + "]");
				// Any URL containing the Tapjoy host loads in this same WebView, so it joins the
				// history that Back walks.
				view.loadUrl(url);
			} else {
				TapjoyLog.i(TAPJOY_OFFERS, "Opening URL in new browser = [" + url + "]");
				// Other links go to whatever app handles ACTION_VIEW; when none exists, the error
				// is logged and the fragment stays open.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        try {
		        	startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		        	TapjoyLog.e(TAPJOY_OFFERS, "e: " + e.toString());
		        	return true;
		        }
		        
		        TapjoyLog.i(TAPJOY_OFFERS, "skipOfferWall: " + skipOfferWall);
		        // Only a single ad closes itself after an outside link, through the host activity,
		        // which is cast to BaseActivity.
		        if(skipOfferWall) {
		        	((BaseActivity)getActivity()).popActivity();
		        }
			}
			
			// Every branch returns true, so the WebView never loads a link itself; each branch
			// above loads, plays or dispatches it on its own.
			return true;
		}
	}

}
