/*
 * One consumer type that routes the incoming value to a handler bound to the captured target,
 * chosen by caseIndex. Most indices forward to a static handler on a manager, feed, activity or
 * fragment, or complete an observer or a TaskCompletionSource. Two indices support in-app
 * messaging storage. Index 7 stores the value, wrapped by yc.k_2.h, in the storage client's field
 * b. Index 8 collects the campaign ids of the fetched messages and starts ContentTaskDispatcher's
 * index 2 filter over the stored list.
 */
package com.zalnomex.core.contentmanagement;

import com.zalnomex.core.downloading.FeedManagerImpl;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.picker.feed.FeedLoadingDelegate;
import com.zalnomex.picker.onecategory.OneCategoryFeedFragment;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.camera.CameraActivity;
import com.gartabex.android.camera.CameraPreviewDialogFragment;
import com.gartabex.android.fragment.ComposeFragment;

import io.reactivex.internal.operators.maybe.MaybeFlatMapCompletable;

import j6.b0_2;
import j6.w_2;

import app.grpc.e_2;

import java.util.HashSet;
import java.util.List;

import yc.r_2;
import yc.z_2;

public final class DelegatingConsumer implements cd.g_2
{
    public final int caseIndex;
    /**
     * Only the target is bound. The value given to accept is the second argument, so its type must
     * match the chosen branch.
     */
    public final Object target;

    public DelegatingConsumer(Object target, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public void accept(Object result)
    {
        switch(caseIndex)
        {
            case 0:
                UserOwnedContentManagerAsyncWrapper.e((Zalnomex) target, (UserOwnedContentManager)result);
                return;

            // Indices 1 and 3 signal success or error on the captured observer rather than calling
            // a static handler.
            case 1:
                ((z_2)target).onSuccess((Zalnomex)result);
                return;

            case 2:
                FeedManagerImpl.g((FeedManagerImpl)target, (List)result);
                return;

            case 3:
                ((r_2)target).onError((Throwable)result);
                return;

            case 4:
                FeedLoadingDelegate.f((FeedLoadingDelegate)target, (Throwable)result);
                return;

            case 5:
                OneCategoryFeedFragment.c((OneCategoryFeedFragment)target, (String)result);
                return;

            // Completes the task with the raw result, which may be null. A second setResult on the
            // same source throws IllegalStateException.
            case 6:
                ((TaskCompletionSource)target).setResult(result);
                return;

            case 7:
            {
                w_2 storageClient = (w_2) target;
                j7.b_2 storedList = (j7.b_2) result;
                storageClient.b = yc.k_2.h(storedList);
                return;
            }

            case 8:
            {
                b0_2 manager = (b0_2) target;
                e_2 inAppMessageContainer = (e_2) result;
                w_2 storageClient = manager.g;

                HashSet<String> excludedIds = new HashSet<>();
                for(CampaignProto$ThickContent thickContent : inAppMessageContainer.B())
                {
                    // The id is read from the vanilla payload when the payload case is
                    // VANILLA_PAYLOAD, and from the other payload otherwise, so each message adds
                    // exactly one id. Duplicates collapse in the set.
                    String campaignId = thickContent.C().equals(CampaignProto$ThickContent.PayloadCase.VANILLA_PAYLOAD)
                            ? thickContent.F().z()
                            : thickContent.A().z();
                    excludedIds.add(campaignId);
                }
                excludedIds.toString();
                xc.c_2.f0();

                // The stored list, obtained through w_2.c, is flat-mapped with
                // ContentTaskDispatcher index 2, which keeps only the entries whose ids are not in
                // excludedIds.
                yc.k_2 stored = storageClient.a().c(w_2.c);
                ContentTaskDispatcher filter = new ContentTaskDispatcher(storageClient, excludedIds, 2);
                new MaybeFlatMapCompletable<>(stored, filter).j();
                return;
            }

            case 9:
                CustomizeNumberActivity.handleBooleanResult((CustomizeNumberActivity)target, (Boolean)result);
                return;

            case 10:
                HomeActivity.refreshBannerAds((HomeActivity)target, (Boolean)result);
                return;

            case 11:
                CameraActivity.toggleFlashFromButton((CameraActivity)target, result);
                return;

            case 12:
                CameraPreviewDialogFragment.dismissPreview((CameraPreviewDialogFragment) target, result);
                return;

            // Any index above 12, or below 0, reaches this branch and needs a Boolean result.
            default:
                ComposeFragment.refreshBannerAd((ComposeFragment)target, (Boolean)result);
                return;
        }
    }
}
