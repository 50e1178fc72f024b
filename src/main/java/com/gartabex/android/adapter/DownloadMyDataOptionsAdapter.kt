/*
 * Lists export options as rows with a check image, starting with every option selected. Tapping a
 * row toggles that option in selectedOptions and redraws the whole list, so each row rebinds its
 * image. The checked and unchecked images come from the activity's resources and theme.
 */
package com.gartabex.android.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorlavel.textplus.R

class DownloadMyDataOptionsAdapter(
    val activity: Activity,
    val layoutInflater: LayoutInflater,
    val exportOptions: List<String>
) : RecyclerView.Adapter<DownloadMyDataOptionsAdapter.DownloadMyDataViewHolder>() {

    /**
     * Holds the options that are currently checked, seeded with all options in init. Matching is
     * by string equality, so duplicate option strings share one checked state.
     */
    val selectedOptions = mutableListOf<String>()

    init {
        selectedOptions.addAll(exportOptions)
    }

    companion object {
        @JvmStatic
        fun OnNoOpClick(view: View?) { }

        /**
         * Toggles by membership: an option that is present is removed, and otherwise it is added.
         * notifyDataSetChanged then rebinds every row, not just the tapped one.
         */
        private fun onOptionClicked(downloadMyDataOptionsAdapter: DownloadMyDataOptionsAdapter, item: String, view: View) {
            if (downloadMyDataOptionsAdapter.selectedOptions.contains(item)) {
                downloadMyDataOptionsAdapter.selectedOptions.remove(item)
            } else {
                downloadMyDataOptionsAdapter.selectedOptions.add(item)
            }
            downloadMyDataOptionsAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadMyDataViewHolder {
        val view = layoutInflater.inflate(R.layout.checked_list_item, parent, false)
        // A placeholder listener is set at creation. onBindViewHolder replaces it with the
        // toggling listener for the item that is bound.
        view?.setOnClickListener(ConversationDownloadClickListener.DOWNLOAD_INSTANCE)
        return DownloadMyDataViewHolder(view)
    }

    override fun onBindViewHolder(holder: DownloadMyDataViewHolder, position: Int) {
        val item = exportOptions[position]
        // A new listener is set on every bind so that a recycled row toggles the item it now
        // shows, not the one it showed before.
        holder.itemView.setOnClickListener { view -> onOptionClicked(this, item, view) }
        holder.textView.text = item
        if (selectedOptions.contains(item)) {
            holder.checkbox.setImageDrawable(
                ResourcesCompat.getDrawable(activity.resources,
                R.drawable.ic_checked_invite, activity.theme))
        } else {
            holder.checkbox.setImageDrawable(
                ResourcesCompat.getDrawable(activity.resources,
                    R.drawable.ic_unchecked_invite, activity.theme))
        }
    }

    override fun getItemCount(): Int {
        return exportOptions.size
    }

    /**
     * The findViewById results are cast without null checks, so the layout must contain title and
     * checkbox views of these types or the cast throws.
     */
    class DownloadMyDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView = itemView.findViewById<View>(R.id.title) as TextView
        val checkbox = itemView.findViewById<View>(R.id.checkbox) as AppCompatImageView
    }

}
