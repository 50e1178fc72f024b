/*
 * Builds a share screen whose three buttons post to Facebook, post to Twitter or open an email
 * client, choosing the message text by whether the user has a TPTN number. onCreate stores a
 * Facebook session in a field before onCreateView attaches the listeners that use it.
 * onActivityResult then hands results carrying FACEBOOK_REQUEST_CODE back to that same session's
 * authorizeCallback. The options menu keeps everything the base fragment builds except the share
 * item.
 */
package com.lorlavel.tplib.view.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.android.Facebook;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.data.Username;
import com.lorlavel.tplib.social.EmailUtils;
import com.lorlavel.tplib.social.FacebookUtils;
import com.lorlavel.tplib.social.Twitter;
import com.lorlavel.textplus.view.BaseFragment;

/**
 * Users can share TPTN in a variety of ways. 
 */
abstract public class BaseShareTextPlusFragment extends BaseFragment {
	/**
	 * Passed to FacebookUtils.post and matched in onActivityResult, so only results with this code
	 * are forwarded to the session's authorizeCallback.
	 */
	private static final int FACEBOOK_REQUEST_CODE = 500;
	private Facebook facebook;
	public static String FLURRY_CATEGORY_SHARE = "Share";
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {   
		super.onCreateOptionsMenu(menu, inflater);
		// The removal comes after the super call, so the item is dropped from the menu once the
		// base fragment has filled it.
		menu.removeItem(R.id.menu_share);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Kept in a field because the Facebook click listener and onActivityResult must use the
    	// same session; it is set here, before onCreateView attaches the listeners.
    	facebook = FacebookUtils.getFacebookSession(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.share, container, false);  
	    
        
	    /**
	     * The shared messages depend on the username and on whether the user has a TPTN number.
	     */
	    Username user = app.getUserPrefs().getUsername();
	    // Read once while the view is built and captured by the listeners, so a number obtained
	    // later only takes effect when the view is recreated.
	    final PhoneNumber tptnPhoneNumber = app.getUserPrefs().getTptnPhoneNumber();
	    // A missing or guest user is written as "GUEST" in the registration messages.
	    final String username = user != null && !user.isGuest()
			    ? user.toString()
			    : "GUEST";
	    
	    // Facebook sharing
	    view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		String marketLink;
        		// The link depends on the app's market: AMAZON gets an app-store link, and every
        		// other value gets a market details link; both are keyed by the package name, so
        		// package a.b gives details?id=a.b.
        		switch(app.getMarket()){
        		case AMAZON:
        			marketLink = String.format("http://www.amazon.com/gp/mas/dl/android/%1$s", 
                			app.getPackageName());
        			break;
        		default:
		    		marketLink = String.format("https://market.android.com/details?id=%1$s", app.getPackageName());	    			
	    			break;
        		}
        		// Users without a TPTN number share the registration message
        		if (tptnPhoneNumber == null) { 
        	        // The registration message's format string receives the username twice.
        	        FacebookUtils.post(facebook, 
        	        		BaseShareTextPlusFragment.this, 
        	        		FACEBOOK_REQUEST_CODE, 
        	        		getString(R.string.social_registered_title), 
        	        		String.format(getString(R.string.social_facebook_registered_message), username, username),
        	        		"", 
        	        		"Share");
		    	} else { 
        			// marketLink is used only in this branch; the link text shows the number in
        			// parenthesis format.
        			FacebookUtils.post(facebook, 
        					BaseShareTextPlusFragment.this, 
        					FACEBOOK_REQUEST_CODE, 
        					getString(R.string.tptn_facebook_title), 
        					marketLink,
        					String.format(getString(R.string.tptn_facebook_link), tptnPhoneNumber.getParenthesisFormattedNumber()), 
        					"", 
        					getString(R.string.tptn_facebook_description),
        					"TPTN Facebook Share");
		    	   }
        	}
		});
	    
	    // Twitter Sharing
	    view.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Users without a TPTN number share the registration message
				if (tptnPhoneNumber == null) { 
					// The last argument is true for the registration tweet and false for the TPTN
					// tweet below.
					Twitter.post(getActivity(), String.format(getResources().getString(R.string.social_twitter_registered_message), username), true);
    			} else { 
    				// The TPTN tweet is built from the nickname and the parenthesis-formatted
    				// number.
    				Twitter.post(getActivity(), String.format(getString(R.string.tptn_twitter_message), app.getUserPrefs().getNickname(), tptnPhoneNumber.getParenthesisFormattedNumber()), false);
    			}
			}
		});

	    // Email Sharing
	    view.findViewById(R.id.share_email).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Users without a TPTN number share the registration message
				if (tptnPhoneNumber == null) { 
					EmailUtils.openEmailClient(getActivity(), 
							getResources().getString(R.string.social_email_registered_title), 
							getResources().getString(R.string.social_email_registered_message));
				} else if (app.supportsVoice() && app.getUserPrefs().getVoiceEnabled()) { 
					// Users whose app supports voice and who have voice enabled get the
					// user-details email, sent through the overload that takes an extra leading
					// empty argument.
					EmailUtils.openEmailClient(getActivity(), "",
							getString(R.string.user_details_email_title), 
							String.format(getString(R.string.user_details_email_message), app.getUserPrefs().getTptnPhoneNumber().getParenthesisFormattedNumber()));
				} else { 
					// This branch is reached with a number but without voice enabled: the
					// registration title is paired with the TPTN email body.
					EmailUtils.openEmailClient(getActivity(), 
							getResources().getString(R.string.social_email_registered_title), 
							String.format(getResources().getString(R.string.tptn_email_message), 
									tptnPhoneNumber.getParenthesisFormattedNumber()));
				}
			}
		});
        
        return view;
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
		// Request codes other than FACEBOOK_REQUEST_CODE get only the super call.
		switch(requestCode) {
		case FACEBOOK_REQUEST_CODE:
			facebook.authorizeCallback(requestCode, resultCode, data);
			break;
		}
    }
}
