/*
 * Lets the user request an export of their data. A vertical list offers the export options, here
 * only "MESSAGE", and a button sends the chosen ones to the server. A tap shows a progress dialog,
 * builds and executes a POST request off the main thread with the user id and selected options,
 * then swaps the progress dialog for a success or failure dialog on the main thread. The
 * progressDialog field holds each of these dialogs in turn. Confirming either result dialog
 * dismisses it, and confirming success also finishes the host activity.
 */
package com.gartabex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlavel.textplus.R
import com.gartabex.android.GartaBexApplication
import com.gartabex.android.adapter.DownloadMyDataOptionsAdapter
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.view.FontableButton
import com.gartabex.network.requests.DownloadMyDataRequest
import com.gartabex.network.requests.GartabexRequest
import com.gartabex.network.responses.DownloadMyDataResponse
import app.session.SessionHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DownloadMyDataFragment : BaseFragment() {

    companion object {
        const val TAG = "DownloadMyDataFragment"
        const val RESPONSE_FAILURE_DIALOG_ID = 1001
        const val RESPONSE_SUCCESS_DIALOG_ID = 1002

        const val RESPONSE_DIALOG_TAG = "DownloadResponseDialog.tag"
    }

    override fun getScreenName(): String {
        return "DownloadMyData"
    }

    private var progressDialog: GartaBexCustomDialogFragment? = null
    /**
     * Kept as a field because the request callable reads selectedOptions from it when the button
     * is tapped, not when the list is bound.
     */
    private var downloadOptionsAdapter: DownloadMyDataOptionsAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_download_my_data, container, false)


    private fun bindUIElements(view: View) {
        val dataOptionsList = view.findViewById<RecyclerView>(R.id.export_options_list)?.apply {
            layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        }
        // The adapter gets a fixed single-option list, and the options the user ticks are read
        // back later through selectedOptions.
        downloadOptionsAdapter = DownloadMyDataOptionsAdapter(requireActivity(), layoutInflater, listOf("MESSAGE")).also {
            dataOptionsList?.adapter = it
        }
        view.findViewById<FontableButton>(R.id.request_download_data_button)?.setOnClickListener {
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("downloadDataTapped", hashMapOf())
            // Dismissing before overwriting the reference keeps a dialog from an earlier tap from
            // staying on screen with nothing pointing at it.
            progressDialog?.dismissAllowingStateLoss()
            progressDialog = GartaBexCustomDialogFragment.newInstance(1000, "", false, true)
            progressDialog?.show(childFragmentManager, "")
            addToDisposables(
                    Observable
                            .fromCallable {
                                // This block runs on the io scheduler because of subscribeOn
                                // below, and requireContext throws if the fragment is detached by
                                // then.
                                val applicationContext = requireContext().applicationContext
                                val engine = (applicationContext as GartaBexApplication).appComponents.engine
                                val userId = applicationContext.appComponents.userService.user.userId
                                // This is null if the adapter was never created, and the value
                                // goes into the request body as is.
                                val selectedOptions = downloadOptionsAdapter?.selectedOptions
                                val request = DownloadMyDataRequest(engine.urlHelper.buildUrl(), "POST", DownloadMyDataRequest.Body(userId, selectedOptions))
                                request.addHeaders(GartabexRequest.Header("userId", userId))
                                // execute is called synchronously and its result is cast back to
                                // DownloadMyDataResponse, which is why the whole block stays off
                                // the main thread.
                                engine.execute(request, DownloadMyDataResponse()) as DownloadMyDataResponse
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { response ->
                                progressDialog?.dismissAllowingStateLoss()
                                // Both outcomes use the same dialog tag, so one dismissDialog call
                                // in onPositiveOrNeutralClicked closes either; only the ids tell
                                // them apart.
                                if(!response.isSuccess) {
                                    progressDialog = GartaBexCustomDialogFragment.newInstance(RESPONSE_FAILURE_DIALOG_ID, getString(R.string.download_data_request_failure), "", getString(R.string.ok))
                                    progressDialog?.show(childFragmentManager, RESPONSE_DIALOG_TAG)
                                } else {
                                    progressDialog = GartaBexCustomDialogFragment.newInstance(RESPONSE_SUCCESS_DIALOG_ID, getString(R.string.download_data_request_success), "", getString(R.string.ok))
                                    progressDialog?.show(childFragmentManager, RESPONSE_DIALOG_TAG)
                                }
                            }
            )

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindUIElements(view)
    }

    /**
     * Other dialog ids are ignored. After a failure the user stays on this screen and can tap the
     * button again; after a success the activity closes.
     */
    override fun onPositiveOrNeutralClicked(customDialogFragment: GartaBexCustomDialogFragment, dialogId: Int) {
        when (dialogId) {
            RESPONSE_FAILURE_DIALOG_ID, RESPONSE_SUCCESS_DIALOG_ID -> {
                dismissDialog(RESPONSE_DIALOG_TAG)
                if (dialogId == RESPONSE_SUCCESS_DIALOG_ID) {
                    requireActivity().finish()
                }
            }
        }
    }
}
