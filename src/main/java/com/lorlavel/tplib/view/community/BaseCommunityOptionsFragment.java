/*
 * Lets a user edit a community's description, join type and invite type. getIntent builds the
 * launching intent with the same keys that init reads back from the fragment arguments. onCreate
 * validates those values into fields before onCreateView fills the form with them. Pressing update
 * copies the form back into the same fields and sends them to the server. The protected getters
 * expose those fields, so the hosting activity sees the last edited values when Back is pressed.
 */
package com.lorlavel.tplib.view.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.textplus.view.BaseFragment;

public abstract class BaseCommunityOptionsFragment extends BaseFragment {
	
	/**
	 * Keys shared by getIntent and init; both sides must use the same strings or init fails and
	 * the screen exits.
	 */
	private static final String INTENT_COMMUNITYID = "communityId";
	private static final String INTENT_NAME = "name";
	private static final String INTENT_DESCRIPTION = "description";
	private static final String INTENT_JOIN_TYPE = "joinType";
	private static final String INTENT_INVITE_TYPE = "inviteType";
    private static final String INTENT_RCV_NOTIFY = "rcvNotify";
	
	private String communityId;
	private String name;
	private String description;
	/**
	 * Spinner positions; init rejects negatives, so a missing extra, read as -1, makes the
	 * arguments invalid.
	 */
	private int joinType, inviteType;
    /**
     * Passed through unchanged and may be null: init does not require it and update does not send
     * it.
     */
    private String rcvNotify;
	
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        boolean success = false;
        Bundle extras = getArguments();
        if (extras != null) {
        	success = init(extras);
        }
        
        if (!success) {
            // Exit if the arguments are missing or invalid
            FragmentActivity activity = getActivity();
            activity.onBackPressed();
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.community_owner_options, container, false);
		setTextById(root, R.id.community_name, name);
		
		EditText descriptionView = (EditText)root.findViewById(R.id.community_description);
		descriptionView.setText(description);
		// Caps edits at 300 characters; the filter is set after setText, so a longer stored
		// description is still shown in full.
		descriptionView.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});

        Button updateButton = (Button)root.findViewById(R.id.community_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        update();
	        }
        });
        ((Spinner)root.findViewById(R.id.community_invite_spinner)).setSelection(inviteType, false);
        ((Spinner)root.findViewById(R.id.community_join_spinner)).setSelection(joinType, false);
		
		return root;
	}
	
	private boolean init(Bundle extras) {
		String communityId = extras.getString(INTENT_COMMUNITYID);
		String name = extras.getString(INTENT_NAME);
		String description = extras.getString(INTENT_DESCRIPTION);
		// The -1 default marks a missing type and is rejected by the check below.
		int joinType = extras.getInt(INTENT_JOIN_TYPE, -1);
		int inviteType = extras.getInt(INTENT_INVITE_TYPE, -1);
        String rcvNotify = extras.getString(INTENT_RCV_NOTIFY);
		
		boolean success = false;
		// Fields are assigned only when every required value is present and valid; otherwise they
		// keep their defaults and false is returned.
		if (communityId != null && name != null && description != null && joinType >= 0 && inviteType >= 0) {
			this.communityId = communityId;
			this.name = name;
			this.description = description;
			this.joinType = joinType;
			this.inviteType = inviteType;
            this.rcvNotify = rcvNotify;
			success = true;
		}
		
		return success;
	}
	
	private void update() {
		View root = getView();
		if (root != null) {
			// The form stays disabled until the callback re-enables it, which blocks repeated
			// submits while a request is pending.
			setViewsEnabled(false);
			// Fields are overwritten before the request, so the getters return the edited values
			// even if the server call fails.
			description = getTextFromId(root, R.id.community_description);
			inviteType = ((Spinner)root.findViewById(R.id.community_invite_spinner)).getSelectedItemPosition();
			joinType = ((Spinner)root.findViewById(R.id.community_join_spinner)).getSelectedItemPosition();
			
			app.getTextPlusAPI().setCommunityDetails(communityId, description, joinType, inviteType, new TextPlusAPI.SimpleCallback() {
				@Override
				public void callback(Boolean success) {
					// A null result counts as failure.
					if (success != null && success) {
                        // The fragment may have left its activity before the callback runs; then
                        // the toast is skipped.
                        if (getActivity() != null) {
						    Toast.makeText(getActivity(), getResources().getString(R.string.options_updated),
								    Toast.LENGTH_SHORT).show();
                        }
					} else {
						showNetworkErrorAlert();
					}
					
					setViewsEnabled(true);
				}
			});
		}
	}

    protected String getDescription() {
        return description;
    }

    protected int getJoinType() {
        return joinType;
    }

    protected int getInviteType() {
        return inviteType;
    }

    protected String getRcvNotify() {
        return rcvNotify;
    }

    public static Intent getIntent(Context context, String communityId, String name, String description,
                                   int joinType, int inviteType, String rcvNotify) {
		// The target class comes from the application, so each app supplies its concrete options
		// activity.
		Intent intent = new Intent(context, BaseApp.getBaseApplication().getCommunityOptionsActivityClass());
		intent.putExtra(INTENT_COMMUNITYID, communityId);
		intent.putExtra(INTENT_NAME, name);
		intent.putExtra(INTENT_DESCRIPTION, description);
		intent.putExtra(INTENT_JOIN_TYPE, joinType);
		intent.putExtra(INTENT_INVITE_TYPE, inviteType);
        intent.putExtra(INTENT_RCV_NOTIFY, rcvNotify);
		return intent;
	}
}
