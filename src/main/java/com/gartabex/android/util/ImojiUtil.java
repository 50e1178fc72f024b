/*
 * Helps an activity work with Imoji stickers. getImojiAndSendIt downloads an Imoji's full-size
 * image with Ion, saves it as a PNG file, returns the file's URI and the Imoji's identifier to the
 * calling activity as its result, then finishes that activity. getUserDemographics builds a new
 * Imoji SDK session and fills in the user's location, date of birth and gender where those are
 * available.
 */
package com.gartabex.android.util;

import android.app.Activity;

import app.accounts.Account;
import app.settings.SettingsStore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.user.UserService;
import com.gartabex.util.Logger;

import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.Session;
import io.imoji.sdk.objects.Imoji;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class to support imojis
 */
public class ImojiUtil {

    private static final String TAG = "ImojiUtil";

    public static final String IMOJIS_SOURCE_ID = "fullscreen";

    public static void getImojiAndSendIt(final Activity activity, final Imoji imoji) {

        final String url = imoji.getStandardFullSizeUri().toString();

        Builders.Any.B ion = Ion.with(activity.getApplicationContext())
                .load(url);

        // The download completes asynchronously in this callback; the activity is finished only
        // after the file is written, so on any failure it stays open with no result set.
        ion.asBitmap().setCallback(new FutureCallback<Bitmap>() {

            @Override
            public void onCompleted(Exception e, Bitmap result) {
                Logger.debug(TAG, "e " + e + " result " + result);
                if (result != null) {
                    // create file in output directory
                    Uri uri = MediaUtil.createOutputUri(createImageFileName(), null);
                    Logger.debug(TAG, "uri imoji " + uri.getPath());
                    Logger.debug(TAG, "uri imoji " + uri.toString());
                    Logger.debug(TAG, "imoji id: " + imoji.getIdentifier());

                    FileOutputStream out = null;
                    try {
                        // The file is opened at the URI's path, so this expects a file URI; PNG is
                        // lossless, so the quality value of 100 does not change the output.
                        out = new FileOutputStream(new File(uri.getPath()));
                        result.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                        // pass on the uri
                        Intent returnIntent = new Intent();
                        //store the imoji Url to pass along to the conversation view
                        returnIntent.putExtra("intent_imoji_url", uri.toString());
                        //store the imoji id to pass along to the conversation view
                        returnIntent.putExtra("intent_imoji_id", imoji.getIdentifier());
                        // Whoever reads this result gets the file URI under "intent_imoji_url" and
                        // the Imoji identifier under "intent_imoji_id".
                        activity.setResult(Activity.RESULT_OK, returnIntent);

                        activity.finish();

                    } catch (Exception er) {
                        er.printStackTrace();
                    } finally {
                        // Closes the stream when an exception skipped the close above; closing an
                        // already closed FileOutputStream has no effect.
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else {
                    // fail
                    e.printStackTrace();
                }
            }
        });
    }

    private static String createImageFileName() {
        // Names are "Imoji_" plus the local date and time to the second, formatted in the default
        // locale, so two saves within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "Imoji_" + timeStamp;
    }

    public static Session getUserDemographics(Activity activity, SettingsStore storage, Account locationService, UserService userService) {
        Session session = ImojiSDK.getInstance().createSession(activity);
        Double latitude = null;
        Double longitude = null;
        Object location = null;
        // Location priority is the settings store's last known location, then the account's, with
        // the account consulted only when the store gives nothing or is absent.
        if (storage != null) {
            location = storage.getLastKnownLocation();
            // we should check with location service, maybe there is a better location available
            if (location == null && locationService != null)
                location = locationService.lastKnownLocation();
        } else if (locationService != null)
            location = locationService.lastKnownLocation();

        // Only an android Location object gives coordinates; any other type, or no location,
        // leaves latitude and longitude null.
        if (location != null && location instanceof Location) {
            latitude = ((Location) location).getLatitude();
            longitude = ((Location) location).getLongitude();
        }
        Date dob = null;
        String gender = null;
        // get user info, in case used has logged in
        if (userService != null && userService.isLoggedIn()) {
            User loggedInUser = userService.getLoggedInUser();
            if (loggedInUser != null) {
                dob = loggedInUser.getDateOfBirth();
                Persona persona = loggedInUser.getCurrentPersona();
                if (persona != null) {
                    gender = persona.getSex();
                }
            }
        }
        // convert gender to extended format
        if ("M".equalsIgnoreCase(gender)) {
            gender = "male";
        } else if ("F".equalsIgnoreCase(gender)) {
            gender = "female";
        }
        // save this information in the session
        session.setUserDemographicsData(gender, latitude, longitude, dob);
        return session;
    }
}
