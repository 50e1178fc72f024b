/*
 * Shows an invite overlay whose next and maybe-later buttons are handled by separate listener
 * classes. Those classes reach this activity's state through the static accessors, which read and
 * write the find-friends and verification flags and the analytics parameters, and can unregister
 * the short code SMS receiver. When a result with request code 1337 comes back, both flags are
 * returned to the caller with RESULT_OK and the overlay finishes.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.receiver.ShortCodeSmsReceiver;
import com.gartabex.android.view.FontableTextView;

import app.core.android.activity.InviteMaybeLaterClickListener;
import app.core.android.activity.InviteNextClickListener;
import app.core.android.activity.InviteOverlayResponseHandler;
import com.gartabex.handler.BaseResponseHandler;

import java.util.HashMap;

public class InviteOverlayActivity extends BaseActivity {

	public HashMap<String, String> analyticsParams = new HashMap<String, String>();
	public boolean findFriendsStatus = false;
	public boolean verificationStatus = false;

	public ImageButton nextInvitationButton;
	public FontableTextView maybeLaterTextView;

	public ShortCodeSmsReceiver shortCodeSmsReceiver;
	/**
	 * Created with the activity; onDestroy drops every callback and message still queued on it so
	 * that none runs after teardown.
	 */
	public BaseResponseHandler responseHandler = new InviteOverlayResponseHandler(this);
	public TextView inviteOverlayHeader;
	public TextView bodyMessage;

	// Accessors used by the listener classes.
	public static boolean getVerificationStatus(InviteOverlayActivity activity) {
		return activity.verificationStatus;
	}

	public static boolean getFindFriendsStatus(InviteOverlayActivity activity) {
		return activity.findFriendsStatus;
	}

	public static void unregisterShortCodeReceiver(InviteOverlayActivity activity) {
		// The null check and the reset make a second call, including the one in onDestroy, do
		// nothing.
		if (activity.shortCodeSmsReceiver != null) {
			activity.unregisterReceiver(activity.shortCodeSmsReceiver);
			activity.shortCodeSmsReceiver = null;
		}
	}

	public static HashMap getAnalyticsParams(InviteOverlayActivity activity) {
		return activity.analyticsParams;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Other request codes are ignored and the overlay stays open.
		if (requestCode == 1337) {
			Intent intent = new Intent();
			intent.putExtra("com.gartabex.android.INTENT_FIND_FRIENDS_STATUS", findFriendsStatus);
			intent.putExtra("com.gartabex.android.INTENT_VERIFICATION_STATUS", verificationStatus);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRelogNeeded()) return;

		this.setContentView(R.layout.invite_activity_overlay);
		analyticsParams.put("screenname", "HowItWorks");

		nextInvitationButton = (ImageButton) findViewById(R.id.next_invitation_Button);
		maybeLaterTextView = (FontableTextView) findViewById(R.id.maybe_later_textView);
		inviteOverlayHeader = (TextView) findViewById(R.id.invite_overlay_header);
		bodyMessage = (TextView) findViewById(R.id.body_message);

		// True only when the extra is present and set to true; a missing intent or missing extras
		// count as not migrated.
		final boolean isMigrated = getIntent() != null && getIntent().getExtras() != null &&
				getIntent().getExtras().containsKey("com.android.gartabex.WAS_MIGRATED")
				&& getIntent().getExtras().getBoolean("com.android.gartabex.WAS_MIGRATED");

		nextInvitationButton.setOnClickListener(new InviteNextClickListener(this, isMigrated));

		maybeLaterTextView.setOnClickListener(new InviteMaybeLaterClickListener(this));

		// Migrated users get a different header and body text; everyone else sees the layout's own
		// text.
		if (isMigrated) {
			bodyMessage.setText(getString(R.string.migrated_invite_overlay_body));
			inviteOverlayHeader.setText(getString(R.string.migrated_invite_overlay_header));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shortCodeSmsReceiver != null) {
			unregisterReceiver(shortCodeSmsReceiver);
			shortCodeSmsReceiver = null;
		}
		responseHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Returns the value it stored, so a call can be used directly as a value.
	 */
	public static boolean setVerificationStatus(InviteOverlayActivity activity, boolean status) {
		activity.verificationStatus = status;
		return status;
	}

	public static boolean setFindFriendsStatus(InviteOverlayActivity activity, boolean status) {
		activity.findFriendsStatus = status;
		return status;
	}
}
