package com.gartabex.billing.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.gartabex.billing.Product;
import com.gartabex.billing.StoreService;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.Entitlement;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.network.responses.ProductTranslationResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;
import com.neovisionaries.i18n.CountryCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiProvider;
import app.services.TaskExecutor;
import app.settings.SettingsStore;
import startup.LogSink;
import testsupport.Fakes;

/**
 * Plan names in the phone's language: a plan translated in one language is fetched again for
 * another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingProductManagerTest {

    @Test
    public void aPlanTranslatedInOneLanguageIsFetchedAgainForAnother() {
        LogHelper.sink = new LogSink();
        List<String> asked = new ArrayList<>();
        ApiProvider api = new ApiProvider() {
            @Override
            public Product[] getProducts(String appName, CountryCode countryCode, String locale, int platformId, String filter) {
                return null;
            }

            @Override
            public ProductTranslationResponse getProductTranslation(String skuIds, String locale) {
                asked.add(skuIds + "/" + locale);
                return new ProductTranslationResponse();
            }

            @Override
            public boolean registerPurchase(String userId, String purchaseData, String signature, String payload) {
                return false;
            }
        };
        User user = Fakes.of(User.class, answer("getCurrentPersona", Fakes.of(Persona.class, null)));
        SettingsStore storage = Fakes.of(SettingsStore.class, answer("getPersonaProductTranslations",
                "{\"premium_monthly\":[{\"locale\":\"en\",\"entitlementTitle\":\"Premium\",\"entitlementDescription\":\"\"}]}"));
        BillingProductManager manager = new BillingProductManager(null, Fakes.of(UserService.class, answer("getUser", user)), api,
                Fakes.of(StoreService.class, null), storage, new Fakes.InlineExecutor(), inline(), Fakes.of(RemoteConfigService.class, null));
        List<Entitlement> plans = Collections.singletonList(Fakes.of(Entitlement.class, answer("getSkuId", "premium_monthly")));

        manager.fetchTranslations(plans, "en");
        manager.fetchTranslations(plans, "fr");

        assertEquals(Collections.singletonList("premium_monthly/fr"), asked);
    }

    private static Map<String, Object> answer(String name, Object value) {
        Map<String, Object> answers = new HashMap<>();
        answers.put(name, value);
        return answers;
    }

    private static TaskExecutor inline() {
        return new TaskExecutor() {
            @Override
            public void post(Runnable command) {
                command.run();
            }

            @Override
            public void postDelayed(Runnable command, long delay) {
                command.run();
            }
        };
    }
}
