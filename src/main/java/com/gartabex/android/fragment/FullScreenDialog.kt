/*
 * Shows a full-screen dialog built from a layout the caller supplies, holding a swipeable slide
 * pager with a page indicator and two action views. The style is set in onCreate, the views are
 * wired in onCreateView, and the window is stretched to fill the screen in onStart, once the
 * dialog window exists.
 */
package com.gartabex.android.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.lorlavel.textplus.R
import com.gartabex.android.adapter.RewardedUpsellSliderAdapter
import com.gartabex.android.view.CirclePageIndicator

class FullScreenDialog @JvmOverloads constructor(@LayoutRes private val layoutResource: Int,
                       private val onPositiveClickHandler: View.OnClickListener?,
                       private val onNegativeClickHandler: View.OnClickListener?,
                       @IdRes private val nextActionId: Int = R.id.next_action,
                       @IdRes private val maybeLaterActionId: Int = R.id.maybe_later_action) : DialogFragment() {

    companion object {
        const val TAG = "FullScreenDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(layoutResource, container, false)

        // With no negative handler the later action simply dismisses the dialog. With no positive
        // handler the next action gets no listener at all.
        if (onNegativeClickHandler != null)
            rootView.findViewById<View>(maybeLaterActionId).setOnClickListener(onNegativeClickHandler)
        else
            rootView.findViewById<TextView>(maybeLaterActionId).setOnClickListener {
                dismiss()
            }

        if (onPositiveClickHandler != null)
            rootView.findViewById<View>(nextActionId).setOnClickListener(onPositiveClickHandler)

        val viewPager = rootView.findViewById<ViewPager>(R.id.slide_pager)
        viewPager.adapter = RewardedUpsellSliderAdapter(activity as Context)

        rootView.findViewById<CirclePageIndicator>(R.id.page_indicator).setViewPager(viewPager)

        container?.addView(rootView)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        //safety check
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
