/*
 * Shows a screen of four HTML-formatted instructions and a button that opens the system APN
 * settings. onCreateView inflates the layout, fills the instruction texts, wires the buttons, then
 * swaps the action bar title for a custom single-line view that navigates up to the parent
 * activity when tapped. When the settings button is pressed, active SIM subscriptions are scanned,
 * and one whose carrier name matches a fixed name is passed as the sub_id extra of the settings
 * intent.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import app.ads4.AppInfo;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.view.FontableButton;
import com.gartabex.android.view.FontableTextView;
import com.gartabex.util.LogHelper;

import java.util.List;

public class ApnSettingsFragment extends BaseFragment {

	public static final String TAG = "ApnSettingsFragment";
	public static Fragment getInstance() {
		return new ApnSettingsFragment();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_apn_settings, container, false);
		bindUIElements(rootView);
		setListeners(rootView);
		// setActionBar casts the host to both AppCompatActivity and BaseActivity, so the fragment
		// must live in an activity that is both; it runs again on every view creation.
		setActionBar();
		return rootView;
	}

	private void setActionBar() {
		setHasOptionsMenu(false);
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		((BaseActivity) activity).setHomeButtonVisibility(true, true);
		ActionBar actionBar = activity.getSupportActionBar();

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with a null parent because setCustomView supplies the layout params that place
		// it left and vertically centred.
		View view = inflater.inflate(R.layout.actionbar_custom_single_line, null);

		actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		actionBar.setElevation(0);
		TextView titleEditText = view.findViewById(R.id.actionbar_title);
		titleEditText.setText(R.string.action_bar_gartabex_go_apn_settings);
		// Showing the custom view and hiding the default title leaves only the inflated
		// single-line title visible.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Tapping the title acts as up-navigation to the parent activity declared for the host,
		// with the closing slide animation in place of the default transition.
		titleEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = NavUtils.getParentActivityIntent(ApnSettingsFragment.this.getActivity());
				NavUtils.navigateUpTo(ApnSettingsFragment.this.getActivity(), i);
				ApnSettingsFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
			}
		});

	}

	private void setListeners(View rootView) {
		FontableButton phoneBtn = rootView.findViewById(R.id.phone_settings);
		phoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.logDebug();
				Intent apnSettingsIntent = new Intent(Settings.ACTION_APN_SETTINGS);
				String logging = AppInfo.value;
				LogHelper.logDebug();
				SubscriptionManager mSubscriptionManager = SubscriptionManager.from(ApnSettingsFragment.this.getActivity());
				// With no readable subscriptions, or none that match, the intent is still started,
				// only without a sub_id extra.
				if(mSubscriptionManager != null) {
					List<SubscriptionInfo> list = mSubscriptionManager.getActiveSubscriptionInfoList();
					if (list != null && list.size() > 0) {
						// Every active subscription is checked; if two match, the later one's id
						// is kept because putExtra overwrites the same sub_id key.
						for (SubscriptionInfo subscriptionInfo : list) {
							if(subscriptionInfo != null && subscriptionInfo.getCarrierName().equals("Examplecarrier")) {
								int id = subscriptionInfo.getSubscriptionId();
								LogHelper.logDebug();
								apnSettingsIntent.putExtra("sub_id", subscriptionInfo.getSubscriptionId());
							}
						}
					}
				}
				// Started for a result under request code 1337.
				startActivityForResult(apnSettingsIntent, 1337);
			}
		});

		FontableButton supportCenter = rootView.findViewById(R.id.support_center);
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the other views do
		// not shift.
		supportCenter.setVisibility(View.INVISIBLE);
		supportCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden and opens nothing
				getActivity();
			}
		});
	}

	private void bindUIElements(View rootView) {
		FontableTextView listInstructionOne = rootView.findViewById(R.id.list_instruction_one);
		// Html.fromHtml renders markup held in the string resource; the four instruction lines
		// follow the same pattern.
		listInstructionOne.setText(Html.fromHtml(getString(R.string.apn_setting_tutorial_one)));

		FontableTextView listInstructionTwo = rootView.findViewById(R.id.list_instruction_two);
		listInstructionTwo.setText(Html.fromHtml(getString(R.string.apn_setting_tutorial_two)));

		FontableTextView listInstructionThree = rootView.findViewById(R.id.list_instruction_three);
		listInstructionThree.setText(Html.fromHtml(getString(R.string.apn_setting_tutorial_three)));

		FontableTextView listInstructionFour = rootView.findViewById(R.id.list_instruction_four);
		listInstructionFour.setText(Html.fromHtml(getString(R.string.apn_setting_tutorial_four)));
	}
}
