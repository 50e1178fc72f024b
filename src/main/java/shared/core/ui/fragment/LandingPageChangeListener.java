package shared.core.ui.fragment;

import androidx.viewpager.widget.ViewPager;

import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.AnimatedLandingPageFragment;

import app.session.SessionHolder;

import java.util.HashMap;

/**
 * The animated landing's pager: every page shown is reported as a screen view under the page's
 * name.
 */
public final class LandingPageChangeListener implements ViewPager.OnPageChangeListener {

    private final AnimatedLandingPageFragment fragment;

    public LandingPageChangeListener(AnimatedLandingPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("screenname", fragment.getScreenName(position));
        ((NPAnalyticsWrapperImpl) ((SessionHolder) fragment.appComponent.getSessionHolder()).callback)
                .trackEvent("screenView", map);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
