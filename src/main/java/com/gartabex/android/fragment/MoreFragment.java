package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.ApnSettingsActivity;
import com.gartabex.android.activity.CreditSwapActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.InviteFriendsActivity;
import com.gartabex.android.activity.LogoutActivity;
import com.gartabex.android.activity.MyNumberActivity;
import com.gartabex.android.activity.SettingsActivity;
import com.gartabex.android.activity.StoreActivity;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;

/**
 * The home screen's "more" tab: a menu of rows that open the own number, the ways to earn credits
 * (the top-up tab), credit swap, the subscription store, invites, the Go SIM APN help, the
 * settings and the sign-out screen. The rows lead where the matching deep links lead.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = MoreFragment.class.getName();

    /** Request code of the Go SIM activation as HomeActivity forwards its result here. */
    public static final int ACTIVATION_INTENT_REQUEST_CODE = 4001;

    /** Request code of the Go SIM activation started from the SIM alert. */
    public static final int SIM_ACTIVATION_REQUEST_CODE = 4002;

    public static Object mapFragment(MoreFragment fragment, MoreFragment other) {
        return fragment;
    }

    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        view.findViewById(R.id.more_my_number).setOnClickListener(this);
        view.findViewById(R.id.more_earn_credits).setOnClickListener(this);
        view.findViewById(R.id.more_credit_swap).setOnClickListener(this);
        view.findViewById(R.id.more_subscribe).setOnClickListener(this);
        view.findViewById(R.id.more_invite).setOnClickListener(this);
        view.findViewById(R.id.more_apn_settings).setOnClickListener(this);
        view.findViewById(R.id.more_settings).setOnClickListener(this);
        view.findViewById(R.id.more_sign_out).setOnClickListener(this);
        // Invites show only while remote config enables them, as for the invite link.
        view.findViewById(R.id.more_invite).setVisibility(gartaBexAPI.getRemoteConfigService().isInviteEnabled() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_my_number) {
            User user = gartaBexAPI.getUserService().getLoggedInUser();
            // Without a number the user picks one first, as the mynumber link does.
            if (user != null && user.getCurrentPersona() != null && user.getCurrentPersona().hasTptn()) {
                startActivity(new Intent(getActivity(), MyNumberActivity.class));
            } else {
                CustomizeNumberActivity.startActivity(getActivity());
            }
        } else if (id == R.id.more_earn_credits) {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_TOP_UP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.more_credit_swap) {
            startActivity(new Intent(getActivity(), CreditSwapActivity.class));
        } else if (id == R.id.more_subscribe) {
            Intent intent = new Intent(getActivity(), StoreActivity.class);
            intent.putExtra("com.android.gartabex.store.NAVIGATE", "1");
            startActivity(intent);
        } else if (id == R.id.more_invite) {
            Intent intent = new Intent(getActivity(), InviteFriendsActivity.class);
            intent.putExtra("com.gartabex.android.INCENTIVIZE", false);
            intent.putExtra("com.gartabex.android.INVITATION_TYPE", "more");
            startActivity(intent);
        } else if (id == R.id.more_apn_settings) {
            startActivity(new Intent(getActivity(), ApnSettingsActivity.class));
        } else if (id == R.id.more_settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (id == R.id.more_sign_out) {
            startActivity(new Intent(getActivity(), LogoutActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug();
        // A successful SIM activation continues with the APN setup.
        if (requestCode == ACTIVATION_INTENT_REQUEST_CODE || requestCode == SIM_ACTIVATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                startActivity(new Intent(getActivity(), ApnSettingsActivity.class));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
