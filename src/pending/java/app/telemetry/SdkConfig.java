package app.telemetry;

import androidx.annotation.VisibleForTesting;

import java.util.List;

/**
 * SDK configuration payload. configExtension is public for tests; the other fields are set only
 * through the constructor.
 */
public final class SdkConfig {

    @a7.a_2
    @a7.c_2("config_extension")
    @VisibleForTesting
    public String configExtension;
    @a7.a_2
    @a7.c_2("ordinal_view")
    private Integer ordinalView;
    @a7.a_2
    @a7.c_2("precached_tokens")
    private List<String> precachedTokens;
    @a7.a_2
    @a7.c_2("sdk_user_agent")
    private String sdkUserAgent;

    public SdkConfig(String configExtension,
              Integer ordinalView,
              List<String> precachedTokens,
              String sdkUserAgent) {
        this.configExtension = configExtension;
        this.ordinalView = ordinalView;
        // The list reference is stored as passed, so later changes the caller makes to it show
        // here.
        this.precachedTokens = precachedTokens;
        this.sdkUserAgent = sdkUserAgent;
    }

}
