/*
 * Supplies the five home-screen tabs, giving a fragment, icon and title for each position keyed by
 * the HomeActivity tab constants. getItem builds the tab fragments, and instantiateItem links the
 * communications fragment to the activity's FAB observer. tabDrawableForPosition tints each icon
 * by selection state, and getCount returns the fixed count. A position that matches no tab gets a
 * plain Fragment, the top-up icon and a null title.
 */
package com.gartabex.android.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorlavel.textplus.R
import com.gartabex.android.activity.HomeActivity
import com.gartabex.android.communication.CommunicationTabFragment
import com.gartabex.android.fragment.ContactsFragment
import com.gartabex.android.fragment.MoreFragment
import com.gartabex.android.fragment.TopUpFragments
import com.gartabex.android.marketplace.MarketplaceFragment
import com.gartabex.util.ThemeAttributes

class DefaultHomeActivityPagerAdapter(val activity: HomeActivity,
                                      fragmentManager : FragmentManager) : HomeActivityPagerAdapter(fragmentManager) {

    /**
     * There are five pages, one for each tab branch in getItem. getCount reports this value, so
     * any page past the handled constants would fall to the else branches.
     */
    private val numPagerFragments: Int = 5

    /**
     * Builds a new fragment instance on every call, so per-tab setup such as the contacts sub-tab
     * is read at the moment of creation.
     */
    override fun getItem(position: Int): Fragment {

        return when (position) {
            HomeActivity.TAB_TOP_UP -> {
                TopUpFragments.newInstance()
            }
            HomeActivity.TAB_MARKETPLACE -> {
                MarketplaceFragment()
            }
            HomeActivity.TAB_COMMUNICATIONS -> {
                CommunicationTabFragment.newInstance()
            }
            HomeActivity.TAB_CONTACTS -> {
                // Contacts opens on sub-tab 0 by default and on 2 (favorites) when the intent has
                // GARTABEX_IS_FAVORITES. Only the key's presence matters; its value is ignored.
                var tabPosition = 0
                activity.intent?.let { intent ->
                    if (intent.extras?.containsKey(HomeActivity.GARTABEX_IS_FAVORITES) == true) {
                        // open the contacts on the favorites tab
                        tabPosition = 2
                    }
                }
                ContactsFragment.newInstance(tabPosition)
            }
            HomeActivity.TAB_MORE -> {
                MoreFragment.newInstance()
            }
            else -> Fragment()
        }
    }

    /**
     * The fragment comes from the superclass, and the check runs on each call for the
     * communications position, so whatever instance is returned gets wired to the activity's FAB
     * observer.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment: Fragment = super.instantiateItem(container, position) as Fragment
        if (fragment is CommunicationTabFragment) {
            activity.setupFabObserver(fragment)
        }
        return fragment
    }

    override fun tabDrawableForPosition(position: Int, context: Context, themeData: ThemeAttributes): Drawable {
        // Each lookup uses !!, which throws if the drawable resource cannot be loaded. Three of
        // the icons come from the theme attributes, so they change with the app theme.
        val drawable: Drawable =
                when (position) {
                    HomeActivity.TAB_TOP_UP -> {
                        AppCompatResources.getDrawable(context, themeData.topUpTabIcon)!!
                    }
                    HomeActivity.TAB_MARKETPLACE -> {
                        AppCompatResources.getDrawable(context, R.drawable.tab_marketplace_vector)!!
                    }
                    HomeActivity.TAB_COMMUNICATIONS -> {
                        AppCompatResources.getDrawable(context, themeData.communicationsTabIcon)!!
                    }
                    HomeActivity.TAB_CONTACTS -> {
                        AppCompatResources.getDrawable(context, themeData.contactsTabIcon)!!
                    }
                    HomeActivity.TAB_MORE -> {
                        AppCompatResources.getDrawable(context, R.drawable.tab_more_white)!!
                    }
                    else -> {
                        AppCompatResources.getDrawable(context, themeData.topUpTabIcon)!!
                    }
                }
        // The first state set that matches wins. An unselected icon gets the theme's tabTintColor,
        // and a selected icon gets white.
        drawable.setTintList(ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_selected), intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_pressed)),
                intArrayOf(ContextCompat.getColor(context, themeData.tabTintColor), Color.WHITE,
                        Color.WHITE)))
        return drawable
    }

    override fun getCount(): Int{
        return getNumPagerFragments()
    }

    /** The word each tab shows under its icon. */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            HomeActivity.TAB_TOP_UP -> activity.getString(R.string.tab_top_up)
            HomeActivity.TAB_MARKETPLACE -> activity.getString(R.string.tab_marketplace)
            HomeActivity.TAB_COMMUNICATIONS -> activity.getString(R.string.tab_communications)
            HomeActivity.TAB_CONTACTS -> activity.getString(R.string.tab_contacts)
            HomeActivity.TAB_MORE -> activity.getString(R.string.tab_more)
            else -> null
        }
    }

    override fun getNumPagerFragments(): Int{
        return numPagerFragments
    }
}
