package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * @hide
 * This class represents a network request for application configuration.
 *
 */
public class ConfigurationRequest extends GartabexRequest<ConfigurationRequest.Configuration> {

    /**
     * Create a new Configuration request.
     * @param url url for request
     * @param method http method for request.
     * @param locale locale of device.
     */
    public ConfigurationRequest(String url, String method, String locale) {
        // Wraps the locale in an object. For example, "en_US" goes out as {"locale":"en_US"}.
        super(url, method, new Configuration(locale));
    }

    /**
     * Protected static, so only package code and subclasses can build this body.
     */
    protected static class Configuration {

        @SerializedName("locale")
        String locale;

        /**
         * Create a new configuration with the locale.
         * @param locale the locale for the device.
         */
        public Configuration(String locale) {
            this.locale = locale;
        }

    }
}
