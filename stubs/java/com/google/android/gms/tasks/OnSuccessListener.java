// Stand-in for Google Play services Tasks: listener interface.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
