package com.applovin.exoplayer2.a;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.gartabex.android.smart_reply.SmartReplyContainerView;
import com.gartabex.android.store.GooglePlayBillingClientWrapper;
import com.google.mlkit.nl.smartreply.SmartReplySuggestionResult;

import java.util.HashMap;
import java.util.List;

/**
 * One object stands in for many callback interfaces. Each method casts d to the type its callback
 * needs, so d must be built to match the callback it is registered as.
 */
public final class a0_2 implements io.reactivex.functions.Consumer<Object>, OnSuccessListener, PurchasesResponseListener {
  // selects which target method accept(Object) forwards to
  public final int c;
  public final Object d;

  public a0_2(Object target, int type) {
    this.c = type;
    this.d = target;
  }

  @Override
  public final void accept(Object object) {
    switch (this.c) {
      // Every type code lands here and treats d as a String map, so a wrong code fails with a
      // ClassCastException. Codes 8 to 12 were screens' own callbacks (marketplace badge, message
      // context menu, compose subscription, conversation background, balance sheet); those
      // screens run them in place on their private members now.
      default:
        ((HashMap<String, String>) d).put("recipienttn", (String) object);
        break;
    }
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

}
