package com.gartabex.android.fragment

import com.gartabex.android.adapter.ConversationAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class BaseConversationFragmentMainThreadMessagesRefresher(private val fragment: BaseConversationFragment) : (ConversationAdapter) -> Unit {
    override fun invoke(it: ConversationAdapter) {
        // Hands the same adapter to BaseConversationFragmentMessagesRefresher after observeOn; the
        // subscription is kept in the fragment's disposables.
        fragment.addToDisposables(Observable.just(it)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BaseConversationFragmentMessagesRefresher(fragment, it)::invoke))
    }
}
