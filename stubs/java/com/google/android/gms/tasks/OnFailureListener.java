// Stand-in for Google Play services Tasks: listener interface.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
