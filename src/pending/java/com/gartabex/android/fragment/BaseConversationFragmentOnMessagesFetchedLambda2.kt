package com.gartabex.android.fragment

import com.gartabex.android.adapter.ConversationAdapter
import ad.a_2
import yc.p_2

class BaseConversationFragmentOnMessagesFetchedLambda2(private val fragment: BaseConversationFragment) : (ConversationAdapter) -> Unit {
    override fun invoke(it: ConversationAdapter) {
        // Hands the same adapter to Lambda1 after observeOn; the subscription is kept in the
        // fragment's disposables.
        fragment.addToDisposables(p_2.just(it)
            .observeOn(a_2.a())
            .subscribe(BaseConversationFragmentOnMessagesFetchedLambda1(fragment, it)::invoke))
    }
}
