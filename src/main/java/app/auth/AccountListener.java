package app.auth;

import com.gartabex.network.responses.EarningLedgerResponse;

import java.util.List;

/**
 * Told when the signed-in user's account data changes or a request about it ends.
 */
public interface AccountListener {

    void onFetchUserCompleted(String tag);

    void onFetchUserFailed(String tag);

    void onAvatarUploadSuccess(Object tag);

    void onAvatarUploadFailed(int errorCode, Object tag);

    void onUserBalanceUpdated();

    void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> balanceLedger);

    void onMatchableDeleted();

    void onErrorDeletingMatchable();

    void onDeviceDeregistered();

    void onUserDeviceUpdateComplete();

    void onUserDeviceUpdateFailed(int errorCode);
}
