// Stand-in for Google Play services Tasks: a token nothing cancels here.
package com.google.android.gms.tasks;

public class CancellationToken {

    public boolean isCancellationRequested() {
        return false;
    }
}
