/*
 * Hosts two tabs in a ScrollableTabHost: SettingsSMSActivity first and SettingsActivity second. It
 * opens on the second tab when launched with the textPlusTab extra set to true. While it is in the
 * foreground, it marks the app active in UserPrefs.
 */
package com.lorlavel.textplus.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.widget.ScrollableTabActivity;
import com.lorlavel.tplib.widget.ScrollableTabHost;

public class SettingsTabActivity extends ScrollableTabActivity {
	
    /**
     * Tags passed to newTabSpec to identify each tab.
     */
    private static final String TEXT_MESSAGING_SETTINGS_TAB = "sms";
    private static final String TEXT_PLUS_SETTINGS_TAB = "tp";
    
    private App app;
    
    private ScrollableTabHost mTabHost;
    private ScrollableTabHost.ScrollableTabSpec smsTab;
    private ScrollableTabHost.ScrollableTabSpec tpTab;
    
    /**
     * Extra key written by getIntent and read back in onCreate to choose the starting tab.
     */
    private static final String INTENT_TEXTPLUSTAB = "textPlusTab";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_tab);
        
        app = App.from(this);
        
        // Retrieve a reference to the TabHost
        mTabHost = getTabHost();
                
        // Create each tab and add it to the TabHost
        mTabHost.setTabIndicatorResource(R.layout.home_tab_indicator_blue);
        
        // Do the tab intents
        smsTab = mTabHost.newTabSpec(TEXT_MESSAGING_SETTINGS_TAB);
        smsTab.setIndicator("Text Messaging");
        smsTab.setContent(new Intent(this, SettingsSMSActivity.class));
        mTabHost.addTab(smsTab);
        
        mTabHost.setTabIndicatorResource(R.layout.home_tab_indicator_green);
        tpTab = mTabHost.newTabSpec(TEXT_PLUS_SETTINGS_TAB);
        tpTab.setIndicator("textPlus");
        tpTab.setContent(new Intent(this, SettingsActivity.class));
        mTabHost.addTab(tpTab);

        Bundle extras = getIntent().getExtras();
    	// With no extras, or with the flag absent or false, the host stays on the first tab, the
    	// text-messaging settings.
    	if (extras != null) {
    		boolean textplusTab = extras.getBoolean(INTENT_TEXTPLUSTAB, false);
    		// Index 1 is the textPlus tab because it was added second.
    		if (textplusTab)
    			mTabHost.setCurrentTab(1);
    	}
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// setAppActive(true) is committed on each resume and setAppActive(false) in onPause, so
		// the flag brackets the time this screen is visible.
		app.getUserPrefs().edit().setAppActive(true).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.getUserPrefs().edit().setAppActive(false).commit();
	}
	
	/**
	 * Builds the launch intent; passing true makes onCreate select tab index 1.
	 */
	public static Intent getIntent(Context context, boolean showTextPlusTab) {
		Intent intent = new Intent(context, SettingsTabActivity.class);
		intent.putExtra(INTENT_TEXTPLUSTAB, showTextPlusTab);
		return intent;
	}
}
