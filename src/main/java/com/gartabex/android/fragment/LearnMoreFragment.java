/*
 * Shows a screen with two entries, about and licenses. Each entry, when tapped, opens a web page
 * through displayWebPage using a URL read from remote config at that moment. The custom action bar
 * title navigates up to the parent activity with a closing slide animation.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;

public class LearnMoreFragment extends BaseFragment {

    public static final String SUPPORT_EMAIL = "help@company.example";

    public static LearnMoreFragment newInstance() {
        return new LearnMoreFragment();
    }

    /**
     * Sets the listener only on a non-null view and returns the same view for chaining.
     */
    private View setOnClickListener(final View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * Casts the host to both AppCompatActivity and BaseActivity, so the host must be both; the
     * default title is hidden in favour of the custom view.
     */
    private void setActionBar() {

        setHasOptionsMenu(false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity)activity).setHomeButtonVisibility(true, true);

        final ActionBar actionBar = activity.getSupportActionBar();
        View view = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        TextView plusText = view.findViewById(R.id.actionbar_title);
        plusText.setText(R.string.learn_more_title);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);

        plusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation needs a parent activity declared for the host; the closing
                // animation is applied after navigateUpTo.
                final Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            }
        });
    }

    /**
     * Sets text only when the view is a TextView and returns the view unchanged. Because
     * onCreateView chains setOnClickListener on the result, both ids must exist in the layout.
     */
    private View setText(final View view, int res) {
        if (view instanceof TextView) {
            ((TextView) view).setText(res);
        }
        return view;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated with no parent, so no container layout params are applied to the root.
        View view = inflater.inflate(R.layout.fragment_learn_more, null);

        setText(view.findViewById(R.id.textview_about), R.string.text_about_gartabex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The URL is fetched on each tap, so the current remote-config value is used;
                // gartaBexAPI is inherited from BaseFragment.
                displayWebPage(R.string.text_about_gartabex, gartaBexAPI.getRemoteConfigService().getAboutUrl());
            }
        });

        setText(view.findViewById(R.id.textview_license), R.string.text_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same pattern as the about entry, using the licenses URL.
                displayWebPage(R.string.text_licenses, gartaBexAPI.getRemoteConfigService().getLicensesUrl());
            }
        });

        setActionBar();

        return view;
    }
}
