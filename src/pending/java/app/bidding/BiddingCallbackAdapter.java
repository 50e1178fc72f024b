/*
 * Turns the bidding SDK's callback into a queued result. Each success or failure adds one g_2 to
 * the shared BlockingQueue, built from the same bidRequest and sessionInfo values. On success it
 * carries bidData and a null error; on failure it carries a null map and the message. A consumer
 * can block on the queue until the result arrives.
 */
package app.bidding;

import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.mediationsdk.bidding.a_2;
import com.ironsource.mediationsdk.utils.d_2;
import com.ironsource.mediationsdk.utils.g_2;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

public final class BiddingCallbackAdapter implements BiddingDataCallback {
    public a_2 bidRequest;
    public BlockingQueue resultQueue;
    public d_2 sessionInfo;

    public BiddingCallbackAdapter(a_2 bidRequest, d_2 sessionInfo, BlockingQueue resultQueue) {
        this.bidRequest = bidRequest;
        this.sessionInfo = sessionInfo;
        this.resultQueue = resultQueue;
    }

    @Override
    public final void onFailure(String errorMessage) {
        this.resultQueue.add(new g_2(this.bidRequest.c, this.bidRequest.d, null, d_2.a(this.sessionInfo), errorMessage));
    }

    @Override
    public final void onSuccess(Map<String, Object> bidData) {
        this.resultQueue.add(new g_2(this.bidRequest.c, this.bidRequest.d, bidData, d_2.a(this.sessionInfo), null));
    }
}
