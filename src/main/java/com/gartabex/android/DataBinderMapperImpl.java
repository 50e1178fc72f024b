/*
 * Resolves data-binding objects for this module's ten layouts. getDataBinder turns a layout
 * resource id into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks that the
 * inflated root view carries the matching "layout/<name>_0" tag, and builds the generated binding
 * for that layout. getLayoutId runs the other way, from such a tag back to the resource id, using
 * InnerLayoutIdLookup. Layouts it does not know yield null or 0, and collectDependencies names one
 * further mapper, from the base adapters library, to work alongside this one.
 */
package com.gartabex.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;
import com.gartabex.android.databinding.ActivityCameraBindingImpl;
import com.gartabex.android.databinding.DialogFragmentCameraPreviewBindingImpl;
import com.gartabex.android.databinding.DialogFragmentNoBalanceAlertBindingImpl;
import com.gartabex.android.databinding.DialogFragmentVerifyBindingImpl;
import com.gartabex.android.databinding.DialogFragmentVideoTrimmerBindingImpl;
import com.gartabex.android.databinding.FragmentCommunicationTabBindingImpl;
import com.gartabex.android.databinding.FragmentCustomizeConversationBindingImpl;
import com.gartabex.android.databinding.FragmentMarketplaceBindingImpl;
import com.gartabex.android.databinding.ViewSmartReplyContainerBindingImpl;
import com.gartabex.android.databinding.ViewVideoTrimmerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
     * means the layout id is not one of this module's; the constants must stay positive and
     * distinct for the switch in getDataBinder to work.
     */
    private static final int LAYOUT_ACTIVITYCAMERA = 1;

    private static final int LAYOUT_DIALOGFRAGMENTCAMERAPREVIEW = 2;

    private static final int LAYOUT_DIALOGFRAGMENTNOBALANCEALERT = 3;

    private static final int LAYOUT_DIALOGFRAGMENTVERIFY = 4;

    private static final int LAYOUT_DIALOGFRAGMENTVIDEOTRIMMER = 5;

    private static final int LAYOUT_FRAGMENTCOMMUNICATIONTAB = 6;

    private static final int LAYOUT_FRAGMENTCUSTOMIZECONVERSATION = 7;

    private static final int LAYOUT_FRAGMENTMARKETPLACE = 8;

    private static final int LAYOUT_VIEWSMARTREPLYCONTAINER = 9;

    private static final int LAYOUT_VIEWVIDEOTRIMMER = 10;

    // Maps resource layout ids to the local layout constants above.
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

    static {
        // Each resource id is paired with exactly one local constant; resolving a new layout takes
        // an entry here, a new constant, a case in getDataBinder and a tag in InnerLayoutIdLookup,
        // all kept in step.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_camera, LAYOUT_ACTIVITYCAMERA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_camera_preview, LAYOUT_DIALOGFRAGMENTCAMERAPREVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_no_balance_alert, LAYOUT_DIALOGFRAGMENTNOBALANCEALERT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_verify, LAYOUT_DIALOGFRAGMENTVERIFY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_video_trimmer, LAYOUT_DIALOGFRAGMENTVIDEOTRIMMER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_communication_tab, LAYOUT_FRAGMENTCOMMUNICATIONTAB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_customize_conversation, LAYOUT_FRAGMENTCUSTOMIZECONVERSATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_marketplace, LAYOUT_FRAGMENTMARKETPLACE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_smart_reply_container, LAYOUT_VIEWSMARTREPLYCONTAINER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_video_trimmer, LAYOUT_VIEWVIDEOTRIMMER);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The list holds just one mapper, the base adapters one, so a capacity of 1 fits it
        // exactly.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: layoutId R.layout.fragment_marketplace gives 8 and leads to the
        // fragment_marketplace case; an id missing from the table gives 0 and skips straight to
        // the null return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Data binding writes this tag on the root view of its layouts when they are inflated,
            // so a known layout whose view has no tag is treated as an error rather than a miss.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case compares the tag with one exact string. For fragment_marketplace, the tag
            // "layout/fragment_marketplace_0" builds FragmentMarketplaceBindingImpl, while any
            // other tag, such as one ending in "_1", throws IllegalArgumentException naming the
            // tag received.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYCAMERA: {
                    if ("layout/activity_camera_0".equals(tag)) {
                        return new ActivityCameraBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFRAGMENTCAMERAPREVIEW: {
                    if ("layout/dialog_fragment_camera_preview_0".equals(tag)) {
                        return new DialogFragmentCameraPreviewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_fragment_camera_preview is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFRAGMENTNOBALANCEALERT: {
                    if ("layout/dialog_fragment_no_balance_alert_0".equals(tag)) {
                        return new DialogFragmentNoBalanceAlertBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_fragment_no_balance_alert is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFRAGMENTVERIFY: {
                    if ("layout/dialog_fragment_verify_0".equals(tag)) {
                        return new DialogFragmentVerifyBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_fragment_verify is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFRAGMENTVIDEOTRIMMER: {
                    if ("layout/dialog_fragment_video_trimmer_0".equals(tag)) {
                        return new DialogFragmentVideoTrimmerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_fragment_video_trimmer is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCOMMUNICATIONTAB: {
                    if ("layout/fragment_communication_tab_0".equals(tag)) {
                        return new FragmentCommunicationTabBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_communication_tab is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCUSTOMIZECONVERSATION: {
                    if ("layout/fragment_customize_conversation_0".equals(tag)) {
                        return new FragmentCustomizeConversationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_customize_conversation is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMARKETPLACE: {
                    if ("layout/fragment_marketplace_0".equals(tag)) {
                        return new FragmentMarketplaceBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_marketplace is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSMARTREPLYCONTAINER: {
                    if ("layout/view_smart_reply_container_0".equals(tag)) {
                        return new ViewSmartReplyContainerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_smart_reply_container is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWVIDEOTRIMMER: {
                    if ("layout/view_video_trimmer_0".equals(tag)) {
                        return new ViewVideoTrimmerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_video_trimmer is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id is not in the lookup; a known id either returns a
        // binding or throws above.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown tag both give 0, the value meaning no layout, so this method
        // never throws for a bad tag.
        if (tag == null) {
            return 0;
        }
        // Example: "layout/view_video_trimmer_0" gives R.layout.view_video_trimmer, while
        // "layout/view_video_trimmer_1" is absent and gives 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns before the lookup, so views[0] below always exists.
        if(views == null || views.length == 0) {
            return null;
        }
        // No merge layouts exist; only the root view's tag is validated.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag check runs only for a known layout id; an unknown id skips it.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Every path through this overload that does not throw returns null, whatever the layout
        // id.
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for keys it lacks, so only id 0 yields a name, "_all", and
        // every other id yields null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    public static final class InnerLayoutIdLookup {
        /**
         * Keys are the exact tag strings that getDataBinder compares against, so a tag changed in
         * one place must change in the other.
         */
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

        static {
            sKeys.put("layout/activity_camera_0", R.layout.activity_camera);
            sKeys.put("layout/dialog_fragment_camera_preview_0", R.layout.dialog_fragment_camera_preview);
            sKeys.put("layout/dialog_fragment_no_balance_alert_0", R.layout.dialog_fragment_no_balance_alert);
            sKeys.put("layout/dialog_fragment_verify_0", R.layout.dialog_fragment_verify);
            sKeys.put("layout/dialog_fragment_video_trimmer_0", R.layout.dialog_fragment_video_trimmer);
            sKeys.put("layout/fragment_communication_tab_0", R.layout.fragment_communication_tab);
            sKeys.put("layout/fragment_customize_conversation_0", R.layout.fragment_customize_conversation);
            sKeys.put("layout/fragment_marketplace_0", R.layout.fragment_marketplace);
            sKeys.put("layout/view_smart_reply_container_0", R.layout.view_smart_reply_container);
            sKeys.put("layout/view_video_trimmer_0", R.layout.view_video_trimmer);
        }
    }

    public static final class InnerBrLookup {
        /**
         * Holds the one binding-variable id this module knows, 0, which convertBrIdToString reads.
         */
        public static final SparseArray<String> sKeys = new SparseArray<String>(1);

        static {
            sKeys.put(0, "_all");
        }
    }
}
