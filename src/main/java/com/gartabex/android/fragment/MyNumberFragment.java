/*
 * Shows the signed-in user's TPTN phone number and offers four actions: long-press copies it,
 * share opens the invite screen, a customize button starts number selection, and an info button
 * opens a dialog. onCreateView first configures the action bar, then inflates the layout.
 * bindUiElements finds the number and decides which options are visible. The info dialog is built
 * in onCreateDialog from GartaBexCustomDialogFragment, and its clicks come back through
 * onPositiveOrNeutralClicked and onNegativeClicked, keyed by the two dialog ids.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.InviteFriendsActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.Balance;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;

import app.session.SessionHolder;

import java.util.HashMap;

public class MyNumberFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    public static String TAG = MyNumberFragment.class.getName();
    /**
     * Request code for CustomizeNumberActivity; onActivityResult compares against it.
     */
    public static int GET_NUMBER_REQUEST_CODE = 100;
    private static final String TAG_DIALOG_MY_NUMBER_INFO = MyNumberFragment.class.getName() + "TAG_DIALOG_MY_NUMBER_INFO";
    /**
     * Dialog ids passed to GartaBexCustomDialogFragment and returned in its callbacks: 1 for the
     * version with an invite button, 2 for the version without one.
     */
    private static final int ID_DIALOG_MY_NUMBER_INFO = 1;
    private static final int ID_DIALOG_MY_NUMBER_INFO_NO_INVITE = 2;
    private static final String ANALYTICS_SCREENNAME = "MyNumber";

    private View myNumberView;
    private ImageButton buttonInfo;
    private ImageButton buttonShare;
    private Button buttonCustomizeFree;
    private ActionBar actionBar;
    private TextView actionBarTextView;
    private TextView textMyNPTN;
    private View optionCustomize;
    private Persona persona;
    /**
     * First TPTN contact method of the current persona, or null; both the displayed number and
     * long-press copy read it.
     */
    private ContactMethod tptnMethod;

    public static MyNumberFragment newInstance() {
        return new MyNumberFragment();
    }

    public MyNumberFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up before inflation and needs the host to be a BaseActivity that
        // is also an AppCompatActivity, otherwise the casts in setActionBar throw.
        setActionBar();
        myNumberView = inflater.inflate(R.layout.fragment_my_number, container, false);
        bindUiElements(myNumberView);

        return myNumberView;
    }

    private void bindUiElements(View view) {

        buttonInfo          = (ImageButton) view.findViewById(R.id.btn_number_info);
        buttonShare         = (ImageButton) view.findViewById(R.id.btn_share);
        buttonCustomizeFree = (Button)      view.findViewById(R.id.btn_free);
        textMyNPTN          = (TextView)    view.findViewById(R.id.label_my_nptn);
        optionCustomize     = view.findViewById(R.id.option_customize);

        buttonInfo.setOnClickListener(this);
        buttonShare.setOnClickListener(this);
        buttonCustomizeFree.setOnClickListener(this);
        textMyNPTN.setOnLongClickListener(this);

        // A missing login finishes the activity, but the method keeps running. persona and
        // tptnMethod then stay null, and the later blocks guard on login again.
        if (!gartaBexAPI.getUserService().isLoggedIn() || gartaBexAPI.getUserService().getLoggedInUser() == null) {
            getActivity().finish();
        } else {
            persona = gartaBexAPI.getUserService().getUser().getCurrentPersona();

            tptnMethod = getTptnFromPersona();
            if (tptnMethod != null) {
                textMyNPTN.setText(PhoneNumberHelper.formatAddress(tptnMethod.getAddress()));
            }
        }

        // The customize option shows only while the count of number changes is below the remote
        // limit for the user's country; for example, with a limit of 2, a balance of 1 shows it
        // and a balance of 2 hides it.
        if (gartaBexAPI.getUserService().isLoggedIn() && gartaBexAPI.getUserService().getLoggedInUser() != null) {
            String country = gartaBexAPI.getUserService().getLoggedInUser().getCountry();
            if (gartaBexAPI.getUserService().getLoggedInUser().getBalanceForType(Balance.BalanceType.NUM_NPTN_CHANGED)
                    < gartaBexAPI.getRemoteConfigService().getNumberChangeLimit(country)) {
                optionCustomize.setVisibility(View.VISIBLE);
            } else {
                optionCustomize.setVisibility(View.GONE);
            }
        }

        // This is checked regardless of login, so the share row is hidden whenever invites are
        // disabled remotely.
        if (!gartaBexAPI.getRemoteConfigService().isInviteEnabled()) {
            LinearLayout shareNumberItem = (LinearLayout) view.findViewById(R.id.share_number_item);
            shareNumberItem.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the first TPTN entry in list order, or null if the persona has none; it needs
     * persona to be set.
     */
    private ContactMethod getTptnFromPersona() {
        for (ContactMethod contactMethod : persona.getContactMethods()) {
            if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN)) {
                return contactMethod;
            }
        }
        return null;
    }

    /**
     * Returns true only after the number is copied. With no activity, no clipboard service or no
     * known number it reports the long click as unhandled.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean isHandled = false;
        int id = view.getId();
        if(id == R.id.label_my_nptn) {
            if (getActivity() == null) {
                return isHandled;
            }
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || tptnMethod == null){
                return isHandled;
            }
            // The label "tptn" is only the clip description; the copied text is the raw address,
            // not the formatted one shown on screen.
            ClipData clip = ClipData.newPlainText("tptn", tptnMethod.getAddress());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getResources().getString(R.string.copied_tptn), Toast.LENGTH_SHORT).show();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.btn_number_info) {
            showDialog(TAG_DIALOG_MY_NUMBER_INFO);
            logAnaLyticEvent("myNumberInfoTapped");

        } else if (id == R.id.btn_share) {
            // Same extras as the dialog's tell-friend action, so both paths open the invite screen
            // identically.
            Intent intent = new Intent(getActivity().getApplicationContext(), InviteFriendsActivity.class);
            intent.putExtra("com.gartabex.android.INCENTIVIZE", false);
            intent.putExtra("com.gartabex.android.INVITATION_TYPE", "posttptnacquisition");
            startActivity(intent);
            logAnaLyticEvent("shareTnTapped");

        } else if (id == R.id.btn_free) {
            LogHelper.logDebug();
            // The request is started on the activity with GET_NUMBER_REQUEST_CODE.
            getActivity().startActivityForResult(new Intent(getActivity(), CustomizeNumberActivity.class),
                    GET_NUMBER_REQUEST_CODE);
            logAnaLyticEvent("customizeNumberFree");
        }

    }

    /**
     * Each event carries the screen name. When logged in it also carries the number-change count
     * as a double string, e.g. a balance of 1 becomes "1.0".
     */
    private void logAnaLyticEvent(String eventName){
        HashMap<String, String> map = new HashMap<>();
        if (gartaBexAPI.getUserService().isLoggedIn()) {
            map.put("numtnchanges", Double
                    .toString(gartaBexAPI.getUserService().getLoggedInUser().getBalanceForType(Balance.BalanceType.NUM_NPTN_CHANGED)));
        }

        map.put("screenname", ANALYTICS_SCREENNAME);

        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .trackEvent(eventName, map);
    }

    private void setActionBar(){
        setHasOptionsMenu(false);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ((BaseActivity)appCompatActivity).setHomeButtonVisibility(true, true);
        actionBar = appCompatActivity.getSupportActionBar();
        View view = LayoutInflater.from(appCompatActivity).inflate(R.layout.actionbar_custom_single_line, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        actionBar.setCustomView(view, params);
        actionBarTextView = (TextView) view.findViewById(R.id.actionbar_title);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);
        actionBarTextView.setText(getText(R.string.my_number));
        // Tapping the title navigates up to the parent activity resolved by NavUtils.
        actionBarTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
            }
        });
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        // Only the info tag is handled here. With invites enabled the dialog gets "maybe later" as
        // negative and "tell friend" as positive under id 1. Otherwise it gets a single neutral
        // "OK" under id 2.
        if(TAG_DIALOG_MY_NUMBER_INFO.equals(tag)){
            boolean isInviteFriendsAllowed = gartaBexAPI.getRemoteConfigService().isInviteEnabled();
            DialogFragment dialogFragment;
            if (isInviteFriendsAllowed){
                dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_MY_NUMBER_INFO,
                        getString(R.string.my_tptn_body_voice_enable),
                        getString(R.string.my_tptn_title),
                        getString(R.string.maybe_later_button),
                        getString(R.string.tell_friend));
            } else {
                dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_MY_NUMBER_INFO_NO_INVITE,
                        getString(R.string.my_tptn_body_voice_enable),
                        getString(R.string.my_tptn_title),
                        null,
                        getString(R.string.ok_got_it));
            }
            return dialogFragment;
        }
        return super.onCreateDialog(tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        LogHelper.logDebug();
        // A matching request only finishes the activity on RESULT_OK; any other result for it is
        // ignored, and other request codes go to the superclass.
        if(requestCode == GET_NUMBER_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                LogHelper.logDebug();
                getActivity().finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment fragment, int actionIndex) {
        switch (actionIndex){
            // Only id 1 opens the invite screen. The neutral click of the no-invite dialog (id 2)
            // falls through to the superclass.
            case ID_DIALOG_MY_NUMBER_INFO:
                dismissDialog(TAG_DIALOG_MY_NUMBER_INFO);
                Intent intent = new Intent(getActivity().getApplicationContext(), InviteFriendsActivity.class);
                intent.putExtra("com.gartabex.android.INCENTIVIZE", false);
                intent.putExtra("com.gartabex.android.INVITATION_TYPE", "posttptnacquisition");
                startActivity(intent);
                break;
            default:
                super.onPositiveOrNeutralClicked(fragment, actionIndex);
                break;
        }
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment fragment, int actionIndex) {
        switch (actionIndex){
            // "Maybe later" just closes the info dialog.
            case ID_DIALOG_MY_NUMBER_INFO:
                dismissDialog(TAG_DIALOG_MY_NUMBER_INFO);
                break;
            default:
                super.onNegativeClicked(fragment, actionIndex);
                break;
        }
    }
}
