/*
 * Builds the create-community form: a name field checked against the server for availability when
 * it loses focus, a length-capped description, and spinners for invite and join settings. Name
 * status is shown by toggling four indicator views through setUsernameState. communityNameChecked
 * records which name a pending check belongs to, so a late reply for an outdated name is dropped.
 * The done button parses the name, sends the create request with the form values, and on success
 * moves to the new community's posts screen.
 */
package com.lorlavel.tplib.view.community;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.Username;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.Pair;
import com.lorlavel.textplus.view.BaseFragment;

public abstract class BaseCreateCommunityFragment extends BaseFragment
{
    /**
     * Name of the latest availability request, or null when nothing is pending or the state was
     * reset, which makes the next blur check the name again.
     */
    private String communityNameChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.community_create, container, false);

        // The root is passed in directly because getView() still returns null until onCreateView
        // has returned.
        setUsernameState(root, CommunityNameState.UNCHECKED);

        final EditText usernameView = (EditText)root.findViewById(R.id.community_name);
        usernameView.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        usernameView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Focusing hides every indicator and clears communityNameChecked, so a reply
                    // still in flight is ignored and leaving the field again starts a fresh check.
                    setUsernameState(CommunityNameState.UNCHECKED);
                }
                else
                {
                    String username = usernameView.getText().toString();
                    if (TextUtils.isEmpty(username))
                    {
                        setUsernameState(CommunityNameState.INVALID);
                    }
                    else if (!username.equals(communityNameChecked))
                    {
                        checkUsername(username);
                    }
                }
            }
        });

        EditText communityView = (EditText) root.findViewById(R.id.community_description);
        communityView.getEditableText().setFilters(new InputFilter []{new InputFilter.LengthFilter(300)});

        Button signUpButton = (Button)root.findViewById(R.id.community_create_done);
        signUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                create();
            }
        });

        return root;
    }

    private void checkUsername(final String username)
    {
        // Set before the request so the callback can tell whether its name is still current.
        // Example: blurring with "abc" sets this to "abc"; refocusing resets it to null, so a
        // later reply for "abc" fails the equality test and changes nothing.
        communityNameChecked = username;
        setUsernameState(CommunityNameState.CHECKING);

        app.getTextPlusAPI().isRegisteredCommunity(username, new TextPlusAPI.DataCallback<Pair<Boolean, String>>()
        {
            @Override
            public void callback(Pair<Boolean, String> data)
            {
                // Only use result if it corresponds to the currently text entered
                if (username.equals(communityNameChecked))
                {
                    if (data == null)
                    {
                        // A null reply means the check failed, and going back to UNCHECKED also
                        // clears the recorded name so the next blur retries.
                        setUsernameState(CommunityNameState.UNCHECKED);
                    }
                    else if (data.getFirst())
                    {
                        // A true first value means the name is already registered.
                        setUsernameState(CommunityNameState.UNAVAILABLE);
                    }
                    else
                    {
                        setUsernameState(CommunityNameState.AVAILABLE);
                    }
                }
            }
        });
    }

    private void setUsernameState(CommunityNameState state)
    {
        setUsernameState(getView(), state);
    }

    private void setUsernameState(View root, CommunityNameState state)
    {
        // Does nothing once the view is gone, for example when a check reply arrives after the
        // view was destroyed.
        if (root != null)
        {
            if (state == CommunityNameState.UNCHECKED)
            {
                communityNameChecked = null;
            }

            View checkingView = root.findViewById(R.id.community_name_checking);
            View unavailableView = root.findViewById(R.id.community_name_unavailable);
            View availableView = root.findViewById(R.id.community_name_available);
            View invalidView = root.findViewById(R.id.community_name_invalid);

            checkingView.setVisibility(state == CommunityNameState.CHECKING ? View.VISIBLE : View.GONE);
            unavailableView.setVisibility(state == CommunityNameState.UNAVAILABLE ? View.VISIBLE : View.GONE);
            availableView.setVisibility(state == CommunityNameState.AVAILABLE ? View.VISIBLE : View.GONE);
            invalidView.setVisibility(state == CommunityNameState.INVALID ? View.VISIBLE : View.GONE);
        }
    }

    private void create()
    {
        // A null parse result is the only rejection here; the availability indicator does not
        // block creation.
        Username username = Username.parse(getTextFromId(getView(), R.id.community_name));

        if (username == null)
        {
            showAlert(R.string.community_name_invalid_title, R.string.community_name_invalid);
        }
        else
        {
            String description = getTextFromId(getView(), R.id.community_description);

            Spinner inviteSpinner = (Spinner)getView().findViewById(R.id.community_invite_spinner);
            // Spinner positions are sent as raw integers, so the order of each spinner's entries
            // decides the value the server receives; the call below passes join before invite.
            int invite = inviteSpinner.getSelectedItemPosition();

            Spinner joinSpinner = (Spinner)getView().findViewById(R.id.community_join_spinner);
            int join = joinSpinner.getSelectedItemPosition();

            // Views stay disabled while the request runs and are re-enabled only if it fails; on
            // success the screen moves to the new community's posts.
            setViewsEnabled(false);

            app.getTextPlusAPI().createCommunity(username, description, join, invite, new TextPlusAPI.DataCallback<String>()
            {
                @Override
                public void callback(String communityId)
                {
                    if (communityId == null)
                    {
                        setViewsEnabled(true);
                        showAlert(R.string.community_create_error_title, R.string.community_create_error);
                    }
                    else
                    {
                        setActivity(BaseCommunityPostsFragment.getIntent(getActivity(), communityId, false, true));
                    }
                }
            });
        }
    }

    /**
     * Each state except UNCHECKED shows exactly one indicator; UNCHECKED hides all four.
     */
    private static enum CommunityNameState
    {
        UNCHECKED, INVALID, CHECKING, AVAILABLE, UNAVAILABLE
    }
}
