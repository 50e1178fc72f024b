// Stand-in for Google's search-action verification client activity
// (com.google.android.search.verification.client.SearchActionVerificationClientActivity): the entry
// of a voice action. It hands the intent it was opened with to the app's verification service and
// finishes without showing anything.
package com.google.android.search.verification.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class SearchActionVerificationClientActivity extends Activity {

    public abstract Class<? extends SearchActionVerificationClientService> getServiceClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent serviceIntent = new Intent(this, getServiceClass());
        serviceIntent.putExtra(SearchActionVerificationClientService.EXTRA_INTENT, getIntent());
        startService(serviceIntent);
        finish();
    }
}
