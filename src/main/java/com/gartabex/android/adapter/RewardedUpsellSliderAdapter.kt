/*
 * Pager adapter for a three-slide upsell carousel. Each position picks an icon, a hex background
 * tint, a title and a message from four parallel arrays and inflates them into a new page view.
 * Pages are added to the container when instantiated and removed when destroyed, and the view
 * itself serves as the page key.
 */
package com.gartabex.android.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.lorlavel.textplus.R

class RewardedUpsellSliderAdapter(val context: Context) : PagerAdapter() {
    var inflater: LayoutInflater? = null
    /**
     * All four arrays are indexed by the same position, so they must keep the same length and
     * order. getCount uses only the titles array's length.
     */
    private val arrPagerIcons = intArrayOf(R.drawable.ic_ad_blocker, R.drawable.ic_swap, R.drawable.ic_money)
    private val arrPagerIconBackgroundTint = arrayOf<String?>("#673AB7", "#CE41B9", "#43D5DB")
    private val arrPagerTitles = intArrayOf(R.string.rewarded_video_upsell_title_0, R.string.rewarded_video_upsell_title_1, R.string.rewarded_video_upsell_title_2)
    private val arrPagerMessages = intArrayOf(R.string.rewarded_video_upsell_message_0, R.string.rewarded_video_upsell_message_1, R.string.rewarded_video_upsell_message_2)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The inflater is fetched again on every call, so the field is always set before the !!
        // below.
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater!!.inflate(R.layout.upsell_slide_layout, container, false)

        view.findViewById<ImageView>(R.id.upsell_icon).setImageResource(arrPagerIcons[position])
        // parseColor turns the hex string into a color int. A malformed string throws
        // IllegalArgumentException.
        view.findViewById<ImageView>(R.id.upsell_icon).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(arrPagerIconBackgroundTint[position])))
        view.findViewById<TextView>(R.id.upsell_title).text = context.resources.getText(arrPagerTitles[position])
        view.findViewById<TextView>(R.id.upsell_message).text = context.resources.getText(arrPagerMessages[position])
        // LinkMovementMethod makes any link spans in the message text clickable.
        view.findViewById<TextView>(R.id.upsell_message).movementMethod = LinkMovementMethod.getInstance()

        // layoutParams is not null here because inflate was given the container as parent with
        // attachToRoot false. The size is then forced to fill the page.
        val viewPagerParams = view.layoutParams
        viewPagerParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        viewPagerParams.height = LinearLayout.LayoutParams.MATCH_PARENT
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return arrPagerTitles.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Matches the view that instantiateItem returns as its key object.
        return view == obj
    }
}
