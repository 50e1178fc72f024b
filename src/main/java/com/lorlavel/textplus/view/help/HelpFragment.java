/*
 * Builds the help and support screen: a text line with app version, device ID and, for a
 * non-default server, the server URL, plus buttons that open the online FAQ and compose a support
 * email. The email body is chosen by login state, and the help item is dropped from this screen's
 * menu. An analytics event is sent each time the view is created.
 */
package com.lorlavel.textplus.view.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.social.Email;

public class HelpFragment extends BaseFragment {
    private static final String ONLINE_URL = "http://www.support-site.example/support/faq-android/";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Runs after super so that a help item added there is removed.
        menu.removeItem(R.id.menu_help);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.help, container, false);

        String serverInfo = "";
        // With the default server serverInfo stays empty, so the text ends in a newline.
        if(!app.isDefaultServer()) {
            serverInfo = "Server: " + getApp().getServerURL();
        }

        TextView versionCode = (TextView)view.findViewById(R.id.help_version);
        // Appends to the layout's own text: label, then the version, then "\nDevice: " with the
        // device ID, then a newline and the server line.
        versionCode.setText(versionCode.getText() + getVersionName() + "\nDevice: " + app.getUserPrefs().getDeviceId() + "\n" + serverInfo);

        Button onlineHelpButton = (Button)view.findViewById(R.id.online_help);
        onlineHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ONLINE_URL)));
            }
        });

        Button emailHelpButton = (Button)view.findViewById(R.id.support_email);
        emailHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String body;
                // The logged-in template is filled with username, device ID and version in that
                // order; the other template takes only device ID and version.
                if(app.getUserPrefs().isLoggedIn()) {
                	body = String.format(getString(R.string.support_email_body_logged_in), app.getUserPrefs().getUsername().toString(), app.getUserPrefs().getDeviceId(), getVersionName());
                } else {
                	body = String.format(getString(R.string.support_email_body), app.getUserPrefs().getDeviceId(), getVersionName());
                }
                
                // Recipient and subject come from string resources; only the body varies.
                Email.openEmailClient(getActivity(), getString(R.string.support_email_to), getString(R.string.support_email_subject), body);
            }
        });
        
        // Sent on every onCreateView, so recreating the fragment's view logs it again.
        app.analyticsEvent("Help", "Showed Help and Support");

        return view;
	}
}
