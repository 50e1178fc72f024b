/*
 * Bundles many one-method callback interfaces into one object that forwards each callback to a
 * method or field of the object held in d. Only accept(Object) reads the type number c to choose
 * among several targets. Every other method casts d to one fixed type, so an instance works only
 * through the interface that matches its d, and a mismatched d fails with ClassCastException. A
 * few methods add logic of their own: draining a cursor, forwarding a value under a lock, and
 * clearing a cached task and a stored file after a fetch task succeeds.
 */
package com.applovin.exoplayer2.a;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.applovin.exoplayer2.callbacks.a_2;
import com.applovin.exoplayer2.callbacks.b_2;
import com.applovin.exoplayer2.l.p_2;
import com.zalnomex.common.Action1;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexCategoriesList;
import com.zalnomex.framesequence.FrameSequenceDrawable;
import com.zalnomex.framesequence.view.FrameSequenceView;
import com.zalnomex.picker.category.ZalnomexCategoriesFragment;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.search.SearchView;
import com.google.firebase.abt.AbtException;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.fragment.ComposeFragment;
import com.gartabex.android.fragment.ConversationFragment;
import com.gartabex.android.fragment.DialerFragment;
import com.gartabex.android.fragment.SocialMigrationFragment;
import com.gartabex.android.smart_reply.SmartReplyContainerView;
import com.gartabex.android.store.GooglePlayBillingClientWrapper;
import com.google.mlkit.nl.smartreply.SmartReplySuggestionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import y6.d_2;
import y6.i_2;

public final class a0_2 implements p_2.a_2, FrameSequenceDrawable.LoopListener, Action1, u2.n_2.a_2,
    com.google.android.material.internal.a0_2.b_2, h5.b_2, o6.a_2.a_3, Continuation, io.reactivex.functions.Consumer<Object>, OnFailureListener,
    OnSuccessListener, PurchasesResponseListener {
  // selects which target method accept(Object) forwards to
  public final int c;
  /**
   * Target of every forwarded call; its required type depends on which interface method is called
   * and, for accept, on c.
   */
  public final Object d;

  /**
   * Stores the type number and target as given; nothing ties the two together, so a wrong pairing
   * only shows up when a method casts d.
   */
  public a0_2(Object target, int type) {
    this.c = type;
    this.d = target;
  }

  @Override
  public final void accept(Object object) {
    // Types 8 to 12 each pass d and the argument to one static method; any other value, such as 0
    // or 13, falls to the default branch.
    switch (this.c) {
      case 8: {
        HomeActivity.refreshMarketplaceBadge((HomeActivity) d, (app.settings.SettingsStore) object);
        break;
      }
      case 9: {
        ConversationAdapter.registerContextMenu((ConversationAdapter) d, (TextView) object);
        break;
      }
      case 10: {
        ComposeFragment.bindSubscription((ComposeFragment) d, (io.reactivex.Flowable) object);
        break;
      }
      case 11: {
        ConversationFragment.loadBackgroundImageWhenDrawn((ConversationFragment) d, (String) object);
        break;
      }
      case 12: {
        DialerFragment.showBalanceBottomSheet((DialerFragment) d, (FragmentManager) object);
        break;
      }
      // The default treats d as a HashMap and stores the argument under the key recipienttn,
      // replacing any earlier value.
      default:
        ((HashMap<String, String>) d).put("recipienttn", (String) object);
        break;
    }
  }

  @Override
  public final Object apply(Object object) {
    u2.n_2 store = (u2.n_2) d;
    Cursor cursor = (Cursor) object;
    // Walks from the cursor's current position to its end, so rows already passed are skipped and
    // an empty cursor makes no calls; each row supplies an int from column 0 and a string from
    // column 1, always paired with the MESSAGE_TOO_OLD reason.
    while (cursor.moveToNext()) {
      store.u(cursor.getInt(0), LogEventDropped.Reason.MESSAGE_TOO_OLD, cursor.getString(1));
    }
    return null;
  }

  @Override
  public final WindowInsetsCompat a(View view, WindowInsetsCompat insets, com.google.android.material.internal.a0_2.c_2 padding) {
    WindowInsetsCompat result;

    // Delegates fully to SearchView, passing d as the view whose insets are handled.
    result = SearchView.a((SearchView) d, view, insets, padding);
    return result;
  }

  @Override
  public final void b(o6.b_2 provider) {
    ((q5.b_2) d).b.set(((com.google.firebase.auth.internal.b_2) provider.get()));
  }

  @Override
  public final void call(Object object) {
    ZalnomexCategoriesFragment.b((ZalnomexCategoriesFragment) d, (ZalnomexCategoriesList) object);
  }

  @Override
  public final void c(h5.a_2 value) {
    e5.a_2 publisher = (e5.a_2) d;
    // Holding the publisher lock makes the type check, the optional add to d and the forward to c
    // one step relative to other code locking the same object.
    synchronized (publisher) {
      // The value is recorded in d only while c is an h5.c_2; in either case it is then forwarded
      // to c.
      if (publisher.c instanceof h5.c_2) {
        publisher.d.add(value);
      }

      publisher.c.c(value);
    }
  }

  @Override
  public final void invoke(Object object) {
    a_2.p((b_2.a_2) d, (b_2) object);
  }

  @Override
  public final void onFailure(Exception exception) {
    SocialMigrationFragment.handleAuthFailure((SocialMigrationFragment) d, exception);
  }

  @Override
  public final void onLoop(int iteration) {
    FrameSequenceView.e((FrameSequenceView) d, iteration);
  }

  @Override
  public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
    GooglePlayBillingClientWrapper.processQueriedPurchases((GooglePlayBillingClientWrapper) d, billingResult, (List<Purchase>) list);
  }

  @Override
  public final void onSuccess(Object object) {
    SmartReplyContainerView smartReplyContainerView = (SmartReplyContainerView) d;
    SmartReplySuggestionResult result = (SmartReplySuggestionResult) object;
    int i = SmartReplyContainerView.viewState;

    // Replies are shown only on a successful status (the view holds its adapter and animations
    // privately). Any other status leaves the view as it was.
    smartReplyContainerView.showReplies(result);
  }

  @Override
  public final Object then(Task task) {
    x6.c_2 remoteConfig = (x6.c_2) d;
    boolean successful;
    // A failed task returns false at once and leaves the cache, the stored file and the
    // experiments untouched.
    if (task.isSuccessful()) {
      d_2 cache = remoteConfig.d;
      synchronized (cache) {
        // Replaces the cached task with one already completed with a null result, inside the cache
        // lock; the file behind storage is then deleted under its own lock.
        cache.c = Tasks.forResult(null);
      }
      i_2 storage = cache.b;
      synchronized (storage) {
        storage.a.deleteFile(storage.b);
      }

      // Experiments are passed on only when the task has a result and remoteConfig.b is set; a
      // JSONException or AbtException from converting or applying them is swallowed, and the
      // method still returns true.
      if (task.getResult() != null) {
        JSONArray experiments = ((com.google.firebase.remoteconfig.internal.b_2) task.getResult()).d;
        if (remoteConfig.b != null) {
          try {
            List<Map<String, String>> experimentMaps = x6.c_2.f(experiments);
            remoteConfig.b.e(experimentMaps);
          } catch (JSONException | AbtException e) {
            // experiments are left unchanged when they cannot be replaced
          }
        }
      }
      successful = true;
    } else {
      successful = false;
    }
    return successful;
  }
}
