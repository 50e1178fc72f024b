/*
 * Shows the data-export fragment inside the shared base layout, with the download_my_data string
 * as the action bar title.
 */
package com.gartabex.android.activity

import android.os.Bundle
import com.lorlavel.textplus.R
import com.gartabex.android.fragment.DownloadMyDataFragment

class DownloadMyDataActivity : BaseActivity() {

    companion object {
        const val TAG: String = "DownloadMyDataActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so the window and the
        // inflated views use it.
        setAppTheme()
        super.onCreate(savedInstanceState)
        setUpActionBar()
        setContentView(R.layout.activity_base_layout)

        val downloadMyDataFragment = DownloadMyDataFragment()
        val bundle = Bundle()
        downloadMyDataFragment.arguments = bundle

        addFragmentIfNeeded(R.id.layout_fragment_container, downloadMyDataFragment, TAG)
    }

    override fun actionBarTitle(): String {
        return getString(R.string.download_my_data)
    }

}
