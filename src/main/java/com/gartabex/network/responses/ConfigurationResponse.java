/*
 * Maps the configuration reply into four groups: last-seen timing, rate-us prompt limits, VoIP
 * settings and XMPP retry settings. The constructor passes ConfigurationResponseData.class to
 * Response as the body type. Each group is a nested object field, so a group missing from the JSON
 * leaves its getter returning null, and callers must check it before reading. Inside a group the
 * fields are primitives. Under Gson a missing number stays 0 and a missing flag stays false, so an
 * absent value can't be told apart from an explicit zero or false. The getters return the fields
 * as they are.
 */
package com.gartabex.network.responses;

import com.google.gson.annotations.SerializedName;

public class ConfigurationResponse extends Response<ConfigurationResponse.ConfigurationResponseData> {
    public ConfigurationResponse() {
        super(ConfigurationResponseData.class);
    }

    /**
     * Top-level body. Each field is one nested JSON object keyed by its annotation, e.g.
     * "voip_settings".
     */
    public static class ConfigurationResponseData {
        @SerializedName("last_seen")
        public LastSeenValues lastSeenValues;
        @SerializedName("rate_us_settings")
        public RateUs rateUs;
        @SerializedName("voip_settings")
        public VoIpSettings voIpSettings;
        @SerializedName("xmpp_settings")
        public XmppSettings xmppSettings;

        public LastSeenValues getLastSeenValues() {
            return this.lastSeenValues;
        }

        public RateUs getRateUs() {
            return this.rateUs;
        }

        public VoIpSettings getVoIpSettings() {
            return this.voIpSettings;
        }

        public XmppSettings getXmppSettings() {
            return this.xmppSettings;
        }
    }

    /**
     * Three long values read from "fetch_frequency", "online_delta" and "post_frequency". Each is
     * 0 when its key is absent.
     */
    public static class LastSeenValues {
        @SerializedName("fetch_frequency")
        public long fetchFrequency;
        @SerializedName("online_delta")
        public long onlineDelta;
        @SerializedName("post_frequency")
        public long postFrequency;

        public long getFetchFrequency() {
            return this.fetchFrequency;
        }

        public long getOnlineDelta() {
            return this.onlineDelta;
        }

        public long getPostFrequency() {
            return this.postFrequency;
        }
    }

    /**
     * Limits for the rate-us prompt. rateUsDelta is a long and the other four are ints, so a JSON
     * number beyond int range in those four fails to parse.
     */
    public static class RateUs {
        @SerializedName("rate_us_call_dur_min")
        public int rateUsCallDuration;
        @SerializedName("rate_us_min_impression_delta")
        public long rateUsDelta;
        @SerializedName("rate_us_frequency_calls")
        public int rateUsFrequencyCalls;
        @SerializedName("rate_us_frequency_messages")
        public int rateUsFrequencyMessages;
        @SerializedName("rate_us_max_impressions")
        public int rateUsMaxImpressions;

        public int getRateUsCallDuration() {
            return this.rateUsCallDuration;
        }

        public long getRateUsDelta() {
            return this.rateUsDelta;
        }

        public int getRateUsFrequencyCalls() {
            return this.rateUsFrequencyCalls;
        }

        public int getRateUsFrequencyMessages() {
            return this.rateUsFrequencyMessages;
        }

        public int getRateUsMaxImpressions() {
            return this.rateUsMaxImpressions;
        }
    }

    /**
     * Proxy and STUN settings. The two booleans default to false and the port to 0 when absent.
     */
    public static class VoIpSettings {
        @SerializedName("stun_enable")
        public boolean isStutnServerEnabled;
        @SerializedName("tls_enabled")
        public boolean isTLSEnabled;
        /**
         * This array is null when "proxy_addresses" is missing, and it can be empty when the JSON
         * holds [].
         */
        @SerializedName("proxy_addresses")
        public String[] addresses;
        /**
         * Held as a long even though it is a port, so the value is not range-checked here.
         */
        @SerializedName("proxy_port")
        public long port;
        @SerializedName("stun_srv")
        public String stuntSeverAddress;

        public String[] getAddresses() {
            return this.addresses;
        }

        public long getPort() {
            return this.port;
        }

        public String getStuntSeverAddress() {
            return this.stuntSeverAddress;
        }

        public boolean isStutnServerEnabled() {
            return this.isStutnServerEnabled;
        }

        public boolean isTLSEnabled() {
            return this.isTLSEnabled;
        }
    }

    /**
     * Retry settings from "retry_cap" and "retry_frequency". Both are 0 when absent.
     */
    public static class XmppSettings {
        @SerializedName("retry_cap")
        public long retryCap;
        @SerializedName("retry_frequency")
        public long retryFrequency;

        public long getRetryCap() {
            return this.retryCap;
        }

        public long getRetryFrequency() {
            return this.retryFrequency;
        }
    }
}
