/*
 * Implements both a consumer and a function, and kind means different things in each. As a
 * consumer it routes account, NSFW and feed-loading errors, content responses and feed
 * prefetching. As a function it maps accounts, tests Response success, extracts gfy items and
 * gfycats lists, and filters in-app message content by layout.
 */
package com.zalnomex.core.authentication;

import com.zalnomex.core.contentmanagement.NSFWContentManagerImpl;
import com.zalnomex.core.contentmanagement.UserOwnedContentManagerImpl;
import com.zalnomex.core.downloading.FeedManagerImpl;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexRecentCategory;
import com.zalnomex.core.gfycatapi.pojo.OneGfyItem;
import com.zalnomex.picker.feed.FeedLoadingDelegate;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;

import logging.AuthLogger;

import retrofit2.Response;

import yc.k_2;

public final class AuthResultAdapter implements cd.o_2, cd.g_2 {
    /**
     * The first five constants are meant for accept and the last six for apply. Because they share
     * kind numbers, accountErrorHandler and accountMapper behave identically in both roles.
     */
    public static final AuthResultAdapter accountErrorHandler = new AuthResultAdapter(0);
    public static final AuthResultAdapter nsfwErrorHandler = new AuthResultAdapter(1);
    public static final AuthResultAdapter contentResponseHandler = new AuthResultAdapter(2);
    public static final AuthResultAdapter feedCategoriesPrefetcher = new AuthResultAdapter(3);
    public static final AuthResultAdapter feedLoadingErrorHandler = new AuthResultAdapter(4);
    public static final AuthResultAdapter accountMapper = new AuthResultAdapter(0);
    public static final AuthResultAdapter responseSuccessCheck = new AuthResultAdapter(1);
    public static final AuthResultAdapter gfyItemExtractor = new AuthResultAdapter(2);
    public static final AuthResultAdapter gfycatsExtractor = new AuthResultAdapter(3);
    public static final AuthResultAdapter thickContentMapper = new AuthResultAdapter(4);
    /**
     * Kind 5 does nothing in accept and, like kind 4, reaches the content-layout branch in apply.
     */
    public static final AuthResultAdapter thickContentConsumer = new AuthResultAdapter(5);

    public final int kind;

    public AuthResultAdapter(int kind) {
        this.kind = kind;
    }

    @Override // cd.g_2
    public void accept(Object obj) {
        // Each case casts the input to the type its handler expects, so an instance must receive
        // values of the type matching its kind.
        switch (kind) {
            case 0:
                UserAccountManagerImpl.handleAccountError((Throwable) obj);
                return;
            case 1:
                NSFWContentManagerImpl.handleNsfwError((Throwable) obj);
                return;
            case 2:
                UserOwnedContentManagerImpl.handleContentResponse((Response) obj);
                return;
            // Kind 3 expects the FeedManagerImpl itself and triggers its category prefetch.
            case 3:
                ((FeedManagerImpl) obj).prefetchCategories();
                return;
            case 4:
                FeedLoadingDelegate.handleFeedLoadingError((Throwable) obj);
                return;
            default:
                return;
        }
    }

    @Override // cd.o_2
    public Object apply(Object obj) {
        // Kinds 4 and 5, and any larger kind, fall to the default branch and need a ThickContent
        // input.
        switch (kind) {
            case 0:
                return UserAccountManagerAsyncWrapper.mapAccount((UserAccountManager) obj);
            case 1:
                return Boolean.valueOf(((Response) obj).isSuccessful());
            case 2:
                return ((OneGfyItem) obj).getGfyItem();
            case 3:
                return ((ZalnomexRecentCategory) obj).getGfycats();
            default:
                CampaignProto$ThickContent content = (CampaignProto$ThickContent) obj;
                k_2 result;
                // Only these message layouts are passed on; others complete empty.
                switch (content.y().C()) {
                    case BANNER:
                    case IMAGE_ONLY:
                    case MODAL:
                    case CARD:
                        // Matching content is wrapped unchanged and passed downstream.
                        result = k_2.h(content);
                        break;
                    default:
                        AuthLogger.logDebug();
                        result = io.reactivex.internal.operators.maybe.c_2.c;
                        break;
                }
                return result;
        }
    }
}
