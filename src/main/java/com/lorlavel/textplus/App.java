package com.lorlavel.textplus;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.billing.GetMinutesActivity;
import com.lorlavel.textplus.view.billing.PurchaseActivity;
import com.lorlavel.textplus.view.settings.CompleteRegisterActivity;
import com.lorlavel.textplus.view.settings.RegisterActivity;
import com.lorlavel.textplus.view.settings.SettingsActivity;
import com.lorlavel.textplus.view.settings.TptnActivity;
import com.lorlavel.textplus.view.settings.TptnShareActivity;
import com.lorlavel.textplus.view.settings.VerifyPhoneActivity;
import com.lorlavel.textplus.view.sms.SMSListActivity;
import com.lorlavel.textplus.view.community.CommunityAboutActivity;
import com.lorlavel.textplus.view.community.CommunityAbuseActivity;
import com.lorlavel.textplus.view.community.CommunityInviteActivity;
import com.lorlavel.textplus.view.community.CommunityOptionsActivity;
import com.lorlavel.textplus.view.community.CommunityPostsActivity;
import com.lorlavel.textplus.view.community.FeaturedCommunitiesActivity;
import com.lorlavel.textplus.view.search.CommunitySearchFragment;
import com.lorlavel.textplus.view.search.SearchTabActivity;
import com.lorlavel.tplib.view.search.BasePeopleSearchFragment;
import com.lorlavel.textplus.view.tptn.PickTptnAreaCodeActivity;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.service.BaseBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The textPlus flavour of {@link BaseApp}: names the screens of this app and keeps the fragments on
 * screen, the upgrade-alert switch and the notification sound.
 */
public class App extends BaseApp {

    private final List<Fragment> currentFragments = new ArrayList<Fragment>();
    private boolean enableUpgradeAlert = true;

    public App(Context base) {
        super(base);
    }

    public static App from(Context context) {
        return (App) BaseApp.from(context);
    }

    public static App getApplication() {
        return (App) getBaseApplication();
    }

    public static void analyticsSessionStart(Activity activity) {
        from(activity).getAnalytics().startSession(activity);
    }

    public static void analyticsSessionStop(Activity activity) {
        from(activity).getAnalytics().stopSession(activity);
    }

    public List<Fragment> getCurrentFragments() {
        return new ArrayList<Fragment>(currentFragments);
    }

    public void addCurrentFragment(Fragment fragment) {
        currentFragments.add(fragment);
    }

    public void removeCurrentFragment(Fragment fragment) {
        currentFragments.remove(fragment);
    }

    public boolean isEnableUpgradeAlert() {
        return enableUpgradeAlert;
    }

    public void setEnableUpgradeAlert(boolean enable) {
        enableUpgradeAlert = enable;
    }

    /** Ads are shown to users without a paid number plan; no ad network is linked in this build. */
    public boolean displayAds() {
        return false;
    }

    /** Asks the backend for the user's subscriptions again (after a log-in). */
    public void checkSubscriptions() {
        getTextPlusAPI().refreshUser();
    }

    public Uri getNotificationSoundUri() {
        return "none".equals(getUserPrefs().getNotificationSoundKey())
                ? null : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public MediaPlayer getNotificationSound() {
        Uri uri = getNotificationSoundUri();
        return uri == null ? null : MediaPlayer.create(this, uri);
    }

    public Vibrator getVibrator() {
        return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    public String getPictureMessageURL() {
        return getServerURL() + "pictures/";
    }

    @Override
    public Class<? extends Activity> getSettingsActivityClass() {
        return SettingsActivity.class;
    }

    @Override
    public Class<? extends Activity> getTptnActivityClass() {
        return TptnActivity.class;
    }

    @Override
    public Class<? extends Activity> getVerifyPhoneActivityClass() {
        return VerifyPhoneActivity.class;
    }

    @Override
    public Class<? extends Activity> getRegisterActivityClass() {
        return RegisterActivity.class;
    }

    @Override
    public Class<? extends Activity> getCompleteRegisterActivityClass() {
        return CompleteRegisterActivity.class;
    }

    @Override
    public Class<? extends Activity> getPickTptnAreaCodeActivityClass() {
        return PickTptnAreaCodeActivity.class;
    }

    public Class<? extends Activity> getPurchaseActivityClass() {
        return PurchaseActivity.class;
    }

    public Class<? extends Activity> getGetMinutesActivityClass() {
        return GetMinutesActivity.class;
    }

    /** The store billing client (Google Play Billing). */
    public Class<?> getBillingServiceClass() {
        return BaseBillingService.class;
    }

    public Class<? extends Activity> getTptnShareActivityClass() {
        return TptnShareActivity.class;
    }

    @Override
    public Class<? extends Activity> getSMSListActivityClass() {
        return SMSListActivity.class;
    }

    @Override
    public Class<? extends Activity> getCommunityPostsActivityClass() {
        return CommunityPostsActivity.class;
    }

    @Override
    public Class<? extends Activity> getCommunityOptionsActivityClass() {
        return CommunityOptionsActivity.class;
    }

    @Override
    public Class<? extends Activity> getCommunityAboutActivityClass() {
        return CommunityAboutActivity.class;
    }

    @Override
    public Class<? extends Activity> getCommunityAbuseActivityClass() {
        return CommunityAbuseActivity.class;
    }

    @Override
    public Class<? extends Activity> getCommunityInviteActivityClass() {
        return CommunityInviteActivity.class;
    }

    @Override
    public Class<? extends Activity> getFeaturedCommunitiesActivityClass() {
        return FeaturedCommunitiesActivity.class;
    }

    @Override
    public Class<? extends Activity> getSearchTabActivityClass() {
        return SearchTabActivity.class;
    }

    @Override
    public Class<? extends Fragment> getPeopleSearchFragmentClass() {
        return BasePeopleSearchFragment.class;
    }

    @Override
    public Class<? extends Fragment> getCommunitySearchFragmentClass() {
        return CommunitySearchFragment.class;
    }
}
