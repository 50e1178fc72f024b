/*
 * Gson model of SDK settings: a config extension string, an ordinal_view integer, a list of
 * precached tokens and an SDK user agent, each written under its snake_case key.
 */
package app.telemetry;

import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SdkConfig {

    /**
     * This is the only public field, so it alone can be reassigned after construction; the others
     * are set once by the constructor.
     */
    @Expose
    @SerializedName("config_extension")
    @VisibleForTesting
    public String configExtension;
    @Expose
    @SerializedName("ordinal_view")
    private Integer ordinalView;
    @Expose
    @SerializedName("precached_tokens")
    private List<String> precachedTokens;
    @Expose
    @SerializedName("sdk_user_agent")
    private String sdkUserAgent;

    public SdkConfig(String configExtension,
              Integer ordinalView,
              List<String> precachedTokens,
              String sdkUserAgent) {
        this.configExtension = configExtension;
        this.ordinalView = ordinalView;
        this.precachedTokens = precachedTokens;
        this.sdkUserAgent = sdkUserAgent;
    }

}
