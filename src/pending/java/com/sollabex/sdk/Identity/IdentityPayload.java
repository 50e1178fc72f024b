/*
 * Serializable payload that carries identity strings and is tagged IDENTITY by both constructors.
 */
package com.sollabex.sdk.Identity;

import android.content.Context;

import com.sollabex.sdk.Payload;

import java.io.Serializable;

public class IdentityPayload extends Payload implements Serializable {

    /**
     * Each field starts non-null: empty, or fixed defaults for deviceType and version.
     */
    public String adId          = "";
    public String email         = "";
    public String phoneNumber   = "";
    public String appName       = "";
    public String pcc           = "";
    public String deviceType    = "2";
    public String version       = "5.0";
    public String test          = "";

    public IdentityPayload(){
        this.type = PayloadType.IDENTITY;
    }

    public IdentityPayload(Context context) {
        super(context);
        // Set after super(context), so IDENTITY replaces any type the superclass constructor
        // assigns.
        this.type = PayloadType.IDENTITY;
    }

}
