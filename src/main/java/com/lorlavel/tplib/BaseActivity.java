package com.lorlavel.tplib;

import com.lorlavel.textplus.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;

/**
 * Base for screens that navigate with push/pop/set helpers built on startActivityForResult and
 * finish.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While this activity has focus, the hardware volume keys adjust the notification stream.
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit window format once the window exists.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Does nothing by default; subclasses may override it to reload their content.
     */
    public void refresh() {
    }

    /**
     * Starts the activity described by the intent, with a result callback for the given request code.
     * 
     * @param intent
     * @param requestCode
     */
    public void openActivityOrFragment(Intent intent, int requestCode) {
        // A negative request code, as the -1 passed by the helpers, starts the activity without
        // delivering a result back.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Packs an intent's data URI under "_uri" plus all its extras into one Bundle. A null intent
     * gives an empty Bundle. fragmentArgumentsToIntent reverses this.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Rebuilds an intent from such a Bundle. A null Bundle gives an empty intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        // All arguments are copied first, then "_uri" is dropped, so the URI travels only as
        // intent data and not also as an extra.
        intent.putExtras(arguments);
        intent.removeExtra("_uri");

        return intent;
    }

    /**
     * Finishes this activity with {@link Activity#RESULT_CANCELED}.
     */
    public void popAllActivities() {
        popActivity();
    }

    /**
     * Starts activity with no history.<br>
     * Will not allow popping back to history.
     * 
     * @param activityClass
     */
    public void setActivity(Class<? extends Activity> activityClass) {
        setActivity(activityClass, null);
    }

    public void setActivity(Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        setActivity(intent);
    }

    /**
     * Starting before finishing replaces this screen: the new activity opens and this one leaves
     * the back stack, so Back cannot return here.
     */
    public void setActivity(Intent intent) {
        openActivityOrFragment(intent, -1);
        finish();
    }

    /**
     * Goes back to an existing instance of the given activity.
     * <p>
     * Normal sequence: ActivityA->ActivityB->ActivityC<br />
     * Intended sequence after calling popToActivity(ActivityB.class): ActivityA->ActivityB
     * 
     * @param activityClass
     */
    public void popToActivity(Class<? extends Activity> activityClass) {
        popToActivity(activityClass, null);
    }

    /**
     * Goes back to an existing instance of the given activity.
     * <p>
     * Normal sequence: ActivityA->ActivityB->ActivityC<br />
     * Intended sequence after calling popToActivity(ActivityB.class): ActivityA->ActivityB
     * 
     * @param activityClass
     */
    public void popToActivity(Class<? extends Activity> activityClass, Bundle extras) {
        // This overload always plays the zoom transition.
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        popToActivity(intent, true);
    }

    /**
     * Allows the activity being popped to enforce existing instance with {@link Intent#FLAG_ACTIVITY_SINGLE_TOP}
     * 
     * @param intent
     */
    public void popToActivity(Intent intent) {
        popToActivity(intent, false);
    }

    /**
     * Goes to an existing instance of an activity up the back stack without moving forward any
     * sequence of activity stack.
     * <p>
     * Normal sequence: ActivityA->ActivityB->ActivityC<br />
     * Intended sequence after calling popToActivity(ActivityB.class): ActivityA->ActivityB
     * 
     * <b>Flags set on the intent: {@link Intent#FLAG_ACTIVITY_CLEAR_TOP} and
     * {@link Intent#FLAG_ACTIVITY_SINGLE_TOP}
     * 
     * @param intent
     * @param zoom
     */
    public void popToActivity(Intent intent, boolean zoom) {
        // setFlags replaces any flags already on the intent. CLEAR_TOP removes the activities
        // above the target, and SINGLE_TOP reuses the target instance rather than creating
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openActivityOrFragment(intent, -1);
        finish();

        // The transition is applied after startActivity and finish, the point at which
        // overridePendingTransition takes effect.
        if (zoom) {
            doZoomTransition(this);
        }
    }

    /**
     * Pushes Activity onto the stack with no result callback.
     * 
     * @param activityClass
     */
    public void pushActivity(Class<? extends Activity> activityClass) {
        pushActivity(activityClass, null, -1);
    }

    /**
     * Pushes Activity onto the stack adding a result callback.
     * 
     * @param activityClass
     * @param requestCode
     */
    public void pushActivity(Class<? extends Activity> activityClass, int requestCode) {
        pushActivity(activityClass, null, requestCode);
    }

    /**
     * Pushes Activity onto the stack with no result callback and forwards Bundle of data.
     * 
     * @param activityClass
     * @param extras
     */
    public void pushActivity(Class<? extends Activity> activityClass, Bundle extras) {
        pushActivity(activityClass, extras, -1);
    }

    /**
     * Pushes Activity onto the stack with the given request code and forwards Bundle of data.
     * 
     * @param activityClass
     * @param extras
     * @param requestCode
     */
    public void pushActivity(Class<? extends Activity> activityClass, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        pushActivity(intent, requestCode);
    }

    /**
     * Pushes Activity onto the stack with no result callback.
     * 
     * @param intent
     */
    public void pushActivity(Intent intent) {
        openActivityOrFragment(intent, -1);
    }

    /**
     * Pushes Activity onto the stack adding a result callback.
     * 
     * @param intent
     * @param requestCode
     */
    public void pushActivity(Intent intent, int requestCode) {
        openActivityOrFragment(intent, requestCode);
    }

    /**
     * Pops the activity from the stack using Activity.finish().<br>
     * This pops to the last Activity.<br>
     * Any expected return codes will default to RESULT_CANCELED.<br>
     * <b>See {@link BaseActivity#popActivity(Bundle, int)} to return
     * {@link Activity#RESULT_OK} with/without the data.
     */
    public void popActivity() {
        popActivity(null, Activity.RESULT_CANCELED);
    }

    /**
     * Pops the {@link Activity} from the stack using Activity.finish() and returns Bundle to previous activity.
     * <p>
     * This pops to the last Activity.<br>
     * Any expected return codes will default to RESULT_OK.
     * <p>
     * <b> If no data is being expected , use {@link BaseActivity#popActivity(Bundle, int)} with int
     * {@link Activity#RESULT_CANCELED}.
     * 
     * @param data
     *            Bundle to return to previous Activity
     */
    public void popActivity(Bundle data) {
        popActivity(data, Activity.RESULT_OK);
    }

    /**
     * Pops the activity from the stack using Activity.finish().
     * This pops to the last Activity.
     * Returns the given result code without data.
     * To return data, use {@link BaseActivity#popActivity(Bundle, int)} with a Bundle.
     * 
     * @param resultCode
     *            an Activity RESULT code, such as RESULT__CANCELED or RESULT_OK
     */
    public void popActivity(int resultCode) {
        popActivity(null, resultCode);
    }

    /**
     * Pops the activity from the stack using Activity.finish().
     * This pops to the last Activity.
     * Returns the given result code, with the Bundle as extras if one is given.
     * 
     * @param data
     *            Bundle to return to previous Activity
     * @param resultCode
     *            an Activity RESULT code, such as RESULT__CANCELED or RESULT_OK
     */
    public void popActivity(Bundle data, int resultCode) {
        // With no data, only the result code is returned and the caller gets no result intent.
        if (data == null) {
            setResult(resultCode);
        } else {
            Intent result = new Intent();
            result.putExtras(data);

            setResult(resultCode, result);
        }

        finish();
    }

    /**
     * Looks up overridePendingTransition reflectively. Any failure in the lookup or the call is
     * swallowed, so the default transition plays.
     */
    public static void doTransition(Activity activity, int enterAnimation, int exitAnimation) {
        try {

            Method oldMethod = activity.getClass().getMethod("overridePendingTransition", int.class, int.class);

            oldMethod.invoke(activity, enterAnimation, exitAnimation);

        } catch (Exception e) {
            // transition could not be overridden; the default one is used
        }
    }

    public static void doZoomTransition(Activity activity) {
        doTransition(activity, R.anim.zoom_enter, R.anim.zoom_exit);
    }

}
