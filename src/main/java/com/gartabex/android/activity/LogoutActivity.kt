/*
 * Hosts the logout fragment. On back, it navigates up to the declared parent activity with a
 * closing slide animation instead of finishing normally.
 */
package com.gartabex.android.activity

import android.os.Bundle
import androidx.core.app.NavUtils
import com.lorlavel.textplus.R
import com.gartabex.android.fragment.LogOutFragment

class LogoutActivity : BaseActivity() {

    override fun onBackPressed() {
        // The !! throws if no parent activity is declared for this activity.
        val upIntent = NavUtils.getParentActivityIntent(this)!!
        NavUtils.navigateUpTo(this, upIntent)
        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setAppTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout)
        addFragmentIfNeeded(R.id.root_layout, LogOutFragment.newInstance(), LogOutFragment.TAG)
    }
}
