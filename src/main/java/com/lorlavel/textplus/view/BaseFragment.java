/*
 * Base class that gives fragments shared helpers for alerts, text fields, the soft keyboard, ads,
 * dialogs and screen navigation. The push, set and pop helpers each build an Intent and funnel it
 * into openActivityOrFragment, which either hands it to a multi-pane host or starts a new
 * activity; the set and pop variants then finish the host activity or remove this fragment. The
 * app field is filled in onCreate, and most helpers read it, so they only work after onCreate.
 * onActivityCreated finds the ad container that refreshAd and onResume later reuse, and onResume
 * and onPause register and unregister this fragment with the app as a pair.
 */
package com.lorlavel.textplus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.util.UIUtils;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseFragment extends Fragment {

	/**
	 * Looked up in onActivityCreated from this fragment's own view; refreshAd and onResume pass
	 * the same container back to Ads.
	 */
	private View adContainer;

	/**
	 * Set in onCreate from App.getApplication(); null before that, so getVersionName,
	 * setSoftKeyboardVisible and displayAds need onCreate to have run.
	 */
	protected App app;

	public App getApp() {
		return app;
	}

	/**
	 * Disables and hides the item unless UIUtils reports a Honeycomb tablet, so the item only
	 * shows up on such devices.
	 */
	public void setupMenuItemForActionBar(MenuItem item) {
		if ( !UIUtils.isHoneycombTablet(getActivity()) ) {
			item.setEnabled(false)
				.setVisible(false);
		}
	}

	/**
	 * Returns an empty string when the package lookup throws NameNotFoundException; flag 0 asks
	 * for no extra package details beyond versionName.
	 */
	public String getVersionName() {
        String s = "";

        try {
            PackageInfo pinfo = app.getPackageManager()
            		.getPackageInfo(app.getPackageName(), 0);
            s = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {}

        return s;
    }

	public void setApplicationIconBadgeNumber(long number) {

    }

    /**
     * Reads the pixel width of the host activity's default display, so the fragment must be
     * attached.
     */
    public int getScreenWidth() {
    	WindowManager w = getActivity().getWindowManager();
        Display d = w.getDefaultDisplay();
        return d.getWidth();
    }

    public int getScreenHeight() {
    	WindowManager w = getActivity().getWindowManager();
        Display d = w.getDefaultDisplay();
        return d.getHeight();
    }

    /**
     * Returns null when no view has the id; a view with that id that is not a TextView makes the
     * cast throw.
     */
    public String getTextFromId(View root, int textId) {
    	TextView textView = (TextView) root.findViewById(textId);
    	return textView == null ? null : textView.getText().toString();
    }

	public void setTextById(View root, int textId, CharSequence text) {
		setTextById(root, textId, text, false);
	}

    /**
     * An Editable buffer (as an EditText holds) is cleared and appended in place, so the same
     * Editable object stays attached to the view; a null text leaves it empty. With setVisibility,
     * the view becomes GONE when Objects.isNullOrEmpty reports the text empty, otherwise VISIBLE.
     */
    public void setTextById(View root, int textId, CharSequence text, boolean setVisibility) {
    	TextView textView = (TextView) root.findViewById(textId);
    	if ( textView != null ) {
        	CharSequence c = textView.getText();
        	if ( c instanceof Editable ) {
        		((Editable) c).clear();
        		if ( text != null )
        			((Editable) c).append(text);
        	}
        	else
        		textView.setText(text);

    		if ( setVisibility )
        		textView.setVisibility(Objects.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
    	}
    }

	/**
	 * A message id of 0 makes showAlert skip the message, so only the title is shown.
	 */
	public void showNetworkErrorAlert() {
        showAlert(R.string.network_error_title, 0);
	}

	/**
	 * Either id may be 0 to leave out that part; when detached from an activity nothing is shown.
	 */
	public void showAlert(int titleId, int messageId) {
		if ( getActivity() != null ) {
			AlertDialog.Builder alert =
				new AlertDialog.Builder(getActivity());
			if(titleId != 0)
				alert.setTitle(titleId);
			if(messageId != 0)
				alert.setMessage(messageId);
			alert.setPositiveButton(android.R.string.ok, null);
	    	alert.show();
		}
	}

	/**
	 * The message resource is used as a format string, e.g. "File %s not found" with "a.txt" gives
	 * "File a.txt not found".
	 */
	public void showAlert(int titleId, int messageId, String replacement) {
		AlertDialog.Builder alert =
			new AlertDialog.Builder(getActivity());

		if(titleId != 0)
			alert.setTitle(titleId);

		if(messageId != 0) {
			String text = String.format(getString(messageId), replacement);
			alert.setMessage(text);
		}

		alert.setPositiveButton(android.R.string.ok, null);
    	alert.show();
    }

	/**
	 * Not cancelable, so OK is the only way out; it calls popActivity(), which sets
	 * RESULT_CANCELED and finishes the host.
	 */
	public void showAlertAndPopActivity(int titleId, int messageId) {
		AlertDialog.Builder alert =
			new AlertDialog.Builder(getActivity());
		if(titleId != 0)
			alert.setTitle(titleId);
		if(messageId != 0)
			alert.setMessage(messageId);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				popActivity();
			}

		});
		alert.setCancelable(false);
    	alert.show();
	}
	
	/**
	 * Does nothing for a null view; hiding uses the view's window token, and showing uses
	 * SHOW_FORCED.
	 */
	public void setSoftKeyboardVisible(View view, boolean visible) {
		if(view != null) {
			InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
	
			if (visible)
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			else
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * OK opens the upgrade URI from the user prefs only when it is not blank; Cancel turns future
	 * upgrade alerts off through the app.
	 */
	public void showUpgradeAlert() {
		AlertDialog.Builder upgradeAlert =
				new AlertDialog.Builder(getActivity());
		upgradeAlert.setTitle(R.string.upgrade_title);
		upgradeAlert.setMessage(R.string.upgrade_message);
		upgradeAlert.setPositiveButton(R.string.upgrade_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(StringUtils.isNotBlank(app.getUserPrefs().getUpgradeUri())) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUserPrefs().getUpgradeUri()));
					startActivity(myIntent);
				}
			}

		});
		upgradeAlert.setNegativeButton(R.string.upgrade_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				app.setEnableUpgradeAlert(false);
			}

		});
    	upgradeAlert.show();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// getView() must be non-null here, so subclasses need to have built a view in
		// onCreateView.
		adContainer = getView().findViewById(R.id.ad_container);
		if ( displayAds() )
        	Ads.insertAd(getActivity(), adContainer);
		setTitle(getActivity().getTitle());
    }

	public void refreshAd() {
		if ( displayAds() )
			Ads.refreshAd(getActivity(), adContainer);
	}

	protected boolean displayAds() {
		return app.displayAds();
	}

	/**
	 * Recurses through the view tree and toggles only leaf views; ViewGroups themselves keep their
	 * enabled state.
	 */
	protected void setViewsEnabled(boolean enabled) {
		View root = getView();
		if ( root instanceof ViewGroup )
			setViewsEnabled((ViewGroup) root, enabled);
	}

	private void setViewsEnabled(ViewGroup parent, boolean enabled) {
		final int len = parent.getChildCount();
		for ( int i = 0; i < len; i++ ) {
			View view = parent.getChildAt(i);
			if ( view instanceof ViewGroup )
				setViewsEnabled((ViewGroup) view, enabled);
			else if ( view != null )
				view.setEnabled(enabled);
		}
	}

	/**
	 * In a multi-pane host the host decides how to show the intent; otherwise a negative request
	 * code such as -1 makes startActivityForResult act like a plain start with no result.
	 */
	public void openActivityOrFragment(Intent intent, int requestCode) {
		if ( getActivity() instanceof BaseMultiPaneActivity )
			((BaseTextPlusActivity) getActivity()).openActivityOrFragment(intent, requestCode);
		else
			startActivityForResult(intent, requestCode);
	}

    public void popAllActivities() {
    	popActivity();
    }

    public void setActivity(Class<? extends Activity> activityClass) {
    	setActivity(activityClass, null);
    }

    public void setActivity(Class<? extends Activity> activityClass, Bundle extra) {
		Intent intent = new Intent(getActivity(), activityClass);
		if ( extra != null )
			intent.putExtras(extra);
		setActivity(intent);
    }

    /**
     * In single-pane mode the host activity is finished so the new screen replaces it rather than
     * stacking on it.
     */
    public void setActivity(Intent intent) {
		openActivityOrFragment(intent, -1);
		if (!(getActivity() instanceof BaseMultiPaneActivity) )
			getActivity().finish();
	}

    public void popToActivity(Class<? extends Activity> activityClass) {
    	popToActivity(activityClass, null);
    }

    /**
     * The Class overloads always zoom; popToActivity(Intent) does not.
     */
    public void popToActivity(Class<? extends Activity> activityClass, Bundle extra) {
    	Intent intent = new Intent(getActivity(), activityClass);
		if ( extra != null )
			intent.putExtras(extra);
		popToActivity(intent, true);
    }

    public void popToActivity(Intent intent) {
    	popToActivity(intent, false);
    }

    public void popToActivity(Intent intent, boolean zoom) {
    	// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and drops every
    	// activity above it.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		openActivityOrFragment(intent, -1);
		// In a multi-pane host only this fragment is removed, since finishing would close every
		// pane.
		if ( getActivity() instanceof BaseMultiPaneActivity ) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(this).commit();
		}
		else
			getActivity().finish();

		if ( zoom )
			doZoomTransition(getActivity());
    }

    /**
     * The Class overloads default the request code to 0, which still asks for a result;
     * pushActivity(Intent) uses -1 and asks for none.
     */
    public void pushActivity(Class<? extends Activity> activityClass) {
    	pushActivity(activityClass, null, 0);
    }

    public void pushActivity(Class<? extends Activity> activityClass, int requestCode) {
    	pushActivity(activityClass, null, requestCode);
    }

    public void pushActivity(Class<? extends Activity> activityClass, Bundle extra) {
    	pushActivity(activityClass, extra, 0);
    }

    public void pushActivity(Class<? extends Activity> activityClass, Bundle extra, int requestCode) {
    	Intent intent = new Intent(getActivity(), activityClass);
		if ( extra != null )
			intent.putExtras(extra);
		pushActivity(intent, requestCode);
    }

    public void pushActivity(Intent intent) {
    	openActivityOrFragment(intent, -1);
    }

    public void pushActivity(Intent intent, int requestCode) {
    	openActivityOrFragment(intent, requestCode);
    }

    /**
     * The no-argument form reports RESULT_CANCELED, the Bundle form RESULT_OK.
     */
    public void popActivity() {
    	popActivity(null, Activity.RESULT_CANCELED);
    }

    public void popActivity(Bundle extra) {
    	popActivity(extra, Activity.RESULT_OK);
    }

    public void popActivity(int resultCode) {
    	popActivity(null, resultCode);
    }

	/**
	 * The result must be set before finish() so that the caller receives it; a null extra sends
	 * the code alone, without an Intent.
	 */
	public void popActivity(Bundle extra, int resultCode) {
		if ( extra == null )
			getActivity().setResult(resultCode);
		else {
	    	Intent i = new Intent();
	    	i.putExtras(extra);
	    	getActivity().setResult(resultCode, i);
		}

        getActivity().finish();
    }
    
    @Override
    public void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
    	app = App.getApplication();
    	// Lets this fragment receive options-menu callbacks from its host.
    	setHasOptionsMenu(true);
    }
    
    @Override
    public void onStart() {
    	super.onStart();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	refreshAd();
    }

    @Override
	public void onResume() {
		super.onResume();
		// Paired with removeCurrentFragment in onPause, so the app tracks only fragments that are
		// currently resumed.
		app.addCurrentFragment(this);
		if ( displayAds() )
			Ads.refreshAd(getActivity(), adContainer);
    	
	}
    
    @Override
    public void onPause() {
    	super.onPause();
		app.removeCurrentFragment(this);
    }

    @Override
    public void onStop() {
    	super.onStop();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    /**
     * Calls overridePendingTransition by reflection; any exception is swallowed, so a failed
     * lookup or call simply skips the animation.
     */
    public static void doTransition(Activity activity, int enter, int exit) {
		try {
			Method method = activity.getClass().getMethod("overridePendingTransition", new Class[]{int.class, int.class});
			method.invoke(activity, enter, exit);
		}
		catch(Exception e) {}
    }

    public static void doZoomTransition(Activity activity) {
		doTransition(activity, R.anim.zoom_enter, R.anim.zoom_exit);
    }

	/**
	 * Subclasses must override onCreateDialog to return a dialog for the id; onPrepareDialog can
	 * then adjust it before it is shown.
	 */
	public void showDialog(int id) {
		Dialog dialog = onCreateDialog(id);
		onPrepareDialog(id, dialog);
		dialog.show();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	protected Dialog onCreateDialog(int id) {
		return null;
	}

	protected void setTitle(int resourceId) {
		setTitle(getString(resourceId));
	}

	/**
	 * Does nothing when the fragment is not attached to an activity.
	 */
	protected void setTitle(CharSequence title) {
		Activity activity = getActivity();
		if ( activity != null )
			activity.setTitle(title);
	}
}
