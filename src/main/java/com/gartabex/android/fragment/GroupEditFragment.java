/*
 * Presents a dialog for renaming a group conversation and replacing its avatar image.
 * onCreateDialog takes the service container from the application, restores a pending camera URI
 * and the conversation (by id) after recreation, builds the layout, and wires the save, cancel and
 * avatar controls. The avatar control opens a chooser whose camera, gallery and GIF options start
 * directly or first request permissions, and the picked image comes back through
 * onPermissionsGranted or onActivityResult. Every image ends in updateGroupAvatar, which either
 * re-saves it through Picasso as a cached JPEG or passes the URI straight to updateGroupAvatarUri.
 * updateGroupAvatarUri queues the server update, changes the local conversation and redraws the
 * preview, while a text watcher hides the save control whenever the name field is empty.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.FindGifsActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.Conversation;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.LogHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.session.SessionHolder;
import helpers.ContactMethodHelper;
import app.conversations.ConversationController;
import app.conversations.GroupAvatarUpdateTask;
import app.elretec.ImageLoaderWrapperImpl;
import app.services.AppServices;
import app.ads4.AppInfo;
import app.ads4.KeyboardUtils;
import app.ads4.MediaUtils;
import app.ads4.MessageDisplayUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class GroupEditFragment extends DialogFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Public, non-final tag equal to the simple class name, "GroupEditFragment".
     */
    public static String TAG = GroupEditFragment.class.getSimpleName();

    /**
     * Bundle key for the pending camera output URI; the class-name prefix makes a clash with other
     * keys in the same bundle unlikely.
     */
    private static final String STATE_PHOTO_URI = GroupEditFragment.class.getSimpleName()
            + ".STATE_PHOTO_URI";

    private static final String STATE_CONVERSATION_ID = GroupEditFragment.class.getSimpleName()
            + ".STATE_CONVERSATION_ID";

    /**
     * Output URI of a camera capture in progress: set when the camera intent is dispatched, saved
     * across recreation, and cleared once the camera result consumes it, so a later result cannot
     * reuse it.
     */
    private Uri photoUri;

    /**
     * Picasso keeps only a weak reference to a Target, so each pending target is held here until
     * its callback removes it; otherwise it could be collected before the bitmap arrives.
     */
    public final Set<Target> protectedFromGarbageCollectorTargets = new HashSet<>();
    /**
     * Service container taken from the application in onCreateDialog; it is null before that
     * method runs.
     */
    private AppServices gartaBexAPI;
    /**
     * Conversation being edited; supplied through setConversation before showing, or looked up
     * again by its saved id in onCreateDialog.
     */
    private Conversation conversation;

    //Views
    private TextView cancelView;
    private TextView saveView;
    private EditText groupNameEditText;
    private ImageView avatarImageView;
    private ImageView updateAvatarView;
    /**
     * Edit dialog built in onCreateDialog; the save and cancel handlers dismiss it.
     */
    private Dialog dialog;

    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate the
     * fragment.
     */
    public GroupEditFragment() {
        super();
    }

    /**
     * Sets the conversation
     * @param conversation The given conversation
     */
    public void setConversation(Conversation conversation) {
        // A null argument keeps whatever conversation was already set and only logs.
        if (null != conversation) {
            this.conversation = conversation;
        }
        else {
            LogHelper.logDebug();
        }
    }

    /**
     * Returns an empty fragment; the caller must then supply the conversation with
     * setConversation.
     */
    public static GroupEditFragment newInstance() {
        return new GroupEditFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Initializes the views' click listeners
     * @see View.OnClickListener for further information
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // gartaBexAPI is first assigned here. All click handlers and helpers below depend on it,
        // and they can only run after the dialog exists.
        GartaBexApplication application = (GartaBexApplication) getContext().getApplicationContext();
        gartaBexAPI = application.appComponents;

        // Restored values only fill fields that are still null, so a conversation already set on
        // this instance wins over the saved id.
        if (savedInstanceState != null) {
            if (null == photoUri) {
                photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
            }
            if (null == conversation && savedInstanceState.containsKey(STATE_CONVERSATION_ID)) {
                String conversationId = savedInstanceState.getString(STATE_CONVERSATION_ID);
                if (!TextUtils.isEmpty(conversationId) && gartaBexAPI != null) {
                    // Only the conversation id is saved, so the object is looked up again in the
                    // conversation controller; an empty id or a missing container leaves it null.
                    conversation = ((ConversationController)gartaBexAPI.getConversationController()).findConversationById(conversationId);
                }
            }
        }

        dialog = new Dialog(getContext());
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        @LayoutRes final int layoutRes = R.layout.layout_group_edit;
        dialog.setContentView(layoutRes);

        groupNameEditText = dialog.findViewById(R.id.group_name_edit_Text);
        avatarImageView = dialog.findViewById(R.id.contactAvatar);
        saveView = dialog.findViewById(R.id.save_text_view);

        // buildAvatarImageView and fillGroupNameEditText use avatarImageView, groupNameEditText
        // and saveView, so they must run after these lookups; fillGroupNameEditText also sets the
        // initial save visibility.
        buildAvatarImageView();
        fillGroupNameEditText();

        updateAvatarView = dialog.findViewById(R.id.update_group_avatar_image_view);
        updateAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name does nothing and leaves the dialog open. Otherwise the topic is
                // updated only when both the container and the conversation exist, but the
                // analytics event and the dismissal happen either way.
                String name = groupNameEditText.getText().toString();
                LogHelper.logDebug();

                if (!TextUtils.isEmpty(name)) {
                    if (gartaBexAPI != null && conversation != null) {
                        // Update the conversation name
                        ((ConversationController)gartaBexAPI.getConversationController()).updateTopic(conversation, name);
                    }

                    // Track analytics
                    if (gartaBexAPI != null && gartaBexAPI.getSessionHolder() != null) {
                         if (((SessionHolder) gartaBexAPI.getSessionHolder()).callback != null) {
                             // Event "groupMMSCustomization" with note "name";
                             // updateGroupAvatarUri sends the same event with "pic", so only this
                             // value tells the two edits apart.
                             HashMap map = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("note", "name");
                             ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                                     .trackEvent("groupMMSCustomization", map);
                         }
                    }

                    dialog.dismiss();
                }
            }
        });

        cancelView = dialog.findViewById(R.id.cancel_text_view);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The watcher is attached after fillGroupNameEditText may have set the text, so that first
        // fill does not pass through it; the fill sets visibility on its own.
        groupNameEditText.addTextChangedListener(groupNameEditTextWatcher);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watcher that onCreateDialog attached.
        groupNameEditText.removeTextChangedListener(groupNameEditTextWatcher);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // The request code is the chooser item index passed to requestPermissions, so 0 means
        // camera: tapping item 0 without camera permission requests with code 0, and a grant then
        // starts the capture and stores its output URI. Cases 1 and 2 repeat the gallery and GIF
        // items, although the shown code requests permissions only from item 0.
        switch (requestCode) {
            case 0:
                photoUri = MediaUtils.dispatchTakePictureIntent(getActivity(), MediaUtils.createJpegFileName());
                break;
            case 1:
                MediaUtils.startImagePicker(getActivity(), 1338);
                break;
            case 2:
                final Intent intent = new Intent(getActivity().getApplicationContext(), FindGifsActivity.class);
                getActivity().startActivityForResult(intent, 1341);
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug();
        // Three codes are handled: 1337 is treated as the camera result, 1338 matches
        // startImagePicker and 1341 matches the GIF search activity; any other code or a non-OK
        // result only reaches super.
        if (requestCode == 1337 && resultCode == Activity.RESULT_OK) {
            if (null != photoUri) {
                // photoUri is copied and cleared before use, so saved state no longer holds a
                // consumed capture; the image is added to the gallery before the avatar update.
                final Uri uri = photoUri;
                photoUri = null;
                MediaUtils.addImageToGallery(getActivity(), uri);
                LogHelper.logDebug();
                updateGroupAvatar(uri);
            }
            else {
                // With no stored capture URI there is nothing to load, so a failure toast is shown
                // instead.
                LogHelper.logDebug();
                Toast.makeText(getActivity(), getActivity().getString(R.string.txt_picture_uploading_failed), Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == 1338 && resultCode == Activity.RESULT_OK) {
            // Both inner branches pass any non-null URI to updateGroupAvatar, which makes its own
            // isGooglePhotosUri check; only a null URI shows the loading error toast.
            Uri uri = data.getData();
            if (uri == null || !MediaUtils.isGooglePhotosUri(uri)) {
                if (uri != null) {
                    Uri newUri = data.getData();
                    LogHelper.logDebug();
                    updateGroupAvatar(newUri);
                }
                else {
                    // if new URI is null, there is not a valid, cached image URI and there is no chosen image URI
                    // thus, there is nothing to show in the imageview
                    Toast.makeText(getActivity(), getString(R.string.error_image_loading), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                LogHelper.logDebug();
                updateGroupAvatar(uri);
            }
        }
        else if (requestCode == 1341 && resultCode == Activity.RESULT_OK) {
            // The GIF activity returns its pick as a serializable extra under "zalnomex", which
            // MediaUtils.getZalnomexUri turns into a URI; a missing extra is ignored without a
            // message.
            final Zalnomex result = (Zalnomex) data.getSerializableExtra("zalnomex");
            if (result != null) {
                final Uri gfyUri = MediaUtils.getZalnomexUri(result);
                LogHelper.logDebug();
                updateGroupAvatar(gfyUri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the dialog to choose a new photo for the conversation's avatar
     */
    private void showChooseDialog() {
        LogHelper.logDebug();

        // The host activity must be a BaseActivity for this cast. With no network only an alert is
        // shown, whose OK button cancels it through CancelDialogClickListener, and the chooser is
        // not opened.
        if (!((BaseActivity) getActivity()).getNetworkState()) {
            // No connection
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.error_no_connection));
            builder.setMessage(getString(R.string.error_no_connection_body));
            builder.setPositiveButton(getString(R.string.btn_ok), new CancelDialogClickListener());
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item indexes map to the switch: 0 camera (permission checked first, with the index
        // reused as request code), 1 gallery picker with code 1338, 2 GIF search with code 1341.
        builder.setTitle(R.string.edit_profile_photo)
                .setItems(R.array.edit_group_photo_array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                final String[] cameraPermissions = PermissionsUtil.CAMERA_PERMISSIONS;
                                if (EasyPermissions.hasPermissions(getActivity(), cameraPermissions)) {
                                    LogHelper.logDebug();
                                    photoUri = MediaUtils.dispatchTakePictureIntent(getActivity(), MediaUtils.createJpegFileName());
                                }
                                else {
                                    EasyPermissions.requestPermissions(GroupEditFragment.this, null, which, cameraPermissions);
                                }
                                break;
                            case 1:
                                MediaUtils.startImagePicker(getActivity(), 1338);
                                break;
                            case 2:
                                // Launch the Find Gfys activity.
                                final Intent intent = new Intent(getActivity().getApplicationContext(), FindGifsActivity.class);
                                getActivity().startActivityForResult(intent, 1341);
                                break;
                            default:
                                break;
                        }
                    }
                });

        getActivity();
        String textPlusString = AppInfo.name;
        getActivity();

        // When this branch runs, setItems replaces the list and listener set above with the first
        // two entries of R.array.profile_photo_array, leaving only camera and picker;
        // Arrays.copyOf pads with null if the array has fewer than two entries.
        if (MvnoUtil.Status.PROSPECTIVE == MvnoUtil.Status.NO_DATA) {
            Resources res = getResources();
            String[] strings = res.getStringArray(R.array.profile_photo_array);
            strings = Arrays.copyOf(strings, 2);
            builder.setItems(strings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            final String[] cameraPermissions = PermissionsUtil.CAMERA_PERMISSIONS;
                            if (EasyPermissions.hasPermissions(getActivity(), cameraPermissions)) {
                                photoUri = MediaUtils.dispatchTakePictureIntent(getActivity(), MediaUtils.createJpegFileName());
                            }
                            else {
                                EasyPermissions.requestPermissions(GroupEditFragment.this,
                                        getString(R.string.calling_audio_permission_dialog_message),
                                        which, PermissionsUtil.RECORD_AUDIO_PERMISSIONS);
                            }
                            break;
                        case 1:
                            MediaUtils.startImagePicker(getActivity(), 1338);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // This local dialog shadows the field; the chooser opens on top of the edit dialog, which
        // stays open.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Updates the conversation avatar
     * @param uri The new avatar's uri
     */
    private void updateGroupAvatar(final Uri uri) {
        LogHelper.logDebug();

        // URIs not flagged by isGooglePhotosUri are downloaded through Picasso and re-saved as a
        // cached JPEG, so the stored avatar becomes a local file URI; flagged URIs are passed on
        // unchanged, and null does nothing.
        if (uri != null && !MediaUtils.isGooglePhotosUri(uri)) {
            Target target = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // Dropping the target on failure releases it; the avatar stays unchanged and
                    // no message is shown.
                    protectedFromGarbageCollectorTargets.remove(this);
                }

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    protectedFromGarbageCollectorTargets.remove(this);

                    // The bitmap is written at JPEG quality 100 to a new file in the cache
                    // directory and that file's URI is passed on; any exception while writing or
                    // updating is logged and swallowed, and finally closes the stream.
                    String fileName = MediaUtils.createJpegFileName();
                    FileOutputStream out = null;
                    try {
                        File f = new File(getContext().getCacheDir(), fileName);
                        out = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        updateGroupAvatarUri(Uri.fromFile(f).toString());
                    } catch (Exception e) {
                        LogHelper.logError();
                    } finally {
                        if (null != out) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // The target is stored before loading starts, so it stays reachable for the whole
            // asynchronous load.
            protectedFromGarbageCollectorTargets.add(target);
            Picasso picasso = Picasso.get();
            picasso.load(uri).into(target);
        }
        else if (uri != null) {
            updateGroupAvatarUri(uri.toString());
        }
    }

    /**
     * Updates the group avatar's URI
     * @param avatarUri The new group avatar URI
     */
    private void updateGroupAvatarUri(String avatarUri) {
        LogHelper.logDebug();
        // Without the container nothing at all happens. The server update runs as a
        // GroupAvatarUpdateTask on the controller's networkExecutor and is skipped once that
        // executor is shut down, while the local conversation and preview are updated regardless.
        if (gartaBexAPI != null) {
            if (gartaBexAPI.getConversationController() != null) {
                ConversationController controller = (ConversationController) gartaBexAPI.getConversationController();
                // Update the group avatar on the controller's executor
                if (!controller.networkExecutor.isShutdown()) {
                    controller.networkExecutor.execute(new GroupAvatarUpdateTask(controller, conversation, avatarUri));
                }
            }

            // The local URL changes only when the new value is non-empty and differs ignoring
            // case; the setter requires the conversation to be a ConversationImpl.
            if (!TextUtils.isEmpty(avatarUri)
                    && !avatarUri.equalsIgnoreCase(conversation.getGroupConversationAvatarUrl())) {
                ((ConversationImpl) conversation).setGroupConversationAvatarUrl(avatarUri);
            }
            // Redrawn after the local update so the preview reads the new URL.
            buildAvatarImageView();

            // Track analytics
            if (gartaBexAPI.getSessionHolder() != null) {
                if (((SessionHolder) gartaBexAPI.getSessionHolder()).callback != null) {
                    HashMap map = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("note", "pic");
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("groupMMSCustomization", map);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending photo URI and the conversation id are saved; onCreateDialog uses both
        // to rebuild state.
        outState.putParcelable(STATE_PHOTO_URI, photoUri);
        outState.putString(STATE_CONVERSATION_ID, conversation.getId());
    }

    /**
     * Shows a preview of the conversation's avatar image
     */
    private void buildAvatarImageView() {
        // For a conversation with contact methods, the fallback drawable shows the member count in
        // a color derived from the conversation id; three contact methods draw "3". With an avatar
        // URL it serves as the loader's placeholder, otherwise it is shown directly.
        if (conversation != null && conversation.getContactMethods() != null && conversation.getContactMethods().size() > 0) {
            CharacterDrawable groupImageDrawable = new CharacterDrawable(getContext(),
                    String.valueOf(conversation.getContactMethods().size()),
                    KeyboardUtils.getColorForId(getContext(), conversation.getId()), true);
            if (!TextUtils.isEmpty(conversation.getGroupConversationAvatarUrl())) {
                ArrayList<String> imageUrls = new ArrayList<>();
                LogHelper.logDebug();
                imageUrls.add(conversation.getGroupConversationAvatarUrl());

                // The load is skipped when the view's tag already equals the current URL; this
                // file never sets that tag itself.
                if (this.avatarImageView.getTag() == null || !this.avatarImageView.getTag().equals(conversation.getGroupConversationAvatarUrl())) {
                    ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
                    ImageView imageView = this.avatarImageView;
                    // Width and height both come from R.dimen.message_list_avatar, so the
                    // requested avatar is square.
                    int width = (int) getResources().getDimension(R.dimen.message_list_avatar);
                    int height = (int) getResources().getDimension(R.dimen.message_list_avatar);
                    ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(imageUrls, groupImageDrawable, imageView, width, height);
                }
            }
            else {
                this.avatarImageView.setImageDrawable(groupImageDrawable);
            }
        }
        else {
            // Without contact methods, the first character of the topic name is drawn, or '?' when
            // that name is null or empty; a topic of "Team" draws "T".
            String conversationTopicName = MessageDisplayUtils.getConversationTopicName(conversation, getString(R.string.unknown_contact), gartaBexAPI);
            char character = '?';
            if (conversationTopicName != null && conversationTopicName.length() > 0) {
                character = conversationTopicName.charAt(0);
            }

            Drawable drawableIcon = new CharacterDrawable(getContext(), String.valueOf(character), KeyboardUtils.getColorForId(getContext(), conversation.getId()), true);
            this.avatarImageView.setImageDrawable(drawableIcon);
        }
    }

    private void fillGroupNameEditText() {
        // contactMethodsName is the default name built from the member contact methods. The field
        // is filled only when the topic and this name are both non-empty and differ ignoring case:
        // a topic "Team" fills "Team" with the cursor at the end, while a topic equal to the
        // default name leaves the field empty.
        String contactMethodsName = "";

        if (conversation != null && null != gartaBexAPI && gartaBexAPI.getUserService() != null && gartaBexAPI.getContactMethodHelper() != null
                && conversation.getContactMethods() != null && conversation.getContactMethods().size() > 0) {
            contactMethodsName = ((ContactMethodHelper) gartaBexAPI.getContactMethodHelper()).getContactMethodsName(gartaBexAPI.getUserService(), conversation.getContactMethods());
        }
        if (conversation != null && !(TextUtils.isEmpty(conversation.getTopic()) || TextUtils.isEmpty(contactMethodsName))) {
            // check if the conversation name is different from the default's one
            if (!conversation.getTopic().equalsIgnoreCase(contactMethodsName)) {
                // set the group conversation name to the Edit Text
                groupNameEditText.setText(conversation.getTopic());
                groupNameEditText.setSelection(groupNameEditText.getText().length());
            }
        }

        // INVISIBLE rather than GONE keeps the save control's space in the layout.
        if (groupNameEditText.getText().length() <= 0) {
            saveView.setVisibility(View.INVISIBLE);
        }
        else {
            saveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps save visibility in step with the field on every edit, matching the rule in
     * fillGroupNameEditText; only onTextChanged does any work.
     */
    private final TextWatcher groupNameEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (charSequence.length() <= 0){
                saveView.setVisibility(View.INVISIBLE);
            }
            else {
                saveView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
