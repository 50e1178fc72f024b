/*
 * Base for the home-screen pager adapters. Subclasses give the page count and the icon for each
 * tab, and getFragmentTag names the fragment registered at a position.
 */
package com.gartabex.android.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gartabex.android.fragment.BaseFragment
import com.gartabex.android.view.SmartFragmentStatePagerAdapter
import com.gartabex.util.ThemeAttributes

abstract class HomeActivityPagerAdapter(fragmentManager: FragmentManager)
    : SmartFragmentStatePagerAdapter(fragmentManager) {

    abstract fun getNumPagerFragments(): Int

    fun getFragmentTag(position: Int): String {
        // Only positions above the count return UNKNOWN. With five pages, position 5 is still
        // looked up, and 6 returns UNKNOWN.
        if (position > getNumPagerFragments()) {
            return "UNKNOWN"
        }
        val fragment: Fragment? = getRegisteredFragment(position)
        // Returns NULL when no fragment is registered at that position. A BaseFragment reports its
        // screenName, and any other fragment reports its class's simple name.
        return if (fragment == null) {
            "NULL"
        } else if (fragment is BaseFragment) {
            (fragment as BaseFragment).screenName
        } else {
            fragment.javaClass.simpleName
        }
    }

    abstract fun tabDrawableForPosition(position: Int, context: Context, themeData: ThemeAttributes): Drawable
}
