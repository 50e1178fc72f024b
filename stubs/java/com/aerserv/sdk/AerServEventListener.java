// Stand-in for the AerServ SDK's event callback.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {

    void onAerServEvent(AerServEvent event, List objects);
}
