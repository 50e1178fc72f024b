// Stand-in for Remote Config's fetched container (R8-renamed internal).
package com.google.firebase.remoteconfig.internal;

import org.json.JSONArray;

public final class b_2 {

    public final JSONArray d = new JSONArray();
}
