/*
 * Shows a dialog where the user edits an invite message before it is sent. The message is
 * prefilled from a string template with the user's display name, the app name and the invite URL
 * passed in as an argument. The coordinator is found in onAttach, the URL is read in onCreate, the
 * window is set up in onCreateDialog and the content in onCreateView. Positive, negative and
 * cancel actions all go to the BlockingContactCallbacks coordinator with the same dialog id, and
 * the positive action also passes the edited text.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import app.contacts.api.BlockingContactCallbacks;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;

public class InviteInputMessageDialogFragment extends GartaBexCustomDialogFragment {

    // id of the invite input message dialog, passed to the coordinator
    private static final int ID_DIALOG_INVITE_INPUT_MESSAGE = 1;
    /**
     * Arguments key holding the invite URL that newInstance supplies.
     */
    private static final String ARG_INVITE_URL = "com.gartabex.android.fragment.ARG_INVITE_URL";

    private EditText editText;
    private String inviteUrl;
    /**
     * Stays null until onAttach; every listener dereferences it.
     */
    private BlockingContactCallbacks dialogCoordinator = null;

    /**
     * The URL travels in the arguments bundle, which the framework keeps when the fragment is
     * recreated.
     */
    public static InviteInputMessageDialogFragment newInstance(String url) {

        InviteInputMessageDialogFragment fragment = new InviteInputMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INVITE_URL, url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is checked before the activity, so a coordinating fragment wins when
        // both implement the interface. If neither does, a ClassCastException is thrown.
        if (getParentFragment() instanceof BlockingContactCallbacks) {
            dialogCoordinator = (BlockingContactCallbacks) getParentFragment();
        } else if (activity instanceof BlockingContactCallbacks) {
            dialogCoordinator = (BlockingContactCallbacks) activity;
        } else {
            throw new ClassCastException("Parent container must implement GartaBexCustomInviteDialogFragmentInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for instances built through newInstance.
        inviteUrl = getArguments().getString(ARG_INVITE_URL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The window background is set before the title feature is removed and any content is
        // added.
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg_half_transparent));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches don't cancel the dialog, so cancelListener runs only
        // when cancel is called in code.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_message_dialog_layout,
                container,
                false);

        View positiveButton = rootView.findViewById(R.id.dialog_invite_positive_button);
        positiveButton.setOnClickListener(positiveClickListener);

        View negativeButton = rootView.findViewById(R.id.dialog_invite_negative_button);
        negativeButton.setOnClickListener(negativeClickListener);

        editText = (EditText) rootView.findViewById(R.id.invite_values_textView);

        // fall back to first and last name when there is no display name
        String displayName = ((GartaBexApplication)getActivity().getApplicationContext()).appComponents.userService.getUser().getCurrentPersona().getDisplayName();
        // When the persona has no display name, first and last name are joined with a space, so
        // first name A and last name B give "A B".
        if (TextUtils.isEmpty(displayName)) {
            displayName = ((GartaBexApplication)getActivity().getApplicationContext()).appComponents.userService.getUser().getCurrentPersona().getFirstName()
                  + " " + ((GartaBexApplication)getActivity().getApplicationContext()).appComponents.userService.getUser().getCurrentPersona().getLastName();
        }

        // The three arguments must match the placeholder order in default_invite_message: display
        // name, app name, URL.
        editText.setText(String.format(getResources().getString(R.string.default_invite_message), displayName, getString(R.string.app_name), this.inviteUrl));

        // The coordinator receives this fragment only after the content view and listeners exist.
        dialogCoordinator.setUpGartaBexDialog(this);

        return rootView;
    }

    private final View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // delegate to coordinator
            dialogCoordinator.onPositiveOrNeutralClicked(InviteInputMessageDialogFragment.this, ID_DIALOG_INVITE_INPUT_MESSAGE,
                    editText.getText().toString());
        }
    };

    private final View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // delegate to coordinator
            dialogCoordinator.onNegativeClicked(InviteInputMessageDialogFragment.this, ID_DIALOG_INVITE_INPUT_MESSAGE);
        }
    };

    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // delegate to coordinator
            dialogCoordinator.onCancel(InviteInputMessageDialogFragment.this, ID_DIALOG_INVITE_INPUT_MESSAGE);
        }
    };
}
