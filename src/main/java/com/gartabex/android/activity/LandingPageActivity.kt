/*
 * Entry screen that hosts the landing fragment with the action bar hidden and a dark status bar.
 * It also registers this activity with the IPQualityScore fraud engine.
 */
package com.gartabex.android.activity

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.lorlavel.textplus.R
import com.ipqualityscore.FraudEngine.IPQualityScore
import com.gartabex.android.fragment.BaseFragment
import com.gartabex.android.fragment.LandingPageFragment
import com.gartabex.util.LogHelper

class LandingPageActivity : BaseAuthenticationActivity() {

    companion object {
        private const val TAG = "com.gartabex.android.activity.LandingPageActivity"
        const val FRAGMENT_TAG_LANDING_PAGE = "com.gartabex.android.activity.FRAGMENT_TAG_LANDING_PAGE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setAppTheme()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_page)

        window.statusBarColor = ContextCompat.getColor(this, R.color.next_plus_color_dark)

        val fragment = LandingPageFragment()
        fragment.arguments = Bundle()

        // Kept in baseFragment so the base class forwards activity results to it. The cast throws
        // if the returned fragment is not a BaseFragment.
        baseFragment = addFragmentIfNeeded(R.id.layout_fragment_container, fragment, FRAGMENT_TAG_LANDING_PAGE) as BaseFragment
        setHomeButtonVisibility(false, false)
        supportActionBar?.hide()

        // Any exception from setting up the fraud engine is logged and swallowed, so the landing
        // page still opens without it.
        try {
            IPQualityScore.getInstance().apply {
                setAppKey(getString(R.string.ipqs_app_key))
                setActivity(this@LandingPageActivity)
            }
        } catch (e: Exception) {
            LogHelper.logError()
        }
    }
}
