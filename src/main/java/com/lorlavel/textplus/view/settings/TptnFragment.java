/*
 * Shows the user's stored TPTN phone number along with share, Facebook, Twitter and Done actions.
 * Two argument flags, share and upgrade, decide how the screen exits. When both are false, leaving
 * returns to the home conversation tab with the arguments. Otherwise leaving is a plain back
 * press. If no number is stored, the screen navigates away as soon as its view is created. A
 * RESULT_OK return from TptnShareActivity either goes home at once or sets popOnResume so the back
 * press runs on the next resume.
 */
package com.lorlavel.textplus.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.social.Facebook;
import com.lorlavel.tplib.social.Twitter;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.util.Objects;

public class TptnFragment extends BaseFragment {

	/**
	 * Argument keys written by getIntent and read in onCreate.
	 */
	public static final String INTENT_SHARE = "share";
	public static final String INTENT_UPGRADE = "upgrade";
	
	/**
	 * Request code passed when pushing TptnShareActivity and matched in onActivityResult.
	 */
	private static final int SHARE_REQUEST_CODE = 123;
	
	/**
	 * Forwarded to the share activity and to the home intent; onCreate replaces null with an empty
	 * Bundle, so it is non-null afterwards.
	 */
	private Bundle args;
	private boolean share, upgrade;
	/**
	 * Set in onActivityResult so the back press is deferred until the fragment is resumed.
	 */
	private boolean popOnResume;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		
		menu.removeItem(R.id.menu_share);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		args = getArguments();
		
		if(args != null) {
			// share defaults to true when the key is missing from a present Bundle. When there are
			// no arguments at all, it keeps the field default of false, so share and upgrade are
			// both false and the screen exits to the home tab.
			share = args.getBoolean(INTENT_SHARE, true);
			upgrade = args.getBoolean(INTENT_UPGRADE, false);
		} else {
			args = new Bundle();
		}
		
		popOnResume = false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tptn, container, false);
		
		final PhoneNumber tptnPhoneNumber = app.getUserPrefs().getTptnPhoneNumber();
		// With no stored number the fragment leaves straight away, using the same exit rule as
		// Done, and returns the inflated layout without filling it in.
		if(tptnPhoneNumber==null) {
			if(share == false && upgrade == false)
				popToActivity(ActivityHelper.getHomeIntent(
						getActivity(), ActivityHelper.HomeTabTag.CONVO_TAB, false, true)
						.putExtras(args)
				);
			else
				getActivity().onBackPressed();
			// Leaving this screen; there is no number to show
			return root;
		}
		
		TextView tptnDescription = (TextView) root.findViewById(R.id.tptn_description);
		
		if(share == true)
			tptnDescription.setText(R.string.tptn_share_description);
		else {
			setTitle(R.string.tptn_free_title);
			tptnDescription.setText(R.string.tptn_free_description);
		}
			
		if(share == false) {
			// The username line is shown only when the UI scale is above 1.0; a username of "sam"
			// appears as "sam,".
			if(app.getUIScale() > 1.0f) {
				TextView username = (TextView) root.findViewById(R.id.tptn_username);
				username.setVisibility(View.VISIBLE);
				username.setText(String.format("%1$s,", 
						Objects.toString(app.getUserPrefs().getUsername()))
				);
			}
			
			TextView welcome = (TextView) root.findViewById(R.id.tptn_welcome);
			welcome.setVisibility(View.VISIBLE);
		}
		
		TextView freeTptnNumber = (TextView) root.findViewById(R.id.tptn_number);
		freeTptnNumber.setText(tptnPhoneNumber.getParenthesisFormattedNumber());
		
		Button shareButton = (Button) root.findViewById(R.id.tptn_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the share screen for a result, passing on the same arguments; the outcome
				// arrives in onActivityResult under SHARE_REQUEST_CODE.
				pushActivity(TptnShareActivity.class, args, SHARE_REQUEST_CODE);
			}
		});
		
		ImageButton facebookButton = (ImageButton) root.findViewById(R.id.tptn_facebook);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String marketLink;
				// The store link depends on the market: AMAZON builds an Amazon app-store link,
				// and every other market builds an Android Market details link from the package
				// name.
				switch (app.getMarket()) {
				case AMAZON:
					marketLink = String.format("http://www.amazon.com/gp/mas/dl/android/%1$s", app.getPackageName());
					break;
				default:
					marketLink = String.format("https://market.android.com/details?id=%1$s", app.getPackageName());
					break;
				}
				new Facebook().post(getActivity(), 
						getString(R.string.tptn_facebook_title),
						marketLink,
						String.format(getString(R.string.tptn_facebook_link), tptnPhoneNumber.getParenthesisFormattedNumber()), 
						"",
						getString(R.string.tptn_facebook_description),
						"TPTN Facebook Share");
			}
		});
		
		
		ImageButton twitterButton = (ImageButton) root.findViewById(R.id.tptn_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Twitter().post(getActivity(), 
						String.format(getString(R.string.tptn_twitter_message), 
								app.getUserPrefs().getNickname(),
								tptnPhoneNumber.getParenthesisFormattedNumber()), false);
			}
		});
		
		TextView doneButton = (TextView) root.findViewById(R.id.tptn_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same exit rule as the Back key in TptnActivity: go to the home
				// conversation tab only when both flags are false.
				if(share == false && upgrade == false)
					popToActivity(ActivityHelper.getHomeIntent(
							getActivity(), ActivityHelper.HomeTabTag.CONVO_TAB, false, true)
							.putExtras(args)
					);
				else
					getActivity().onBackPressed();
			}
		});

		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Completes a deferred exit after the share screen returned RESULT_OK while share or
		// upgrade was set.
		if(popOnResume == true)
			getActivity().onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == SHARE_REQUEST_CODE) {
			if(resultCode == Activity.RESULT_OK) {
				// Only RESULT_OK acts; a cancelled share leaves the user on this screen.
				if(share == false && upgrade == false)
					popToActivity(ActivityHelper.getHomeIntent(
							getActivity(), ActivityHelper.HomeTabTag.CONVO_TAB, false, true)
							.putExtras(args)
					);
				else
					popOnResume = true;
			}

		}

	}
	
	/**
	 * Read by TptnActivity's Back-key handling; protected access is enough because both classes
	 * share a package.
	 */
	protected boolean getShare() {
		return share;
	}
	
	/**
	 * Builds an intent for TptnActivity that carries both flags as extras.
	 */
	public static Intent getIntent(Context context, boolean share, boolean upgrade) {
		Intent intent = new Intent(context, TptnActivity.class);
		intent.putExtra(INTENT_SHARE, share);
		intent.putExtra(INTENT_UPGRADE, upgrade);
		return intent;
	}

}
