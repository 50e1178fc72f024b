package com.gartabex.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.ads4.CallAddressHelper;
import app.services.AppServices;

import com.gartabex.android.activity.ProfileActivity;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.util.LogHelper;
import com.gartabex.voice.CallingService;

import java.io.Serializable;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The runtime permissions each feature asks for, and the answers kept while the system asks:
 * the call or the profile the user meant to open goes ahead once the permissions are granted.
 */
public final class PermissionsUtil {

    /** What the app needs to call and to match contacts. */
    public static final String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS};
    public static final String[] CALLING_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] TAKE_PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /** What the APN screen needs to read the SIM subscriptions. */
    public static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] SIMPLE_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionsUtil() {
    }

    /**
     * Explains why a permission is asked for before asking; the continue button goes on to the
     * request.
     */
    public static void showRationale(Activity activity, String message, boolean cancelable, android.content.DialogInterface.OnClickListener onContinue) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(android.text.Html.fromHtml(message))
                .setPositiveButton(com.lorlavel.textplus.R.string.continue_button, onContinue)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * A call waiting for the calling permissions: placed once they are granted, unless the
     * address needs a number of the user's own that the user lacks.
     */
    public static final class CallingPermissionCallback implements EasyPermissions.PermissionCallbacks {

        public final Context context;
        public final AppServices services;
        public final String address;
        public final CallingService.CallAddressType addressType;
        public final String displayName;

        public CallingPermissionCallback(Context context, AppServices services, String address, CallingService.CallAddressType addressType, String displayName) {
            this.context = context;
            this.services = services;
            this.address = address;
            this.addressType = addressType;
            this.displayName = displayName;
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            if (EasyPermissions.hasPermissions(context, CALLING_PERMISSIONS) && !CallAddressHelper.needsTptn(addressType, services)) {
                services.getCallingService().makeCall(address, displayName);
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            LogHelper.logDebug();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * A profile waiting for the permissions: opened whatever the answer, since the profile works
     * without them (it then cannot call). With finish set, the asking screen closes.
     */
    public static final class ProfileContactMethodPermissionCallback implements EasyPermissions.PermissionCallbacks {

        public final Activity activity;
        public final ContactMethod contactMethod;
        public final boolean finish;

        public ProfileContactMethodPermissionCallback(Activity activity, ContactMethod contactMethod, boolean finish) {
            this.activity = activity;
            this.contactMethod = contactMethod;
            this.finish = finish;
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            openProfile();
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            openProfile();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        private void openProfile() {
            if (activity == null || contactMethod == null) {
                return;
            }
            Intent profile = new Intent(activity.getApplicationContext(), ProfileActivity.class);
            Contact contact = contactMethod.getContact();
            Persona persona = contactMethod.getPersona();
            if (contact != null) {
                profile.putExtra("com.gartabex.android.CONTACT_ID", contact.getContactLookupKey());
            } else if (persona != null && persona.getJidContactMethod() != null) {
                profile.putExtra("com.gartabex.android.INTENT_EXTRA_PERSONA_KEY", persona.getJidContactMethod().getAddress());
            } else {
                profile.putExtra("com.gartabex.android.INTENT_EXTRA_CONTACTMETHOD", (Serializable) contactMethod);
            }
            activity.startActivity(profile);
            if (finish) {
                activity.finish();
            }
        }
    }
}
