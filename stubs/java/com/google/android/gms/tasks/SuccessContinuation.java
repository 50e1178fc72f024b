// Stand-in for Google Play services Tasks: listener interface.
package com.google.android.gms.tasks;

public interface SuccessContinuation<TResult, TContinuationResult> {

    Task<TContinuationResult> then(TResult result) throws Exception;
}
