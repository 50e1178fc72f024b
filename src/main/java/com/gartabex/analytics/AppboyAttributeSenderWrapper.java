/*
 * Declares the calls a platform-specific sender must provide to start the Appboy SDK, identify the
 * user, push profile and custom attributes, log custom events and update the stored TPTN.
 */
package com.gartabex.analytics;

import com.gartabex.npi.GartaBexAPI;

import java.util.HashMap;

public interface AppboyAttributeSenderWrapper {

    public void startAppboy(Object context);

    public void setUserId();

    public void setAvatarAppboyAttribute();

    public void setPhoneOrEmailAppboyAttribute();

    public void setStandardAppboyAttributes();

    public void setCustomAppboyAttributes();

    public void setAppboyNPI(GartaBexAPI gartaBexAPI);

    public String getmEmailVerified();

    public void sendCustomAppboyEvent(String event, HashMap<String, Object> propertyHashMap);

    public void forceUpdateTptn(String e164tptn);
}
