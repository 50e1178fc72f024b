package com.gartabex.android.fragment

import com.gartabex.android.adapter.ConversationAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class BaseConversationFragmentMainThreadLoadingAnimationToggle(private val fragment: BaseConversationFragment, private val show: Boolean) : (ConversationAdapter?) -> Unit {
    override fun invoke(it: ConversationAdapter?) {
        // BaseConversationFragmentLoadingAnimationToggle is built from the emitted adapter, not a
        // stored one; the subscription joins the fragment's disposables.
        fragment.addToDisposables(Observable.just(it)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BaseConversationFragmentLoadingAnimationToggle(it, show)::invoke))
    }
}
