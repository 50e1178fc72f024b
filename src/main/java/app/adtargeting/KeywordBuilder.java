package app.adtargeting;

import android.content.Context;

import app.services.AppServices;

import com.gartabex.data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The targeting keywords handed to the ad network: the signed-in user's country and locale.
 */
public final class KeywordBuilder {

    private KeywordBuilder() {
    }

    public static List<String> build(AppServices services, Context context) {
        List<String> keywords = new ArrayList<>();
        User user = services.getUserService().getUser();
        if (user != null) {
            if (user.getCountry() != null) {
                keywords.add("country:" + user.getCountry());
            }
            if (user.getLocale() != null) {
                keywords.add("locale:" + user.getLocale());
            }
        }
        return keywords;
    }
}
